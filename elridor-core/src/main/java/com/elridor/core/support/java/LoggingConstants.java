package com.elridor.core.support.java;

/**
 * The LogMessages keys LoggingSupport falls back to when a message cannot be produced. Each
 * title must exist in the bundle.
 */
public enum LoggingConstants {
    LOG_DEF_ERROR_PROPERTY_FORMAT("test.def.log.error.propertyFormat"),
    LOG_DEF_ERROR_PROPERTY_LOAD("test.def.log.error.propertyLoad"),
    LOG_DEF_ERROR_FORMAT_EXCEPTION("test.def.log.error.formatException");

    private String title;

    LoggingConstants(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
