/*
 * Error catalogue for the JIRA and Zephyr connection: a ZephyrCloudConnectionException holds one
 * constant, reads its template through getMessage and fills the placeholders only when its own
 * message is asked for, while getRemedialAction is passed through unchanged.
 */
package com.elridor.integration.zephyr;

/**
 * Each constant holds an identifier, a message template and a remedial action, which is null where
 * none is given. The {NAME} placeholders must match ZephyrCloudErrorProperty names, because
 * ZephyrCloudConnectionException.getMessage fills them by name. JIRA codes start with EZCJIR,
 * Zephyr codes with EZCZAP, and the 9999 entries cover unexpected exceptions.
 */
public enum ZephyrCloudErrorCode {
    
    JIRA_PROJECT_NOT_FOUND("EZCJIR0001", "Project '{PROJECT_KEY}' was not found in JIRA.", "This is either because your JIRA Username is not found or because the Project Key is not found."),
    JIRA_UNKNOWN_HOST("EZCJIR0002", "Unable to connect to JIRA.", "Please check your JIRA Endpoint is correct and your network is not down."),
    JIRA_FORBIDDEN("EZCJIR0003", "Forbidden response returned by JIRA.", "Please check your JIRA API Token is correct."),
    /**
     * A caller should set REQUEST_URL, HTTP_STATUS_LINE and CLIENT_FEEDBACK; any one left unset
     * appears literally, e.g. "feedback: {CLIENT_FEEDBACK}.".
     */
    JIRA_BAD_REQUEST("EZCJIR0004", "Bad response while communicating with JIRA.  URL: {REQUEST_URL}, status line: {HTTP_STATUS_LINE}, feedback: {CLIENT_FEEDBACK}.", null),
    JIRA_EXCEPTION("EZCJIR9999", "Unexpected exception while sending request to JIRA.  URL: {REQUEST_URL}, cause: {CAUSE}", null),
    
    ZAPI_UNAUTHORISED("EZCZAP0001", "Unauthorised response returned by Zephyr.", "Please check that your Zephyr Username, Access Key and Secret Key are correct."),
    ZAPI_NOT_FOUND("EZCZAP0002", "Not found response returned by Zephyr.", "Please check that your Zephyr Endpoint is correct."),
    ZAPI_UNKNOWN_HOST("EZCZAP0003", "Unable to connect to Zephyr.", "Please check your Zephyr Endpoint is correct and your network is not down."),
    ZAPI_BAD_REQUEST("EZCZAP0004", "Bad response while communicating with Zephr.  URL: {REQUEST_URL}, status line: {HTTP_STATUS_LINE}, feedback: {CLIENT_FEEDBACK}.", null),
    ZAPI_PROJECT_NOT_VALID("EZCZAP0005", "Your Project is found in JIRA but not in Zephyr.", "Please check that your Project is a valid Zephyr project and that you have supplied the Access Key and Secret Key for the right JIRA instance."),
    ZAPI_EXCEPTION("EZCZAP9999", "Unexpected exception while communicating with Zephr.  URL: {REQUEST_URL}, cause: {CAUSE}.", null)
    ;
    
    /**
     * Set once in the constructor and never reassigned, so each constant's values stay fixed.
     */
    private String errorCode;
    private String message;
    private String remedialAction;
    
    ZephyrCloudErrorCode(String errorCode, String message, String remedialAction) {
        this.errorCode = errorCode;
        this.message = message;
        this.remedialAction = remedialAction;
    }
    
    public String getErrorCode() {
        return errorCode;
    }
    
    /**
     * Returns the raw template with its braces intact; substitution happens in the exception, not
     * here.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Null for the four BAD_REQUEST and EXCEPTION constants, so
     * ZephyrCloudConnectionException.getRemedialAction returns null for them.
     */
    public String getRemedialAction() {
        return remedialAction;
    }
}
