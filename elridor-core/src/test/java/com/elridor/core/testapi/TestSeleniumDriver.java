/*
 * Drives the Selenium driver in a real browser against a small in-process HTTP server that serves
 * a form page, a popup target, an iframe and a request that never finishes. startServer checks for
 * the binaries, starts the server on a free port and opens one shared driver on the form page;
 * stopServer closes that driver and then the server. Most tests reuse the shared driver, so they
 * share page state such as field values, scroll position and the output div. Tests that close the
 * browser or fail while constructing a driver build their own context and driver. The browser is
 * set up through a settings file written into a temporary project folder.
 */
package com.elridor.core.testapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;
import com.elridor.core.model.base.api.UiFrameContext;
import com.elridor.core.model.base.api.UiScreenContext;
import com.elridor.core.model.ui.api.ClickMethod;
import com.elridor.core.model.ui.java.UiConstants;
import com.elridor.core.testexecution.common.java.TestExecutionContextImpl;
import com.elridor.core.testexecution.controller.java.TestExecutionControllerImpl;
import com.elridor.testrunner.ant.TestProject;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.sun.net.httpserver.HttpServer;

/**
 * The Selenium driver on headless Chromium (Debian chromium and chromium-driver) against pages
 * served on 127.0.0.1. The browser is found through the OSGi service the test API registers.
 */
public class TestSeleniumDriver {

	static {
		// No display: window sizing from the screen fails, and the window switch waits are cut short.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("com.elridor.chromedriver.delay.switchTowindow", "0");
		System.setProperty("com.elridor.chromedriver.frameLoadDelay", "1");
	}

	/**
	 * Also written into the project settings as the chromeBinary provider property.
	 */
	static final String CHROMIUM = "/usr/bin/chromium";
	static final String CHROME_ARGUMENTS = "--headless --no-sandbox --disable-gpu --disable-dev-shm-usage --disable-background-networking"
			+ " --disable-component-update --disable-sync --no-first-run";

	/**
	 * Each element serves a test. 'far' lies off-screen at left -500px, 'hidden' is not displayed,
	 * and the 3000px div pushes 'bottom' below the fold. out() appends the name and ';', so the
	 * text shows which clicks ran and in what order.
	 */
	static final String FORM_PAGE = "<html><head><title>Form</title></head><body>"
			+ "<form onsubmit='return false'><input id='name' type='text'>"
			+ "<select id='choice'><option value='a'>A</option><option value='b'>B</option><option value='c'>C</option></select>"
			+ "<select id='hidden' style='display:none'><option value='x'>X</option><option value='y'>Y</option></select>"
			+ "<input id='agree' type='checkbox' checked>"
			+ "<button id='one' type='button' onclick='out(\"one\")'>One</button>"
			+ "<button id='two' type='button' onclick='out(\"two\")'>Two</button>"
			+ "<button id='far' type='button' style='position:absolute;left:-500px' onclick='out(\"far\")'>Far</button></form>"
			+ "<div id='out'></div><a id='popup' href='/second' target='_blank'>Second</a><iframe src='/frame'></iframe>"
			+ "<div style='height:3000px'></div><p id='bottom'>bottom</p>"
			+ "<script>function out(s) { document.getElementById('out').textContent += s + ';'; }</script></body></html>";

	/**
	 * Set once in startServer; tests read them but do not replace them.
	 */
	static HttpServer server;
	static String baseUrl;
	/**
	 * One browser for the class, opened in startServer and closed in stopServer; tests using it
	 * must leave the page usable for the others.
	 */
	static ProvarSeleniumDriver sharedDriver;
	static TestExecutionContextImpl sharedRtc;

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Fails fast with an install hint instead of failing later inside the driver.
		assertTrue("Debian chromium is required: apt-get install chromium chromium-driver", new File(CHROMIUM).canExecute());
		assertTrue("Debian chromium-driver is required: apt-get install chromium chromium-driver", new File("/usr/bin/chromedriver").canExecute());
		// Port 0 lets the system choose a free port; baseUrl is built from the actual port after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Daemon threads, so a handler still sleeping on /stall does not keep the JVM alive after
		// the tests.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Any path other than the three known ones, /stall included, gets an unterminated
			// page.
			String body = path.equals("/form") ? FORM_PAGE
					: path.equals("/second") ? "<html><head><title>Second</title></head><body><p id='second'>second window</p></body></html>"
					: path.equals("/frame") ? "<html><body><p id='inframe'>in frame</p></body></html>"
					: "<html><body><p>stalling";
			if (path.equals("/form")) {
				// Only /form sets the cookie that getCookieByName reads back in
				// driverRunsPageJobs.
				exchange.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/");
			}
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			// A length of 0 makes HttpServer use chunked encoding with no set length, so the
			// /stall reply stays open while the handler sleeps. The other bodies are ASCII, so
			// their char count equals their UTF-8 byte count.
			exchange.sendResponseHeaders(200, path.equals("/stall") ? 0 : body.length());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.flush();
				if (path.equals("/stall")) {
					Thread.sleep(60000);
				}
			} catch (InterruptedException e) {
				// Server stopped
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		// The shared context uses a Landscape desktop; rtc(null) leaves the orientation out.
		sharedRtc = rtc("Landscape");
		sharedDriver = open(sharedRtc);
	}

	@AfterClass
	public static void stopServer() {
		if (sharedDriver != null) {
			sharedDriver.close(sharedRtc);
		}
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * The context the run's controller gives to UI steps, over a test project with a local browser
	 * provider.
	 */
	static TestExecutionContextImpl rtc(String desktopOrientation) throws IOException {
		TestProject project = project(desktopOrientation);
		// The 7 passed here also appears in the profile prefix checked by
		// failingConstructorQuitsBrowser, so the two must change together.
		return (TestExecutionContextImpl)new TestExecutionControllerImpl(7, null, project.getTestsDirectory().getParent(), null, null, null, null, null, null, RunMode.Run, null,
				project, null).getTestExecutionContext();
	}

	/**
	 * A test project whose settings hold a local provider with a desktop and a phone device;
	 * Chromium's settings are provider properties, the rest differ by device and test environment.
	 */
	static TestProject project(String desktopOrientation) throws IOException {
		// A new folder on each call; the class rule deletes them all after the class.
		File projectDirectory = folder.newFolder();
		// Locale is 'en' by default and 'de' in the QA environment. The Phone's browserHeight
		// property (700) differs from its attribute (844), and deviceName is marked as a desired
		// capability. selectedBrowserConfigurationOfChosenDevice asserts which value wins in each
		// case.
		Files.write(new File(projectDirectory, TestProject.SETTINGS_FILE_NAME).toPath(), ("<testProject><browserProviders><browserProvider name='Local' type='"
				+ UiConstants.SELENIUM_LOCAL_TEXT + "' secureStorageNodeId='providers/Local'><properties><property name='chromeBinary' value='" + CHROMIUM + "'/>"
				+ "<property name='chromeArguments' value='" + CHROME_ARGUMENTS + "'/><property name='locale' value='en'/>"
				+ "<property name='locale' value='de' testEnvironment='QA'/></properties><devices><device name='Desktop' browserWidth='1024' browserHeight='768'"
				+ (desktopOrientation == null ? "" : " orientation='" + desktopOrientation + "'") + "/><device name='Phone' browserWidth='390' browserHeight='844'"
				+ " orientation='Portrait'><properties><property name='browserHeight' value='700'/><property name='deviceName' value='Pixel' desiredCapability='true'/>"
				+ "</properties></device></devices></browserProvider></browserProviders></testProject>").getBytes(StandardCharsets.UTF_8));
		return TestProject.load(projectDirectory);
	}

	static ProvarSeleniumDriver open(TestExecutionContextImpl rtc) {
		// Uses the Local provider's Desktop device, then loads the form page so every driver
		// starts on it.
		ProvarSeleniumDriver driver = new ProvarSeleniumDriver(rtc, null, "ui", rtc.getWebBrowserConfiguration("Local", "Desktop", null), baseUrl, true, false);
		driver.open(baseUrl + "/form");
		return driver;
	}

	static void waitFor(WebDriver webDriver, ExpectedCondition<Boolean> condition) {
		// The long argument is the timeout in seconds.
		new WebDriverWait(webDriver, 10).until(condition);
	}

	static void waitForOutput(ProvarSeleniumDriver driver, String expected) {
		// The text is compared exactly, so earlier clicks on the same page must be cleared or
		// included.
		waitFor(driver.getWebDriver(), d -> expected.equals(d.findElement(By.id("out")).getText()));
	}

	@Test(timeout = 120000)
	public void driverRunsPageJobs() throws IOException {
		// Uses its own driver, because this test opens a popup window and closes the browser.
		TestExecutionContextImpl rtc = rtc("Landscape");
		ProvarSeleniumDriver driver = open(rtc);
		try {
			WebDriver webDriver = driver.getWebDriver();
			assertEquals(baseUrl + "/form", driver.getLocation());
			// Returns the handle of the current window, the form page, used later to switch back.
			String mainHandle = driver.updateWindowHandles();

			WebElement name = webDriver.findElement(By.id("name"));
			driver.doSetInteraction(name, "hello", false, false, false);
			assertEquals("hello", name.getAttribute("value"));
			// The index is 1-based: "2" selects the second option, value "b".
			assertTrue(driver.doSelectByIndexInteraction(webDriver.findElement(By.id("choice")), "2"));
			assertEquals("b", webDriver.findElement(By.id("choice")).getAttribute("value"));
			driver.click(webDriver.findElement(By.id("one")));
			driver.click(webDriver.findElement(By.id("two")), false, ClickMethod.SeleniumClick);
			waitForOutput(driver, "one;two;");

			driver.openPageContext(rtc, "Form");
			// Adds a frame to the page context opened above; switchToCurrentFrame then enters the
			// iframe, and resetCurrentFrames returns to the top document, where the typed value is
			// still there.
			driver.getCurrentScreenContext().subContexts.add(new UiFrameContext("//iframe"));
			driver.switchToCurrentFrame();
			assertEquals("in frame", webDriver.findElement(By.id("inframe")).getText());
			driver.resetCurrentFrames();
			assertEquals("hello", webDriver.findElement(By.id("name")).getAttribute("value"));
			driver.closePageContext(rtc, "Form", null);

			driver.click(webDriver.findElement(By.id("popup")));
			// The popup opens asynchronously, so the test waits for the second handle before
			// updating.
			waitFor(webDriver, d -> d.getWindowHandles().size() == 2);
			String secondHandle = driver.updateWindowHandles();
			driver.waitForPageToLoad();
			assertFalse(mainHandle.equals(secondHandle));
			assertEquals(secondHandle, webDriver.getWindowHandle());
			assertEquals("second window", webDriver.findElement(By.id("second")).getText());
			assertEquals("Second", driver.getTopMostWindowDetails().windowName);

			driver.selectWindow(mainHandle);
			assertEquals("abc123", driver.getCookieByName("session"));
			// A closed session has no id. close runs again in finally, so a second close on the
			// same driver is expected not to throw.
			driver.close(rtc);
			assertNull(((RemoteWebDriver)webDriver).getSessionId());
		} finally {
			driver.close(rtc);
		}
	}

	@Test(timeout = 60000)
	public void seleniumClickFallsBackToJavascriptWithoutError() {
		// The output div is cleared first, because earlier tests may have clicked buttons on the
		// shared page.
		WebDriver webDriver = sharedDriver.getWebDriver();
		((JavascriptExecutor)webDriver).executeScript("document.getElementById('out').textContent = '';");
		// The button sits off-screen; the expected output shows that the click still took effect.
		sharedDriver.click(webDriver.findElement(By.id("far")), false, ClickMethod.SeleniumClick);
		waitForOutput(sharedDriver, "far;");
	}

	@Test(timeout = 60000)
	public void selectByIndexReportsFailure() {
		WebElement hidden = sharedDriver.getWebDriver().findElement(By.id("hidden"));
		// Selecting in a hidden select reports false and leaves the value at its first option.
		assertFalse(sharedDriver.doSelectByIndexInteraction(hidden, "2"));
		assertEquals("x", hidden.getAttribute("value"));
	}

	@Test(timeout = 60000)
	public void nodePropertiesOfAnyTypeAreText() {
		WebDriver webDriver = sharedDriver.getWebDriver();
		assertTrue(sharedDriver.doSelectByIndexInteraction(webDriver.findElement(By.id("choice")), "1"));
		// "1" selects the first option, so the numeric selectedIndex comes back as "0" and the
		// boolean checked as "true".
		assertEquals("0", sharedDriver.getNodeProperty(webDriver.findElement(By.id("choice")), "selectedIndex"));
		assertEquals("true", sharedDriver.getNodeProperty(webDriver.findElement(By.id("agree")), "checked"));
		assertEquals("a", sharedDriver.getNodeProperty(webDriver.findElement(By.id("choice")), "value"));
	}

	@Test(timeout = 60000)
	public void resetCurrentFramesWithoutPageContext() {
		// A row context is opened with no page context around it; resetCurrentFrames still empties
		// its frame list.
		UiScreenContext row = sharedDriver.openRowContext(sharedRtc, "Row", null, 0, null);
		row.subContexts.add(new UiFrameContext("//iframe"));
		try {
			sharedDriver.resetCurrentFrames();
			assertTrue(row.subContexts.isEmpty());
		} finally {
			sharedDriver.closeRowContext(sharedRtc, "Row", null);
		}
	}

	@Test(timeout = 60000)
	public void scrollsAndTracksPendingRequests() {
		WebDriver webDriver = sharedDriver.getWebDriver();
		// The 3000px spacer puts 'bottom' more than 2000px down, so scrolling to it must move
		// scrollY past that.
		sharedDriver.scrollIntoView(webDriver.findElement(By.id("bottom")), false);
		assertTrue(((Number)((JavascriptExecutor)webDriver).executeScript("return window.scrollY;")).longValue() > 2000);

		sharedDriver.openPageContext(sharedRtc, "Form");
		try {
			assertEquals(0, sharedDriver.getPendingXmlHttpRequests().size());
			((JavascriptExecutor)webDriver).executeScript("var xhr = new XMLHttpRequest(); xhr.open('GET', '/stall'); xhr.send();");
			// The request to /stall never completes, because the server holds it open for 60
			// seconds.
			assertEquals(Arrays.asList("GET /stall"), sharedDriver.getPendingXmlHttpRequests());
			// The still-pending request is returned while it runs; with "/stall" passed in the
			// last argument, the call returns null instead.
			assertEquals(Arrays.asList("GET /stall"), sharedDriver.waitForPendingRequestsToComplete("Form", 1, 200, 0, null));
			assertNull(sharedDriver.waitForPendingRequestsToComplete("Form", 1, 200, 0, new String[] { "/stall" }));
		} finally {
			sharedDriver.closePageContext(sharedRtc, "Form", null);
		}
	}

	@Test(timeout = 60000)
	public void waitForPageToLoadReportsTimeout() {
		JavascriptExecutor jsExec = (JavascriptExecutor)sharedDriver.getWebDriver();
		// The getter is made configurable so that the finally block can delete it and restore the
		// real readyState for later tests on the shared driver.
		jsExec.executeScript("Object.defineProperty(document, 'readyState', { get: function() { return 'loading'; }, configurable: true });");
		long startedUtc = System.currentTimeMillis();
		try {
			// The argument is passed as a string; the check below allows well under 10 seconds for
			// the TimeoutException.
			sharedDriver.waitForPageToLoad("2000");
			fail("The page never loads");
		} catch (TimeoutException e) {
			assertTrue(System.currentTimeMillis() - startedUtc < 10000);
		} finally {
			jsExec.executeScript("delete document.readyState;");
		}
	}

	@Test(timeout = 60000)
	public void failingConstructorQuitsBrowser() throws IOException {
		try {
			// With no orientation and no display, constructing the driver throws HeadlessException
			// after the browser has started.
			open(rtc(null));
			fail("Sizing the window from the screen needs a display");
		} catch (HeadlessException e) {
			// The catch checks that neither a temporary Chrome profile directory nor a process
			// with this prefix is left behind.
			String profilePrefix = "chrome-profile-7-" + ProvarSeleniumDriver.subSessionId + "-";
			File[] left = new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith(profilePrefix));
			assertEquals(0, left.length);
			assertFalse(ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").contains(profilePrefix)));
		}
	}

	@Test(timeout = 60000)
	public void selectedBrowserConfigurationOfChosenDevice() throws IOException {
		TestProject project = project(null);
		project.setSelectedTestEnvironmentName("QA");
		// The key is the provider's secureStorageNodeId plus "/password"; the value is expected
		// among the desired capabilities.
		project.setSecureProperties(Collections.singletonMap("providers/Local/password", "secret"));
		ISelectedBrowserConfiguration phone = project.getWebBrowserConfiguration("Local", "Phone", null);
		assertEquals("Phone", phone.getBrowserProviderDeviceName());
		assertEquals(390, phone.getBrowserWidth());
		// The device property (700) overrides the browserHeight attribute (844), while the
		// attribute width 390 stays.
		assertEquals(700, phone.getBrowserHeight());
		assertEquals("Portrait", phone.getDeviceOrientation());
		// The QA-specific locale wins because QA was selected as the test environment.
		assertEquals("de", phone.getPropertyValue("locale", null));
		assertEquals("Pixel", phone.getDesiredCapabilities().get("deviceName"));
		assertEquals("secret", phone.getDesiredCapabilities().get("password"));
		assertEquals(768, project.getWebBrowserConfiguration("Local", "Desktop", null).getBrowserHeight());
		try {
			project.getWebBrowserConfiguration("Local", "Tablet", null);
			fail("No such device");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Tablet"));
		}
	}
}
