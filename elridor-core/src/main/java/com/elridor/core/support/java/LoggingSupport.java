/*
 * Builds and publishes structured test-run log records through the java.util.logging Logger held
 * by the runtime configuration, and returns each record's sequence number so callers can link
 * records into a tree and later rewrite one in place. The warning, info, fine and update methods
 * pass their text through unchanged. The start, end, detail, diagnostic, error and
 * warning-with-exception methods treat the message as a key into the LogMessages resource bundle
 * and format it with MessageFormat. When the configuration also implements
 * ILogRecordParentManager, start methods open a record as the current parent with state
 * IN_PROGRESS, error and warning methods set that parent's state, and end methods read the state,
 * rewrite the record under its original sequence number and close it, so each start call needs a
 * matching end call given the number it returned.
 */
package com.elridor.core.support.java;

import com.elridor.core.model.base.api.ILogRecordParentManager;
import com.elridor.core.model.base.api.ILogRecordType;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.java.ProvarLogRecord;
import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class LoggingSupport {
    
    /**
     * Key suffixes that getApplicableLogMessageProperty swaps when a basic record ends, so one
     * bundle key family such as x.inProgress, x.success, x.warning and x.error can hold a message
     * per outcome.
     */
    private static final String INPROGRESS = ".inProgress"; //$NON-NLS-1$
    
    private static final String SUCESS     = ".success"; //$NON-NLS-1$
    private static final String WARNING    = ".warning"; //$NON-NLS-1$
    private static final String ERROR      = ".error"; //$NON-NLS-1$
	
	/**
	 * Base name passed to ResourceBundle.getBundle, so the bundle is looked up as LogMessages plus
	 * the usual locale suffixes on the classpath.
	 */
	public static final String MESSAGE_PROP_FILE_NAME = "LogMessages";
	/**
	 * Fallback text used when the bundle itself cannot be loaded; the requested key is appended so
	 * the log still shows which message was meant.
	 */
	public static final String LOAD_MESSAGES_PROPERTY_FILE_ERROR = "Could not load messages property file to log the exact message for property ";

    /**
     * Output levels offered to the user, each tied to a java.util.logging threshold and a display
     * title; the title is what a chooser shows, and the constant name is what gets persisted.
     */
    public enum TestOutLoggingLevel {
        BASIC(Level.INFO, "Show Basic Logging"),
        DETAILED(Level.FINE, "Show Detailed Logging"),
        DIAGNOSTIC(Level.FINEST, "Show Diagnostic Logging");

        private Level loggingLevel;
        private String logLevelTitle;
        TestOutLoggingLevel(Level loggingLevel, String logLevelTitle){
            this.loggingLevel=loggingLevel;
            this.logLevelTitle = logLevelTitle;
        }
        public Level getLoggingLevel(){
            return loggingLevel;
        }
        public String getLogLevelTitle(){
            return logLevelTitle;
        }
        /**
         * Titles are returned in declaration order, BASIC first, so the array index matches
         * ordinal().
         */
        public static String[] getLogLevelTitles(){
            String[] titleArray = new String[TestOutLoggingLevel.values().length];
            for (int i= 0; i< TestOutLoggingLevel.values().length; i++){
                titleArray[i] = TestOutLoggingLevel.values()[i].getLogLevelTitle();             
            }
            return titleArray;
        }

        /**
         * Resolves a stored setting in two passes: first against the constant names ignoring case,
         * then against standard Level names. For example "detailed" gives DETAILED, "FINER" gives
         * DIAGNOSTIC, "SEVERE" gives BASIC, and null, empty or unknown text such as "CONFIG" also
         * gives BASIC, so the method never returns null.
         */
        public static TestOutLoggingLevel getTestOutLoggingLevelForGivenLevel(final String persistedLevelString) {
            if (persistedLevelString == null || persistedLevelString.isEmpty()) {
                return TestOutLoggingLevel.BASIC;
            }

            for (TestOutLoggingLevel outputLoggingLevel : TestOutLoggingLevel.values()) {
                if (outputLoggingLevel.name().equalsIgnoreCase(persistedLevelString)) {
                    return outputLoggingLevel;
                }
            }

            // Older settings may hold a raw Level name; INFO and anything more severe map to
            // BASIC.
            if (Level.INFO.getName().equalsIgnoreCase(persistedLevelString)
                    || Level.SEVERE.getName().equalsIgnoreCase(persistedLevelString)
                    || Level.WARNING.getName().equalsIgnoreCase(persistedLevelString)) {
                return BASIC;
            }
            else if (Level.FINE.getName().equalsIgnoreCase(persistedLevelString)) {
                return DETAILED;
            }
            else if (Level.FINER.getName().equalsIgnoreCase(persistedLevelString)
                    || Level.FINEST.getName().equalsIgnoreCase(persistedLevelString)) {
                return DIAGNOSTIC;
            }
            return BASIC;
        }


         /**
          * Inverse of getLogLevelTitle: the title must match exactly, case included, and an
          * unknown or null title falls back to "BASIC", so the result can always be fed back into
          * getTestOutLoggingLevelForGivenLevel.
          */
         public static String getLogLevelName(String title) {
             for(TestOutLoggingLevel entry: TestOutLoggingLevel.values()){
                 if(entry.getLogLevelTitle().equals(title)) {
                     return entry.name();
                 }
             }
             return TestOutLoggingLevel.BASIC.name();
         }
    }
    /**
     * Plain-text overloads: the parent comes from the configuration when not given (or -1 without
     * a manager), and a log sequence number of -1 means a fresh record with its own number rather
     * than an update.
     */
    public static long warning(IRuntimeConfiguration runtimeConfiguration, String msg) {
        long parentLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        return log(runtimeConfiguration.getTestLogger(), Level.WARNING, null, -1, parentLogRecordSequenceNumber, msg);
        
    }
    public static long warning(IRuntimeConfiguration runtimeConfiguration, ILogRecordType logRecordType, String msg) {
        long parentLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        return log(runtimeConfiguration.getTestLogger(), Level.WARNING, logRecordType, -1, parentLogRecordSequenceNumber, msg);
    }

    /**
     * Caller supplies the parent explicitly, so the configuration's current parent is not
     * consulted.
     */
    public static long warning(IRuntimeConfiguration runtimeConfiguration, ILogRecordType logRecordType, long parentLogRecordSequenceNumber, String msg) {
        return log(runtimeConfiguration.getTestLogger(), Level.WARNING, logRecordType, -1, parentLogRecordSequenceNumber, msg);
    }
    public static long info(IRuntimeConfiguration runtimeConfiguration, String msg) {
        long parentLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        return log(runtimeConfiguration.getTestLogger(), Level.INFO, null, -1, parentLogRecordSequenceNumber, msg);
    }
    
    /**
     * Returns -1, meaning no parent, unless the configuration also implements
     * ILogRecordParentManager, in which case the manager decides which open record is the current
     * parent.
     */
    private static long getParentLogRecordSequenceNumber(IRuntimeConfiguration runtimeConfiguration) {
        long parentLogRecordSequenceNumber = -1;
        if (runtimeConfiguration instanceof ILogRecordParentManager) {
            parentLogRecordSequenceNumber = ((ILogRecordParentManager) runtimeConfiguration).getParentLogRecordSequenceNumber();
        }
        return parentLogRecordSequenceNumber;
    }
    public static long info(IRuntimeConfiguration runtimeConfiguration, ILogRecordType logRecordType, String msg) {
        long parentLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration); 
        return log(runtimeConfiguration.getTestLogger(), Level.INFO, logRecordType, -1, parentLogRecordSequenceNumber, msg);
    }
    
    /**
     * Same as the other info overloads but with a caller-chosen parent, for example the number
     * returned by a logBasicStart call.
     */
    public static long info(IRuntimeConfiguration runtimeConfiguration, long parentLogRecordSequenceNumber, String msg) {
        return log(runtimeConfiguration.getTestLogger(), Level.INFO, null, -1, parentLogRecordSequenceNumber, msg);
    }
    public static long info(IRuntimeConfiguration runtimeConfiguration, ILogRecordType logRecordType, long parentLogRecordSequenceNumber, String msg) {
        return log(runtimeConfiguration.getTestLogger(), Level.INFO, logRecordType, -1, parentLogRecordSequenceNumber, msg);
    }

    public static long fine(IRuntimeConfiguration runtimeConfiguration, String msg) {
        long parentLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        return log(runtimeConfiguration.getTestLogger(), Level.FINE, null, -1, parentLogRecordSequenceNumber, msg);
    }
    public static long fine(IRuntimeConfiguration runtimeConfiguration, ILogRecordType logRecordType, String msg) {
        long parentLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        return log(runtimeConfiguration.getTestLogger(), Level.FINE, logRecordType, -1, parentLogRecordSequenceNumber, msg);
    }
    public static long fine(IRuntimeConfiguration runtimeConfiguration, ILogRecordType logRecordType, long parentLogRecordSequenceNumber, String msg) {
        return log(runtimeConfiguration.getTestLogger(), Level.FINE, logRecordType, -1, parentLogRecordSequenceNumber, msg);
    }
    public static long fine(IRuntimeConfiguration runtimeConfiguration, long parentLogRecordSequenceNumber, String msg) {
        return log(runtimeConfiguration.getTestLogger(), Level.FINE, null, -1, parentLogRecordSequenceNumber, msg);
    }
    
    /**
     * Update the logging message for a given sequence number. Just reusing the 
     * sequence number that was allocated before. 
     * 
     * @param runtimeConfiguration The runtime configuration
     * @param logSequenceNumber The sequence number to update
     * @param msg The message to use for the update
     * @return the sequence number of the logged record
     */
    public static long update(IRuntimeConfiguration runtimeConfiguration, long logSequenceNumber, String msg) {
        return log(runtimeConfiguration.getTestLogger(), Level.OFF, null, logSequenceNumber, -1, msg);
    }
    public static long update(IRuntimeConfiguration runtimeConfiguration, long logSequenceNumber, ILogRecordType logRecordType, String msg) {
        return log(runtimeConfiguration.getTestLogger(), Level.OFF, logRecordType, logSequenceNumber, -1, msg);
    }
    
    /**
     * Used by the end methods to rewrite a record they started; the message is a bundle key, and
     * the level is derived from the level and state rather than forced to OFF.
     */
    private static long update(IRuntimeConfiguration runtimeConfiguration, TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState, long logSequenceNumber, String message, Object... messageParam) {
        return log(runtimeConfiguration.getTestLogger(), testExecutionLoggingLevel, testExecutionState, null, logSequenceNumber, -1, message, messageParam);
    }
    
    /**
     * Core of the plain-text path. A new record gets its own number from the LogRecord
     * constructor; a non-negative logSequenceNumber overrides it so the record updates an earlier
     * one, except at SEVERE, which always gets -1. For example, logSequenceNumber 12 at FINE
     * returns 12, at SEVERE returns -1, and -1 at INFO returns the fresh number.
     */
    public static long log(Logger logger, Level level, ILogRecordType logRecordType, long logSequenceNumber, long parentLogRecordSequenceNumber, String msg) {
        ProvarLogRecord logRecord = new ProvarLogRecord(level, logRecordType == null ? null : logRecordType.getName(), parentLogRecordSequenceNumber, msg);
        if (logSequenceNumber >= 0 && (level != Level.SEVERE)) {
            logRecord.setSequenceNumber(logSequenceNumber);
        } else if (level == Level.SEVERE) {
            logRecord.setSequenceNumber(-1);
        }
        return logProvarLogRecord(logger, logRecord);
    }
    
    /**
     * A null locale falls back to the JVM default; getBundle throws MissingResourceException when
     * no bundle is found, which getFormattedLogMessage catches.
     */
    private static ResourceBundle getLogMessagesResourceBundleForLocale(Locale locale) throws MissingResourceException {
        locale = locale == null ? Locale.getDefault() : locale;
        return ResourceBundle.getBundle(MESSAGE_PROP_FILE_NAME, locale);
    }

    /**
     * ResourceBundle.getString throws MissingResourceException for an absent key, which reaches
     * the caller's catch (Exception); null is returned only for a null bundle or an empty key.
     */
    private static String findPropertyValueFromResourceBundle(ResourceBundle messages, String property) throws Exception {
        if (messages != null && !StringUtils.isEmpty(property)) {
            return messages.getString(property);
        }
        return null;
    }

    /**
     * Bundle-key path without a locale: the message is resolved against the default locale, turned
     * into a record carrying both the level and the state, and published.
     */
    private static long log(Logger logger, TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState, ILogRecordType logRecordType, long logSequenceNumber, long parentLogRecordSequenceNumber, String message, Object... messageParam) {
        String logMessage = getFormattedLogMessage(message, null, messageParam);
        ProvarLogRecord provarLogRecord = toProvarLogRecord(testExecutionLoggingLevel, testExecutionState, logRecordType, logSequenceNumber, parentLogRecordSequenceNumber, logMessage);
        return logProvarLogRecord(logger, provarLogRecord);
    }

    /**
     * Same as the overload above but resolves the key against the given locale.
     */
    private static long log(Logger logger, Locale locale, TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState, ILogRecordType logRecordType, long logSequenceNumber, long parentLogRecordSequenceNumber, String message, Object... messageParam) {
        String logMessage = getFormattedLogMessage(message, locale, messageParam);
        ProvarLogRecord provarLogRecord = toProvarLogRecord(testExecutionLoggingLevel, testExecutionState, logRecordType, logSequenceNumber, parentLogRecordSequenceNumber, logMessage);
        return logProvarLogRecord(logger, provarLogRecord);
    }

    /**
     * Treats propertyKey as a bundle key and formats its value with the parameters, e.g. a value
     * "Running {0}" with parameter "Login" gives "Running Login". Null or empty keys come back
     * unchanged. A pattern MessageFormat rejects, or a key lookup that throws, is replaced by a
     * formatted error message from a LoggingConstants key, so a bad key never stops logging.
     * Single quotes in bundle values follow MessageFormat quoting rules.
     */
    private static String getFormattedLogMessage(String propertyKey, Locale locale, Object... messageParam) {
        if (StringUtils.isEmpty(propertyKey)) {
            return propertyKey;
        }
        ResourceBundle messages = null;
        try {
            messages = getLogMessagesResourceBundleForLocale(locale);
            String formattedMessage = null;
            String propertyValue = null;
            try {
                propertyValue = findPropertyValueFromResourceBundle(messages, propertyKey);
                if (propertyValue != null) {
                    try {
                        // IllegalArgumentException is what MessageFormat throws for a malformed
                        // pattern such as an unclosed brace.
                        formattedMessage = MessageFormat.format(propertyValue, messageParam);
                    } catch (IllegalArgumentException ex) {
                        // The raw pattern is passed as the first parameter so the error message
                        // can show which value failed to format.
                        formattedMessage = getFormattedLogMessage(LoggingConstants.LOG_DEF_ERROR_PROPERTY_FORMAT.getTitle(), locale,
                                propertyValue, messageParam);
                    }
                } else {
                    formattedMessage = getFormattedLogMessage(LoggingConstants.LOG_DEF_ERROR_PROPERTY_LOAD.getTitle(), locale);
                }
            } catch (Exception exception) {
            	// A missing key lands here; propertyValue is then still null, so the error message
            	// receives null as its parameter.
            	formattedMessage = getFormattedLogMessage(LoggingConstants.LOG_DEF_ERROR_FORMAT_EXCEPTION.getTitle(), locale, propertyValue);
            }
            return formattedMessage;
        } catch (MissingResourceException mre) {
            // Only a failure to load the bundle for this call reaches here, since nested calls
            // catch their own MissingResourceException.
            return new StringBuilder(LOAD_MESSAGES_PROPERTY_FILE_ERROR).append(propertyKey).toString();
        }
    }

    /**
     * Unlike the plain-text log, a non-negative logSequenceNumber is reused at every level here,
     * including SEVERE for an ERROR state; a negative one keeps the record's own fresh number.
     */
    private static ProvarLogRecord toProvarLogRecord(TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState, ILogRecordType logRecordType, long logSequenceNumber, long parentLogRecordSequenceNumber, String message) {
        java.util.logging.Level level = getLogRecordLevel(testExecutionLoggingLevel, testExecutionState);
        ProvarLogRecord logRecord = new ProvarLogRecord(level, 
                logRecordType == null ? null : logRecordType.getName(), 
                parentLogRecordSequenceNumber, message, testExecutionLoggingLevel, testExecutionState);
        if (logSequenceNumber >= 0) {
            logRecord.setSequenceNumber(logSequenceNumber);
        }
        return logRecord;
    }

    /**
     * The sequence number is read after Logger.log and returned whether or not the logger's level
     * let the record through, so callers can still use it as a parent or update it later.
     */
    private static long logProvarLogRecord(Logger logger, ProvarLogRecord logRecord) {
        logger.log(logRecord);
        return logRecord.getSequenceNumber();
    }
    
    /**
     * Helper for records with no type name that are always new, because the log sequence number is
     * fixed at -1.
     */
    private static long log(Logger logger,TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState, long parentLogRecordSequenceNumber, String message, Object... messageParam) {
        return log(logger, testExecutionLoggingLevel, testExecutionState, null, -1, parentLogRecordSequenceNumber,  message, messageParam);
    }

    /**
     * Locale-aware twin of the helper above, also always creating a new record.
     */
    private static long log(Logger logger, Locale locale, TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState,
        long parentLogRecordSequenceNumber, String message, Object... messageParam) {
     return log(logger, locale, testExecutionLoggingLevel, testExecutionState, null, -1, parentLogRecordSequenceNumber, message, messageParam);
}

    /**
     * State wins over level: ERROR gives SEVERE and WARNING gives WARNING at any level, for
     * example TEST_STEP with ERROR gives SEVERE. A BASIC record ending in SUCCESS gets OFF so it
     * passes every logger threshold, like the plain update methods. Any other pair, including a
     * null state, uses the level's own Level.
     */
    private static Level getLogRecordLevel(TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState) {
        if (TestExecutionLoggingLevel.BASIC.equals(testExecutionLoggingLevel) && TestExecutionState.SUCCESS.equals(testExecutionState)) {
            return Level.OFF;
        } else if (TestExecutionState.ERROR.equals(testExecutionState)) {
            return Level.SEVERE;
        } else if (TestExecutionState.WARNING.equals(testExecutionState)) {
            return Level.WARNING;
        }
        return testExecutionLoggingLevel.getLevel();
    }

    /**
     * Marks the just-logged record as an open parent with its starting state; without a manager
     * nothing is tracked and later calls see -1 as the parent.
     */
    private static void openLogRecord(IRuntimeConfiguration runtimeConfiguration, long logRecordSequenceNumber,
            TestExecutionState testExecutionState) {
        if (runtimeConfiguration instanceof ILogRecordParentManager) {
            ((ILogRecordParentManager) runtimeConfiguration).openParentLogRecord(logRecordSequenceNumber);
            ((ILogRecordParentManager) runtimeConfiguration).updateParentLogRecordState(logRecordSequenceNumber, testExecutionState);
        }
    }

    /**
     * Counterpart of openLogRecord: the record is closed and its stored state dropped through the
     * manager, so it is no longer returned as the parent.
     */
    private static void closeLogRecord(IRuntimeConfiguration runtimeConfiguration, long logRecordSequenceNumber) {
        if (runtimeConfiguration instanceof ILogRecordParentManager) {
            ((ILogRecordParentManager) runtimeConfiguration).closeParentLogRecord(logRecordSequenceNumber);
            ((ILogRecordParentManager) runtimeConfiguration).closeParentLogRecordState(logRecordSequenceNumber);
        }
    }

    /**
     * The new test-plan record hangs under whatever parent is current and is then opened, so
     * records logged until logTestPlanEnd can attach to it.
     */
    public static long logTestPlanStart(IRuntimeConfiguration runtimeConfiguration, String message, Object... messageParam) {
        long parentLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        long tpLogRecordSequenceNumber = log(runtimeConfiguration.getTestLogger(), TestExecutionLoggingLevel.TEST_PLAN, 
                TestExecutionState.IN_PROGRESS, parentLogRecordSequenceNumber, message, messageParam);
        openLogRecord(runtimeConfiguration, tpLogRecordSequenceNumber, TestExecutionState.IN_PROGRESS);
        return tpLogRecordSequenceNumber;
    }

    /**
     * Rewrites the plan record under its original number with SUCCESS and closes it; unlike
     * logBasicEnd, it neither reads the stored state nor swaps the key suffix.
     */
    public static long logTestPlanEnd(IRuntimeConfiguration runtimeConfiguration, long parentTestPlanLogRecordSequenceNumber, String message, Object... messageParam) {
        update(runtimeConfiguration, TestExecutionLoggingLevel.TEST_PLAN, TestExecutionState.SUCCESS, parentTestPlanLogRecordSequenceNumber, message, messageParam);
        closeLogRecord(runtimeConfiguration, parentTestPlanLogRecordSequenceNumber);
        return parentTestPlanLogRecordSequenceNumber;
    }

    /**
     * Same start pattern as logTestPlanStart at TEST_CASE level; the current parent is expected to
     * be an open test plan, but any open record is accepted.
     */
    public static long logTestCaseStart(IRuntimeConfiguration runtimeConfiguration, String message, Object... messageParam) {
        long parentTpLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        long tcLogRecordSequenceNumber = log(runtimeConfiguration.getTestLogger(), TestExecutionLoggingLevel.TEST_CASE, 
                TestExecutionState.IN_PROGRESS, parentTpLogRecordSequenceNumber, message, messageParam);
        openLogRecord(runtimeConfiguration, tcLogRecordSequenceNumber, TestExecutionState.IN_PROGRESS);
        return tcLogRecordSequenceNumber;
    }

    /**
     * Always reports SUCCESS, whatever errors were recorded against the case.
     */
    public static long logTestCaseEnd(IRuntimeConfiguration runtimeConfiguration, long testCaseLogRecordSequenceNumber, String message, Object... messageParam) {
        update(runtimeConfiguration, TestExecutionLoggingLevel.TEST_CASE, TestExecutionState.SUCCESS, testCaseLogRecordSequenceNumber, message, messageParam);
        closeLogRecord(runtimeConfiguration, testCaseLogRecordSequenceNumber);
        return testCaseLogRecordSequenceNumber;
    }

    /**
     * Opens a TEST_STEP record under the current parent, normally the open test case.
     */
    public static long logTestStepStart(IRuntimeConfiguration runtimeConfiguration, String message, Object... messageParam) {
        long parentTcLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        long testStepLogRecordSequenceNumber = log(runtimeConfiguration.getTestLogger(), TestExecutionLoggingLevel.TEST_STEP, 
                TestExecutionState.IN_PROGRESS, parentTcLogRecordSequenceNumber, message, messageParam);
        openLogRecord(runtimeConfiguration, testStepLogRecordSequenceNumber, TestExecutionState.IN_PROGRESS);
        return testStepLogRecordSequenceNumber;
    }

    /**
     * Closes the step by number, so steps must end before the case that contains them for the
     * parent chain to stay consistent.
     */
    public static long logTestStepEnd(IRuntimeConfiguration runtimeConfiguration, long testStepLogRecordSequenceNumber, String message, Object... messageParam) {
        update(runtimeConfiguration, TestExecutionLoggingLevel.TEST_STEP, TestExecutionState.SUCCESS, testStepLogRecordSequenceNumber, message, messageParam);
        closeLogRecord(runtimeConfiguration, testStepLogRecordSequenceNumber);
        return testStepLogRecordSequenceNumber;
    }

    /**
     * Opens a BASIC record whose stored state error and warning calls may later change; the number
     * returned should go to logBasicEnd.
     */
    public static long logBasicStart(IRuntimeConfiguration runtimeConfiguration, String message, Object... messageParam) {
        long parentLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        long basicLogRecordSequenceNumber = log(runtimeConfiguration.getTestLogger(), TestExecutionLoggingLevel.BASIC, 
                TestExecutionState.IN_PROGRESS, parentLogRecordSequenceNumber, message, messageParam);
        openLogRecord(runtimeConfiguration, basicLogRecordSequenceNumber, TestExecutionState.IN_PROGRESS);
        return basicLogRecordSequenceNumber;
    }

    /**
     * Same as above but resolves the message key against the given locale instead of the default.
     */
    public static long logBasicStart(IRuntimeConfiguration runtimeConfiguration, Locale locale, String message, Object... messageParam) {
        long parentLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        long basicLogRecordSequenceNumber = log(runtimeConfiguration.getTestLogger(), locale, TestExecutionLoggingLevel.BASIC,
                TestExecutionState.IN_PROGRESS, parentLogRecordSequenceNumber, message, messageParam);
        openLogRecord(runtimeConfiguration, basicLogRecordSequenceNumber, TestExecutionState.IN_PROGRESS);
        return basicLogRecordSequenceNumber;
    }

    /**
     * Ends whatever record is currently the parent, so it only closes the right record when the
     * innermost open one is the basic record to finish. Without a manager the number is -1, a
     * fresh record is logged instead of an update, and nothing is closed.
     */
    public static long logBasicEnd(IRuntimeConfiguration runtimeConfiguration, String message, Object... messageParam) {
        long basicLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        // The stored state decides the outcome: WARNING or ERROR if one was recorded, otherwise
        // SUCCESS, and the key suffix follows it.
        TestExecutionState testExecutionState = getApplicableTestExecutionState(runtimeConfiguration, basicLogRecordSequenceNumber);
        String updateMessage = getApplicableLogMessageProperty(testExecutionState, message);
        update(runtimeConfiguration, TestExecutionLoggingLevel.BASIC, testExecutionState, basicLogRecordSequenceNumber, updateMessage, messageParam);
        closeLogRecord(runtimeConfiguration, basicLogRecordSequenceNumber);
        return basicLogRecordSequenceNumber;
    }

    /**
     * With a known number the record is finished directly; a negative number falls back to ending
     * the current parent.
     */
    public static long logBasicEnd(IRuntimeConfiguration runtimeConfiguration, long basicLogRecordSequenceNumber, String message, Object... messageParam) {
        if (basicLogRecordSequenceNumber >= 0) {
            TestExecutionState testExecutionState = getApplicableTestExecutionState(runtimeConfiguration, basicLogRecordSequenceNumber);
            String updateMessage = getApplicableLogMessageProperty(testExecutionState, message);
            update(runtimeConfiguration, TestExecutionLoggingLevel.BASIC, testExecutionState, basicLogRecordSequenceNumber, updateMessage, messageParam);
            closeLogRecord(runtimeConfiguration, basicLogRecordSequenceNumber);
            return basicLogRecordSequenceNumber;
        } else {
            return logBasicEnd(runtimeConfiguration, message, messageParam);
        }
    }

    /**
     * Rewrites the key to match the outcome, e.g. "step.inProgress" becomes "step.warning" on
     * WARNING, and "step.success" becomes "step.error" on ERROR. SUCCESS only swaps ".inProgress",
     * so ".success" keys stay. String.replace changes every occurrence, not only a trailing one,
     * and a null message throws NullPointerException in these branches.
     */
    private static String getApplicableLogMessageProperty(TestExecutionState testExecutionState, String message) {
        String updateMessage = message;
        if (TestExecutionState.WARNING.equals(testExecutionState)) {
            updateMessage = message.replace(INPROGRESS, WARNING).replace(SUCESS, WARNING);
        } else if (TestExecutionState.ERROR.equals(testExecutionState)) {
            updateMessage = message.replace(INPROGRESS, ERROR).replace(SUCESS, ERROR);
        } else if (TestExecutionState.SUCCESS.equals(testExecutionState)) {
            updateMessage = message.replace(INPROGRESS, SUCESS);
        }
        return updateMessage;
    }

    /**
     * Any stored state other than WARNING or ERROR, including IN_PROGRESS or null, is reported as
     * SUCCESS, as is every record when no manager exists.
     */
    private static TestExecutionState getApplicableTestExecutionState(IRuntimeConfiguration runtimeConfiguration, long logRecordSequenceNumber) {
        if (runtimeConfiguration instanceof ILogRecordParentManager) {
            TestExecutionState existingTestExecutionState = ((ILogRecordParentManager) runtimeConfiguration).getParentLogRecordState(logRecordSequenceNumber);
            return (TestExecutionState.WARNING.equals(existingTestExecutionState) || TestExecutionState.ERROR.equals(existingTestExecutionState)) ? 
                    existingTestExecutionState : TestExecutionState.SUCCESS;
        }
        return TestExecutionState.SUCCESS;
    }

    /**
     * Attaches the detail record to the current parent; the returned number is not opened, so pass
     * it explicitly to logDiagnostic to nest under it.
     */
    public static long logDetail(IRuntimeConfiguration runtimeConfiguration, String message, Object... messageParam) {
        long parentBasicLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        return logDetail(runtimeConfiguration, parentBasicLogRecordSequenceNumber, message, messageParam);
    }
    
    /**
     * With no state, the record takes DETAIL's own level.
     */
    public static long logDetail(IRuntimeConfiguration runtimeConfiguration, long parentBasicLogRecordSequenceNumber, String message, Object... messageParam) {
        return log(runtimeConfiguration.getTestLogger(), TestExecutionLoggingLevel.DETAIL, null, 
                parentBasicLogRecordSequenceNumber, message, messageParam);
    }

    /**
     * With no state, the record takes DIAGNOSTIC's own level and hangs under the given parent,
     * usually a detail record's number.
     */
    public static long logDiagnostic(IRuntimeConfiguration runtimeConfiguration, long parentDetailLogRecordSequenceNumber, String message, Object... messageParam) {
        return log(runtimeConfiguration.getTestLogger(), TestExecutionLoggingLevel.DIAGNOSTIC, null, 
                parentDetailLogRecordSequenceNumber, message, messageParam);
    }

    /**
     * Returns the parent's number rather than the new detail record's number, so callers keep
     * working with the enclosing basic record.
     */
    public static long logError(IRuntimeConfiguration runtimeConfiguration, String detailRecordMessage, Exception exception, Object... messageParam) {
        long parentBasicLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        logError(runtimeConfiguration, TestExecutionLoggingLevel.BASIC, parentBasicLogRecordSequenceNumber, detailRecordMessage, exception, messageParam);
        return parentBasicLogRecordSequenceNumber;
    }

    /**
     * Recurses down one level per call: BASIC logs the detail first and then marks the parent
     * ERROR so a later logBasicEnd reports failure. DETAIL logs a SEVERE detail record and, only
     * when an exception is given, a diagnostic child under it holding the exception classes and
     * messages. Each call passes a single level, so one branch runs per call.
     */
    private static void logError(IRuntimeConfiguration runtimeConfiguration, TestExecutionLoggingLevel testExecutionLoggingLevel, long parentLogRecordSequenceNumber, String detailRecordMessage, Exception exception, Object... messageParam) {
        if (TestExecutionLoggingLevel.BASIC.equals(testExecutionLoggingLevel)) {
            logError(runtimeConfiguration, TestExecutionLoggingLevel.DETAIL, parentLogRecordSequenceNumber, detailRecordMessage, exception, messageParam);
            updateBasicLogRecordState(runtimeConfiguration, TestExecutionState.ERROR, parentLogRecordSequenceNumber);
        }
        if (TestExecutionLoggingLevel.DETAIL.equals(testExecutionLoggingLevel)) {
            long detailRecordSeqNumber = logDetail(runtimeConfiguration, TestExecutionState.ERROR, parentLogRecordSequenceNumber, detailRecordMessage, messageParam);
            if (exception != null) {
                logError(runtimeConfiguration, TestExecutionLoggingLevel.DIAGNOSTIC, detailRecordSeqNumber, detailRecordMessage, exception, messageParam);
            }
        }
        if (TestExecutionLoggingLevel.DIAGNOSTIC.equals(testExecutionLoggingLevel)) {
            logDiagnostic(runtimeConfiguration, TestExecutionState.ERROR, parentLogRecordSequenceNumber, 
                    "test.def.sf.log.error.stackTrace",
                    new Object[]{MessageSupport.getExceptionClassesAndMessages(exception)});
        }
    }

    /**
     * Mirrors logError with WARNING state, so detail and diagnostic records are logged at
     * Level.WARNING and the parent is marked WARNING.
     */
    public static long logWarning(IRuntimeConfiguration runtimeConfiguration, String detailRecordMessage, Exception exception, Object... messageParam) {
        long parentBasicLogRecordSequenceNumber = getParentLogRecordSequenceNumber(runtimeConfiguration);
        logWarning(runtimeConfiguration, TestExecutionLoggingLevel.BASIC, parentBasicLogRecordSequenceNumber, detailRecordMessage, exception, messageParam);
        return parentBasicLogRecordSequenceNumber;
    }

    /**
     * Same three-step recursion as the private logError, with the warning stack-trace key used for
     * the diagnostic record.
     */
    private static void logWarning(IRuntimeConfiguration runtimeConfiguration, TestExecutionLoggingLevel testExecutionLoggingLevel, 
            long parentLogRecordSequenceNumber, String detailLevelMessage, Exception exception, Object... messageParam) {
        if (TestExecutionLoggingLevel.BASIC.equals(testExecutionLoggingLevel)) {
            logWarning(runtimeConfiguration, TestExecutionLoggingLevel.DETAIL, parentLogRecordSequenceNumber, detailLevelMessage, exception, messageParam);
            updateBasicLogRecordState(runtimeConfiguration, TestExecutionState.WARNING, parentLogRecordSequenceNumber);
        }
        if (TestExecutionLoggingLevel.DETAIL.equals(testExecutionLoggingLevel)) {
            long detailRecordSeqNumber = logDetail(runtimeConfiguration, TestExecutionState.WARNING, parentLogRecordSequenceNumber, detailLevelMessage, messageParam);
            if (exception != null) {
                logWarning(runtimeConfiguration, TestExecutionLoggingLevel.DIAGNOSTIC, detailRecordSeqNumber, detailLevelMessage, exception, messageParam);
            }
        }
        if (TestExecutionLoggingLevel.DIAGNOSTIC.equals(testExecutionLoggingLevel)) {
            logDiagnostic(runtimeConfiguration, TestExecutionState.WARNING, parentLogRecordSequenceNumber, 
                    "test.def.sf.log.warning.stackTrace", 
                    new Object[]{MessageSupport.getExceptionClassesAndMessages(exception)});
        }
    }

    /**
     * State-carrying diagnostic record used by the error and warning paths; an ERROR or WARNING
     * state sets its level, overriding DIAGNOSTIC's own.
     */
    private static long logDiagnostic(IRuntimeConfiguration runtimeConfiguration, TestExecutionState testExecutionState, long parentDetailLogRecordSequenceNumber, String message, Object... messageParam) {
        return log(runtimeConfiguration.getTestLogger(), TestExecutionLoggingLevel.DIAGNOSTIC, testExecutionState, 
                parentDetailLogRecordSequenceNumber, message, messageParam);
    }

    /**
     * State-carrying detail record used by the error and warning paths; its number becomes the
     * parent of any diagnostic record.
     */
    private static long logDetail(IRuntimeConfiguration runtimeConfiguration, TestExecutionState testExecutionState, long parentBasicLogRecordSequenceNumber, String message, Object... messageParam) {
        return log(runtimeConfiguration.getTestLogger(), TestExecutionLoggingLevel.DETAIL, testExecutionState, 
                parentBasicLogRecordSequenceNumber, message, messageParam);
    }
    
    /**
     * Sets the stored state that getApplicableTestExecutionState reads when the record ends;
     * without a manager it does nothing, and the record ends as SUCCESS.
     */
    private static void updateBasicLogRecordState(IRuntimeConfiguration runtimeConfiguration, TestExecutionState testExecutionState, long parentBasicLogRecordSequenceNumber) {
        if (runtimeConfiguration instanceof ILogRecordParentManager) {
            ((ILogRecordParentManager) runtimeConfiguration).updateParentLogRecordState(parentBasicLogRecordSequenceNumber, testExecutionState);
        }
    }
}
