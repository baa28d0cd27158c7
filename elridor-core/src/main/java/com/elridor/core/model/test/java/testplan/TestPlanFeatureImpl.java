/*
 * Holds one test plan feature: a name and type fixed at construction, plus a connection identifier
 * and settings that are set afterwards and stay null until then.
 */
package com.elridor.core.model.test.java.testplan;

import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.test.api.testplan.ITestPlanFeature;

public class TestPlanFeatureImpl implements ITestPlanFeature {
	private final String name;
	private final TestPlanFeatureType planFeatureType;
	private IIdentifier connectionId;
	private INamedValueListValue settings;

	public TestPlanFeatureImpl(String name, TestPlanFeatureType planFeatureType) {
		this.name = name;
		this.planFeatureType = planFeatureType;
	}

	@Override
	public TestPlanFeatureType getPlanFeatureType() {
		return planFeatureType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IIdentifier getConnectionId() {
		return connectionId;
	}

	/**
	 * TestPlanLoader sets both values right after construction; the connection stays null when the
	 * file has no connectionId attribute.
	 */
	public void setConnectionId(IIdentifier connectionId) {
		this.connectionId = connectionId;
	}

	@Override
	public INamedValueListValue getSettings() {
		return settings;
	}

	public void setSettings(INamedValueListValue settings) {
		this.settings = settings;
	}
}
