/*
 * Wraps one Selenium WebDriver session for UI test steps. The constructor finds a
 * browser-configuration OSGi service, takes the driver from the runtime browser context it
 * creates, sizes the window, registers an event listener and applies timeouts. Two stacks hold the
 * shared state: contextStack holds the open page, row and window screen contexts, whose innermost
 * entries decide capabilities, frame paths and the window to focus, and windowHandles is kept in
 * step with the browser's open windows by updateWindowHandles. Clicks and page-load waits run on
 * helper threads that the caller waits on through a lock object. When a page object class file
 * changes, a fresh class loader reloads it and the objects held by the screen contexts are rebuilt
 * or patched by reflection.
 */
package com.elridor.core.testapi;

import com.google.common.collect.ImmutableMap;
import com.elridor.core.model.base.api.BrowserDimensionType;
import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.ILogRecordParentManager;
import com.elridor.core.model.base.api.INamedValue;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IRuntimeBrowserConfigurationService;
import com.elridor.core.model.base.api.IRuntimeBrowserContext;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;
import com.elridor.core.model.base.api.IUiRuntimeConfiguration;
import com.elridor.core.model.base.api.UiConfiguredWait;
import com.elridor.core.model.base.api.UiFrameContext;
import com.elridor.core.model.base.api.UiScreenContext;
import com.elridor.core.model.base.api.UiScreenSubContext;
import com.elridor.core.model.base.api.UiWindowDetails;
import com.elridor.core.model.base.api.WebDriverType;
import com.elridor.core.model.base.java.BaseModelSupport;
import com.elridor.core.model.ui.api.ClickMethod;
import com.elridor.core.model.ui.api.IUiLocatorResolutionContext;
import com.elridor.core.model.ui.api.UiFacet;
import com.elridor.core.model.ui.java.NullWebElement;
import com.elridor.core.model.ui.java.SeleniumSupport;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.FileSupport;
import com.elridor.core.support.java.LoggingSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.support.java.PlatformSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.core.support.java.XmlSupport;
import com.elridor.core.testapi.java.IPageObjectFileListener;
import com.elridor.core.testapi.osgi.TestApiActivator;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoAlertPresentException;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.Point;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.UnhandledAlertException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.Command;
import org.openqa.selenium.remote.CommandExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.security.UserAndPassword;
import org.openqa.selenium.support.events.EventFiringWebDriver;
import org.openqa.selenium.support.events.WebDriverEventListener;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Document;

/**
 * Implementing IPageObjectFileListener lets recompiled page object classes reach
 * pageObjectFileChanged. One instance owns one driver session and its two context stacks. Apart
 * from the page-object refresh, which holds the test execution mutex, and the click and readyState
 * lock, none of its methods synchronize.
 */
public class ProvarSeleniumDriver implements IPageObjectFileListener
{
  /**
   * The constructor loads and instantiates this class by reflection. If loading or construction
   * fails, it logs an error and returns before setTimeouts and listener registration run.
   */
  public static final String EF_DRIVER_CLASS_NAME = "org.openqa.selenium.support.events.EventFiringWebDriver";
  public static final boolean TRACE_PAGEOBJECT_REFRESH = false;
  public static final boolean TRACE_CHROME_PROFILE_LOCKING = false;
  /**
   * Milliseconds to sleep once before the first frame switch when isFrameLoadWaitRequired holds.
   * It is read from a system property with a default of 2000. A value of 0 or less makes
   * switchToCurrentFrame use its per-frame marker and 5-second sleep instead. A non-integer
   * property value makes Integer.parseInt throw during class initialisation.
   */
  public static final int CHROMEDRIVER_FRAME_LOAD_DELAY = Integer.parseInt(System.getProperty("com.elridor.chromedriver.frameLoadDelay","2000"));
  /**
   * Comma-separated chromedriver versions. isFrameLoadWaitRequired tests them with String.contains
   * against this whole string, so any version text that occurs anywhere inside it counts as
   * listed.
   */
  public static final String CHROMEDRIVER_FRAME_LOAD_ISSUE_VERSIONS = System.getProperty("com.elridor.chromedriver.frameLoadIssueVersions","2.34,2.35,2.36,2.37,2.38,2.39,2.40,2.41,2.43,2.44,2.45,2.46");
  /**
   * Milliseconds that doWaitBeforeSwitching sleeps on Chrome before switching to a newly found
   * window. The default is 5000, and 0 or less disables the pause.
   */
  public static final int CHROMEDRIVER_DELAY_SWITCH_TO_WINDOW = Integer.parseInt(System.getProperty("com.elridor.chromedriver.delay.switchTowindow","5000"));
  
  /**
   * Tracker scripts read from the class path by addPendingXmlHttpRequestTracker. The second one is
   * chosen when the current screen context has its page flag property set to "true".
   */
  private static String XMLHTTPREQUEST_SCRIPT_RESOURCE = "/com/elridor/core/testapi/java/XmlHTTPRequest.js";
  private static String XMLHTTPREQUEST_STEELBRICK_SCRIPT_RESOURCE = "/com/elridor/core/testapi/java/XMLHTTPRequest-SteelBrick.js";
  /**
   * Script resources are resolved through the class loader as relative paths and cached in the
   * paired static fields by the getScroll...Script getters. A null cache field means not yet
   * loaded or the last load failed, so a failed load is tried again on the next call.
   */
  private static String SCROLLINTOVIEWIFNEEDED_SCRIPT_RESOURCE = "resources/javascript/ScrollIntoViewIfNeeded.js";
  private static String SCROLLINTOVIEWIFNEEDED_SCRIPT;
  private static String SCROLLINTOVIEWCENTER_SCRIPT_RESOURCE = "resources/javascript/ScrollIntoViewCenter.js";
  private static String SCROLLINTOVIEWCENTER_SCRIPT;
  private static String SCROLLINTOVIEWCENTERHORIZONTAL_SCRIPT_RESOURCE = "resources/javascript/ScrollElementHorizontal.js";
  private static String SCROLLINTOVIEWCENTERHORIZONTAL_SCRIPT;
  private static String SCROLLINTOVIEWALIGNEDBOTTOM_SCRIPT_RESOURCE = "resources/javascript/ScrollIntoViewAlignedBottom.js";
  private static String SCROLLINTOVIEWALIGNEDBOTTOM_SCRIPT;   
  private static String SCROLLRELATEDLISTELEMENTINVIEW_SCRIPT_RESOURCE ="resources/javascript/ScrollRelatedListElementInView.js";
  private static String SCROLLRELATEDLISTELEMENTINVIEW_SCRIPT;
  
  /**
   * Used when the configured page-load timeout is zero or negative. Through scriptTimeoutMs it
   * also becomes the script timeout when that is not configured.
   */
  public static final long DefaultPageLoadTimeoutMs = 90000L;
  public static final long DefaultDefaultWaitTimeoutMs = 30000L;
  /**
   * A negative sequence id makes updateWindowHandles log through the plain test logger instead of
   * a numbered log record.
   */
  private static final int DEFAULT_LOG_SEQ_ID = -1;
  /**
   * Pixels taken off the browser width in getWebBrowserSize for test-authoring sessions whose
   * configuration asks for the adjustment. The static block sets it once per platform.
   */
  private static long CHROME_IDE_WIDTH;
   
  static {    
    if (PlatformSupport.isWindows())
      CHROME_IDE_WIDTH = 441;
    else
      CHROME_IDE_WIDTH = 449;
  }
  
  /**
   * Static counter, pre-incremented on every constructor call and handed to the browser
   * configuration service. All instances share it, and it is not synchronized.
   */
  public static int subSessionId = 0;
  
  IRuntimeConfiguration runtimeConfiguration;
  ISelectedBrowserConfiguration browserConfiguration;
  private IUiRuntimeConfiguration uiRuntimeConfiguration;
  private WebDriver webDriver;
  private StackTraceThread stackTraceThread;
  private long scriptTimeoutMs;
  private long pageLoadTimeoutMs;
  private long defaultWaitTimeoutMs;
  /**
   * Set to true by click and waitForPageToLoad. It is cleared by the listener's afterScript only
   * when a script starting with the readyState probe text runs. waitForPageToLoad reads it
   * afterwards to decide whether a second, unbounded wait is needed.
   */
  private boolean kickPending = false;
  /**
   * While true, the listener skips its before-script and exception logging and StackTraceThread
   * loops end.
   */
  private boolean driverStopped = false;
  private boolean debug = false;
  /**
   * Null until executeScriptWithWorkarounds first probes for the extension's in-page executor.
   * From then on it caches the answer for the life of this instance.
   */
  private Boolean scriptsExecutingInPowPlugin = null;
  /**
   * Frame selector last passed to switchToFrame. It is compared with equals so a repeated switch
   * to the same frame is skipped. closePageContext resets it to null.
   */
  private Object currentFrame;
  private String currentInteraction;
  private UiFacet currentFacet;
  private String nextScreenWindow;
  /**
   * The innermost screen context is on top. Capability checks walk down from the top and take the
   * first non-null answer.
   */
  private Stack<UiScreenContext> contextStack = new Stack<UiScreenContext>();
  /**
   * Index 0 is the first window recorded (named "main"), and the top is the most recently found
   * window. It is not necessarily the focused one.
   */
  private Stack<UiWindowDetails> windowHandles = new Stack<UiWindowDetails>();
  private URLClassLoader pageObjectClassLoader = null;
  private IPageFactory pageFactory = null;
  private boolean dontLogExceptions;
  /**
   * Lock held by the IE/Safari click path while it clicks and by the readyState poll in
   * doubleCheckPageLoad, so readyState is not read while that click is in progress.
   */
  private Object clickPageLoadCheckSync = new Object();
  /**
   * authenticationRules is parsed lazily from the "_httpAuth" value. appliedAuthenticationRules
   * records rules already used, so each rule's credentials are applied at most once per session.
   */
  private List<AuthenticationRule> authenticationRules;
  private List<AuthenticationRule> appliedAuthenticationRules;
  private WebElementCacheManagerImpl webElementCacheManager;
  /**
   * isDragInProgress reports true while any of these three drag fields is non-null.
   */
  private Point dragPosition;
  private Object dragSource;
  private Object dragData;
  private boolean testAuthoringSession;
  private IRuntimeBrowserContext runtimeBrowserContext;
  private IRuntimeBrowserConfigurationService currentService;
  

  /**
   * Returns the WebDriver context name of the innermost screen context that defines one,
   * falling back to the context name of the runtime browser context.
   */
  public String getContextToSwitch() {
	  for (int index = contextStack.size() -1; index >= 0; index--) {
		  UiScreenContext screenContext = contextStack.get(index);
		  String contextName = screenContext.getUiWebDriverContextName();
		  if (contextName != null) {
			  return contextName;
		  }
	  }
	  // When the constructor returned before creating a runtime browser context, there is no
	  // fallback and the result is null.
	  String contextName = runtimeBrowserContext == null ? null : runtimeBrowserContext.getUiWebDriverContextName();
	  return contextName == null ? null : contextName;
	}

  /**
   * Searches by handle from the bottom (main window) upward and returns the first match. The
   * result is null on an empty stack or when nothing matches. equals is called on the stored
   * handle, so a null argument just finds nothing.
   */
  public UiWindowDetails getWindowDetails(String forWindowHandle) {
    if (windowHandles.isEmpty()) {
      return null;
    }
    for (UiWindowDetails windowDetails : windowHandles) {
      if (windowDetails.windowHandle.equals(forWindowHandle)) {
        return windowDetails;
      }
    }
    return null;    
  }
  
  /**
   * Matches on windowName. updateWindowHandles sets it to "main" or the page title, and
   * setWindowName can set it too. Titles can repeat, so the lowest matching entry wins.
   */
  public UiWindowDetails getWindowDetailsWithLocator(String forLocator) {
    if (windowHandles.isEmpty()) {
      return null;
    }
    for (UiWindowDetails windowDetails : windowHandles) {
      if (windowDetails.windowName.equals(forLocator)) {
        return windowDetails;
      }
    }
    return null;    
  }
  
  /**
   * Unlike getTopMostWindowDetails, this returns null without touching the stack when the current
   * context does not support windows.
   */
  public String getTopMostWindowHandle() {   
    if (!currentContextSupportsWindows()) {
      // Do not attempt to do any Selenium call if the current context does not support windows.
      return null;
    }
    if (windowHandles.isEmpty()) {
      return null;
    }
    return windowHandles.peek().windowHandle;
  }
  
  public UiWindowDetails getTopMostWindowDetails() {   
    if (windowHandles.isEmpty()) {
      return null;
    }
    return windowHandles.peek();
  }
  
  public String getMainWindowHandle() {
    if (windowHandles.isEmpty()) {
      return null;
    }
    return windowHandles.get(0).windowHandle;
  }

  public UiWindowDetails getMainWindowDetails() {
    if (windowHandles.isEmpty()) {
      return null;
    }
    return windowHandles.get(0);
  }
  
  /**
   * Starts a first pass (attempt 0) with no handles known to be closed and the default negative
   * log id.
   */
  public String updateWindowHandles() {
    return updateWindowHandles(0, null, DEFAULT_LOG_SEQ_ID);
  }
  
  public String updateWindowHandles(long logSeqId) {
    return updateWindowHandles(0, null, logSeqId);
  }

  /**
   * Reconciles windowHandles with the driver's open handles. It drops closed windows, pushes
   * unseen ones after switching to each to read its title, then focuses the newest new window,
   * else the previously focused window, else the first open handle not known to be closed. It
   * returns the handle on top of the stack. A NoSuchWindowException marks the handle being
   * switched to as closed and starts a new pass, with at most three passes (attempts 0, 1, 2)
   * before it is rethrown.
   */
  public String updateWindowHandles(int attempt, List<String> closedHandles, long logSeqId) {
    if (!currentContextSupportsWindows()) {
      // Do not attempt to do any Selenium call if the current context does not support windows.
      return null;
    }
    
    String switchingToHandle = null;
    try
    {
      // The if has no braces, so it governs only the following try statement. If
      // switchTo().alert() succeeds, an alert is open and the method logs and returns null with
      // windowHandles unchanged. No alert, or no window, lets it carry on.
      if (isFirefoxDriver() || isIEDriver() || isSafariDriver() || isEdgeLegacyDriver() || isEdgeDriver())
        // Do nothing while an alert is open
        try
        {
          getWebDriver().switchTo().alert();
          LoggingSupport.logDetail(runtimeConfiguration, "test.def.sf.conn.inProgress.windowHandleAlert");
          return null;
        }
        catch (NoAlertPresentException e)
        {
          // Alert not found so move on
        }
        catch (org.openqa.selenium.NoSuchWindowException e)
        {
          // Fall thru
        }
      // On Firefox or Chrome with more than one window, it sleeps a fixed 2 seconds before reading
      // handles. An interrupt only ends the sleep early.
      if ((isFirefoxDriver()) || (isChromeDriver())) {
        if (getWebDriver().getWindowHandles().size() > 1) {
          if (logSeqId < 0) {
            runtimeConfiguration.getTestLogger().info("Waiting for webdriver to get window handles...");
          } else {
            LoggingSupport.logDetail(runtimeConfiguration, logSeqId, 
            		"test.def.sf.conn.inProgress.waitingToGetWindowHandle");
          }
          try
          {
            Thread.sleep(2000);
          } catch (InterruptedException e) {
            // Ignore
          }
        } 
      }
      String currentHandle = null;
      boolean currentHandleInvalid = false;
      
      // If the focused window cannot be read (for example because it was closed),
      // currentHandleInvalid forces an explicit switch below. Being checked first in those
      // conditions, it also keeps getWindowHandle from being called again on the dead window.
      try {
    	  currentHandle = getWebDriver().getWindowHandle();
      } catch (Exception e) {
    		runtimeConfiguration.getTestLogger().fine("Focused window closed ");
    		currentHandleInvalid = true;
      }
      
      Set<String> latestHandles = getWebDriver().getWindowHandles();
      
      // close any windowHandles if its no longer in the handles
      for (int i = windowHandles.size() - 1; i >= 0; i--)
      {
        UiWindowDetails existingHandle = windowHandles.get(i);
        if (!latestHandles.contains(existingHandle.windowHandle))
        {
          if (logSeqId < 0) {
            runtimeConfiguration.getTestLogger().info("Browser window has been closed.  Window: " + existingHandle);
          } else {
            LoggingSupport.logDiagnostic(runtimeConfiguration, logSeqId, 
            		"test.def.sf.conn.inProgress.closeBrowserWindow", existingHandle);
          }
          windowHandles.remove(i);
          if (existingHandle.windowHandle.equals(currentHandle)) {
            currentHandle = null;
          }
          if (closedHandles == null)
            closedHandles = new ArrayList<String>();
          if (!closedHandles.contains(existingHandle.windowHandle)) {
            closedHandles.add(existingHandle.windowHandle);
          }
        }
      }
      
      String newHandle = null;
      String firstHandle = null;
      // firstHandle is the first handle, in the driver's set order, that is not known to be
      // closed. It is the last-choice focus target.
      for (String latestHandle : latestHandles) {
        if ((firstHandle == null) &&
            ((closedHandles == null) || 
              (!closedHandles.contains(latestHandle)))) {
          firstHandle = latestHandle;
        }
        boolean matched = false;
        for (UiWindowDetails windowDetails : windowHandles) {
          if (windowDetails.windowHandle.equals(latestHandle)) {
            matched = true;
            break;
          }
        }
        // switchingToHandle is set before the switch, so a NoSuchWindowException during it marks
        // this handle closed for the retry. The switch is made unless the context is both mobile
        // and iOS; in that case the title is read from whatever window is focused.
        if (!matched) {
          switchingToHandle = latestHandle;
          
          String windowTitle = getWebDriver().getTitle();
          
          if ((!runtimeBrowserContext.isMobile() || !isIOSDriver())) {
	          // doWaitBeforeSwitching only acts on Chrome, and only when several windows are open.
	          if (latestHandles.size() > 1) {
	        	doWaitBeforeSwitching();
	          }
	          WebDriver window = getWebDriver().switchTo().window(switchingToHandle);
	          windowTitle = window.getTitle();
          }
          
          // A window showing the extension's tool frame page is never tracked. The focus step
          // below compares against the driver's current handle, which is now that window, so it
          // switches away whenever it has another target.
          String windowUrl = getCurrentUrl();
          if ((windowUrl != null) &&
              (windowUrl.startsWith("chrome-extension://")) && (windowUrl.contains("powToolFrame.html"))) {
            continue;
          }

          // The first window ever recorded is named "main" and later ones take their page title.
          // For example, with an empty stack and two new handles, the first becomes "main" and the
          // second gets its title.
          String windowName = windowHandles.isEmpty() ? "main" : windowTitle;

          UiWindowDetails windowDetails = new UiWindowDetails(latestHandle, windowName);
          windowHandles.push(windowDetails);
          newHandle = latestHandle;
        }
      }

      // Focus priority is the newest new window, then the previously focused window still open,
      // then firstHandle. A switch is issued only when the driver is not already there or the
      // current handle could not be read. For example, with stack [A] and driver handles {A, B}
      // focused on A, B is pushed, the driver switches to B, and B is returned.
      if (newHandle != null) {
    	  if (currentHandleInvalid || !newHandle.equals(getWebDriver().getWindowHandle())) {
    		  switchingToHandle = newHandle;
    		  getWebDriver().switchTo().window(switchingToHandle);
    	  }
      }
      else if (currentHandle != null) {
    	  if (currentHandleInvalid || !currentHandle.equals(getWebDriver().getWindowHandle())) {
    		  switchingToHandle = currentHandle;
    		  getWebDriver().switchTo().window(switchingToHandle);
    	  }
      }
      else if ((firstHandle != null) && (currentHandleInvalid || (!firstHandle.equals(getWebDriver().getWindowHandle())))) {
    	  switchingToHandle = firstHandle;
      	  getWebDriver().switchTo().window(switchingToHandle);
      }
      return windowHandles.isEmpty() ? null : this.windowHandles.peek().windowHandle;
    } catch (NoSuchWindowException nswEx) {
      // The handle that vanished mid-switch is recorded so the next pass neither pushes nor
      // focuses it.
      if (switchingToHandle != null) {
        if (closedHandles == null)
          closedHandles = new ArrayList<String>();
        if (!closedHandles.contains(switchingToHandle)) {
          closedHandles.add(switchingToHandle);
        }
      }
      if (attempt < 2)
        return updateWindowHandles(attempt + 1, closedHandles, logSeqId);
      throw nswEx;
    }
  }

  /**
   * Does nothing unless the driver is Chrome and the configured delay is positive. An interrupt
   * ends the sleep early.
   */
  private void doWaitBeforeSwitching() {
	if (isChromeDriver() && CHROMEDRIVER_DELAY_SWITCH_TO_WINDOW > 0) {
	      runtimeConfiguration.getTestLogger().info("Doing wait before switching to window...");
	      try
	      {
	        Thread.sleep(CHROMEDRIVER_DELAY_SWITCH_TO_WINDOW);
	      }
	      catch (InterruptedException e)
	      {
	        // Fall thru
	      }
	    }
  }
  
  /**
   * A tracked handle is renamed in place. An unknown one is pushed on top, which makes it the
   * top-most window.
   */
  public UiWindowDetails setWindowName(String windowHandle, String windowName)
  {
    // Avoid duplicates
    for (UiWindowDetails windowDetails : windowHandles) {
      if (windowDetails.windowHandle.equals(windowHandle)) {
        windowDetails.windowName = windowName;
        return windowDetails;
      }
    }
    return windowHandles.push(new UiWindowDetails(windowHandle, windowName));
  }

  public String getCurrentInteraction()
  {
    return currentInteraction;
  }

  public void setCurrentInteraction(String currentInteraction)
  {
    this.currentInteraction = currentInteraction;
  }

  public UiFacet getCurrentFacet()
  {
    return currentFacet;
  }

  public void setCurrentFacet(UiFacet currentFacet)
  {
    this.currentFacet = currentFacet;
  }

  /**
   * Created on first access. switchToCurrentFrame reads its frame-wait flag so the Chrome frame
   * delay sleep runs only once while the flag stays set.
   */
  public IWebElementCacheManager getWebElementCacheManager()
  {
    if (webElementCacheManager == null) {
      webElementCacheManager = new WebElementCacheManagerImpl();
    }
    return webElementCacheManager;
  }

  public String getNextScreenWindow()
  {
    return nextScreenWindow;
  }

  public void setNextScreenWindow(String nextScreenWindow)
  {
    this.nextScreenWindow = nextScreenWindow;
  }

  /**
   * Builds the session in a fixed order: decide authoring mode, find the service, create the
   * browser context (incrementing subSessionId), take its driver, compute timeouts, optionally
   * wrap for tracing, size and place the window, create the event-firing driver with its listener,
   * and apply timeouts. Failures to find the service, create the context or build the event-firing
   * driver log and return early. A RuntimeException after that point closes the session and is
   * rethrown.
   */
  public ProvarSeleniumDriver(IRuntimeConfiguration rtc, IConnectionDetails connectionDetails, String connectionResultName, ISelectedBrowserConfiguration browserConfiguration, String baseUrl, boolean disableTestAuthoringMode, boolean privateBrowsingMode)
  {
    runtimeConfiguration = rtc;
    this.browserConfiguration = browserConfiguration;
    this.uiRuntimeConfiguration = (IUiRuntimeConfiguration)rtc;
    ITestExecutionContext tec = (rtc instanceof ITestExecutionContext) ? (ITestExecutionContext)rtc : null;
    // An authoring session needs authoring mode not disabled, the run mode set to TestAuthoring,
    // and a non-empty extension path on the execution context.
    boolean testAuthoringSession = (!disableTestAuthoringMode) && inTestAuthoringMode() && (!StringUtils.isEmpty(tec.getChromeExtensionPath()));
    setTestAuthoringSession(testAuthoringSession);
    
	Logger testLogger = runtimeConfiguration.getTestLogger();

    try
    {
      // A null service means no registered service applies, or the lookup failed. The object is
      // then left with no runtime browser context and no driver.
      IRuntimeBrowserConfigurationService runtimeBrowserConfigurationService = getRuntimeBrowserConfigurationService(rtc, browserConfiguration);
      if (runtimeBrowserConfigurationService == null) {
        return;
      }
      
      try {
        runtimeBrowserContext = runtimeBrowserConfigurationService.create(browserConfiguration, rtc, connectionDetails, connectionResultName, baseUrl, tec.getRunId(), ++subSessionId, 
              false, privateBrowsingMode, disableTestAuthoringMode);
      } catch (Exception e) {
        LoggingSupport.logError(tec, "test.def.sf.conn.error.driverCreationFail", e);
        LoggingSupport.logBasicEnd(tec, "test.def.sf.conn.error.openWebDriver", 
            new Object[] { browserConfiguration.getWebBrowserType().getTitle(), baseUrl });           
        return;
      }
    
      webDriver = runtimeBrowserContext.getWebDriver();
    
      // A zero or negative page-load setting becomes 90000, a zero or negative script setting
      // becomes the page-load value, and a zero or negative default wait becomes 30000. For
      // example, page load 0 and script 0 give 90000 for both.
      pageLoadTimeoutMs = uiRuntimeConfiguration.getPageLoadTimeoutMs() <= 0L ? DefaultPageLoadTimeoutMs : uiRuntimeConfiguration.getPageLoadTimeoutMs();
      scriptTimeoutMs = uiRuntimeConfiguration.getScriptTimeoutMs() <= 0L ? pageLoadTimeoutMs : uiRuntimeConfiguration.getScriptTimeoutMs();
      defaultWaitTimeoutMs = uiRuntimeConfiguration.getDefaultWaitTimeoutMs() <= 0L ? DefaultDefaultWaitTimeoutMs : uiRuntimeConfiguration.getDefaultWaitTimeoutMs();
    
      Object seleniumGridUrl = null;
      Object webDriverLogFile = null;
      Object webDriverTraceFile = null;
      // Optional settings are read from the test execution context. A non-null trace file value
      // wraps the driver in WebDriverWrapper, and the instanceof guard keeps it from being wrapped
      // twice.
      if ((runtimeConfiguration instanceof ITestExecutionContext))
      {
        ITestExecutionContext testExecutionContext = (ITestExecutionContext)runtimeConfiguration;
        seleniumGridUrl = testExecutionContext.getValue("_seleniumGridUrl", seleniumGridUrl);
        webDriverLogFile = testExecutionContext.getValue("_webDriverLogFile", webDriverLogFile);
        webDriverTraceFile = testExecutionContext.getValue("_webDriverTraceFile", webDriverLogFile);
      }
      if ((webDriverTraceFile != null) && (!(webDriver instanceof WebDriverWrapper))) {
        webDriver = new WebDriverWrapper(runtimeConfiguration, webDriverTraceFile.toString(), webDriver, runtimeBrowserContext.getWebDriverArgs());
      }
      
      // The window is sized only when no device orientation is configured and the context supports
      // windows. getWebBrowserSize runs a script, so on iOS or Android authoring sessions the
      // driver is moved to the webview context first.
      if (browserConfiguration.getDeviceOrientation() == null && currentContextSupportsWindows()) {
	      Rectangle webBrowserSize = getWebBrowserSize(testAuthoringSession, browserConfiguration);
	      if (testAuthoringSession) {
		      if (isIOSDriver() || isAppiumDriver()) {
		    	  ProvarMobileSupport.switchContextToWebview(testLogger, webDriver, isIOSDriver());
		      }
	      }
	      webDriver.switchTo().defaultContent();
	
	      try
	      {
	        webDriver.manage().window().setSize(new Dimension(webBrowserSize.width, webBrowserSize.height));
	      } catch (WebDriverException e) {
	        // On a "No window with id" failure, the driver returns to the default content and the
	        // resize is tried once more. Other WebDriverExceptions are swallowed, so a failed
	        // resize does not stop the session. A failure on the retry reaches the outer catch.
	        if (e.getMessage().contains("No window with id"))
	        {
	          webDriver.switchTo().defaultContent();
	          webDriver.manage().window().setSize(new Dimension(webBrowserSize.width, webBrowserSize.height));
	        }
	      }
	
	      try {
	        // Same retry rule as the resize. The position comes from the origin of the local
	        // screen's maximum window bounds.
	        webDriver.manage().window().setPosition(new Point(webBrowserSize.x, webBrowserSize.y));
	      } catch (WebDriverException e) {
	        if (e.getMessage().contains("No window with id"))
	        {
	          webDriver.switchTo().defaultContent();
	          webDriver.manage().window().setPosition(new Point(webBrowserSize.x, webBrowserSize.y));
	        }
	      }
      
      }
      
      // Wrap the web driver in an event firing web driver
      Class<?> eventFiringDriverClass;
      try {
        eventFiringDriverClass = Class.forName(EF_DRIVER_CLASS_NAME);
      } catch (ClassNotFoundException e) {
        LoggingSupport.logError(tec, "test.def.sf.conn.error.unableToLoadDriver", e, EF_DRIVER_CLASS_NAME);
        return;
      }
      Object eventFiringDriverInstance;
      try {
        // Uses the constructor that takes a WebDriver. Any reflective failure is logged and ends
        // construction before timeouts are set.
        Constructor<?> efDriverCtor = eventFiringDriverClass.getConstructor(new Class[] { WebDriver.class });
        eventFiringDriverInstance = efDriverCtor.newInstance(new Object[] { webDriver });
      } catch (Exception e) {
        LoggingSupport.logError(tec, "test.def.sf.conn.error.unableToCreateDriver", e, EF_DRIVER_CLASS_NAME);
        return;
      }
      // Applies the script and page-load timeouts to the raw driver using the values computed
      // above.
      setTimeouts();
    
      EventFiringWebDriver efDriver = (EventFiringWebDriver)eventFiringDriverInstance;
      // Most listener methods log only while debug is true. afterScript also stops any
      // StackTraceThread and clears kickPending when the readyState probe runs. onException logs a
      // warning unless the driver is stopped or exceptions are suppressed, then forwards the
      // throwable to WebDriverWrapper.
      efDriver.register(new WebDriverEventListener()
      {
        public void afterAlertAccept(WebDriver driver) {}
    
        public void afterAlertDismiss(WebDriver driver) {}
    
        public void beforeAlertAccept(WebDriver driver){}
    
        public void afterScript(String script, WebDriver driver) {
          if (ProvarSeleniumDriver.this.stackTraceThread != null) {
            ProvarSeleniumDriver.this.stackTraceThread.threadStop = true;
            ProvarSeleniumDriver.this.stackTraceThread = null;
          }
          // This is a prefix match on the script text. doubleCheckPageLoad's "return
          // document.readyState" does not start with it, so that poll leaves kickPending
          // unchanged.
          if (script.startsWith("return !!document['readyState'];"))
            ProvarSeleniumDriver.this.kickPending = false;
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, "test.def.sf.conn.inProgress.webDriverAfterScript", 
              Boolean.valueOf(ProvarSeleniumDriver.this.kickPending), toString(script));
        }
    
        public void afterChangeValueOf(WebElement element, WebDriver driver, CharSequence[] keysToSend) {}
    
        public void afterClickOn(WebElement element, WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, 
            	"test.def.sf.conn.inProgress.webDriverAfterClickOn", 
              new Object[] { toString(element) });
        }
    
        public void afterFindBy(By by, WebElement element, WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, "test.def.sf.conn.inProgress.webDriverAfterFindBy", 
              new Object[] { toString(by), toString(element) });
        }
    
        public void afterNavigateBack(WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, "test.def.sf.conn.inProgress.webDriverAfterNavigateBack");
        }
    
        public void afterNavigateForward(WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, "test.def.sf.conn.inProgress.webDriverAfterNavigateForward");
        }
    
        public void afterNavigateTo(String url, WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, 
            	"test.def.sf.conn.inProgress.webDriverAfterNavigateTo", 
              new Object[] { toString(url) });
        }
    
        public void beforeAlertDismiss(WebDriver driver) {}
    
        public void beforeChangeValueOf(WebElement element, WebDriver driver, CharSequence[] keysToSend) {}
    
        public void beforeClickOn(WebElement element, WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, 
            	"test.def.sf.conn.inProgress.webDriverBeforeClickOn", 
              new Object[] { toString(element) });
        }
    
        public void beforeFindBy(By by, WebElement element, WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, 
            	"test.def.sf.conn.inProgress.webDriverBeforeFindBy", by, toString(element));
        }
    
        public void beforeNavigateBack(WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, "test.def.sf.conn.inProgress.webDriverBeforeNavigateBack");
        }
    
        public void beforeNavigateForward(WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, "test.def.sf.conn.inProgress.webDriverBeforeNavigateForward");
        }
    
        public void beforeNavigateTo(String url, WebDriver driver) {
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, 
            	"test.def.sf.conn.inProgress.webDriverBeforeNavigateTo", 
              new Object[] { Boolean.valueOf(ProvarSeleniumDriver.this.kickPending), toString(url) });
        }
    
        public void beforeScript(String script, WebDriver driver) {
          if (ProvarSeleniumDriver.this.driverStopped) {
            return;
          }
          if (ProvarSeleniumDriver.this.debug)
            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, 
            	"test.def.sf.conn.inProgress.webDriverBeforeScript", 
              new Object[] { Boolean.valueOf(ProvarSeleniumDriver.this.kickPending), toString(script) });
        }
    
        public void onException(Throwable throwable, WebDriver driver) {
          // Exceptions are not logged after the driver stops or while dontLogExceptions is set.
          if ((ProvarSeleniumDriver.this.driverStopped) || (ProvarSeleniumDriver.this.dontLogExceptions)) {
            return;
          }
          LoggingSupport.logWarning(ProvarSeleniumDriver.this.runtimeConfiguration, 
          	"test.def.sf.conn.warning.webDriverException", 
            new Exception(throwable));
          if (ProvarSeleniumDriver.this.stackTraceThread != null) {
            ProvarSeleniumDriver.this.stackTraceThread.threadStop = true;
            ProvarSeleniumDriver.this.stackTraceThread = null;
          }
          if ((ProvarSeleniumDriver.this.webDriver instanceof WebDriverWrapper))
            ((WebDriverWrapper)ProvarSeleniumDriver.this.webDriver).onException(throwable);
        }

        // Scripts are cut to 1000 characters for the debug log, and null becomes "<null>".
        private String toString(String string) {
          if (string == null) {
            return "<null>";
          }
          return StringSupport.truncate(string, 1000);
        }

        private String toString(By by) {
          if (by == null) {
            return "<null>";
          }
          return by.toString();
        }

        private String toString(WebElement webElement) {
          if (webElement == null) {
            return "<null>";
          }
          return webElement.toString();
        }

		public void afterNavigateRefresh(WebDriver driver) {
			 if (ProvarSeleniumDriver.this.debug) {
		            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, 
		            	"test.def.sf.conn.inProgress.webDriverAfterNavigateRefresh");
		         }
		}

		public void beforeNavigateRefresh(WebDriver driver) {
			if (ProvarSeleniumDriver.this.debug) {
	            LoggingSupport.logDetail(ProvarSeleniumDriver.this.runtimeConfiguration, "test.def.sf.conn.inProgress.beforeNavigateAfterClickOn");
	         }
		}
      });
      // Leaves the driver on the top-level document, unless the context does not support windows.
      if (currentContextSupportsWindows()) {
    	  getWebDriver().switchTo().defaultContent();
      }
    }
    catch (RuntimeException rtEx)
    {
      // Quits the trace wrapper before close so it records the failure, then rethrows the original
      // exception to the caller.
      if ((webDriver instanceof WebDriverWrapper))
      {
        WebDriverWrapper webDriverWrapper = (WebDriverWrapper)webDriver;
        webDriverWrapper.onException(rtEx);
        webDriverWrapper.quit();
      }
      close(runtimeConfiguration);
      throw rtEx;
    }
  }
  
  public ISelectedBrowserConfiguration getBrowserConfiguration()
  {
    return browserConfiguration;
  }

  /**
   * Takes the first non-null answer from the top of contextStack down, then from the runtime
   * browser context, and defaults to true. For example, a stack of [page(null), row(false)] gives
   * false. The three methods below follow the same rule.
   */
  public boolean currentContextSupportsJavascript() {
    for (int index = contextStack.size() - 1; index >= 0; index--) {
      UiScreenContext screenContext = contextStack.get(index);
      Boolean supports = screenContext.supportsJavascript();
      if (supports != null) {
        return supports;
      }
    }
    Boolean supports = runtimeBrowserContext == null ? null : runtimeBrowserContext.supportsJavascript();
    return supports == null ? true : supports;
  }

  public boolean currentContextSupportsWindows()
  {
    for (int index = contextStack.size() - 1; index >= 0; index--) {
      UiScreenContext screenContext = contextStack.get(index);
      Boolean supports = screenContext.supportsWindows();
      if (supports != null) {
        return supports;
      }
    }
    Boolean supports = runtimeBrowserContext == null ? null : runtimeBrowserContext.supportsWindows();
    return supports == null ? true : supports;
  }

  public boolean currentContextSupportsFrames()
  {
    for (int index = contextStack.size() - 1; index >= 0; index--) {
      UiScreenContext screenContext = contextStack.get(index);
      Boolean supports = screenContext.supportsFrames();
      if (supports != null) {
        return supports;
      }
    }
    Boolean supports = runtimeBrowserContext == null ? null : runtimeBrowserContext.supportsFrames();
    return supports == null ? true : supports;
  }

  public boolean currentContextSupportsTimeouts()
  {
    for (int index = contextStack.size() - 1; index >= 0; index--) {
      UiScreenContext screenContext = contextStack.get(index);
      Boolean supports = screenContext.supportsTimeouts();
      if (supports != null) {
        return supports;
      }
    }
    Boolean supports = runtimeBrowserContext == null ? null : runtimeBrowserContext.supportsTimeouts();
    return supports == null ? true : supports;
  }
  
  /**
   * Returns the first registered service whose appliesFor accepts this configuration.
   * currentService keeps the last service fetched, and close() calls it later. Any exception
   * during lookup is logged as severe and gives null.
   */
  private IRuntimeBrowserConfigurationService getRuntimeBrowserConfigurationService(IRuntimeConfiguration rtc, ISelectedBrowserConfiguration browserConfiguration)  {
      BundleContext context = TestApiActivator.getContext();
      try {
      	ServiceReference<?>[] serviceReferences = context.getAllServiceReferences(IRuntimeBrowserConfigurationService.class.getName(), null);
      	for (ServiceReference<?> service : serviceReferences) {
      		currentService = (IRuntimeBrowserConfigurationService)context.getService(service);
      		if (currentService.appliesFor(rtc, browserConfiguration)) {
      			return currentService;
      		}
      	}
      	return null;
      } catch (Exception e) {
          rtc.getTestLogger().severe("Failed to find IRuntimeBrowserConfigurationService.  Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
      }
      
      return null;
  }

  /**
   * Asks the page for screen.availHeight and screen.availWidth, returned as [height, width]. A
   * dimension of type Full uses those values; otherwise the configured number is used. In
   * authoring sessions with the adjustment set, CHROME_IDE_WIDTH is subtracted: Full width 1920 on
   * Windows gives 1479. The x and y come from local AWT bounds, whose call throws
   * HeadlessException in a headless JVM.
   */
  private Rectangle getWebBrowserSize(boolean testAuthoringSession, ISelectedBrowserConfiguration browserConfiguration) {
  	
  	Long browserWidth = (long)browserConfiguration.getBrowserWidth();
  	Long browserHeight = (long)browserConfiguration.getBrowserHeight();
  	JavascriptExecutor jsExec = (JavascriptExecutor)this.getWebDriver();
  	String js = "var screenWidth = 0, screenHeight = 0; var results = []; " +
  	            "screenWidth = screen.availWidth; screenHeight = screen.availHeight; " + 
  	            "results.push(screenHeight);results.push(screenWidth);" + 
  	            " return results;";
  	List<Long> attributeValues = (List<Long>)jsExec.executeScript(js, new Object[0]);
  	Rectangle screenSize= GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
  	if (browserConfiguration.getBrowserWidthType() == BrowserDimensionType.Full) {
  		browserWidth = attributeValues.get(1);
  	}
  	if (browserConfiguration.getBrowserHeightType() == BrowserDimensionType.Full) {
  		browserHeight = attributeValues.get(0);
  	}
  	if (testAuthoringSession && browserConfiguration.isAdjustBrowserWidthForChromeIde()) {
  		browserWidth = Math.min(browserWidth - CHROME_IDE_WIDTH, browserWidth);
  	}
  	return new Rectangle(screenSize.x, screenSize.y, browserWidth.intValue(), browserHeight.intValue());
  }

  public long getScriptTimeoutMs() {
    return this.scriptTimeoutMs;
  }

  public long getPageLoadTimeoutMs()
  {
    return this.pageLoadTimeoutMs;
  }

  /**
   * Integer division truncates, so 90500 ms gives 90.
   */
  public int getPageLoadTimeoutSecs()
  {
    return (int)(this.pageLoadTimeoutMs / 1000L);
  }

  public long getDefaultWaitTimeoutMs()
  {
    return this.defaultWaitTimeoutMs;
  }

  public int getDefaultWaitTimeoutSecs()
  {
    return (int)(this.defaultWaitTimeoutMs / 1000L);
  }
  
  /**
   * Skipped when the context does not support timeouts. Otherwise the script timeout is set, and
   * then page load is handled in one of three ways. With a non-negative configured page-load
   * value, not the cloud desktop type, and chromedriver above 74, a raw "setTimeout" command is
   * sent. Safari and the cloud type get nothing. All others except the Edge variants use
   * pageLoadTimeout. Non-Chrome drivers report version 0, so they never take the first branch.
   */
  private void setTimeouts() {
	if (!currentContextSupportsTimeouts()) {
		return;
	}
	webDriver.manage().timeouts().setScriptTimeout(scriptTimeoutMs, TimeUnit.MILLISECONDS);
	if (uiRuntimeConfiguration.getPageLoadTimeoutMs() >= 0 && !isSauceLabsSpecificRemoteDriver() && getChromeDriverVersion() > 74) {
		try {
			RemoteWebDriver remoteWebDriver = (RemoteWebDriver) getWebDriver();
			CommandExecutor commandExecutor = remoteWebDriver.getCommandExecutor();
		    if (commandExecutor != null) {
				commandExecutor.execute(new Command(remoteWebDriver.getSessionId(), "setTimeout", ImmutableMap.of("pageLoad", pageLoadTimeoutMs)));
		    }
		} catch (IOException e) {
			runtimeConfiguration.getTestLogger().log(Level.WARNING, "Could not set Page Load Time Out, Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
		}
	} else {
		if (isSafariDriver() || isSauceLabsSpecificRemoteDriver() ) {
			// do Nothing
		} else {
			if (uiRuntimeConfiguration.getPageLoadTimeoutMs() >= 0 && !isEdgeLegacyDriver() && !isEdgeDriver()) {
			    webDriver.manage().timeouts().pageLoadTimeout(pageLoadTimeoutMs, TimeUnit.MILLISECONDS);
			}
		}
	}

  }

  /**
   * True only when the configuration type string equals the one cloud desktop type checked here.
   */
  private boolean isSauceLabsSpecificRemoteDriver() {
	if (browserConfiguration != null) {
		if ("SauceLabsDesktop".equals(browserConfiguration.getBrowserConfigurationType())) {
			return true;
		}
	}
	return false;
   }

  /**
   * Unwraps WebDriverWrapper so callers get the underlying driver. Methods that use the webDriver
   * field directly, such as open and getCookieByName, go through the wrapper instead.
   */
  public WebDriver getWebDriver()
  {
	WebDriver wd = null;
    if ((this.webDriver instanceof WebDriverWrapper)) {
      WebDriverWrapper webDriverWrapper = (WebDriverWrapper)this.webDriver;
      wd = webDriverWrapper.getWrappedDriver();
    } else {
      wd = this.webDriver;
    }

    return wd;
  }
  
  /**
   * A NullWebElement is ignored silently. Firefox scrolls the element into view and dispatches a
   * synthetic dblclick event, while other browsers use an Actions double-click.
   */
  public void doubleClick(WebElement element)
  {
    if ((element instanceof NullWebElement)) {
      return;
    }
    if ((isFirefoxDriver())) {
    	((JavascriptExecutor)getWebDriver()).executeScript("arguments[0].scrollIntoView();", new Object[] { element });
    	String doubleClickJS = "if(document.createEvent){var evObj = document.createEvent('MouseEvents');evObj.initEvent('dblclick',true, false); arguments[0].dispatchEvent(evObj);} else if(document.createEventObject){ " +
	      "arguments[0].fireEvent('ondblclick');}";
    	((JavascriptExecutor)getWebDriver()).executeScript(doubleClickJS, new Object[] { element });	
  }
	else {
	    Actions action = new Actions(getWebDriver());
	    action.doubleClick(element).build().perform();
	}
  }

  public void click(WebElement element)
  {
    click(element, false);
  }
  public void click(WebElement element, boolean hover)
  {
	click(element, hover, null);
  }
  /**
   * Runs the click on a ClickerThread and waits up to 5 s, or the page-load timeout on IE. The
   * thread is started inside the synchronized block: its final notifyAll needs the same lock,
   * which wait releases, so the signal cannot be missed. An error from the thread is rethrown. An
   * unfinished click throws TimeoutException on IE and Safari. Elsewhere it is treated as a page
   * navigation and waited on with doubleCheckPageLoad, leaving the thread running.
   */
  public void click(WebElement element, boolean hover, ClickMethod clickMethod)
  {
    if ((element instanceof NullWebElement)) {
      NullWebElement nullWebElement = (NullWebElement)element;
      // A NullWebElement carries the failure from its lookup, and clicking one rethrows that
      // cause.
      throw nullWebElement.getCause();
    }
    setTimeouts();
    // Set before the click so waitForPageToLoad can later tell whether a readyState probe has run
    // since.
    this.kickPending = true;
    Object clickSync = new Object();
    ClickerThread clickerThread = new ClickerThread(element, clickSync, 0, hover, clickMethod);
    long waitDuration = isIEDriver() ? getPageLoadTimeoutMs() : 5000L;
    long startedUtc = System.currentTimeMillis();
    
    synchronized (clickSync)
    {
      clickerThread.start();
      try {
        clickSync.wait(waitDuration);
        if (clickerThread.error != null) {
          throw clickerThread.error;
        }
        if (!clickerThread.completed) {
          if (isIEDriver() || isSafariDriver()) {
            throw new TimeoutException("The click did not complete within the timeout period");
          }

          doubleCheckPageLoad(null, startedUtc);
        }
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  /**
   * Lets the service close its browser context first, then closes and quits the driver, swallowing
   * every Throwable so each step is attempted. The webDriver field itself keeps its reference.
   */
  public void close(IRuntimeConfiguration runtimeConfiguration) {
    if (currentService != null)
      currentService.close(runtimeConfiguration, runtimeBrowserContext);
    if (this.webDriver == null) {
      if (runtimeConfiguration != null) {
        LoggingSupport.logDetail(runtimeConfiguration, "test.def.sf.conn.inProgress.webDriverIsNull");
      }
    } else {
      if (runtimeBrowserContext != null) {
        runtimeBrowserContext = null;
      }
      try
      {
        this.webDriver.close();
      } catch (Throwable t) {
      }
      try {
        this.webDriver.quit();
      } catch (Throwable t) {
      }
    }
  }

  /**
   * Reads all requested values in one script call, in the order of the names. 'tagName' and
   * 'textContent' are read as properties and every other name through getAttribute. The map is
   * keyed by name, so a duplicated name keeps its last value. The result is empty when JavaScript
   * is unsupported or the element is null or a NullWebElement.
   */
  public Map<String, String> getAttributes(WebElement webElement, String... attributeNames)
  {
    if (!currentContextSupportsJavascript()) {
      return new HashMap<>();
    }
    if ((webElement == null) || ((webElement instanceof NullWebElement)))
      return new HashMap<>();
    JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
    String js = "var webElement = arguments[0];var results = [];for (var i=0; i < arguments[1].length; i++){var attName = arguments[1][i];var result; if (attName === 'tagName'){ result=webElement.tagName; } else if (attName === 'textContent') {result=webElement.textContent;} else { result=webElement.getAttribute(attName); } results.push(result)} return results;";
    
    List<String> attributeValues = (List<String>)jsExec.executeScript(js, new Object[] { webElement, attributeNames });
    Map<String, String> result = new HashMap<String, String>();
    int i = 0;
    for (String attributeValue : attributeValues) {
      result.put(attributeNames[i], attributeValue);
      i++;
    }
    return result;
  }

  public String getNodeProperty(WebElement webElement, String propertyName)
  {
    if (!currentContextSupportsJavascript()) {
      return null;
    }
    if ((webElement == null) || ((webElement instanceof NullWebElement))) {
      return null;
    }
    JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
    // The property name is pasted into the script text, so it must be a valid JavaScript property
    // path. The value comes back through toString.
    String js = "var webElement = arguments[0]; var propertyName = arguments[1]; return webElement." + propertyName + ";";
    
    Object propertyValues = jsExec.executeScript(js, new Object[] { webElement, propertyName });
    
    return propertyValues == null ? null : propertyValues.toString();
  }

  /**
   * A NullPointerException from the driver is retried 1 second apart, and the third one is
   * rethrown. An absent cookie gives null.
   */
  public String getCookieByName(String cookieName) {
    int attempt = 0;
    while (true) {
      try {
        Cookie cookie = webDriver.manage().getCookieNamed(cookieName);
        return cookie == null ? null : cookie.getValue();
      } catch (NullPointerException npe) {
        if (++attempt >= 3)
          throw npe;
        try {
          runtimeConfiguration.getTestLogger().info("WebDriver cookie NPE workaround.  Attempt: " + attempt);
          Thread.sleep(1000);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    
  }

  public String getLocation() {
    if (!currentContextSupportsWindows()) {
      // Do not attempt to do any Selenium call if the current context does not support windows.
      return null;
    }
    return webDriver.getCurrentUrl();
  }

  /**
   * Rewrites the URL for basic authentication before navigating and answers the IE prompt after,
   * then polls readyState. Timeouts from the driver go to processPageLoadTimeout, which decides
   * whether to keep waiting or rethrow. TimeoutException extends WebDriverException, so its catch
   * has to come first.
   */
  public void open(String url) {
    if (!currentContextSupportsWindows()) {
      // Do not attempt to do any Selenium call if the current context does not support windows.
      return;
    }
    long startedUtc = System.currentTimeMillis();
    try {
      url = handleBasicAuthenticationPreNavigation(url);
      webDriver.get(url);
      handleBasicAuthenticationPostNavigation(url);
      doubleCheckPageLoad(null, startedUtc);
    }
    catch (TimeoutException timeEx)
    {
      processPageLoadTimeout(timeEx, startedUtc); return;
    } catch (WebDriverException selEx) {
      processPageLoadTimeout(selEx, startedUtc); return;
    }
  }

  /**
   * Only these three message fragments count as a recoverable slow load. If more than
   * pageLoadTimeoutMs has already passed since the operation started, the exception is rethrown.
   * Otherwise the remaining budget is spent polling readyState. Any other exception is rethrown
   * unchanged.
   */
  private void processPageLoadTimeout(RuntimeException selEx, long operationStartUtc) {
	  if ((selEx instanceof TimeoutException) || (selEx instanceof WebDriverException)) {  
      if ((selEx.getMessage().contains("Timed out waiting for action to finish")) || 
        (selEx.getMessage().contains("timeout: exceeded")) || 
        (selEx.getMessage().contains("timeout: Timed out receiving message"))) {
    	       
        if (System.currentTimeMillis() - operationStartUtc > pageLoadTimeoutMs) {
          throw selEx;
        }
        LoggingSupport.logDetail(runtimeConfiguration, "test.def.sf.conn.inProgress.pageWaitTimeout");
        doubleCheckPageLoad(selEx, operationStartUtc); return;
      }
    }
    throw selEx;
  }
  
  /**
   * Polls document.readyState every 500 ms until it is "complete". The poll counts as done early
   * when JavaScript is unsupported, the window is closed, or an alert blocks the script. A
   * TimeoutException from WebDriverWait escapes when the page never completes.
   */
  public void doubleCheckPageLoad(final RuntimeException orginalException, long startedUtc) {
    ExpectedCondition<Boolean> expectation = new ExpectedCondition<Boolean>() {
      public Boolean apply(WebDriver driver) {
        try {
          long calledUtc = System.currentTimeMillis();
          synchronized (ProvarSeleniumDriver.this.clickPageLoadCheckSync) {
            if (!currentContextSupportsJavascript()) {
              return true;
            }
            Object status = ((JavascriptExecutor)driver).executeScript("return document.readyState", new Object[0]);
            calledUtc = System.currentTimeMillis();
            return Boolean.valueOf("complete".equals(status));
          }
        }
        catch (NoSuchWindowException e) {
          LoggingSupport.logDetail(runtimeConfiguration, ((ILogRecordParentManager)runtimeConfiguration).getParentLogRecordSequenceNumber(), 
            "test.def.sf.conn.inProgress.browserWindowClosed", new Object[0]);
          return true;
        } catch (UnhandledAlertException e) {
          LoggingSupport.logDetail(runtimeConfiguration, "test.def.sf.conn.inProgress.alertDisplayed");
        }return true;
      }
    };
    // The wait is whatever is left of the page-load budget, in whole seconds, with 90 s once the
    // budget is used up. For example, 90000 ms with 30500 ms already spent gives 59 s.
    long timeOut = (pageLoadTimeoutMs - (System.currentTimeMillis() - startedUtc)) / 1000L;
    timeOut = timeOut <= 0L ? 90L : timeOut;
    WebDriverWait wait = new WebDriverWait(webDriver, timeOut, 500);
    long calledUtc = System.currentTimeMillis();
    wait.until(expectation);
  }

  public void selectFrame(String frame) {
    webDriver.switchTo().frame(frame);
  }

  /**
   * An empty selector does nothing. A "name=" prefix is stripped, and whatever remains is passed
   * to switchTo().window as a name or handle.
   */
  public void selectWindow(String seleniumWindowSelector) {
    if (StringUtils.isEmpty(seleniumWindowSelector)) {
      return;
    }
    if (!currentContextSupportsWindows()) {
      // Do not attempt to do any Selenium call if the current context does not support windows.
      return;
    }
    String windowNameOrHandle = seleniumWindowSelector;
    if (windowNameOrHandle.startsWith("name=")) {
      windowNameOrHandle = windowNameOrHandle.substring(5);
    }

    webDriver.switchTo().window(windowNameOrHandle);
  }

  public void waitForCondition(String script, String timeout)
  {
    // The caller's expression is wrapped in "return (...)" and must give exactly Boolean true. The
    // timeout string is in milliseconds and becomes whole seconds, so "2500" waits 2 s. A
    // non-numeric timeout throws NumberFormatException.
    final String scriptAdj = "return (" + script + ");";
    ExpectedCondition<Boolean> jsWait = new ExpectedCondition<Boolean>()
    {
      public Boolean apply(WebDriver driver) {
        Object result = ((JavascriptExecutor)ProvarSeleniumDriver.this.webDriver).executeScript(scriptAdj, new Object[0]);
        return Boolean.valueOf(Boolean.TRUE.equals(result));
      }
    };
    new WebDriverWait(webDriver, Long.parseLong(timeout) / 1000L).until(jsWait);
  }

  public void waitForPageToLoad()
  {
    waitForPageToLoad(Long.toString(pageLoadTimeoutMs), DEFAULT_LOG_SEQ_ID);
  }

  public void waitForPageToLoad(long logSeqId)
  {
    waitForPageToLoad(Long.toString(pageLoadTimeoutMs), logSeqId);
  }

  public void waitForPageToLoad(String timeout)
  {
    waitForPageToLoad(timeout, DEFAULT_LOG_SEQ_ID);
  }

  /**
   * Runs a WaiterThread and waits up to 30 s for it, rethrowing any error it records. If
   * kickPending is still set afterwards, a fresh thread is started when the first has finished,
   * and the caller then waits for that thread with no time limit. The timeout string is in
   * milliseconds.
   */
  public void waitForPageToLoad(String timeout, long logSeqId)
  {
    long startUtc = System.currentTimeMillis();
    LoggingSupport.logDiagnostic(runtimeConfiguration, logSeqId, "test.def.sf.conn.success.waitForPageToLoad", 
      timeout);

    this.kickPending = true;
    Object waitSync = new Object();
    WaiterThread waiterThread = new WaiterThread(timeout, waitSync, 0);
    waiterThread.start();
    synchronized (waitSync) {
      try {
        // The completed check and the wait happen under the lock the thread takes to set
        // completed, so a thread that already finished is not waited on.
        if (!waiterThread.completed) waitSync.wait(30000L);
      } catch (InterruptedException e) {
      }
      if (waiterThread.error != null) {
        throw waiterThread.error;
      }
    }
    if (this.kickPending) {
      LoggingSupport.logDiagnostic(runtimeConfiguration, logSeqId, 
    		  "test.def.sf.conn.inProgress.waitforPageLoad", timeout);
      if (waiterThread.completed) {
        waiterThread = new WaiterThread(timeout, waitSync, 0);
        waiterThread.start();
      }
      synchronized (waitSync) {
        try {
          while (!waiterThread.completed) waitSync.wait();
        } catch (InterruptedException e) {
        }
        if (waiterThread.error != null) {
          throw waiterThread.error;
        }
      }
    }
    LoggingSupport.logDiagnostic(runtimeConfiguration, logSeqId, 
    		"test.def.sf.conn.inProgress.endWaitforPageLoad", System.currentTimeMillis() - startUtc);
  }

  public void windowFocus()
  {
  }

  /**
   * A null sequence does nothing. Firefox blanks the value by script and sends only the sequence,
   * not the clear sequence. Safari sends keys, and if that throws, sets the value by script.
   * useAction sends clearSequence plus sequence through Actions. Otherwise element sendKeys is
   * used, with a fallback to Actions when the element is not interactable.
   */
  public void doSetInteraction(WebElement webElement, String clearSequence, String sequence, boolean useAction)
  {
    if (sequence == null)
      return;
    if ((isFirefoxDriver())) {
        ((JavascriptExecutor)getWebDriver()).executeScript("arguments[0].value = '';", new Object[] { webElement });

        if (!StringUtils.isEmpty(sequence)) {
          webElement.sendKeys(new CharSequence[] { sequence });	       
        }       
    }
    else if ((isSafariDriver())) {
    	((JavascriptExecutor)getWebDriver()).executeScript("arguments[0].clear;", new Object[] { webElement });
    	try {
    		webElement.sendKeys(new CharSequence[] { sequence });
    	} 
    	catch (Exception ex) {
    		JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
    		// Tab and newline are turned into flags and stripped from the text. For example,
    		// "abc\n" sets the value "abc", then fires a keyup for Enter.
    		boolean tabOff = sequence.contains("\t");
    		boolean pressEnter = sequence.contains("\n");	        		
    		sequence = sequence.replaceAll("[\t\n]+", "");
    		doSetInteractionUsingJavascript(jsExec, webElement, sequence, pressEnter, tabOff, false);
    	}        	
    }
    else if (useAction)
      new Actions(getWebDriver())
        .sendKeys(webElement, new CharSequence[] { clearSequence + sequence }).perform();
    else
      try {
        webElement.sendKeys(new CharSequence[] { clearSequence + sequence });	 
      }
      catch (ElementNotInteractableException e) {
        new Actions(getWebDriver())
          .sendKeys(webElement, new CharSequence[] { clearSequence + sequence })
          .perform();	
      }
  }

  /**
   * Clears the field, then sends the text, Enter, Tab and Escape as separate calls in that order.
   * When the element is not interactable, only a Firefox shadow-root child falls back to the
   * script path. In every other case the exception is swallowed.
   */
  public void doSetInteraction(WebElement webElement, String sequence, boolean pressEnter, final boolean taboff, final boolean pressEscape) {
    webElement.clear();
    try {
      if (!StringUtils.isEmpty(sequence)) {
        webElement.sendKeys(new CharSequence[] { sequence });
      }
      if (pressEnter) {
        webElement.sendKeys(new CharSequence[] { Keys.ENTER });
      }
      if (taboff) {
        webElement.sendKeys(new CharSequence[] { Keys.TAB });
      }
      if (pressEscape) {
        webElement.sendKeys(new CharSequence[] { Keys.ESCAPE });
      }
  	}
  	catch (ElementNotInteractableException ex) {
    	if ((isFirefoxDriver()) && (SeleniumSupport.isShadowRootChild(getWebDriver(), webElement))) {
    		JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
    		doSetInteractionUsingJavascript(jsExec, webElement, sequence, pressEnter, taboff, pressEscape);
  		}	        		
  	}
  }

  /**
   * Sets the value and dispatches a change event, then dispatches a keyup event for each flag in
   * Enter, Tab, Escape order. No keydown or keypress events are sent.
   */
  private void doSetInteractionUsingJavascript(final JavascriptExecutor jsExec, WebElement webElement, String sequence, final boolean pressEnter, final boolean taboff, final boolean pressEscape) {
    jsExec.executeScript(
    	"arguments[0].value = arguments[1]; arguments[0].dispatchEvent(new Event('change'));", new Object[] { webElement, sequence });
    
    String keyboardEvent = "arguments[0].dispatchEvent(new KeyboardEvent('keyup', {'key' : '%s' }));";
    
    if (pressEnter) {
    	jsExec.executeScript(String.format(keyboardEvent, "Enter"), new Object[] { webElement });
    }
    if (taboff) {
		jsExec.executeScript(String.format(keyboardEvent, "Tab"), new Object[] { webElement });
		
    }
    if (pressEscape) {
    	jsExec.executeScript(String.format(keyboardEvent, "Escape"), new Object[] { webElement });
    }
  }

/**
 * Assigns the select's value directly by script without dispatching a change event. A null element
 * does nothing.
 */
public void setForPicklistUsingJavaScript(WebElement webElement, String value) {
	if (webElement != null)
    {
	  String js = "var elem = arguments[0]; var clickOption = arguments[1]; elem.value = clickOption; "; 
	  JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
	  jsExec.executeScript(js, new Object[] { webElement, value });
	 }
}

  /**
   * Edge gets synthetic JavaScript mouse events, and other browsers use an Actions move. Any
   * exception falls back to scrolling the element to the centre of the view, with no hover.
   */
  public void doHoverInteraction(WebElement webElement)
  {
	  try {
	    if (isEdgeDriver()) {
	    	doHoverInteractionUsingJavaScript(webElement);
	    }
	    else {
		    Actions hover = new Actions(getWebDriver()).moveToElement(webElement);
		    hover.perform();
	    }
	  }
	  catch (Exception e) {
		  scrollIntoViewCenter(webElement);
	  }
  }
  
  public void doHoverInteractionUsingJavaScript(WebElement webElement) {
	    if ((webElement instanceof NullWebElement)) {
	      return;
	    }
	    // Dispatches mouseout, then re-initialises the same event object as a non-bubbling
	    // mouseover. Browsers without createEvent get fireEvent instead.
	    String mouseHover = "if(document.createEvent){var evObj = document.createEvent('MouseEvents');evObj.initEvent('mouseout', true, false); arguments[0].dispatchEvent(evObj);" + 
	    		            "evObj.initEvent('mouseover',false, false); arguments[0].dispatchEvent(evObj);" +
	    		           "} else if(document.createEventObject) " +
	      "{ arguments[0].fireEvent('onmouseover');}";
	    	 ((JavascriptExecutor)getWebDriver()).executeScript(mouseHover, new Object[] { webElement });
  }

  /**
   * The index string is 1-based, so "3" selects option 2. "0" stays 0, "-1" means the last option,
   * and an empty value means 0. For example, with 5 options "-1" selects index 4. It returns false
   * with no options or an index past the end. Other negatives reach selectByIndex unchanged. A
   * non-numeric string throws NumberFormatException.
   */
  public boolean doSelectByIndexInteraction(WebElement webElement, String indexString) {
    int selectedIndex = 0;
    if (!StringUtils.isEmpty(indexString)) {
      selectedIndex = Integer.valueOf(indexString).intValue();
      if (selectedIndex >= 1) {
        selectedIndex--;
      }
    }

    Select picklist = new Select(webElement);
    List<WebElement> options = picklist.getOptions();
    if (selectedIndex == -1) {
      selectedIndex = options.size() - 1;
    }
    if ((CollectionSupport.isNullOrEmpty(options)) || (selectedIndex >= options.size())) {
      return false;
    }
    try {
      // On failure, only a Safari shadow-root child is set by script through selectedIndex. Every
      // other failure returns false.
      picklist.selectByIndex(selectedIndex);
    }
    catch (Exception ex) {
      if (isSafariDriver() && (SeleniumSupport.isShadowRootChild(getWebDriver(), webElement))) {
        JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
        jsExec.executeScript(String.format("arguments[0].selectedIndex = %d", new Object[] { Integer.valueOf(selectedIndex) }), new Object[] { webElement });
      }
      else return false;
    }
    return true;
  }

  /**
   * Runs under the test execution mutex. It drops the class loader so the next lookup builds a
   * fresh one, and derives the class name from the file path relative to the project's bin folder.
   * For example, bin/pageobjects/Home$Tab.class gives "pageobjects.Home$Tab". A class that cannot
   * be loaded returns its name with nothing refreshed. Inner classes are refreshed before the
   * class itself.
   */
  public String pageObjectFileChanged(File classFile) {
    synchronized (((ITestExecutionContext)runtimeConfiguration).getTestExecutionMutex()) {
      pageObjectClassLoader = null;

      String pageObjectPath = classFile.getAbsolutePath();
      File binFolder = new File(runtimeConfiguration.getTestProjectPath(), "bin");
      String binPath = binFolder.getAbsolutePath();

      if (pageObjectPath.startsWith(binPath)) {
        pageObjectPath = pageObjectPath.substring(binPath.length());
      }
      String pageObjectClassName = pageObjectPath.replace(File.separatorChar, '.');
      if ((pageObjectClassName.length() > 0) && (pageObjectClassName.charAt(0) == '.')) {
        pageObjectClassName = pageObjectClassName.substring(1);
      }
      if (pageObjectClassName.endsWith(".class")) {
        pageObjectClassName = pageObjectClassName.substring(0, pageObjectClassName.length() - 6);
      }
      Class<?> newPageObjectClass;
      try
      {
        newPageObjectClass = getPageObjectClassLoader().loadClass(pageObjectClassName);
      } catch (ClassNotFoundException e1) {
        return pageObjectClassName;
      }

      Set<Class<?>> innerClassesSet = new LinkedHashSet<Class<?>>();
      findAllInnerClasses(newPageObjectClass, innerClassesSet);
      for (Class<?> innerClass : innerClassesSet) {
        updateScreenContextWithRefreshedPO(innerClass);
      }
      updateScreenContextWithRefreshedPO(newPageObjectClass);
      return pageObjectClassName;
    }
  }

  /**
   * Depth-first: an inner class's own inner classes are added before it. The LinkedHashSet keeps
   * that order and drops repeats.
   */
  private void findAllInnerClasses(Class<?> pageObjectClass, Set<Class<?>> innerClassesSet) {
    Class<?>[] innerClasses = pageObjectClass.getDeclaredClasses();
    if (CollectionSupport.isNullOrEmpty(innerClasses))
      return;
    for (Class<?> innerClass : innerClasses)
      if (innerClass.getName().contains("$")) {
        findAllInnerClasses(innerClass, innerClassesSet);
        innerClassesSet.add(innerClass);
      }
  }

  /**
   * Each context with data has either its rowData or its data replaced. rowData is chosen for row
   * contexts whose rowData class name equals the refreshed class. One instanceMap is shared across
   * all contexts, so an old object reached from several contexts maps to a single replacement.
   */
  private void updateScreenContextWithRefreshedPO(Class<?> pageObjectClassToUpdate)
  {
    this.runtimeConfiguration.getTestLogger().info("Refreshing PageObject.  Id: " + pageObjectClassToUpdate.getName());
    String indent = "";
    Map<Integer, Object> instanceMap = new HashMap<Integer, Object>();
    for (UiScreenContext screenContext : this.contextStack) {
      boolean isRowData = false;
      if (screenContext.data != null)
      {
        Object replacement;
        if ((screenContext.contextType != UiScreenContext.ScreenContextType.Row) || (screenContext.rowData == null) || 
          (!StringSupport.equals(screenContext.rowData.getClass().getName(), pageObjectClassToUpdate.getTypeName())))
        {
          replacement = refreshPageObject(instanceMap, pageObjectClassToUpdate, screenContext.data, indent);
        }
        else {
          replacement = refreshPageObject(instanceMap, pageObjectClassToUpdate, screenContext.rowData, indent);
          isRowData = true;
        }
        replaceContextData(screenContext, replacement, isRowData);
      }
    }
  }

  /**
   * A null replacement leaves the context unchanged.
   */
  private void replaceContextData(UiScreenContext screenContext, Object replacement, boolean isRowData)
  {
    if (replacement != null)
      if (isRowData)
        screenContext.rowData = replacement;
      else
        screenContext.data = replacement;
  }

  /**
   * Walks the object graph from one context value. Objects outside the "pageobjects." package that
   * are not one of the named proxy types or a "$$" generated class are returned as they are, which
   * stops the recursion. instanceMap, keyed by identity hash, returns the result already produced
   * for an object visited before, so shared and cyclic references resolve to one result. Objects
   * of the refreshed class are cloned, and all others are patched in place.
   */
  private Object refreshPageObject(Map<Integer, Object> instanceMap, Class<?> newPageObjectClass, Object candidate, String indent)
  {
    if (candidate == null) {
      return null;
    }
    Class<?> candidateClass = candidate.getClass();
    if ((candidate instanceof ICachesPageObjects)) {
      ICachesPageObjects cachesPageObjects = (ICachesPageObjects)candidate;
      cachesPageObjects.clearPageObjectCache();
    }
    // getCanonicalName is null for anonymous and local classes, so those are decided by the
    // simple-name checks alone.
    if (((candidateClass.getCanonicalName() == null) || (!candidateClass.getCanonicalName().startsWith("pageobjects."))) && 
      (!candidateClass.getSimpleName().equals("PageObjectFrameProxy")) && 
      (!candidateClass.getSimpleName().equals("PageObjectTableProxy")) && 
      (!candidateClass.getSimpleName().equals("PageObjectBlockProxy")) && 
      (!candidateClass.getSimpleName().equals("PageObjectLogicalRowProxy")) && 
      (!candidateClass.getSimpleName().equals("PageObjectRowProxy")) && 
      (!candidateClass.getSimpleName().contains("$$")))
      return candidate;
    int candidateHashCode = System.identityHashCode(candidate);
    Object newInstance = instanceMap.get(Integer.valueOf(candidateHashCode));
    if (newInstance != null) {
      return newInstance;
    }
    // A proxy for the refreshed class builds its own refreshed proxy. That proxy is passed to
    // clonePageObject as the new instance instead of constructing one.
    if ((candidate instanceof IProxiesPageObject)) {
      IProxiesPageObject proxiesPageObject = (IProxiesPageObject)candidate;
      Class<?> proxiedPageObjectClass = proxiesPageObject.getProxiedPageObjectClass();
      if (newPageObjectClass.getName().equals(proxiedPageObjectClass.getName())) {
        newInstance = proxiesPageObject.refreshPageObjectProxy(newPageObjectClass);
        candidateClass = newPageObjectClass;
      }
    }
    // The candidate goes into the map before its fields are visited, so a cycle back to it returns
    // the candidate itself. Fields of every superclass are walked, and only fields whose refreshed
    // value is a different object are written.
    if (!newPageObjectClass.getName().equals(candidateClass.getName())) {
      // Not the refreshed class itself: refresh the fields of the existing instance in place
      instanceMap.put(Integer.valueOf(candidateHashCode), candidate);
      Class<?> existingClass = candidateClass;
      while (existingClass != null) {
        for (Field existingField : existingClass.getDeclaredFields()) {
          Object existingValue = null;
          existingField.setAccessible(true);
          try {
            existingValue = existingField.get(candidate);
          }
          catch (Exception e) {
            this.runtimeConfiguration.getTestLogger().warning("Failed to populate field.  Reason: Failed to get existing value.  Object.Field name: " + existingClass.getName() + 
              '.' + existingField.getName() + ", Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
            continue;
          }
          Object newValue = refreshPageObject(instanceMap, newPageObjectClass, existingValue, indent + "--");
          if (newValue != existingValue) {
            try {
              existingField.set(candidate, newValue);
            }
            catch (Exception e)
            {
              this.runtimeConfiguration.getTestLogger().warning("Failed to populate field.  Reason: Failed to set new value.  Object.Field name: " + existingClass.getName() + 
                '.' + existingField.getName() + ", Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
            }
          }
        }

        existingClass = existingClass.getSuperclass();
      } newInstance = candidate;
      return newInstance;
    }

    // newInstance here is either the refreshed proxy or null, and null makes clonePageObject
    // construct a new object.
    newInstance = clonePageObject(instanceMap, newPageObjectClass, newInstance, candidate, indent + "--");
    if (newInstance != null) {
      instanceMap.put(Integer.valueOf(candidateHashCode), newInstance);
    }
    return newInstance;
  }

  /**
   * Constructs the new object with its WebDriver constructor, or failing that its no-arg
   * constructor. When neither exists or construction fails, the old object is logged and returned.
   * The page factory then initialises the new object against the search context inferred from the
   * old one, so setPageFactory must have been called first.
   */
  private Object clonePageObject(Map<Integer, Object> instanceMap, Class<?> newPageObjectClass, Object newPageObject, Object existingPageObject, String indent)
  {
    if (newPageObject == null) {
      try {
        Constructor<?> ctor = newPageObjectClass.getConstructor(new Class[] { WebDriver.class });
        newPageObject = ctor.newInstance(new Object[] { getWebDriver() });
      }
      catch (NoSuchMethodException nsmEx)
      {
        try {
          Constructor<?> ctor = newPageObjectClass.getConstructor(new Class[0]);
          newPageObject = ctor.newInstance(new Object[0]);
        }
        catch (NoSuchMethodException nsmEx2)
        {
          this.runtimeConfiguration.getTestLogger().warning("Failed to clone PageObject - original will be used.  Reason: The Page Object must have a no-arg or WebDriver constructor");
          return existingPageObject;
        } catch (Exception e) {
          this.runtimeConfiguration.getTestLogger().warning("Failed to clone PageObject - original will be used.  Reason: Failed to invoke constructor.  Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
          return existingPageObject;
        }
      } catch (Exception e) {
        this.runtimeConfiguration.getTestLogger().warning("Failed to clone PageObject - original will be used.  Reason: Failed to invoke constructor.  Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
        return existingPageObject;
      }
    }
    SearchContext searchContext = SeleniumSupport.inferSearchContext(this.webDriver, existingPageObject);
    this.pageFactory.initialisePageObject(this, searchContext, newPageObject);
    Class<?> existingClass = existingPageObject.getClass();
    // Walks both class hierarchies together while their canonical names match. Each field in the
    // old class that has a same-named field of the same type name in the new class is refreshed.
    // The new field is written only when the refreshed value is a different object, so values
    // passed through unchanged keep what the constructor and page factory set.
    for (Class<?> newClass = newPageObject.getClass(); (existingClass != null) && (newClass != null) && (existingClass.getCanonicalName().equals(newClass.getCanonicalName())); newClass = newClass.getSuperclass()) {
      for (Field existingField : existingClass.getDeclaredFields()) {
        // Fields of the cglib MethodInterceptor type are skipped, so the new object's interceptor
        // is not replaced.
        if (!"net.sf.cglib.proxy.MethodInterceptor".equals(existingField.getType().getName()))
          {
            Field newField;
            try {
              newField = newClass.getDeclaredField(existingField.getName());
            }
            catch (NoSuchFieldException e) {
              continue;
            }
            if (existingField.getType().getName().equals(newField.getType().getName()))
            {
              Object existingValue = null;
              existingField.setAccessible(true);
              try {
                existingValue = existingField.get(existingPageObject);
              }
              catch (Exception e)
              {
                this.runtimeConfiguration.getTestLogger().warning("Failed to populate field.  Reason: Failed to get existing value.  Field name: " + 
                  existingField.getName() + ", Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
                continue;
              }
              Object newValue = refreshPageObject(instanceMap, newPageObjectClass, existingValue, indent + "--");
              if (newValue != existingValue) {
                newField.setAccessible(true);
                try
                {
                  newField.set(newPageObject, newValue);
                }
                catch (Exception e)
                {
                  this.runtimeConfiguration.getTestLogger().warning("Failed to populate field.  Reason: Failed to set new value.  Field name: " + 
                    existingField.getName() + ", Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
                }
              }
            }
          }
        }

      existingClass = existingClass.getSuperclass();
    }

    return newPageObject;
  }

  /**
   * Built lazily from the project's bin folder, its lib folder and every .jar FileSupport finds
   * under lib, with the execution context's class loader as parent. pageObjectFileChanged clears
   * it. A malformed URL returns this class's own loader without caching it, so the next call tries
   * again.
   */
  public ClassLoader getPageObjectClassLoader() {
    if (this.pageObjectClassLoader == null) {
      ITestExecutionContext testExecutionContext = (ITestExecutionContext)this.runtimeConfiguration;
      File projectBin = new File(this.runtimeConfiguration.getTestProjectPath(), "bin");
      File libDirectory = new File(this.runtimeConfiguration.getTestProjectPath(), "lib");
      try {
        List<URL> urlsToAdd = new ArrayList<URL>();
        urlsToAdd.add(projectBin.toURI().toURL());
        urlsToAdd.add(libDirectory.toURI().toURL());
        for (File jarPath : FileSupport.findAllFilesWithExtension(libDirectory, ".jar")) {
          urlsToAdd.add(jarPath.toURI().toURL());
        }
        this.pageObjectClassLoader = new PageObjectClassLoader(urlsToAdd.toArray(new URL[urlsToAdd.size()]), testExecutionContext.getClassLoader());
      } catch (MalformedURLException e) {
        this.runtimeConfiguration.getTestLogger().severe("Failed to create Page Object class loader.  Project Bin: " + 
          projectBin.getAbsolutePath() + ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
        return getClass().getClassLoader();
      }
    }
    return this.pageObjectClassLoader;
  }

  public void setPageFactory(IPageFactory pageFactory) {
    this.pageFactory = pageFactory;
  }

  public List<String> getPendingXmlHttpRequests() {
    // The script returns null when no tracker is installed and the tracker's list when it is
    // non-empty. Otherwise it returns ["jQuery.active=N"] when jQuery has active requests, else an
    // empty list. For example, an empty tracker with jQuery.active 2 gives ["jQuery.active=2"].
    Object pendingRequests = executeScriptWithWorkarounds("return window.__provarPendingXMLHttpRequests === undefined ? null : (window.__provarPendingXMLHttpRequests.length > 0 ? window.__provarPendingXMLHttpRequests : (window.jQuery && window.jQuery.active != 0 ? ['jQuery.active=' + window.jQuery.active] : [])) ");
    if ((pendingRequests instanceof List<?>)) {
      return (List<String>)pendingRequests;
    }
    // A result that is not a List installs the tracker and asks again. The result is null when
    // installation fails.
    if (!addPendingXmlHttpRequestTracker())
      return null;
    return getPendingXmlHttpRequests();
  }

  /**
   * Returns true at once when the tracker already answers with a list. Otherwise it loads one of
   * two tracker scripts, chosen by the current screen context's property, and runs it.
   */
  public boolean addPendingXmlHttpRequestTracker()
  {
    Object openXMLHttpRequestCount = executeScriptWithWorkarounds("return window.__provarPendingXMLHttpRequests === undefined ? null : (window.__provarPendingXMLHttpRequests.length > 0 ? window.__provarPendingXMLHttpRequests : (window.jQuery && window.jQuery.active != 0 ? ['jQuery.active='+window.jQuery.active]: [])) ");
    if ((openXMLHttpRequestCount instanceof List<?>)) {
      return true;
    }
    boolean executionOnSteelBrickPage = false;
    
    if (this.getCurrentScreenContext().contextProperties != null) {
    	executionOnSteelBrickPage = Boolean.valueOf((String)this.getCurrentScreenContext().contextProperties.get("isSteelBrickPage"));
    }
    
    String scriptPath = executionOnSteelBrickPage ? XMLHTTPREQUEST_STEELBRICK_SCRIPT_RESOURCE : XMLHTTPREQUEST_SCRIPT_RESOURCE;
    
    InputStream input = ProvarSeleniumDriver.class.getResourceAsStream(scriptPath);
    String script;
    try {
      script = FileSupport.readStreamAsString(input, FileSupport.UTF8);
      // Line breaks and tabs become spaces. executeScriptWithWorkarounds may embed the script
      // inside a double-quoted string literal, where raw newlines would not be valid. A read
      // failure prints the stack trace and returns false.
      script = script.replace("\r", "").replace("\n", " ").replace("\t", " ");
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }

    executeScriptWithWorkarounds(script, new Object[0]);
    return true;
  }

  /**
   * Sleeps initialDelayMs first, then polls the pending requests. Requests whose text contains any
   * non-null exclude string are ignored. It returns null once nothing is left, or the remaining
   * list when the timeout runs out. A null result from the tracker counts as nothing pending.
   */
  public List<String> waitForPendingRequestsToComplete(String context, int timeoutSecs, long intervalMs, long initialDelayMs, String[] excludeUrls) {
    if (initialDelayMs > 0L) {
      try {
        Thread.sleep(initialDelayMs);
      } catch (InterruptedException e) {
      }
    }
    long timeoutMs = timeoutSecs * 1000;
    long startUtc = System.currentTimeMillis();
    int attempt = 0;
    while (true) {
      List<String> pendingRequests = getPendingXmlHttpRequests();
      List<String> notExcludedPendingRequests; if ((CollectionSupport.isNullOrEmpty(pendingRequests)) || (CollectionSupport.isNullOrEmpty(excludeUrls))) {
        notExcludedPendingRequests = pendingRequests;
      }
      else {
        notExcludedPendingRequests = new ArrayList<String>();
        for (String pendingRequest : pendingRequests) {
          boolean excluded = false;
          for (String excludeUrl : excludeUrls) {
            if ((excludeUrl != null) && (pendingRequest.contains(excludeUrl))) {
              excluded = true;
              break;
            }
          }
          if (!excluded) {
            notExcludedPendingRequests.add(pendingRequest);
          }
        }
      }

      if (CollectionSupport.isNullOrEmpty(notExcludedPendingRequests))
        return null;
      // Each sleep is the smaller of the interval and the time left. For example, with a 10 s
      // timeout, a 500 ms interval and 9800 ms elapsed, it sleeps 200 ms, and the next check with
      // nothing left returns the list.
      long sleepMs = Math.min(intervalMs, timeoutMs - (System.currentTimeMillis() - startUtc));
      if (sleepMs <= 0L) {
        return notExcludedPendingRequests;
      }
      try {
        Thread.sleep(sleepMs);
        attempt++; } catch (InterruptedException e) {
      }
    }
  }

  /**
   * Builds a short description from the tag name, value attribute, visible text and href, leaving
   * out empty parts. Each part is a separate driver round trip, and a null element gives "null".
   */
  public static String toString(WebElement webElement)
  {
    if (webElement == null) {
      return "null";
    }
    String valueAttr = webElement.getAttribute("value");
    String hrefAttr = webElement.getAttribute("href");
    String text = webElement.getText();
    return "WebElement [tag: " + 
      webElement.getTagName() + 
      (StringUtils.isEmpty(valueAttr) ? "" : new StringBuilder(", text: ").append(valueAttr).toString()) + 
      (StringUtils.isEmpty(text) ? "" : new StringBuilder(", text: ").append(text).toString()) + 
      (StringUtils.isEmpty(hrefAttr) ? "" : new StringBuilder(", href: ").append(hrefAttr).toString()) + 
      "]"; 
  }

  /**
   * Drivers that cannot run JavaScript get null. In authoring mode, a script with no double quote
   * may be routed through the extension's in-page executor, detected once and cached, because the
   * script is embedded in a double-quoted literal. That route runs asynchronously with the same
   * arguments. A closed window gives an empty list, which callers read as nothing pending.
   */
  private Object executeScriptWithWorkarounds(String script, Object... args) {
    if (!(getWebDriver() instanceof JavascriptExecutor)) {
      return null;
    }
    Object result = null;
    JavascriptExecutor javascriptExecutor = (JavascriptExecutor)getWebDriver();
    try {
      if ((inTestAuthoringMode()) && (script.indexOf('"') < 0)) {
        if (this.scriptsExecutingInPowPlugin == null) {
          try {
            Object powDefined = javascriptExecutor.executeScript("return Pow && Pow.prototype.executeScriptInPageUnderTest ? 'true' : 'false'", new Object[0]);
            this.scriptsExecutingInPowPlugin = Boolean.valueOf("true".equals(powDefined));
            this.runtimeConfiguration.getTestLogger().info("Testing where javascript is being executed in Chrome plugin's context.  scriptsExecutingInPowPlugin: " + this.scriptsExecutingInPowPlugin);
          }
          catch (Exception ex) {
            this.scriptsExecutingInPowPlugin = Boolean.valueOf(false);
            this.runtimeConfiguration.getTestLogger().info("Failed to test where javascript is being executed in Chrome plugin's context - assuming false.  scriptsExecutingInPowPlugin: " + this.scriptsExecutingInPowPlugin + ", cause: " + ex.getMessage());
          }
        }

        if (this.scriptsExecutingInPowPlugin.booleanValue()) {
          script = "window === undefined ? null :" +
            "window._pow.executeScriptInPageUnderTest(\"" + 
            script + "\", arguments);";
          result = javascriptExecutor.executeAsyncScript(script, args);
          return result;
        }
      }

      result = javascriptExecutor.executeScript(script, args);
    } catch (NoSuchWindowException we) {
      this.runtimeConfiguration.getTestLogger().info("Window is closed where background script is running.");
      result = new ArrayList<String>();
    }

    return result;
  }

  /**
   * True only when the configuration is a test execution context whose run mode is TestAuthoring.
   */
  private boolean inTestAuthoringMode() {
    ITestExecutionContext tec = (this.runtimeConfiguration instanceof ITestExecutionContext) ? (ITestExecutionContext)this.runtimeConfiguration : null;
    if ((tec != null) && (tec.getRunMode() == RunMode.TestAuthoring)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the data of the innermost context whose data is an instance of the given class, or
   * null.
   */
  public Object findEnclosingInstanceWithClass(Class<?> enclosingClass) {
    for (int i = this.contextStack.size() - 1; i >= 0; i--) {
      UiScreenContext screenContext = this.contextStack.elementAt(i);
      if ((screenContext.data != null) && (enclosingClass.isAssignableFrom(screenContext.data.getClass()))) {
        return screenContext.data;
      }
    }

    return null;
  }

  public String getCurrentUrl() {
    if (!currentContextSupportsJavascript()) {
      return null;
    }
    // Read by script, so the URL is that of the document currently selected, which may be a frame,
    // and not only the top window.
    Object currentUrl = ((JavascriptExecutor)this.getWebDriver()).executeScript("return window.location.href", new Object[0]);
    return currentUrl == null ? null : currentUrl.toString();
  }

  /**
   * For the first rule matching the URL, not yet applied, embeds the credentials as
   * user:password@host and marks the rule applied. Only the password is URL-encoded, and square
   * brackets are stripped from the result. IE and Safari, non-execution contexts, no match, an
   * already applied rule or an unparsable URL all return the URL unchanged. A port of -1 makes the
   * URL constructor leave the port out.
   */
  protected String handleBasicAuthenticationPreNavigation(String toUrlString)
  {
    if ((isIEDriver()) || (isSafariDriver())) {
      return toUrlString;
    }
    if (!(this.runtimeConfiguration instanceof ITestExecutionContext)) {
      return toUrlString;
    }
    AuthenticationRule matchedRule = getAuthenticationRuleForUrl(toUrlString);
    if (matchedRule == null) {
      return toUrlString;
    }
    if ((this.appliedAuthenticationRules != null) && (this.appliedAuthenticationRules.contains(matchedRule))) {
      return toUrlString;
    }

    URL modifiedUrl;
    try
    {
      URL toUrl = new URL(toUrlString);
      modifiedUrl = new URL(toUrl.getProtocol(), 
        matchedRule.username + ':' + URLEncoder.encode(matchedRule.password) + '@' + toUrl.getHost(), toUrl.getPort(), toUrl.getFile());
    }
    catch (MalformedURLException e) {
      LoggingSupport.logDetail(this.runtimeConfiguration, "test.def.sf.conn.inProgress.failToParseURL", new Object[] { toUrlString });
      return toUrlString;
    }
    if (this.appliedAuthenticationRules == null) {
      this.appliedAuthenticationRules = new ArrayList<AuthenticationRule>();
    }
    this.appliedAuthenticationRules.add(matchedRule);

    return modifiedUrl.toExternalForm().replace("[", "").replace("]", "");
  }

  /**
   * IE only: answers the open authentication prompt with the matched rule's credentials. The rule
   * is marked applied even when no alert was present. Any other driver error is logged and does
   * not stop navigation.
   */
  protected void handleBasicAuthenticationPostNavigation(String currentUrlString)
  {
    if (!isIEDriver()) {
      return;
    }
    if (!(this.runtimeConfiguration instanceof ITestExecutionContext)) {
      return;
    }
    AuthenticationRule matchedRule = getAuthenticationRuleForUrl(currentUrlString);
    if (matchedRule == null) {
      return;
    }
    if ((this.appliedAuthenticationRules != null) && (this.appliedAuthenticationRules.contains(matchedRule))) {
      return;
    }
    LoggingSupport.logDetail(this.runtimeConfiguration, "test.def.sf.conn.inProgress.basicHTTPAuthLogin");
    try {
      Alert alert = getWebDriver().switchTo().alert();
      alert.authenticateUsing(new UserAndPassword(matchedRule.username, matchedRule.password));
    } catch (NoAlertPresentException nape) {
    }
    catch (WebDriverException wdEx) {
      LoggingSupport.logError(this.runtimeConfiguration, "test.def.sf.conn.error.basicAuthException", wdEx);
    }
    if (this.appliedAuthenticationRules == null) {
      this.appliedAuthenticationRules = new ArrayList<AuthenticationRule>();
    }
    this.appliedAuthenticationRules.add(matchedRule);
  }

  /**
   * The rules are parsed once from the "_httpAuth" named value list, one rule per non-null string
   * value, in list order. The first rule with an empty host or a host regex matching the whole URL
   * wins. The cast needs an ITestExecutionContext, which both callers check first.
   */
  private AuthenticationRule getAuthenticationRuleForUrl(String currentUrl) {
    ITestExecutionContext testExecutionContext = (ITestExecutionContext)this.runtimeConfiguration;
    if (this.authenticationRules == null) {
      this.authenticationRules = new ArrayList<AuthenticationRule>();
      Object _httpAuthObj = testExecutionContext.getValue("_httpAuth", null);
      if ((_httpAuthObj != null) && ((_httpAuthObj instanceof INamedValueListValue)))
      {
        INamedValueListValue _httpAuthNvlv = (INamedValueListValue)_httpAuthObj;
        for (INamedValue nv : _httpAuthNvlv.getNamedValues()) {
          String valueString = BaseModelSupport.getStringValue(nv.getValue());
          if (valueString != null)
          {
            AuthenticationRule rule = new AuthenticationRule(valueString);
            this.authenticationRules.add(rule);
          }
        }
      }
    }
    for (AuthenticationRule rule : this.authenticationRules) {
      if ((StringUtils.isEmpty(rule.host)) || (currentUrl.matches(rule.host))) {
        return rule;
      }
    }
    return null;
  }

  /**
   * Parses "host|username|password": host and username each end at the next '|', and the password
   * takes the rest, so it may contain '|'. For example, "*.corp.*|jo|a|b" gives host regex
   * ".*\.corp\..*", username "jo" and password "a|b". A missing separator leaves that field and
   * all later ones null.
   */
  public static class AuthenticationRule
  {
    public String host;
    public String username;
    public String password;
    private int parsePos = 0;

    public AuthenticationRule(String string)
    {
      this.host = toRegex(parseNext(string, false));
      this.username = parseNext(string, false);
      this.password = parseNext(string, true);
    }

    /**
     * Only dots are escaped and '*' becomes ".*". Other regex characters in the host pass through
     * as regex syntax.
     */
    private String toRegex(String regex)
    {
      if (regex == null) {
        return regex;
      }

      regex = regex.replace(".", "\\.").replace("*", ".*");
      return regex;
    }

    /**
     * parsePos moves past each separator. -1 marks that a separator was missing, and a position at
     * or past the end yields null, as with a string ending in "|".
     */
    private String parseNext(String string, boolean toEnd) {
      if ((this.parsePos < 0) || (this.parsePos >= string.length())) {
        return null;
      }
      int nextPos = toEnd ? string.length() : string.indexOf('|', this.parsePos);
      if (nextPos < 0) {
        this.parsePos = -1;
        return null;
      }
      String result = string.substring(this.parsePos, nextPos);
      this.parsePos = (nextPos + 1);

      return result;
    }
  }

  /**
   * Starts from the element's position inside its frame and switches to the top document. It then
   * enters each WebElement frame of the current screen context in turn, scaling the point by that
   * frame's CSS scale (when it differs from 1 by more than 1e-5) and adding the frame's offset.
   * The driver is left inside the last frame. For example, (100,50) inside a frame at (20,30) with
   * scale 2 gives (220,130), and centring a 40x20 element adds (40,20).
   */
  public Point getLocationRelativeToRootFrame(WebElement webElement, Dimension webElementSize, boolean centerOfWebElement)
  {
    double scalingX = 1.0D;
    double scalingY = 1.0D;
    Point webElementLocation = webElement.getLocation();
    int resultX = webElementLocation.x;
    int resultY = webElementLocation.y;
    getWebDriver().switchTo().defaultContent();

    UiScreenContext screenContext = getCurrentScreenContext();
    if ((screenContext != null) && (screenContext.subContexts != null)) {
      for (UiScreenSubContext subContext : screenContext.subContexts) {
        if ((subContext instanceof UiFrameContext)) {
          UiFrameContext frameContext = (UiFrameContext)subContext;
          if ((frameContext.frameSelector instanceof WebElement)) {
            WebElement frameWebElement = (WebElement)frameContext.frameSelector;
            
            @SuppressWarnings("unchecked")
			List<Number> scaling = (List<Number>)((JavascriptExecutor)this.webDriver).executeScript("var elem = arguments[0]; var bcr = elem.getBoundingClientRect(); return [bcr.left, bcr.top, bcr.width / elem.clientWidth, bcr.height / elem.clientHeight]", new Object[] { frameWebElement });
            int frameX = scaling.get(0).intValue();
            int frameY = scaling.get(1).intValue();
            scalingX = scaling.get(2).doubleValue();
            scalingY = scaling.get(3).doubleValue();
            if (Math.abs(1.0D - scalingX) > 1.0E-05D) {
              resultX = (int)(resultX * scalingX);
            }
            if (Math.abs(1.0D - scalingY) > 1.0E-05D) {
              resultY = (int)(resultY * scalingY);
            }
            resultX += frameX;
            resultY += frameY;
            getWebDriver().switchTo().frame(frameWebElement);
          }
        }
      }
    }
    if (centerOfWebElement) {
      if (webElementSize == null) {
        webElementSize = webElement.getSize();
      }
      // Half the size uses integer division before scaling, so a width of 41 adds 20 times the
      // scale. Only the last frame's scale is applied.
      resultX = (int)(resultX + webElementSize.width / 2 * scalingX);
      resultY = (int)(resultY + webElementSize.height / 2 * scalingY);
    }
    return new Point(resultX, resultY);
  }

  public Point getDragPosition()
  {
    return this.dragPosition;
  }

  public void setDragPosition(Point dragPosition) {
    this.dragPosition = dragPosition;
  }

  public Object getDragSource() {
    return this.dragSource;
  }

  public void setDragSource(Object dragSource) {
    this.dragSource = dragSource;
  }

  public Object getDragData() {
    return this.dragData;
  }

  public void setDragData(Object dragData) {
    this.dragData = dragData;
  }

  public boolean isDragInProgress() {
    if ((this.dragPosition == null) && (this.dragSource == null) && (this.dragData == null)) {
      return false;
    }
    return true;
  }

  /**
   * Appends an absolutely positioned div, 2*radius wide and high, centred on the point with
   * z-index 20000. Both this div and the radius in page pixels are placed in whatever document the
   * driver currently has selected.
   */
  public void highlightPoint(Point dragCenter, int radius)
  {
    String js = "var highlightElem = document.createElement('div');highlightElem._pow = true;var hightlightWidth = 3;highlightElem.setAttribute('class', '_powHighlightField Frame');highlightElem.setAttribute('style', \"position: absolute;\"+\"top: " + 
      (dragCenter.y - radius) + "px;\"+" + 
      "\"left: " + (dragCenter.x - radius) + "px;\"+" + 
      "\"width: " + radius * 2 + "px; height: " + 
      radius * 2 + "px; z-index:20000\");" + 
      "document.body.appendChild(highlightElem);";
    JavascriptExecutor jsExec = (JavascriptExecutor)this.webDriver;
    jsExec.executeScript(js, new Object[0]);
  }

  public boolean isTestAuthoringSession() {
    return this.testAuthoringSession;
  }

  public void setTestAuthoringSession(boolean testAuthoringSession) {
    this.testAuthoringSession = testAuthoringSession;
  }

  public IRuntimeBrowserContext getRuntimeBrowserContext() {
    return runtimeBrowserContext;
  }

  /**
   * The parsed source is cached on the resolution context under a fixed key, and refresh bypasses
   * the cache. A parse failure stores null, which the next call treats as a miss and parses again.
   */
  public Document getPageSourceDocument(IUiLocatorResolutionContext locatorResolutionContext, boolean refresh)
  {
    String cacheKey = "webDriver.pageSourceDocument";
    Document result = refresh ? null : (Document)locatorResolutionContext.getCachedValue(cacheKey);
    if (result != null) {
      return result;
    }
    try
    {
      result = XmlSupport.fromString(getWebDriver().getPageSource());
    } catch (Exception e) {
    }
    locatorResolutionContext.setCachedValue(cacheKey, result);
    return result;
  }

  /**
   * Reads the W3C "browserVersion" capability, falls back to the older "version" one, and parses
   * the leading number. Non-Chrome drivers give 0.
   */
  public double getChromeBrowserVersion()
  {
    if (isChromeDriver()) {
      Capabilities capabilities = ((RemoteWebDriver)this.getWebDriver()).getCapabilities();
      String chromeVersion = (String)capabilities.getCapability("browserVersion");
      if (StringUtils.isEmpty(chromeVersion)) {
    	  chromeVersion = (String)capabilities.getCapability("version");
      }
      return parseAndReturnNumericVersion(chromeVersion);
    }
    return 0;
  }

  /**
   * Reads "chromedriverVersion" from the "chrome" capability map. A missing map or value gives 0.
   */
  public double getChromeDriverVersion()
  {
    if (isChromeDriver()) {
      Capabilities capabilities = ((RemoteWebDriver)this.getWebDriver()).getCapabilities();
      @SuppressWarnings("unchecked")
	Map<String, String> chromeMap = (Map<String, String>) capabilities.getCapability("chrome");
      String driverVersion = null;
      if (chromeMap != null) {
        driverVersion = chromeMap.get("chromedriverVersion");
      }
      return parseAndReturnNumericVersion(driverVersion);
    }
    return 0;
  }

  /**
   * NumberFormat parses the longest leading number in the default locale, so with '.' as the
   * decimal point "2.46.6284 (x)" gives 2.46 and "76.0.38" gives 76.0. Whole numbers come back as
   * Long and are widened. Empty or unparsable input gives 0.
   */
  private double parseAndReturnNumericVersion(String versionString) {
	 if (StringUtils.isEmpty(versionString)) {
		 return 0;
	 }
	 try {
		 Object version = NumberFormat.getInstance().parse(versionString);
		 if ((version instanceof Double)) {
			 return Double.valueOf(version.toString()).doubleValue();
		 }
		 if ((version instanceof Long))
		 {
		 return (double)((Long)version).longValue();
		 }
		 return 0;
	 }
	 catch (ParseException | NumberFormatException e) {
		 return 0;
	 }
	}

  /**
   * Delegates to the runtime browser context. Without one, the wait's own default is used.
   */
  public long getConfiguredWaitMs(UiConfiguredWait forWait) {
    if (runtimeBrowserContext != null) {
      return runtimeBrowserContext.getConfiguredWaitMs(forWait);
    }
    return forWait.getDefaultWaitMs();
  }

  /**
   * Each driver-type check is false when no runtime browser context exists.
   */
  public boolean isChromeDriver() {
	  if (runtimeBrowserContext != null && runtimeBrowserContext.isChromeDriver()) {
		  return true;
	  };
	return false;
  }
  
  public boolean isFirefoxDriver() {
	  if (runtimeBrowserContext != null && runtimeBrowserContext.isFirefoxDriver()) {
		  return true;
	  };
	return false;
  }
  
  public boolean isSafariDriver() {
	  if (runtimeBrowserContext != null && runtimeBrowserContext.isSafariDriver()) {
		  return true;
	  };
	return false;	
  }
  
  public boolean isEdgeLegacyDriver() {
	  if (runtimeBrowserContext != null && runtimeBrowserContext.isEdgeLegacyDriver()) {
		  return true;
	  };
	return false;
  }
	  
  public boolean isEdgeDriver() {
	  if (runtimeBrowserContext != null && runtimeBrowserContext.isEdgeDriver()) {
		  return true;
	  };
	return false;
  }
  
  public boolean isIEDriver() {
	  if (runtimeBrowserContext != null && runtimeBrowserContext.isIEDriver()) {
		  return true;
	  };
	return false;	
  }

  public boolean isIOSDriver() {
	  if (runtimeBrowserContext != null && runtimeBrowserContext.isIOSDriver()) {
		  return true;
	  };
	return false;	
  }
  
  public boolean isAppiumDriver() {
	  if (runtimeBrowserContext != null && runtimeBrowserContext.isAndroidDriver()) {
		  return true;
	  };
	return false;	
  }

  /**
   * The first matching check wins, in the order Chrome, Firefox, Safari, Edge Chromium, legacy
   * Edge, IE.
   */
  public WebDriverType getWebDriverType() {
    if (isChromeDriver()) return WebDriverType.CHROME;
    if (isFirefoxDriver()) return WebDriverType.FIREFOX;
    if (isSafariDriver()) return WebDriverType.SAFARI;
    if (isEdgeDriver()) return WebDriverType.EDGE_CHROMIUM;
    if (isEdgeLegacyDriver()) return WebDriverType.EDGE;
    if (isIEDriver()) return WebDriverType.IE;
    if (isFirefoxDriver()) return WebDriverType.CHROME;
    return WebDriverType.UNKNOWN;
  }

/**
 * Every 10 seconds, prints the stack traces of all threads to standard output until threadStop or
 * driverStopped is set. The listener's afterScript and onException set threadStop and drop the
 * reference. An interrupt only restarts the loop check.
 */
private class StackTraceThread extends Thread
  {
    public boolean threadStop = false;
    
    public StackTraceThread() {}

    @SuppressWarnings("deprecation")
	public void run() {
      System.out.println("StackTraceThread starting.");
      while ((!this.threadStop) && (!ProvarSeleniumDriver.this.driverStopped)) {
        try {
          Thread.sleep(10000);
        } catch (InterruptedException e) {
          continue;
        }
        if ((this.threadStop) || (ProvarSeleniumDriver.this.driverStopped)) {
          break;
        }
        System.out.println("Start of thread stack traces.  Time: " + new Date());
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {
          System.out.println("Thread " + entry.getKey().getId() + ":" + entry.getKey().getName());
          for (StackTraceElement element : entry.getValue()) {
            System.out.println("  " + element.toString());
          }
        }
        System.out.println("End of thread stack traces.");
      }
      System.out.println("StackTraceThread ending.");
    }
  }

  /**
   * Performs one click off the calling thread. Any RuntimeException is stored in error, and
   * completed is set with syncObject notified whether the click succeeded or not. click reads
   * these public fields after its bounded wait.
   */
  class ClickerThread extends Thread
  {
    public WebElement webElement;
    public RuntimeException error;
    public Object syncObject;
    public int attempt;
    public boolean completed;
	public boolean hover;
	public ClickMethod clickMethod;
    
    /**
     * Cleared once the element turns out to have no click() function. From then on this thread
     * uses Actions or native clicks instead of the script click.
     */
    private Boolean clickSupported = true;

    public ClickerThread(WebElement webElement, Object syncObject, int attempt, boolean hover, ClickMethod clickMethod)
    {
      this.webElement = webElement;
      this.syncObject = syncObject;
      this.attempt = attempt;
      this.hover = hover;
      this.clickMethod = clickMethod;
    }

	public void run() {
		try {
			// Edge with no click method, SeleniumEnter or SeleniumClick always goes to
			// performClickForEdgeDriver. Otherwise, with no click method, mobile drivers click
			// natively. An explicit method picks its own path, and IE and Safari then get a
			// special path before the hover and default script click.
			if (isEdgeDriver() && (clickMethod == null || clickMethod == ClickMethod.SeleniumEnter || clickMethod == ClickMethod.SeleniumClick)) {
				performClickForEdgeDriver();
			}	
			else {
				if (clickMethod == null && (isAppiumDriver() || isIOSDriver())) {
					runtimeConfiguration.getTestLogger().info("Doing WebElement.click().");
					webElement.click();
				}
				else if (clickMethod == ClickMethod.SeleniumEnter) {
					doSendEnter();
				} else if (clickMethod == ClickMethod.SeleniumSpace) {
					doSendSpace();
				} else if (clickMethod == ClickMethod.JavascriptEvent) {
					doSendEvent();
				} else if (clickMethod == ClickMethod.SeleniumClick) {
					doSeleniumClick();
				} else if (clickMethod == ClickMethod.JavascriptClick) {
					doJavascriptClick();
				} else if (clickMethod == ClickMethod.AppiumClick) {
					runtimeConfiguration.getTestLogger().info("Doing WebElement.click()");
					webElement.click();
				} else if (isIEDriver() || isSafariDriver()) {
					// IE or Safari with no click method, holding the lock so readyState polls
					// wait. Links, images, and input or button elements of type submit, button or
					// file are clicked. One with no onclick and, for links, a non-empty href gets
					// a deferred synthetic click event. Otherwise Safari gets that event and IE an
					// Enter key. Then it sleeps 2 s and, unless an alert is open, switches back to
					// the saved window.
					synchronized (clickPageLoadCheckSync) {					
						String tagName = webElement.getTagName();
						String hrefAttr = webElement.getAttribute("href");
						String typeAttr = webElement.getAttribute("type");
						String onclickAttr = webElement.getAttribute("onclick");
						if (("a".equals(tagName)) ||
								((("input".equals(tagName)) || ("button".equals(tagName))) && (("submit".equalsIgnoreCase(typeAttr)) || ("button".equalsIgnoreCase(typeAttr)) || ("file".equalsIgnoreCase(typeAttr)))) ||
								("img".equals(tagName))) {
							String currentWindowHandle = getWebDriver().getWindowHandle();
							if (StringUtils.isEmpty(onclickAttr) && (!"a".equals(tagName) || !StringUtils.isEmpty(hrefAttr))) {
								String js = "var elem = arguments[0]; var evObj = document.createEvent('Events'); evObj.initEvent('click', true, false); window.setTimeout(function(){elem.dispatchEvent(evObj);},0);";
								JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
								jsExec.executeScript(js, new Object[] { webElement });
							}
							else {
								// Only when the onclick text has this exact prefix and suffix: the
								// object name between the first space and the first dot is taken,
								// and its upload function is replaced by script before the key
								// press. A script failure is logged and the click carries on.
								if ((!StringUtils.isEmpty(onclickAttr)) && (onclickAttr.startsWith("return fileFieldarticleEdit_createDocumentForm")) && (onclickAttr.endsWith("upload(this);"))) {
	
									String callingId = onclickAttr.substring(onclickAttr.indexOf(" "), onclickAttr.indexOf("."));
									JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
									String script = callingId + ".upload = function(a) {var b = a.form.elements[this.elementId + ':file'];" + 
										"if (!b.value || b.files && 1 == b.files.length && 0 == b.files[0].fileSize) " + 
										"return alert(LC.getLabel('FileFieldType', 'InvalidFile')), !1;" + 
										"this.isCancelled = !1;FileFieldInputElement.startUpload && FileFieldInputElement.startUpload(a);" +
										"a.form.targetBak = a.form.target;return !0}";
									try {
										jsExec.executeScript(script, new Object[0]);
									}
									catch (WebDriverException e) {
										runtimeConfiguration.getTestLogger().severe("Failed to update script for upload()");
									}
	
								}
	
								if (isSafariDriver()) {
									String js = "var elem = arguments[0]; var evObj = document.createEvent('Events'); evObj.initEvent('click', true, false); window.setTimeout(function(){elem.dispatchEvent(evObj);},0);";
									JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
									jsExec.executeScript(js, new Object[] { webElement });
								}
								else {
									webElement.sendKeys(new CharSequence[] { Keys.ENTER });
								}
							}
							try
							{
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								
							}
	
							try {
								getWebDriver().switchTo().alert();
							}
							catch (NoAlertPresentException napEx) {
								try{
									getWebDriver().switchTo().window(currentWindowHandle);
									waitForPageToLoad(Long.toString(pageLoadTimeoutMs)); }
								catch (NoSuchWindowException e) {}
	
							}catch (NoSuchWindowException e) {}
						}
						else if (isSafariDriver()) {
							String js = "var elem = arguments[0];  elem.click(); ";
							JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
							jsExec.executeScript(js, new Object[] { webElement });
						}
						else {
							// Other element types on IE send Tab from the body element, then move
							// to and click the element in one Actions chain.
							WebElement bodyWebElement = webDriver.findElement(By.cssSelector("body"));
							new Actions(getWebDriver()).sendKeys(bodyWebElement, new CharSequence[] { Keys.TAB }).moveToElement(webElement).click(webElement).perform();
						}
					}
				} else if (hover == true) {
					// Firefox uses the script click. Edge uses a script hover plus native click,
					// falling back to an Actions click only when another element would receive it.
					// Mobile clicks natively, and the rest move and click with Actions.
					runtimeConfiguration.getTestLogger().info("Hover>Clicking WebElement.  " + ProvarSeleniumDriver.toString(this.webElement));
					if (isFirefoxDriver()) {
						doJavascriptClick();
					}
					else if (isEdgeDriver()) {
						try {
							doHoverInteractionUsingJavaScript(this.webElement);
							this.webElement.click();
						}
						catch (WebDriverException ex) {
							String exceptionMessage = ex.getMessage();
							// If javascript hover causes another element to get the click
							// we will have to do actual hover and click
							if ((exceptionMessage != null) && exceptionMessage.contains("Other element would receive the click")) {
								doSeleniumClick();
							}
							else {
								throw ex;
							}
						}						
					} 
					else if (isAppiumDriver() || isIOSDriver()) {
						this.webElement.click();
					} 
					else {
						new Actions(getWebDriver()).moveToElement(this.webElement).click(this.webElement).perform();
					}
				} else {
					runtimeConfiguration.getTestLogger().info("Clicking WebElement.  " + ProvarSeleniumDriver.toString(this.webElement));
					if (clickSupported) {
						try {
							// elem.click() is scheduled with setTimeout 0, so executeScript
							// returns before the click itself runs. A false result means the
							// element has no click(), and an Actions click follows. Stale elements
							// and "Cannot find context" errors are ignored, and other errors go to
							// the error field.
							Object clickSupportedObj = ((JavascriptExecutor)getWebDriver()).executeScript("var elem = arguments[0];if (!elem.click){return false;} window.setTimeout(function(){elem.click();},0);return true;", new Object[] { this.webElement });
							if ((clickSupportedObj != null) && ("false".equals(clickSupportedObj.toString())))
								clickSupported = false;
						}
						catch (WebDriverException wdEx) {
							if (!(wdEx.toString().contains("Cannot find context with specified id")) && !(wdEx instanceof StaleElementReferenceException)) {
								throw wdEx;
							}
						}
					}
					if (!clickSupported)
					{
						new Actions(getWebDriver()).click(this.webElement).perform();
					}
				}
			}
		} catch (RuntimeException t) {
			error = t;
		}
		
		// Set and signalled under the same lock the caller waits on.
		synchronized (syncObject) {
			completed = true;
			syncObject.notifyAll();
		}
	}

	/**
	 * Optional script hover, then a native click. Any WebDriverException falls back to the script
	 * click.
	 */
	private void performClickForEdgeDriver() {
		try {
			if (hover == true) {
				doHoverInteractionUsingJavaScript(webElement);				
			} 
			webElement.click();
		}
		catch (WebDriverException ex) {
			doJavascriptClick();
		}
	}
    
    /**
     * For IE, Safari and both Edge types, it saves the window handle, queues a Tab on the body,
     * and moves to the element, as it also does when hover is set. The chain is performed with a
     * click, and any RuntimeException falls back to the script click. Those browsers then run the
     * inner alert-and-window helper.
     */
    private void doSeleniumClick() {
    	runtimeConfiguration.getTestLogger().info("Clicking WebElement using Selenium Click.  WebElement: " + ProvarSeleniumDriver.toString(this.webElement));
    	boolean ie = isIEDriver();
    	boolean safari = isSafariDriver();
    	boolean edge = isEdgeLegacyDriver();
    	boolean edgeChromium = isEdgeDriver();
    	String currentWindowHandle = null;
    	Actions actions = new Actions(getWebDriver());
   	    if (ie || safari || edge || edgeChromium) {
          currentWindowHandle = getWebDriver().getWindowHandle();
          actions.sendKeys(webDriver.findElement(By.cssSelector("body")), new CharSequence[] { Keys.TAB });
        }
   	    if (hover || ie || safari || edge || edgeChromium) {
          actions.moveToElement(this.webElement);
        }
   	    try {
	        actions.click(this.webElement).perform();
        }
    	catch (RuntimeException t) {
			doJavascriptClick();
		}
      if (ie || safari || edge || edgeChromium)
        waitForPageToLoad(currentWindowHandle);
    }
    
    /**
     * Hovers first when asked, then schedules elem.click() with setTimeout 0. An element without
     * click() is clicked natively instead, and the flag stays cleared for this thread.
     */
    private void doJavascriptClick() {
    	runtimeConfiguration.getTestLogger().info("Clicking WebElement using Javascript Click.  WebElement: " + ProvarSeleniumDriver.toString(this.webElement));
        if (this.hover == true) {
	        doHoverInteraction(webElement);
        }
        Object clickSupportedObj = ((JavascriptExecutor)getWebDriver()).executeScript("var elem = arguments[0];if (!elem.click){return false;} window.setTimeout(function(){elem.click();},0);return true;", new Object[] { this.webElement });
		if ((clickSupportedObj != null) && ("false".equals(clickSupportedObj.toString()))) {
			this.clickSupported = false;
		}
		if (!this.clickSupported) {
			this.webElement.click();
		}
    }
    
    /**
     * With hover, moves to the element through a separate Actions call, then dispatches a bubbling
     * synthetic click event synchronously. IE and Safari then run the inner alert-and-window
     * helper with the saved handle.
     */
    private void doSendEvent() {
     	runtimeConfiguration.getTestLogger().info("Clicking WebElement by sending Click Event.  WebElement: " + ProvarSeleniumDriver.toString(this.webElement));
    	boolean ie = isIEDriver();
    	boolean safari = isSafariDriver();
    	Actions actions = new Actions(getWebDriver());
    	String currentWindowHandle = null;
    	if (ie || safari) {
    	  currentWindowHandle = getWebDriver().getWindowHandle();
    	  actions.sendKeys(webDriver.findElement(By.cssSelector("body")), new CharSequence[] { Keys.TAB });
    	}
      if (hover) {
    	  new Actions(getWebDriver()).moveToElement(this.webElement).perform();
      }
      String js = "var elem = arguments[0]; var evObj = document.createEvent('Events'); evObj.initEvent('click', true, false); elem.dispatchEvent(evObj);";
      JavascriptExecutor jsExec = (JavascriptExecutor)getWebDriver();
      jsExec.executeScript(js, new Object[] { webElement });
      if (ie || safari)
        waitForPageToLoad(currentWindowHandle);
    }
    
    /**
     * Sends Enter to the element through Actions, moving to it first when hover is set. IE and
     * Safari then run the inner helper with the saved handle.
     */
    private void doSendEnter() {
     	runtimeConfiguration.getTestLogger().info("Clicking WebElement by sending Enter Key.  WebElement: " + ProvarSeleniumDriver.toString(this.webElement));
    	boolean ie = isIEDriver();
    	boolean safari = isSafariDriver();
    	String currentWindowHandle = null;
    	if (ie || safari) {
    	  currentWindowHandle = getWebDriver().getWindowHandle();
    	}
    	Actions actions = new Actions(getWebDriver());
    	if (hover) {
    	  actions.moveToElement(this.webElement);
    	}
    	actions.sendKeys(this.webElement, new CharSequence[] { Keys.ENTER }).perform();
    	if (ie || safari) {
    	  waitForPageToLoad(currentWindowHandle);
    	}
    }
    
    /**
     * With hover, the element is focused by script rather than by a mouse move, then Space is sent
     * natively.
     */
    private void doSendSpace() {
     	runtimeConfiguration.getTestLogger().info("Clicking WebElement by sending Space Key.  WebElement: " + ProvarSeleniumDriver.toString(this.webElement));
    	boolean ie = isIEDriver();
    	boolean safari = isSafariDriver();
    	String currentWindowHandle = null;
    	if (ie || safari) {
    	  currentWindowHandle = getWebDriver().getWindowHandle();
    	}
    	if (hover) {
    		((JavascriptExecutor)getWebDriver()).executeScript("arguments[0].focus();", new Object[] { this.webElement });
    	}
    	this.webElement.sendKeys(new CharSequence[] { Keys.SPACE });
    	if (ie || safari)
    	  waitForPageToLoad(currentWindowHandle);
    }
    
    /**
     * Does nothing more when an alert is open. Otherwise it switches to the given window, and a
     * closed window is ignored.
     */
    private void waitForPageToLoad(String currentWindowHandle) {
      try {
        getWebDriver().switchTo().alert();
      } catch (NoAlertPresentException napEx) {
        try {
          getWebDriver().switchTo().window(currentWindowHandle);
          waitForPageToLoad(Long.toString(pageLoadTimeoutMs));
        } catch (NoSuchWindowException e) {
        }
      } catch (NoSuchWindowException e) {
      }
    }
  }

  /**
   * Polls readyState for one bounded wait on its own thread. Errors are stored, and completion is
   * signalled under syncObject.
   */
  class WaiterThread extends Thread {
    public String timeout;
    public RuntimeException error;
    public Object syncObject;
    public int attempt;
    public boolean completed;

    public WaiterThread(String timeout, Object syncObject, int attempt) {
      this.timeout = timeout;
      this.syncObject = syncObject;
      this.attempt = attempt;
    }

    public void run() {
      try
      {
        try {
          // When supportsAlert is false, no probe is made and no NoAlertPresentException follows,
          // so no readyState poll runs and the thread completes at once.
          if (supportsAlert()) {
            getWebDriver().switchTo().alert();
          }
        }
        catch (NoAlertPresentException napEx) {
          // doubleCheckPageLoad waits pageLoadTimeoutMs from the start given: shift it so the wait is this timeout
          long startingAt = new Date().getTime() - pageLoadTimeoutMs + Long.parseLong(timeout);
          // For example, pageLoadTimeoutMs 90000 and timeout "30000" give a start 60000 ms in the
          // past, so the poll budget is (90000 - 60000) / 1000 = 30 s.
          doubleCheckPageLoad(null, startingAt);
        } catch (NoSuchWindowException nswEx) {
        }
      } catch (RuntimeException t) {
        this.error = t;
      }
      synchronized (this.syncObject) {
        this.completed = true;
        this.syncObject.notifyAll();
      }
    }

    /**
     * False for iOS and Android drivers under the two named configuration types, and true
     * otherwise.
     */
    private boolean supportsAlert() {
      if (((isIOSDriver()) || 
        (isAppiumDriver())) && ("SauceLabs".equals(ProvarSeleniumDriver.this.getBrowserConfiguration().getBrowserConfigurationType())))
      {
        return false;
      }if (((isIOSDriver()) || 
        (isAppiumDriver())) && ("PerfectoMobile".equals(ProvarSeleniumDriver.this.getBrowserConfiguration().getBrowserConfigurationType())))
      {
        return false;
      }
      return true;
    }
  }
  
  /**
   * Runs the cached centring script with the element and an IE flag as arguments, and a
   * NullWebElement is skipped. The two methods below work the same way with their own scripts.
   */
  public void scrollIntoViewCenter(WebElement element) {
	if(element instanceof NullWebElement){
  	  return;
    }
    
	String scrollElementIntoMiddle = getScrollIntoViewCenterScript();
	((JavascriptExecutor) webDriver).executeScript(scrollElementIntoMiddle, element, isIEDriver());
  }
  
  public void scrollIntoViewCenterHorizontal(WebElement element) {
	if(element instanceof NullWebElement){
	  	  return;
	    }
	    
		String scrollElementIntoMiddleHorizontal = getScrollIntoViewCenterHorizontalScript();
		((JavascriptExecutor) webDriver).executeScript(scrollElementIntoMiddleHorizontal, element, isIEDriver());
  }
  
  public void scrollIntoViewAlignedBottom(WebElement element) {
	if(element instanceof NullWebElement){
	  	  return;
	    }
	    
		String scrollIntoViewAlignedBottomElements = getScrollIntoViewAlignedBottomScript();
		((JavascriptExecutor) webDriver).executeScript(scrollIntoViewAlignedBottomElements, element);
  }
  
  /**
   * Runs asynchronously with the XPath as its argument. Under Selenium's async rules, the script
   * must invoke its callback before the script timeout.
   */
  public void scrollRelatedListElementInView(String relatedListXpath) {
		  
	  String scrollRelatedListElementInViewScript = getscrollRelatedListElementInViewScript();
	  ((JavascriptExecutor) webDriver).executeAsyncScript(scrollRelatedListElementInViewScript,relatedListXpath);
	  
  }
  
  public void scrollIntoView(WebElement element) {
	scrollIntoView(element, true);
  }

  public void scrollIntoView(WebElement element, boolean ffOnly) {
	scrollIntoView(element, ffOnly, false);
  }
  
  /**
   * Does nothing when JavaScript is unsupported or the element is a NullWebElement. With ffOnly
   * true (the default of the short overloads), only Firefox scrolls. topOfElement runs the
   * if-needed script with true, and otherwise the element is centred.
   */
  public void scrollIntoView(WebElement element, boolean ffOnly, boolean topOfElement) {
	if (!currentContextSupportsJavascript()) {
		return;
	}
    if((element instanceof NullWebElement)){
      return;
    }
    
    
    if (!ffOnly || isFirefoxDriver() ) {
    	if (topOfElement) {
    	    ((JavascriptExecutor) webDriver).executeScript(getScrollIntoViewIfNeededScript(), element, topOfElement);
    	}
    	else {
    		scrollIntoViewCenter(element);
    	}
    }
  }
  
  /**
   * Loaded once into a static field shared by all instances, without synchronization. A missing or
   * unreadable resource is logged as severe and returns null, leaving the cache empty so the next
   * call retries. The four getters below follow the same pattern.
   */
  private String getScrollIntoViewIfNeededScript() {
	if (SCROLLINTOVIEWIFNEEDED_SCRIPT == null) {
		InputStream inputStream = getClass().getClassLoader().getResourceAsStream(SCROLLINTOVIEWIFNEEDED_SCRIPT_RESOURCE);
		if (inputStream == null) {
			runtimeConfiguration.getTestLogger().severe("The ScrollIntoViewIfNeeded selenium script was not found on the class path.  Expected path: " + SCROLLINTOVIEWIFNEEDED_SCRIPT_RESOURCE);
			return null;
		}
		try {
			SCROLLINTOVIEWIFNEEDED_SCRIPT = FileSupport.readStreamAsString(inputStream, null);
		} catch (IOException e) {
			runtimeConfiguration.getTestLogger().severe("Failed to read ScrollIntoViewIfNeeded selenium script from the class path.  Expected path: " + SCROLLINTOVIEWIFNEEDED_SCRIPT_RESOURCE 
				+ ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
			return null;
		}
	}
	return SCROLLINTOVIEWIFNEEDED_SCRIPT;
  }
  
  private String getScrollIntoViewCenterScript() {
	if (SCROLLINTOVIEWCENTER_SCRIPT == null) {
		InputStream inputStream = getClass().getClassLoader().getResourceAsStream(SCROLLINTOVIEWCENTER_SCRIPT_RESOURCE);
		if (inputStream == null) {
			runtimeConfiguration.getTestLogger().severe("The ScrollIntoViewCenter selenium script was not found on the class path.  Expected path: " + SCROLLINTOVIEWCENTER_SCRIPT_RESOURCE);
			return null;
		}
		try {
			SCROLLINTOVIEWCENTER_SCRIPT = FileSupport.readStreamAsString(inputStream, null);
		} catch (IOException e) {
			runtimeConfiguration.getTestLogger().severe("Failed to read ScrollIntoViewCenter selenium script from the class path.  Expected path: " + SCROLLINTOVIEWCENTER_SCRIPT_RESOURCE 
				+ ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
			return null;
		}
	}
	return SCROLLINTOVIEWCENTER_SCRIPT;
  }

  private String getScrollIntoViewCenterHorizontalScript() {
	if (SCROLLINTOVIEWCENTERHORIZONTAL_SCRIPT == null) {
		InputStream inputStream = getClass().getClassLoader().getResourceAsStream(SCROLLINTOVIEWCENTERHORIZONTAL_SCRIPT_RESOURCE);
		if (inputStream == null) {
			runtimeConfiguration.getTestLogger().severe("The ScrollIntoViewCenterHorizontal selenium script was not found on the class path.  Expected path: " + SCROLLINTOVIEWCENTERHORIZONTAL_SCRIPT_RESOURCE);
			return null;
		}
		try {
			SCROLLINTOVIEWCENTERHORIZONTAL_SCRIPT = FileSupport.readStreamAsString(inputStream, null);
		} catch (IOException e) {
			runtimeConfiguration.getTestLogger().severe("Failed to read ScrollIntoViewCenterHorizontal selenium script from the class path.  Expected path: " + SCROLLINTOVIEWCENTERHORIZONTAL_SCRIPT_RESOURCE 
				+ ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
			return null;
		}
	}
	return SCROLLINTOVIEWCENTERHORIZONTAL_SCRIPT;
  }
  
  private String getScrollIntoViewAlignedBottomScript() {
		if (SCROLLINTOVIEWALIGNEDBOTTOM_SCRIPT == null) {
			InputStream inputStream = getClass().getClassLoader().getResourceAsStream(SCROLLINTOVIEWALIGNEDBOTTOM_SCRIPT_RESOURCE);
			if (inputStream == null) {
				runtimeConfiguration.getTestLogger().severe("The ScrollIntoViewAlignedBottom selenium script was not found on the class path.  Expected path: " + SCROLLINTOVIEWALIGNEDBOTTOM_SCRIPT_RESOURCE);
				return null;
			}
			try {
				SCROLLINTOVIEWALIGNEDBOTTOM_SCRIPT = FileSupport.readStreamAsString(inputStream, null);
			} catch (IOException e) {
				runtimeConfiguration.getTestLogger().severe("Failed to read ScrollIntoViewAlignedBottom selenium script from the class path.  Expected path: " + SCROLLINTOVIEWALIGNEDBOTTOM_SCRIPT_RESOURCE 
					+ ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
				return null;
			}
		}
		return SCROLLINTOVIEWALIGNEDBOTTOM_SCRIPT;
	  }
  
  private String getscrollRelatedListElementInViewScript() {
		if (SCROLLRELATEDLISTELEMENTINVIEW_SCRIPT == null) {
			InputStream inputStream = getClass().getClassLoader().getResourceAsStream(SCROLLRELATEDLISTELEMENTINVIEW_SCRIPT_RESOURCE);
			if (inputStream == null) {
				runtimeConfiguration.getTestLogger().severe("The scrollRelatedListElementInView selenium script was not found on the class path.  Expected path: " + SCROLLRELATEDLISTELEMENTINVIEW_SCRIPT_RESOURCE);
				return null;
			}
			try {
				SCROLLRELATEDLISTELEMENTINVIEW_SCRIPT = FileSupport.readStreamAsString(inputStream, null);
			} catch (IOException e) {
				runtimeConfiguration.getTestLogger().severe("Failed to read scrollRelatedListElementInView selenium script from the class path.  Expected path: " + SCROLLRELATEDLISTELEMENTINVIEW_SCRIPT_RESOURCE 
					+ ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
				return null;
			}
		}
		return SCROLLRELATEDLISTELEMENTINVIEW_SCRIPT;
	  }

	/**
	 * Chrome only. Browser version 76 or later always needs the wait. Below that, it needs one
	 * when the browser version is outside 68 to 69.x and the driver version appears in
	 * CHROMEDRIVER_FRAME_LOAD_ISSUE_VERSIONS. For example, Chrome 69 never waits, and Chrome 72
	 * with driver 2.45 does.
	 */
	public boolean isFrameLoadWaitRequired() {
		if (!isChromeDriver()) {
			return false;
		}
		double chromeVersion = getChromeBrowserVersion();
		if (chromeVersion >= 76) {
			return true;
		}
		if ((chromeVersion < 68 || chromeVersion >= 70) && CHROMEDRIVER_FRAME_LOAD_ISSUE_VERSIONS.contains("" + getChromeDriverVersion())) {
			return true;
		}
		return false;
  }
  
  public void switchToFrame(Object frame) {
    switchToFrame(frame, false);
  }

  /**
   * Skipped unless forced when the frame equals the current one; two nulls count as equal.
   * Otherwise the whole frame path is rebuilt from the top.
   */
  public void switchToFrame(Object frame, boolean force) {
    if ((!force) && (((frame == null) && (this.currentFrame == null)) || ((frame != null) && (frame.equals(this.currentFrame))))) {
      return;
    }
    this.currentFrame = frame;

    switchToCurrentFrame();
  }

  /**
   * Rebuilds the frame path from the top each time. It selects the top document (Chrome re-selects
   * its current window instead), finds the innermost non-embedded page context, then, for that
   * context and every one above it, switches window if the context records one and enters each
   * frame sub-context in order. It logs where focus ended.
   */
  public void switchToCurrentFrame() {
    if (!currentContextSupportsFrames()) {
      // Do not attempt to do any Selenium call if the current context does not support frames.
      return;
    }
    if ((isChromeDriver())) {
    	getWebDriver().switchTo().window(getWebDriver().getWindowHandle());
    }
    else {
    	getWebDriver().switchTo().defaultContent();
    }
    String windowName = "main";
    boolean needFrameLoadWait = isFrameLoadWaitRequired();
    UiFrameContext lastFrameContext = null;
    if (!this.contextStack.isEmpty()) {
      int enclosingPageIndex = this.contextStack.size() - 1;
      boolean foundEmbeddedFrame = false;
      // Page contexts marked as embedded frames are passed over so the search continues to an
      // outer page. Row and window contexts are passed over too.
      for (; enclosingPageIndex >= 0; enclosingPageIndex--) {
        UiScreenContext ctx = contextStack.get(enclosingPageIndex);
        if (ctx.contextType == UiScreenContext.ScreenContextType.Page) {
          if (!(ctx.embeddedFrame)) {
            break;
          }
          foundEmbeddedFrame = true;
        }
      }
      // With no enclosing non-embedded page, it logs as severe and returns, leaving the driver on
      // the top document.
      if (enclosingPageIndex < 0) {
        if (foundEmbeddedFrame) {
          this.runtimeConfiguration.getTestLogger().severe("The On Screen has Navigate set to Embedded Frame, but there is no enclosing On Screen.");
        } else {
          this.runtimeConfiguration.getTestLogger().severe("There is no enclosing On Screen.");
        }
        return;
      }
      for (int i = enclosingPageIndex; i < this.contextStack.size(); i++) {
		boolean isLightning = false;
        UiScreenContext screenContext = this.contextStack.get(i);
        if (screenContext != null) {
          if (screenContext.contextProperties != null) {
            isLightning = Boolean.valueOf((String)screenContext.contextProperties.get("isLightning"));
          }
          
          // Switches window only when the context records one and is not an embedded frame. A drag
          // in progress skips the switch when already on that handle, and so does an iOS mobile
          // context. windowName follows only when this branch runs.
          if ((screenContext.windowDetails != null) && (
          (!screenContext.embeddedFrame) && ((!isDragInProgress()) || (!StringSupport.equals(screenContext.windowDetails.windowHandle, getWebDriver().getWindowHandle()))) && 
          ((runtimeBrowserContext == null) || (!runtimeBrowserContext.isMobile()) || (!isIOSDriver()) || (!StringSupport.equals(screenContext.windowDetails.windowHandle, getWebDriver().getWindowHandle()))))) {
            if (!StringSupport.equals(screenContext.windowDetails.windowHandle, getWebDriver().getWindowHandle())) {
              getWebDriver().switchTo().window(screenContext.windowDetails.windowHandle);
            }
            windowName = screenContext.windowDetails.windowName;
          }

          for (UiScreenSubContext subContext : screenContext.subContexts) {
            if (!(subContext instanceof UiFrameContext))
              continue;
            UiFrameContext frameContext = (UiFrameContext)subContext;
            try
            {
              // The one-time Chrome sleep is guarded by the cache manager's flag, which is set
              // before sleeping.
              if ((needFrameLoadWait) && (CHROMEDRIVER_FRAME_LOAD_DELAY > 0) && (!this.getWebElementCacheManager().isFrameWaitExecuted())) {
                try
                {
                  this.getWebElementCacheManager().setFrameWaitExecuted(true);
                  this.runtimeConfiguration.getTestLogger().info("Doing sleep for chrome versions frame wait issue");
                  Thread.sleep(CHROMEDRIVER_FRAME_LOAD_DELAY);
                } catch (InterruptedException e) {
                }
              }
              // A WebElement or Integer index is used directly, and any other selector is treated
              // as an XPath searched from the currently selected frame.
              if ((frameContext.frameSelector instanceof WebElement)) {
                getWebDriver().switchTo().frame((WebElement)frameContext.frameSelector);
              } else if ((frameContext.frameSelector instanceof Integer)) {
                getWebDriver().switchTo().frame(((Integer)frameContext.frameSelector).intValue());
              } else {
                getWebDriver().switchTo().frame(getWebDriver().findElement(By.xpath(frameContext.frameSelector.toString())));
              }
              
              waitForFrameContentsToLoad(isLightning);

              // With the delay set to 0 or less, a marker property on the frame's body decides the
              // wait. A body without it gets a 5 s sleep and then the marker, so each frame
              // document is slept on once until it reloads.
              if ((needFrameLoadWait) && (CHROMEDRIVER_FRAME_LOAD_DELAY <= 0)) {
                String jsToExecute = "return document && document.body ? document.body.__provarFrameLoadWorkaround : 'false';";
                Object jsReturnVal = ((JavascriptExecutor)getWebDriver()).executeScript(jsToExecute, new Object[0]);
                
                if (!"true".equals(jsReturnVal)) {
                  try {
                    this.runtimeConfiguration.getTestLogger().info("Doing sleep for frame wait issue");
                    Thread.sleep(5000L);
                  } catch (InterruptedException e) {
                  }
                  jsToExecute = "document.body.__provarFrameLoadWorkaround='true'";
                  ((JavascriptExecutor)getWebDriver()).executeScript(jsToExecute, new Object[0]);
                }
              }
            } catch (WebDriverException wdEx) {
              // Removes sub-contexts from the end back to and including the failed frame, so
              // deeper frames are dropped as well. The break then leaves the loop over the list it
              // just changed, and later contexts are still processed.
              for (int j = screenContext.subContexts.size() - 1; j >= 0; j--) {
                UiScreenSubContext removedFrameContext = screenContext.subContexts.remove(j);
                if (removedFrameContext == frameContext) {
                  break;
                }
              }
              break;
            }
            lastFrameContext = frameContext;
          }
        }
      }
    }
    if ((lastFrameContext != null) && (lastFrameContext.frameSelector != null)) {
      this.runtimeConfiguration.getTestLogger().info("Switched focus to frame.  Window: " + windowName + ", Selector: " + lastFrameContext + 
        ", URL: " + getCurrentUrl());
    } else
      this.runtimeConfiguration.getTestLogger().info("Switched focus to " + windowName + " window.  URL: " + getCurrentUrl());
  }

  /**
   * Polls every 250 ms for up to 2 s for a body, or a form inside the body when the property flag
   * is set, in the current frame. A timeout is ignored, so the switch proceeds either way.
   */
  private void waitForFrameContentsToLoad(boolean isLightning) {
	String xpathForFrameToWait;
	if (isLightning) {
		xpathForFrameToWait = "//body//form";
	} else {
		xpathForFrameToWait = "//body";
	}
	ExpectedCondition<Boolean> expectation = new ExpectedCondition<Boolean>() {
		private int attempt = 0;

		public Boolean apply(WebDriver driver) {
			attempt = attempt + 1;
			try {
				// check that the frame has contents
				return !CollectionSupport.isNullOrEmpty(getWebDriver().findElements(By.xpath(xpathForFrameToWait)));
			} catch (Throwable t) {
			  runtimeConfiguration.getTestLogger().info("Polling for contents inside iframe.  Attempt: " + attempt);
		      return false;
			}
		}
	};
	
	WebDriverWait wait = new WebDriverWait(getWebDriver(), 2, 250);
	try {
		wait.until(expectation);
	} catch (TimeoutException e) {
		// do nothing
	}
  }

  /**
   * Returns to the top document and clears all sub-contexts of the innermost page context and
   * every context above it. With no page context, it clears from the bottom of the stack.
   */
  public void resetCurrentFrames() {
    getWebDriver().switchTo().defaultContent();
    int i = this.contextStack.size() - 1;
    while (i >= 0) {
      UiScreenContext ctx = this.contextStack.get(i);
      if (ctx.contextType == UiScreenContext.ScreenContextType.Page) break;
      i--;
    }
    if (i < 0) i = 0;
    while (i < this.contextStack.size()) {
      UiScreenContext screenContext = this.contextStack.get(i);
      if (screenContext != null) {
        screenContext.subContexts.clear();
      }
      i++;
    }
  }

  public UiScreenContext getCurrentScreenContext() {
    if (this.contextStack.isEmpty()) {
      return null;
    }
    return this.contextStack.peek();
  }

  public UiScreenContext getBaseScreenContext() {
    if (this.contextStack.isEmpty()) {
      return null;
    }
    return this.contextStack.get(0);
  }

  /**
   * The new page context records currentFrame as it is at push time.
   */
  public UiScreenContext openPageContext(IRuntimeConfiguration runtimeConfiguration, String name) {
    runtimeConfiguration.getTestLogger().info("Opening Page context.  Name: " + name + ", data: null, frame: " + this.currentFrame);
    return this.contextStack.push(new UiScreenContext(UiScreenContext.ScreenContextType.Page, name, null, this.currentFrame));
  }

  public UiScreenContext openPageContext(IRuntimeConfiguration runtimeConfiguration, String name, Object pageObject, UiWindowDetails windowLocator)
  {
    runtimeConfiguration.getTestLogger().info("Opening Page context.  Name: " + name + ", data: " + pageObject + ", frame: " + this.currentFrame);
    return this.contextStack.push(new UiScreenContext(UiScreenContext.ScreenContextType.Page, name, pageObject, windowLocator, this.currentFrame));
  }

  /**
   * Pops the top entry whatever its name, and a mismatch is only logged. An empty stack makes peek
   * throw EmptyStackException. currentFrame is reset, so a following switchToFrame(null) counts as
   * no change.
   */
  public UiScreenContext closePageContext(IRuntimeConfiguration runtimeConfiguration, String name, Object data) {
    UiScreenContext entry = this.contextStack.peek();
    runtimeConfiguration.getTestLogger().info("Closing Page context.  Name: " + name + ", data: " + data + ", frame: " + this.currentFrame);

    entry = this.contextStack.pop();
    checkExpectedContextStackEntry(runtimeConfiguration, entry, UiScreenContext.ScreenContextType.Page, name, data);
    this.currentFrame = null;
    return entry;
  }

  /**
   * Row contexts do not capture currentFrame. They carry the parent's frame depth and the path to
   * their enclosing page instead.
   */
  public UiScreenContext openRowContext(IRuntimeConfiguration runtimeConfiguration, String name, Object data, int parentScreenContextFrameDepth, String pathToEnclosingPage) {
    UiScreenContext result = new UiScreenContext(UiScreenContext.ScreenContextType.Row, name, data, null, null, parentScreenContextFrameDepth);
    result.pathToEnclosingPage = pathToEnclosingPage;
    this.contextStack.push(result);
    return result;
  }

  /**
   * Pops without checking first. A type or name mismatch is logged as severe by
   * checkExpectedContextStackEntry.
   */
  public UiScreenContext closeRowContext(IRuntimeConfiguration runtimeConfiguration, String name, Object data) {
    UiScreenContext entry = this.contextStack.pop();
    checkExpectedContextStackEntry(runtimeConfiguration, entry, UiScreenContext.ScreenContextType.Row, name, data);
    return entry;
  }

  public UiScreenContext openWindowContext(IRuntimeConfiguration runtimeConfiguration, String name, Object data) {
    runtimeConfiguration.getTestLogger().info("Opening Window context.  Name: " + name + ", data: " + data);
    return this.contextStack.push(new UiScreenContext(UiScreenContext.ScreenContextType.Window, name, data, this.currentFrame));
  }

  /**
   * Returns the innermost Window context, or any context that records window details, whichever is
   * nearer the top.
   */
  public UiScreenContext getContainingWindowContext(IRuntimeConfiguration runtimeConfiguration) {
    if (this.contextStack.isEmpty()) {
      return null;
    }
    for (int i = this.contextStack.size() - 1; i >= 0; i--) {
      UiScreenContext entry = this.contextStack.get(i);
      if ((entry.contextType == UiScreenContext.ScreenContextType.Window) || (entry.windowDetails != null)) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Collects every Window context from bottom to top.
   */
  public List<UiScreenContext> getContainingWindowContexts(IRuntimeConfiguration runtimeConfiguration) {
    List<UiScreenContext> result = new ArrayList<UiScreenContext>();
    if (this.contextStack.isEmpty()) {
      return result;
    }
    for (UiScreenContext entry : this.contextStack) {
      if (entry.contextType == UiScreenContext.ScreenContextType.Window) {
        result.add(entry);
      }
    }
    return result;
  }

  public UiScreenContext getContainingPageContext(IRuntimeConfiguration runtimeConfiguration) {
    if (this.contextStack.isEmpty()) {
      return null;
    }
    for (int i = this.contextStack.size() - 1; i >= 0; i--) {
      UiScreenContext entry = this.contextStack.get(i);
      if (entry.contextType == UiScreenContext.ScreenContextType.Page) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Collects the unbroken run of Row contexts at the top, outermost first. For example, the stack
   * [Page, Row a, Window, Row b, Row c] gives [b, c].
   */
  public List<UiScreenContext> getInScopeRowContexts(IRuntimeConfiguration runtimeConfiguration) {
    List<UiScreenContext> result = new ArrayList<UiScreenContext>();
    if (contextStack.isEmpty()) {
      return result;
    }
    for (int i = contextStack.size() - 1; i >= 0; i--) {
      UiScreenContext sc = this.contextStack.get(i);
      if (sc.contextType != UiScreenContext.ScreenContextType.Row) {
        break;
      }
      result.add(0, sc);
    }

    return result;
  }

  /**
   * Compares only type and name. The data appears in the log message but does not decide a
   * mismatch.
   */
  private void checkExpectedContextStackEntry(IRuntimeConfiguration runtimeConfiguration, UiScreenContext entry, UiScreenContext.ScreenContextType expectedType, String expectedName, Object expectedData) {
    if ((entry.contextType != expectedType) || (!StringSupport.equals(expectedName, entry.name)))
      runtimeConfiguration.getTestLogger().severe("The Screen Context Stack is out-of-sync.  Expected type: " + expectedType + ", expected name: " + expectedName + ", expected instance: " + expectedData + ", actual type: " + entry.contextType + ", actual name: " + entry.name + ", actual instance: " + entry.data);
  }
}
