/*
 * Carries a Zephyr Cloud error code plus optional named values, and builds its message by filling
 * the code's message template with those values. Callers chain property calls after construction,
 * and getMessage and getRemedialAction both read from the error code.
 */
package com.elridor.integration.zephyr;

import java.util.HashMap;
import java.util.Map;

public class ZephyrCloudConnectionException extends Exception {

    private static final long serialVersionUID = -621374755097464914L;
    
    private ZephyrCloudErrorCode errorCode;
    private Map<ZephyrCloudErrorProperty, Object> properties;

    public ZephyrCloudConnectionException(ZephyrCloudErrorCode errorCode) {
       // Passes a null cause, so getCause returns null for exceptions made this way.
       this(errorCode, null);
    }
    
    public ZephyrCloudConnectionException(ZephyrCloudErrorCode errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }
    
    /**
     * Creates the map on first use and returns this so calls can be chained; setting the same
     * property twice keeps the later value.
     */
    public ZephyrCloudConnectionException property(ZephyrCloudErrorProperty property, Object value) {
        if (properties == null) {
            properties = new HashMap<ZephyrCloudErrorProperty, Object>();
        }
        properties.put(property, value);
        return this;
    }

    @Override
    public String getMessage() {
        // Each "{NAME}" placeholder is replaced by the value's String.valueOf text, so
        // CONNECTION_NAME set to "Main" turns "{CONNECTION_NAME}" into "Main"; placeholders with
        // no property stay as written.
        String message = errorCode.getMessage();

        if (properties != null) {
            // Replace properties
            for(Map.Entry<ZephyrCloudErrorProperty, Object> propertyEntry : properties.entrySet()) {
                String propertyValue = String.valueOf(propertyEntry.getValue());
                message = message.replace(new StringBuilder().append('{').append(propertyEntry.getKey().name()).append('}').toString(), propertyValue);
            }
        }

        return message;
    }

    public String getRemedialAction() {
        return errorCode.getRemedialAction();
    }
}
