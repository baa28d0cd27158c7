/*
 * The constructor opens the trace file, then writes a "start" line carrying the browser arguments.
 * After that, each WebDriver and JavascriptExecutor call writes its own line before delegating to
 * the wrapped driver. The trace writer is the only shared state: it is null when the file could
 * not be opened or after quit, and then tracing silently stops while delegation continues. Helper
 * objects returned by switchTo, navigate and manage come straight from the wrapped driver.
 */
package com.elridor.core.testapi;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.support.java.MessageSupport;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.WrapsDriver;

/**
 * Passes every call on to a WebDriver and appends a line for each to a trace file, headed by the
 * arguments the browser was started with.
 */
public class WebDriverWrapper implements WebDriver, JavascriptExecutor, WrapsDriver
{
  private final WebDriver webDriver;
  /**
   * Null when opening failed or after quit; trace checks it before every write.
   */
  private PrintWriter trace;

  public WebDriverWrapper(IRuntimeConfiguration runtimeConfiguration, String traceFilePath, WebDriver webDriver, List<String> webDriverArgs)
  {
    this.webDriver = webDriver;
    try {
      // Append mode keeps lines from earlier sessions. Autoflush makes each println reach the file
      // at once.
      trace = new PrintWriter(new OutputStreamWriter(new FileOutputStream(traceFilePath, true), StandardCharsets.UTF_8), true);
    } catch (IOException e) {
      runtimeConfiguration.getTestLogger().warning("Failed to open the WebDriver trace file.  Path: " + traceFilePath + ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
    }
    // This runs even when opening failed, and then it writes nothing. The list is passed as a
    // single argument, so it prints nested, e.g. "start [[--headless]]".
    trace("start", webDriverArgs);
  }

  private void trace(String command, Object... args)
  {
    if (trace != null) {
      // deepToString expands nested arrays, so script arguments print element by element. For
      // example, executeScript("return 1", 5) logs "executeScript [return 1, [5]]", and a call
      // with no arguments logs "[]".
      trace.println(new Date() + " " + command + " " + Arrays.deepToString(args));
    }
  }

  /**
   * Callers that use the returned driver bypass tracing.
   */
  public WebDriver getWrappedDriver()
  {
    return webDriver;
  }

  /**
   * Not part of WebDriver; a null throwable is logged as "[null]".
   */
  public void onException(Throwable throwable)
  {
    trace("exception", MessageSupport.getExceptionClassesAndMessages(throwable));
  }

  public void get(String url)
  {
    trace("get", url);
    webDriver.get(url);
  }

  public String getCurrentUrl()
  {
    trace("getCurrentUrl");
    return webDriver.getCurrentUrl();
  }

  public String getTitle()
  {
    trace("getTitle");
    return webDriver.getTitle();
  }

  public List<WebElement> findElements(By by)
  {
    trace("findElements", by);
    return webDriver.findElements(by);
  }

  public WebElement findElement(By by)
  {
    trace("findElement", by);
    return webDriver.findElement(by);
  }

  public String getPageSource()
  {
    trace("getPageSource");
    return webDriver.getPageSource();
  }

  public void close()
  {
    trace("close");
    webDriver.close();
  }

  public void quit()
  {
    trace("quit");
    try {
      // The finally block closes the trace even if the driver's quit throws. Nulling the field
      // turns later trace calls into no-ops.
      webDriver.quit();
    } finally {
      if (trace != null) {
        trace.close();
        trace = null;
      }
    }
  }

  public Set<String> getWindowHandles()
  {
    trace("getWindowHandles");
    return webDriver.getWindowHandles();
  }

  public String getWindowHandle()
  {
    trace("getWindowHandle");
    return webDriver.getWindowHandle();
  }

  /**
   * Calls made on the returned locator are not traced; only the switchTo call itself is.
   */
  public TargetLocator switchTo()
  {
    trace("switchTo");
    return webDriver.switchTo();
  }

  public Navigation navigate()
  {
    trace("navigate");
    return webDriver.navigate();
  }

  public Options manage()
  {
    trace("manage");
    return webDriver.manage();
  }

  public Object executeScript(String script, Object... args)
  {
    trace("executeScript", script, args);
    // The wrapped driver must implement JavascriptExecutor. Otherwise the cast fails after the
    // trace line is already written.
    return ((JavascriptExecutor)webDriver).executeScript(script, args);
  }

  public Object executeAsyncScript(String script, Object... args)
  {
    trace("executeAsyncScript", script, args);
    return ((JavascriptExecutor)webDriver).executeAsyncScript(script, args);
  }
}
