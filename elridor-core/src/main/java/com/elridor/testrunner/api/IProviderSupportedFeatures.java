package com.elridor.testrunner.api;

import com.elridor.core.model.test.java.testplan.TestPlanFeatureType;

/**
 * The test plan features of the run's feature providers, by type and name, each switched on or
 * off for the run.
 */
public interface IProviderSupportedFeatures {
	void setAvailability(TestPlanFeatureType type, String name, boolean available);

	boolean isAvailable(TestPlanFeatureType type, String name);
}
