/*
 * Callback that is handed log records through logged.
 */
package com.elridor.core.testapi;

import java.util.logging.LogRecord;

public interface ITestLoggerListener {
  void logged(LogRecord record);
}
