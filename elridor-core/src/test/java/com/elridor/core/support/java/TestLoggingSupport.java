/*
 * Checks LoggingSupport's start, end, error and detail records against a runtime configuration
 * built from a dynamic proxy. The proxy collects every published record in records, keeps the open
 * parent numbers in a stack and keeps the record states in a map. Each test calls LoggingSupport
 * in start and end order. It then asserts each collected record's bundle text, level, parent
 * number, logging level and state, and that an end record reuses its start record's sequence
 * number. JUnit creates a new instance for each test method, so every test starts with empty
 * collections.
 */
package com.elridor.core.support.java;

import com.elridor.core.model.base.api.ILogRecordParentManager;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.java.ProvarLogRecord;
import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Test;

public class TestLoggingSupport {

	/**
	 * Records in publish order, so an index in assertRecord is the record's position in the call
	 * sequence.
	 */
	private final List<ProvarLogRecord> records = new ArrayList<>();
	/**
	 * Used as a stack: push and peek work at the head, so the most recently opened parent is the
	 * current one.
	 */
	private final Deque<Long> openParents = new ArrayDeque<>();
	/**
	 * Record states keyed by sequence number; it must be empty once every start has been ended.
	 */
	private final Map<Long, TestExecutionState> states = new HashMap<>();

	/**
	 * A configuration that collects the records and, like the runner's context, tracks the open
	 * parent records.
	 */
	private IRuntimeConfiguration runtimeConfiguration() {
		// A fresh anonymous logger per call keeps handlers from piling up on a shared logger
		// across tests.
		Logger logger = Logger.getAnonymousLogger();
		// Stops records from also reaching the root console handler, and Level.ALL keeps any
		// record from being filtered out before the handler sees it.
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		logger.addHandler(new Handler() {
			// The cast fails with ClassCastException if LoggingSupport publishes a plain
			// LogRecord, which fails the test.
			public void publish(LogRecord record) { records.add((ProvarLogRecord) record); }
			public void flush() { }
			public void close() { }
		});
		// One proxy implements both interfaces, so the same object serves as the logger source and
		// as the parent manager.
		return (IRuntimeConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IRuntimeConfiguration.class, ILogRecordParentManager.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getTestLogger": return logger;
				// -1 means no open parent; this is the parent expected on the plan's start record.
				case "getParentLogRecordSequenceNumber": return openParents.isEmpty() ? -1L : openParents.peek();
				case "openParentLogRecord": openParents.push((Long) args[0]); return null;
				// Deque.remove(Object) removes the first matching value, not necessarily the head,
				// so closing a parent that is not the innermost still works.
				case "closeParentLogRecord": openParents.remove(args[0]); return null;
				case "updateParentLogRecordState": states.put((Long) args[0], (TestExecutionState) args[1]); return null;
				case "getParentLogRecordState": return states.get(args[0]);
				case "closeParentLogRecordState": states.remove(args[0]); return null;
				// Any method outside this list throws, so an unexpected call from LoggingSupport
				// surfaces as a test error.
				default: throw new UnsupportedOperationException(method.getName());
				}
			});
	}

	/**
	 * Compares every field the tests care about for the record at the given publish position.
	 */
	private void assertRecord(int index, String message, Level level, long parent, TestExecutionLoggingLevel loggingLevel, TestExecutionState state) {
		ProvarLogRecord record = records.get(index);
		Assert.assertEquals(message, record.getMessage());
		Assert.assertEquals(level, record.getLevel());
		Assert.assertEquals(parent, record.getParentLogRecordSequenceNumber());
		Assert.assertEquals(loggingLevel, record.getTestExecutionLoggingLevel());
		Assert.assertEquals(state, record.getTestExecutionState());
	}

	@Test(timeout = 10000)
	public void planCaseAndStepRecordsNestAndCarryTheBundleTexts() {
		IRuntimeConfiguration rc = runtimeConfiguration();
		// The plan opens with no parent; the case and the step that follow get the number of the
		// record opened just before them.
		long plan = LoggingSupport.logTestPlanStart(rc, "test.def.log.testPlan.inProgress", "Smoke");
		long testCase = LoggingSupport.logTestCaseStart(rc, "test.def.log.testCase.inProgress", "Login");
		long step = LoggingSupport.logTestStepStart(rc, "test.def.log.testStep.inProgress", "Open");
		// logTestStepEnd returns the step's own sequence number, not a new one.
		Assert.assertEquals(step, LoggingSupport.logTestStepEnd(rc, step, "test.def.log.testStep.success", "Open"));
		LoggingSupport.logTestCaseEnd(rc, testCase, "test.def.log.testCase.success", "Login");
		LoggingSupport.logTestPlanEnd(rc, plan, "test.def.log.testPlan.success", "Smoke");

		// Three starts and three ends; record 4, the case end, is counted here but not checked
		// field by field.
		Assert.assertEquals(6, records.size());
		assertRecord(0, "Running test plan: Smoke", Level.INFO, -1, TestExecutionLoggingLevel.TEST_PLAN, TestExecutionState.IN_PROGRESS);
		assertRecord(1, "Running test case: Login", Level.INFO, plan, TestExecutionLoggingLevel.TEST_CASE, TestExecutionState.IN_PROGRESS);
		assertRecord(2, "Running test step: Open", Level.INFO, testCase, TestExecutionLoggingLevel.TEST_STEP, TestExecutionState.IN_PROGRESS);
		// End records are expected to have parent -1 even while the case and plan are still open.
		assertRecord(3, "Test step finished: Open", Level.INFO, -1, TestExecutionLoggingLevel.TEST_STEP, TestExecutionState.SUCCESS);
		assertRecord(5, "Test plan finished: Smoke", Level.INFO, -1, TestExecutionLoggingLevel.TEST_PLAN, TestExecutionState.SUCCESS);
		// An end record updates its start record, so it reuses the start record's number.
		Assert.assertEquals(step, records.get(3).getSequenceNumber());
		Assert.assertEquals(plan, records.get(5).getSequenceNumber());
		// Every start was matched by an end, so all parents were closed and all states removed.
		Assert.assertTrue(openParents.isEmpty());
		Assert.assertTrue(states.isEmpty());
	}

	@Test(timeout = 10000)
	public void errorMarksTheBasicRecordAndAddsTheDetails() {
		IRuntimeConfiguration rc = runtimeConfiguration();
		long basic = LoggingSupport.logBasicStart(rc, "test.def.sf.conn.inProgress.webDriverBeforeNavigateTo", true, "http://127.0.0.1/");
		// logError returns the number of the open basic record, which the error is attached to.
		Assert.assertEquals(basic, LoggingSupport.logError(rc, "test.def.sf.conn.error.unableToLoadDriver", new IllegalStateException("boom"), "Driver"));
		// logBasicEnd is given no sequence number; it still updates the basic record, as the check
		// on record 3 shows.
		LoggingSupport.logBasicEnd(rc, "test.def.sf.conn.error.openWebDriver", "Chrome", "http://127.0.0.1/");

		Assert.assertEquals(4, records.size());
		assertRecord(0, "Navigating.  Page load pending: true, URL: http://127.0.0.1/", Level.INFO, -1, TestExecutionLoggingLevel.BASIC, TestExecutionState.IN_PROGRESS);
		assertRecord(1, "Unable to load the driver class Driver.", Level.SEVERE, basic, TestExecutionLoggingLevel.DETAIL, TestExecutionState.ERROR);
		// The exception's details become a DIAGNOSTIC child of the error record, one level below
		// the DETAIL record.
		assertRecord(2, "Error details: java.lang.IllegalStateException: boom", Level.SEVERE, records.get(1).getSequenceNumber(), TestExecutionLoggingLevel.DIAGNOSTIC, TestExecutionState.ERROR);
		assertRecord(3, "Unable to open the Chrome browser.  URL: http://127.0.0.1/", Level.SEVERE, -1, TestExecutionLoggingLevel.BASIC, TestExecutionState.ERROR);
		// Because the error marked the basic record, its end record comes out SEVERE with state
		// ERROR.
		Assert.assertEquals(basic, records.get(3).getSequenceNumber());
	}

	@Test(timeout = 10000)
	public void unknownKeyGivesTheFallbackText() {
		// A key missing from the bundle is expected to give fixed fallback text rather than throw.
		LoggingSupport.logDetail(runtimeConfiguration(), "test.def.no.such.key");
		Assert.assertEquals("A log message could not be found or formatted.", records.get(0).getMessage());
	}
}
