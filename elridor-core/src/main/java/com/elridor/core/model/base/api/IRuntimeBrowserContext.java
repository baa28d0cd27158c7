package com.elridor.core.model.base.api;

import java.util.List;

import org.openqa.selenium.WebDriver;

/**
 * A browser session started by an IRuntimeBrowserConfigurationService: its WebDriver, what kind
 * of driver it is and what the session supports. The supports... methods return null when the
 * context has no opinion.
 */
public interface IRuntimeBrowserContext {

	WebDriver getWebDriver();

	/**
	 * The arguments the browser was started with.
	 */
	List<String> getWebDriverArgs();

	String getUiWebDriverContextName();

	Boolean supportsJavascript();

	Boolean supportsWindows();

	Boolean supportsFrames();

	Boolean supportsTimeouts();

	boolean isMobile();

	boolean isChromeDriver();

	boolean isFirefoxDriver();

	boolean isSafariDriver();

	boolean isEdgeLegacyDriver();

	boolean isEdgeDriver();

	boolean isIEDriver();

	boolean isIOSDriver();

	boolean isAndroidDriver();

	long getConfiguredWaitMs(UiConfiguredWait forWait);
}
