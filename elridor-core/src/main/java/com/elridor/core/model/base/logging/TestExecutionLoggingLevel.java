package com.elridor.core.model.base.logging;

import java.util.logging.Level;

/**
 * The nesting level of a structured test log record, with the logger level it is written at.
 */
public enum TestExecutionLoggingLevel {
	TEST_PLAN(Level.INFO),
	TEST_CASE(Level.INFO),
	TEST_STEP(Level.INFO),
	BASIC(Level.INFO),
	DETAIL(Level.FINE),
	DIAGNOSTIC(Level.FINEST);

	private Level level;

	TestExecutionLoggingLevel(Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}
}
