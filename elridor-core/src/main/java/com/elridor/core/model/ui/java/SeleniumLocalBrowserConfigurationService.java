package com.elridor.core.model.ui.java;

import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IRuntimeBrowserConfigurationService;
import com.elridor.core.model.base.api.IRuntimeBrowserContext;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;
import com.elridor.core.model.base.api.WebBrowserType;
import com.elridor.core.model.base.api.WebDriverType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Starts Chrome sessions on this machine through chromedriver, for browser configurations of the
 * SeleniumLocal type or of no type.
 *
 * The configuration's property chromeBinary names the browser executable (chromedriver looks
 * for one when it is not set) and chromeArguments holds browser switches separated by blanks.
 * Desired capabilities are passed on as given. chromedriver is found as Selenium finds it: the
 * webdriver.chrome.driver system property, else the PATH. Every session gets a fresh profile
 * folder, removed when the session closes.
 */
public class SeleniumLocalBrowserConfigurationService implements IRuntimeBrowserConfigurationService {

    public static final String PROPERTY_CHROME_BINARY = "chromeBinary";
    public static final String PROPERTY_CHROME_ARGUMENTS = "chromeArguments";

    @Override
    public boolean appliesFor(IRuntimeConfiguration runtimeConfiguration, ISelectedBrowserConfiguration browserConfiguration) {
        return (browserConfiguration != null) && (browserConfiguration.getWebBrowserType() == WebBrowserType.Chrome)
                && ((browserConfiguration.getBrowserConfigurationType() == null) || UiConstants.SELENIUM_LOCAL_TEXT.equals(browserConfiguration.getBrowserConfigurationType()));
    }

    @Override
    public IRuntimeBrowserContext create(ISelectedBrowserConfiguration browserConfiguration, IRuntimeConfiguration runtimeConfiguration, IConnectionDetails connectionDetails,
            String connectionResultName, String baseUrl, long runId, int subSessionId, boolean reuseSession, boolean privateBrowsingMode, boolean disableTestAuthoringMode) throws IOException {
        File profileFolder = Files.createTempDirectory("chrome-profile-" + runId + "-" + subSessionId + "-").toFile();
        List<String> arguments = new ArrayList<String>();
        String configuredArguments = browserConfiguration.getPropertyValue(PROPERTY_CHROME_ARGUMENTS, null);
        if (!StringUtils.isBlank(configuredArguments)) {
            arguments.addAll(Arrays.asList(configuredArguments.trim().split("\\s+")));
        }
        if (privateBrowsingMode) {
            arguments.add("--incognito");
        }
        arguments.add("--user-data-dir=" + profileFolder.getAbsolutePath());

        ChromeOptions options = new ChromeOptions();
        String binary = browserConfiguration.getPropertyValue(PROPERTY_CHROME_BINARY, null);
        if (!StringUtils.isEmpty(binary)) {
            options.setBinary(binary);
        }
        options.addArguments(arguments);
        for (Map.Entry<String, String> capability : browserConfiguration.getDesiredCapabilities().entrySet()) {
            options.setCapability(capability.getKey(), capability.getValue());
        }
        runtimeConfiguration.getTestLogger().info("Starting Chrome.  Connection: " + connectionResultName + ", session: " + subSessionId + ", arguments: " + arguments);
        try {
            return new RuntimeBrowserContextImpl(WebDriverType.CHROME, new ChromeDriver(options), arguments, profileFolder);
        } catch (RuntimeException e) {
            FileUtils.deleteQuietly(profileFolder);
            throw e;
        }
    }

    /**
     * Quits the browser, then removes its profile folder.
     */
    @Override
    public void close(IRuntimeConfiguration runtimeConfiguration, IRuntimeBrowserContext browserContext) {
        if (browserContext == null) {
            return;
        }
        try {
            browserContext.getWebDriver().quit();
        } catch (WebDriverException e) {
            // The browser is gone already
        }
        if (browserContext instanceof RuntimeBrowserContextImpl) {
            FileUtils.deleteQuietly(((RuntimeBrowserContextImpl)browserContext).getProfileFolder());
        }
    }
}
