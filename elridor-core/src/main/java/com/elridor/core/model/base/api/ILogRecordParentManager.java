package com.elridor.core.model.base.api;

import com.elridor.core.model.base.logging.TestExecutionState;

/**
 * Keeps track of the open parent log records, so new records nest under the innermost one, and
 * of the state each open record has reached.
 */
public interface ILogRecordParentManager {
	/**
	 * Returns the sequence number of the innermost open parent record, or -1 if none is open.
	 */
	long getParentLogRecordSequenceNumber();

	void openParentLogRecord(long logRecordSequenceNumber);

	void closeParentLogRecord(long logRecordSequenceNumber);

	void updateParentLogRecordState(long logRecordSequenceNumber, TestExecutionState testExecutionState);

	TestExecutionState getParentLogRecordState(long logRecordSequenceNumber);

	void closeParentLogRecordState(long logRecordSequenceNumber);
}
