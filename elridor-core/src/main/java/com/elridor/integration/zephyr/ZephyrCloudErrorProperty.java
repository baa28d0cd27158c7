/*
 * Names of the values that can fill an error message's placeholders.
 */
package com.elridor.integration.zephyr;

public enum ZephyrCloudErrorProperty {
    CAUSE,
    CONTEXT,
    CLIENT_FEEDBACK,
    CONNECTION_NAME,
    HTTP_STATUS_LINE,
    PROJECT_KEY,
    REQUEST_URL;
}
