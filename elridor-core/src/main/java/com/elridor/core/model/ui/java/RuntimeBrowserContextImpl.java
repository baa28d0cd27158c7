/*
 * Describes a desktop browser session for the UI runtime. It holds the driver, its type, the
 * arguments the browser was started with and a profile folder. Browser checks compare the stored
 * type against one WebDriverType each, so at most one is true, and the mobile, iOS and Android
 * checks are always false. Capability queries return null rather than true or false, and each
 * configured wait takes its default length.
 */
package com.elridor.core.model.ui.java;

import com.elridor.core.model.base.api.IRuntimeBrowserContext;
import com.elridor.core.model.base.api.UiConfiguredWait;
import com.elridor.core.model.base.api.WebDriverType;

import java.io.File;
import java.util.List;

import org.openqa.selenium.WebDriver;

/**
 * A desktop browser session driven by a local WebDriver. It has no opinion on what the session
 * supports and uses the default length of every configured wait.
 */
public class RuntimeBrowserContextImpl implements IRuntimeBrowserContext {

    private final WebDriverType webDriverType;
    private final WebDriver webDriver;
    private final List<String> webDriverArgs;
    private final File profileFolder;

    /**
     * The values are stored as given, without copying, so later changes to the caller's argument
     * list show through getWebDriverArgs.
     */
    public RuntimeBrowserContextImpl(WebDriverType webDriverType, WebDriver webDriver, List<String> webDriverArgs, File profileFolder) {
        this.webDriverType = webDriverType;
        this.webDriver = webDriver;
        this.webDriverArgs = webDriverArgs;
        this.profileFolder = profileFolder;
    }

    /**
     * The browser profile folder made for this session only.
     */
    public File getProfileFolder() {
        return profileFolder;
    }

    @Override
    public WebDriver getWebDriver() {
        return webDriver;
    }

    @Override
    public List<String> getWebDriverArgs() {
        return webDriverArgs;
    }

    @Override
    public String getUiWebDriverContextName() {
        return null;
    }

    @Override
    public Boolean supportsJavascript() {
        return null;
    }

    @Override
    public Boolean supportsWindows() {
        return null;
    }

    @Override
    public Boolean supportsFrames() {
        return null;
    }

    @Override
    public Boolean supportsTimeouts() {
        return null;
    }

    @Override
    public boolean isMobile() {
        return false;
    }

    @Override
    public boolean isChromeDriver() {
        return webDriverType == WebDriverType.CHROME;
    }

    @Override
    public boolean isFirefoxDriver() {
        return webDriverType == WebDriverType.FIREFOX;
    }

    @Override
    public boolean isSafariDriver() {
        return webDriverType == WebDriverType.SAFARI;
    }

    @Override
    public boolean isEdgeLegacyDriver() {
        // EDGE answers the legacy check and EDGE_CHROMIUM the other, so a session of either type
        // matches only one of the two.
        return webDriverType == WebDriverType.EDGE;
    }

    @Override
    public boolean isEdgeDriver() {
        return webDriverType == WebDriverType.EDGE_CHROMIUM;
    }

    @Override
    public boolean isIEDriver() {
        return webDriverType == WebDriverType.IE;
    }

    @Override
    public boolean isIOSDriver() {
        return false;
    }

    @Override
    public boolean isAndroidDriver() {
        return false;
    }

    @Override
    public long getConfiguredWaitMs(UiConfiguredWait forWait) {
        // A null wait throws NullPointerException here.
        return forWait.getDefaultWaitMs();
    }
}
