package com.elridor.core.model.test.api.testplan;

import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.test.java.testplan.TestPlanFeatureType;

/**
 * A feature switched on for a test plan, e.g. reporting to a test management tool through one of
 * the project's connections, with its settings.
 */
public interface ITestPlanFeature {
	TestPlanFeatureType getPlanFeatureType();

	String getName();

	IIdentifier getConnectionId();

	INamedValueListValue getSettings();
}
