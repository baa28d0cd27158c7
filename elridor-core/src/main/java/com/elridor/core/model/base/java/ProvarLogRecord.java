package com.elridor.core.model.base.java;

import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A test log record that names its record type and its parent record. The sequence number is
 * allocated by LogRecord when the record is made, unless set afterwards to update an existing
 * record.
 */
public class ProvarLogRecord extends LogRecord {

	private static final long serialVersionUID = 1L;

	private String logRecordType;
	private long parentLogRecordSequenceNumber;
	private TestExecutionLoggingLevel testExecutionLoggingLevel;
	private TestExecutionState testExecutionState;

	public ProvarLogRecord(Level level, String logRecordType, long parentLogRecordSequenceNumber, String msg) {
		this(level, logRecordType, parentLogRecordSequenceNumber, msg, null, null);
	}

	public ProvarLogRecord(Level level, String logRecordType, long parentLogRecordSequenceNumber, String msg,
			TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState) {
		super(level, msg);
		this.logRecordType = logRecordType;
		this.parentLogRecordSequenceNumber = parentLogRecordSequenceNumber;
		this.testExecutionLoggingLevel = testExecutionLoggingLevel;
		this.testExecutionState = testExecutionState;
	}

	public String getLogRecordType() {
		return logRecordType;
	}

	public long getParentLogRecordSequenceNumber() {
		return parentLogRecordSequenceNumber;
	}

	public TestExecutionLoggingLevel getTestExecutionLoggingLevel() {
		return testExecutionLoggingLevel;
	}

	public TestExecutionState getTestExecutionState() {
		return testExecutionState;
	}
}
