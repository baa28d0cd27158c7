/*
 * Holds everything a run hands to its test APIs, together with the few pieces of state that change
 * during the run. Most members return what the constructor received. The live parts are the value
 * manager, the stack of open parent log records and their states, the two lists of managed
 * resources, the success flag and the update sequence number. The value manager serves both
 * getValue/setValue and the call frames that the start and end call methods open and close. The
 * class takes no locks itself; it only hands out the mutex for callers.
 */
package com.elridor.core.testexecution.common.java;

import com.elridor.core.model.base.api.IBrowserToolingManager;
import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IConnectionState;
import com.elridor.core.model.base.api.IEffectiveTestVariableProvider;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.ILogRecordParentManager;
import com.elridor.core.model.base.api.INetworkSettingsProvider;
import com.elridor.core.model.base.api.IPrimitiveValue;
import com.elridor.core.model.base.api.IReference;
import com.elridor.core.model.base.api.IResourceUrlProvider;
import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;
import com.elridor.core.model.base.api.IUiRuntimeConfiguration;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.api.exceptions.ValueResolutionFailure;
import com.elridor.core.model.base.java.ConnectionStateImpl;
import com.elridor.core.model.base.java.ValueFactory;
import com.elridor.core.model.base.lockmanager.api.ILockManager;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.core.model.ui.api.IUiScreenMappingManager;
import com.elridor.core.support.java.FileSupport;
import com.elridor.core.testapi.IConnectionDetailsProvider;
import com.elridor.core.testapi.IConnectionStateUpdater;
import com.elridor.core.testapi.ITestArtifactManager;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.core.testapi.IValueManager;
import com.elridor.core.testapi.IWebBrowserConfigurationProvider;
import com.elridor.core.testapi.RunMode;
import com.elridor.core.testexecution.common.api.IValueDisposalManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The context a run gives its test APIs: the values, the test logger with its open parent log
 * records, the project and the providers of connections, browsers and artifacts.
 */
public class TestExecutionContextImpl implements ITestExecutionContext, IUiRuntimeConfiguration, ILogRecordParentManager {
	private final int runId;
	private final ValueManagerImpl valueManager;
	private final ClassLoader classLoader;
	private final String testProjectName;
	private final String testProjectPath;
	private final String testProjectCachePath;
	private final String testArtifactsPath;
	private final Logger testLogger;
	private final IConnectionDetailsProvider connectionDetailsProvider;
	private final IEffectiveTestVariableProvider testVariableProvider;
	private final IConnectionStateUpdater connectionStateUpdater;
	private final ILockManager lockManager;
	private final IUiScreenMappingManager uiScreenMappingManager;
	private final String coreBundlePath;
	private final ITestArtifactManager testArtifactManager;
	private final String selectedTestCycleFolderPath;
	private final IResourceUrlProvider resourceUrlProvider;
	private final INetworkSettingsProvider networkSettingsProvider;
	private final ISelectedBrowserConfiguration selectedBrowserConfiguration;
	private final RunMode runMode;
	private final String chromeExtensionPath;
	private final String chromeExtensionConnectUrl;
	private final long pageLoadTimeoutMs;
	private final long scriptTimeoutMs;
	private final long defaultWaitTimeoutMs;
	/**
	 * The map is stored as given, neither copied nor wrapped, so later changes by the caller show
	 * through getRunTimeConfigurationProperties.
	 */
	private final Map<String, String> runTimeConfigurationProperties;
	private final Object testExecutionMutex;
	private final String selectedWebBrowserConfigurationName;
	private final IWebBrowserConfigurationProvider webBrowserConfigurationProvider;
	private final IBrowserToolingManager browserToolingManager;
	private final String selectedTestEnvironmentName;

	/**
	 * Starts true; only setTestCaseSuccessful changes it.
	 */
	private boolean testCaseSuccessful = true;
	/**
	 * Written by both start call methods and by setCurrentUpdateSeq, so it holds the sequence of
	 * the latest call started.
	 */
	private int currentUpdateSeq;
	/**
	 * Stack of the numbers of open parent log records, with the newest last.
	 */
	private final List<Long> parentLogRecords = new ArrayList<Long>();
	/**
	 * States are kept per record number and apart from the stack. Closing a record does not drop
	 * its state; that takes closeParentLogRecordState.
	 */
	private final Map<Long, TestExecutionState> parentLogRecordStates = new HashMap<Long, TestExecutionState>();
	/**
	 * Distinct resources registered for the run, compared with equals.
	 */
	private final List<Object> managedResources = new ArrayList<Object>();
	/**
	 * Every reference call adds an entry, so a resource referenced twice appears twice.
	 */
	private final List<Object> referencedManagedResources = new ArrayList<Object>();

	public TestExecutionContextImpl(int runId, ValueManagerImpl valueManager, ClassLoader classLoader, String testProjectName, String testProjectPath, String testProjectCachePath,
			String testArtifactsPath, Logger testLogger, IConnectionDetailsProvider connectionDetailsProvider, IEffectiveTestVariableProvider testVariableProvider,
			IConnectionStateUpdater connectionStateUpdater, ILockManager lockManager, IUiScreenMappingManager uiScreenMappingManager, String coreBundlePath,
			ITestArtifactManager testArtifactManager, String selectedTestCycleFolderPath, IResourceUrlProvider resourceUrlProvider, INetworkSettingsProvider networkSettingsProvider,
			ISelectedBrowserConfiguration selectedBrowserConfiguration, RunMode runMode, String chromeExtensionPath, String chromeExtensionConnectUrl, long pageLoadTimeoutMs,
			long scriptTimeoutMs, long defaultWaitTimeoutMs, Map<String, String> runTimeConfigurationProperties, Object testExecutionMutex, String selectedWebBrowserConfigurationName,
			IWebBrowserConfigurationProvider webBrowserConfigurationProvider, IBrowserToolingManager browserToolingManager, String selectedTestEnvironmentName) {
		this.runId = runId;
		this.valueManager = valueManager;
		this.classLoader = classLoader;
		this.testProjectName = testProjectName;
		this.testProjectPath = testProjectPath;
		this.testProjectCachePath = testProjectCachePath;
		this.testArtifactsPath = testArtifactsPath;
		this.testLogger = testLogger;
		this.connectionDetailsProvider = connectionDetailsProvider;
		this.testVariableProvider = testVariableProvider;
		this.connectionStateUpdater = connectionStateUpdater;
		this.lockManager = lockManager;
		this.uiScreenMappingManager = uiScreenMappingManager;
		this.coreBundlePath = coreBundlePath;
		this.testArtifactManager = testArtifactManager;
		this.selectedTestCycleFolderPath = selectedTestCycleFolderPath;
		this.resourceUrlProvider = resourceUrlProvider;
		this.networkSettingsProvider = networkSettingsProvider;
		this.selectedBrowserConfiguration = selectedBrowserConfiguration;
		this.runMode = runMode;
		this.chromeExtensionPath = chromeExtensionPath;
		this.chromeExtensionConnectUrl = chromeExtensionConnectUrl;
		this.pageLoadTimeoutMs = pageLoadTimeoutMs;
		this.scriptTimeoutMs = scriptTimeoutMs;
		this.defaultWaitTimeoutMs = defaultWaitTimeoutMs;
		this.runTimeConfigurationProperties = runTimeConfigurationProperties;
		// A null mutex is replaced by a new object, so getTestExecutionMutex never returns null.
		// That object belongs to this context alone, so locking it orders nothing outside it.
		this.testExecutionMutex = testExecutionMutex == null ? new Object() : testExecutionMutex;
		this.selectedWebBrowserConfigurationName = selectedWebBrowserConfigurationName;
		this.webBrowserConfigurationProvider = webBrowserConfigurationProvider;
		this.browserToolingManager = browserToolingManager;
		this.selectedTestEnvironmentName = selectedTestEnvironmentName;
	}

	@Override
	public int getRunId() {
		return runId;
	}

	@Override
	public RunMode getRunMode() {
		return runMode;
	}

	@Override
	public IValueManager getValueManager() {
		return valueManager;
	}

	@Override
	public Object getValue(String name, Object defaultValue) {
		// A missing name returns defaultValue without calling getVariable.
		if (!valueManager.hasVariable(name)) {
			return defaultValue;
		}
		IValue value = valueManager.getVariable(name);
		// Primitive values are unwrapped to their Java value, so a stored number comes back as
		// that number. Any other value, including null, is returned as it is.
		return value instanceof IPrimitiveValue ? ((IPrimitiveValue) value).getValue() : value;
	}

	/**
	 * Stores an already built value, without conversion, in the given scope.
	 */
	public void setValue(String name, IValue value, ValueScope valueScope) {
		valueManager.setVariable(name, value, valueScope);
	}

	@Override
	public void setValue(String name, Object value, ValueScope valueScope) {
		// Wraps the plain object with ValueFactory.makeValue and then stores it like any IValue.
		setValue(name, ValueFactory.makeValue(value), valueScope);
	}

	@Override
	public byte[] fetchUrlContents(String url) {
		try {
			if (url.matches("[a-zA-Z][a-zA-Z0-9+.-]+:/.*")) {
				try (InputStream in = new URL(url).openStream()) {
					return in.readAllBytes();
				}
			}
			// Anything else is passed with the project path to FileSupport.getAbsolutePath, and
			// the resulting file is read whole.
			return Files.readAllBytes(Paths.get(FileSupport.getAbsolutePath(testProjectPath, url)));
		} catch (IOException e) {
			// Any IOException yields null instead of an exception. That includes a malformed URL,
			// an unreachable host and a missing file.
			return null;
		}
	}

	@Override
	public IConnectionState createConnectionState(IConnectionDetails connectionDetails, String connectionTypeName, IConnectionState.ConnectionStatus status,
			String statusMessage, String variableName, ValueScope valueScope) {
		return new ConnectionStateImpl(connectionDetails, connectionTypeName, status, statusMessage, variableName, valueScope);
	}

	@Override
	public void registerManagedResource(Object managedResource) {
		// Registering the same resource twice keeps only one entry.
		if (!managedResources.contains(managedResource)) {
			managedResources.add(managedResource);
		}
	}

	@Override
	public void referenceManagedResource(Object managedResource) {
		referencedManagedResources.add(managedResource);
	}

	@Override
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public String getProjectPath() {
		return testProjectPath;
	}

	public String getTestArtifactsPath() {
		return testArtifactsPath;
	}

	public boolean isTestCaseSuccessful() {
		return testCaseSuccessful;
	}

	public void setTestCaseSuccessful(boolean testCaseSuccessful) {
		this.testCaseSuccessful = testCaseSuccessful;
	}

	public int getCurrentUpdateSeq() {
		return currentUpdateSeq;
	}

	public void setCurrentUpdateSeq(int currentUpdateSeq) {
		this.currentUpdateSeq = currentUpdateSeq;
	}

	/**
	 * A test case call gets its own frame of parameters, which become the called test case's
	 * arguments.
	 */
	public void startTestCaseCall(IReference reference, int updateSeq) {
		// Records the update sequence before opening the frame, so getCurrentUpdateSeq reflects
		// this call from then on.
		currentUpdateSeq = updateSeq;
		valueManager.startCallFrame(reference);
	}

	public void endTestCaseCall(IReference reference, IValueDisposalManager valueDisposalManager) {
		// Closes the frame that startTestCaseCall opened for this reference.
		valueManager.endCallFrame(reference);
	}

	/**
	 * An API call gets its own frame of parameters and results.
	 */
	public void startApiCall(IReference reference, int updateSeq) {
		// Works like startTestCaseCall for an API call: it records the update sequence, then opens
		// a new frame in the value manager.
		currentUpdateSeq = updateSeq;
		valueManager.startCallFrame(reference);
	}

	public void endApiCall(IReference reference, IValueDisposalManager valueDisposalManager) {
		// Closes the frame that startApiCall opened for this reference.
		valueManager.endCallFrame(reference);
	}

	@Override
	public Logger getTestLogger() {
		return testLogger;
	}

	@Override
	public Object getTestExecutionMutex() {
		return testExecutionMutex;
	}

	public IUiScreenMappingManager getUiScreenMappingManager() {
		return uiScreenMappingManager;
	}

	public ITestArtifactManager getTestArtifactManager() {
		return testArtifactManager;
	}

	public IBrowserToolingManager getBrowserToolingManager() {
		return browserToolingManager;
	}

	public IConnectionStateUpdater getConnectionStateUpdater() {
		return connectionStateUpdater;
	}

	public ISelectedBrowserConfiguration getSelectedBrowserConfiguration() {
		return selectedBrowserConfiguration;
	}

	public String getSelectedWebBrowserConfigurationName() {
		return selectedWebBrowserConfigurationName;
	}

	@Override
	public String getChromeExtensionPath() {
		return chromeExtensionPath;
	}

	public String getChromeExtensionConnectUrl() {
		return chromeExtensionConnectUrl;
	}

	public long getPageLoadTimeoutMs() {
		return pageLoadTimeoutMs;
	}

	public long getScriptTimeoutMs() {
		return scriptTimeoutMs;
	}

	public long getDefaultWaitTimeoutMs() {
		return defaultWaitTimeoutMs;
	}

	public String getSelectedTestEnvironmentName() {
		return selectedTestEnvironmentName;
	}

	public IConnectionDetails getConnectionDetails(String forConnectionName) {
		// Without a provider, each of the four getConnectionDetails overloads returns null;
		// otherwise the arguments go to the provider unchanged.
		return connectionDetailsProvider == null ? null : connectionDetailsProvider.getConnectionDetails(forConnectionName);
	}

	public IConnectionDetails getConnectionDetails(String forConnectionName, String testEnvName) {
		return connectionDetailsProvider == null ? null : connectionDetailsProvider.getConnectionDetails(forConnectionName, testEnvName);
	}

	public IConnectionDetails getConnectionDetails(String forConnectionName, boolean populateTransientProperties) {
		return connectionDetailsProvider == null ? null : connectionDetailsProvider.getConnectionDetails(forConnectionName, populateTransientProperties);
	}

	public IConnectionDetails getConnectionDetails(IIdentifier forConnectionId, boolean populateTransientProperties) {
		return connectionDetailsProvider == null ? null : connectionDetailsProvider.getConnectionDetails(forConnectionId, populateTransientProperties);
	}

	/**
	 * Resolves against the run's variables; test functions can't be called from here.
	 */
	@Override
	public IValue resolveValue(IValue value) throws ValueResolutionFailure, InterruptedException {
		// Builds a new resolution context on every call from the value manager and the project
		// path, so nothing carries over between resolutions.
		return new ValueResolutionContextImpl(null, valueManager, null, null, testProjectPath, false, null).resolveValue(value);
	}

	public ISelectedBrowserConfiguration getWebBrowserConfiguration(String browserProviderName, String browserProviderDeviceName, String browserApplicationName) {
		// Without a provider, the three arguments are ignored and the run's selected configuration
		// is returned.
		return webBrowserConfigurationProvider == null ? selectedBrowserConfiguration
				: webBrowserConfigurationProvider.getWebBrowserConfiguration(browserProviderName, browserProviderDeviceName, browserApplicationName);
	}

	@Override
	public String getTestProjectPath() {
		return testProjectPath;
	}

	@Override
	public String getTestProjectName() {
		return testProjectName;
	}

	@Override
	public String getTestProjectCachePath() {
		return testProjectCachePath;
	}

	@Override
	public String getCoreBundlePath() {
		return coreBundlePath;
	}

	@Override
	public boolean isExpressionSupportAvailable() {
		// Always true for this context, which resolveValue backs with the run's variables.
		return true;
	}

	@Override
	public Object getIUiScreenMappingManager() {
		// Returns the same manager as getUiScreenMappingManager, typed as Object.
		return uiScreenMappingManager;
	}

	@Override
	public Object getIConnectionDetailsProvider() {
		return connectionDetailsProvider;
	}

	@Override
	public IEffectiveTestVariableProvider getTestVariableProvider() {
		return testVariableProvider;
	}

	@Override
	public Map<String, String> getRunTimeConfigurationProperties() {
		return runTimeConfigurationProperties;
	}

	@Override
	public String getSelectedTestCycleFolderPath() {
		return selectedTestCycleFolderPath;
	}

	@Override
	public ILockManager getLockManager() {
		return lockManager;
	}

	@Override
	public IResourceUrlProvider getResourceUrlProvider() {
		return resourceUrlProvider;
	}

	@Override
	public INetworkSettingsProvider getNetworkSettingsProvider(String targetUrl) {
		// The target URL is not used; every URL gets the single provider given to the constructor.
		return networkSettingsProvider;
	}

	@Override
	public long getParentLogRecordSequenceNumber() {
		// Returns the most recently opened record that is still open, or -1 when none is. After
		// opening 5, 7 and 9, it returns 9.
		return parentLogRecords.isEmpty() ? -1 : parentLogRecords.get(parentLogRecords.size() - 1);
	}

	@Override
	public void openParentLogRecord(long logRecordSequenceNumber) {
		parentLogRecords.add(logRecordSequenceNumber);
	}

	@Override
	public void closeParentLogRecord(long logRecordSequenceNumber) {
		// Removes by value, not by index. With 5, 7 and 9 open, closing 7 leaves 5 and 9, and the
		// parent stays 9. A number opened twice loses only its first entry, and an unknown number
		// changes nothing.
		parentLogRecords.remove(Long.valueOf(logRecordSequenceNumber));
	}

	@Override
	public void updateParentLogRecordState(long logRecordSequenceNumber, TestExecutionState testExecutionState) {
		// Replaces any state stored earlier for the same record.
		parentLogRecordStates.put(logRecordSequenceNumber, testExecutionState);
	}

	@Override
	public TestExecutionState getParentLogRecordState(long logRecordSequenceNumber) {
		return parentLogRecordStates.get(logRecordSequenceNumber);
	}

	@Override
	public void closeParentLogRecordState(long logRecordSequenceNumber) {
		// Drops only the state; closeParentLogRecord removes the record's entry from the stack.
		parentLogRecordStates.remove(logRecordSequenceNumber);
	}
}
