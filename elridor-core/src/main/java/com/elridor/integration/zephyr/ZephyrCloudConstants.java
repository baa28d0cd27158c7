package com.elridor.integration.zephyr;

/**
 * Keys shared across the Zephyr Cloud integration.
 */
public class ZephyrCloudConstants {

    // Feature name of the Zephyr Cloud integration
    public static final String ZEPHYR_CLOUD_PLAN_FEATURE_NAME = "ZEPHYR.CLOUD";

    // Association name used to map a Provar Test to a Zephyr test
    public static final String ZEPHYR_CLOUD_TEST_ASSOCIATION = "ZEPHYR.TEST";

}
