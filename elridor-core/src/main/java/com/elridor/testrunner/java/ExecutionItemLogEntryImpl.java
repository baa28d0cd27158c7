/*
 * A log entry as the runner records it: all its fields are final and set once by the constructor.
 * Beyond the interface, it keeps the child item that had last ended when the entry was logged, and
 * the test execution logging level.
 */
package com.elridor.testrunner.java;

import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.IExecutionItemLogEntry;

public class ExecutionItemLogEntryImpl implements IExecutionItemLogEntry {
  private final long timeMs;
  private final LogLevel logLevel;
  private final MessageType messageType;
  private final String message;
  private final Throwable cause;
  private final IExecutionItem lastExecutedChild;
  private final TestExecutionState testExecutionState;
  private final TestExecutionLoggingLevel testExecutionLoggingLevel;

  public ExecutionItemLogEntryImpl(long timeMs, LogLevel logLevel, MessageType messageType, String message, Throwable cause, IExecutionItem lastExecutedChild,
      TestExecutionState testExecutionState, TestExecutionLoggingLevel testExecutionLoggingLevel) {
    this.timeMs = timeMs;
    this.logLevel = logLevel;
    this.messageType = messageType;
    this.message = message;
    this.cause = cause;
    this.lastExecutedChild = lastExecutedChild;
    this.testExecutionState = testExecutionState;
    this.testExecutionLoggingLevel = testExecutionLoggingLevel;
  }

  @Override
  public long getTimeMs() {
    return timeMs;
  }

  @Override
  public LogLevel getLogLevel() {
    return logLevel;
  }

  @Override
  public MessageType getMessageType() {
    return messageType;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public Throwable getCause() {
    return cause;
  }

  /**
   * The child that had last ended when the entry was logged, so the entry can be shown after it.
   */
  public IExecutionItem getLastExecutedChild() {
    return lastExecutedChild;
  }

  @Override
  public TestExecutionState getTestExecutionState() {
    return testExecutionState;
  }

  public TestExecutionLoggingLevel getTestExecutionLoggingLevel() {
    return testExecutionLoggingLevel;
  }

  @Override
  public String toString() {
    // Level and message only, leaving the cause out; e.g. Info with message "done" gives "Info:
    // done".
    return logLevel + ": " + message;
  }
}
