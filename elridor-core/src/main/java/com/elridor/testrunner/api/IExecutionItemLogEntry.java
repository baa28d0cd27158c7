/*
 * One logged message of an execution item, with its time, level, kind, text, cause and test
 * execution state. The declared order of LogLevel matters: the PDF exporter compares ordinals and
 * treats the levels after Update, up to and including Info, as output.
 */
package com.elridor.testrunner.api;

import com.elridor.core.model.base.logging.TestExecutionState;

/**
 * A message logged while an execution item ran.
 */
public interface IExecutionItemLogEntry {

	enum MessageType {
		General,
		Progress,
		AssertionFailed,
		AssertionSuccessful,
		DebugPause
	}

	enum LogLevel {
		Update,
		Error,
		Summary,
		Warning,
		Info,
		Debug,
		Trace
	}

	long getTimeMs();

	LogLevel getLogLevel();

	MessageType getMessageType();

	String getMessage();

	Throwable getCause();

	TestExecutionState getTestExecutionState();
}
