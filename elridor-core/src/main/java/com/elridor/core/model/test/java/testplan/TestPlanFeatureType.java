package com.elridor.core.model.test.java.testplan;

/**
 * The kinds of test plan features.
 */
public enum TestPlanFeatureType {
	REPORTING
}
