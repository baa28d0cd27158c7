/*
 * Loads a test project from its folder and then answers a run's lookups for test cases,
 * connections and browser configurations. load checks for the settings file, lets the portable
 * serializer build the instance through fromPortable using the five registered nested classes, and
 * then fills in what the settings file does not carry: the absolute folder, a default title and
 * each environment's and provider's link back to this project. Every path method resolves against
 * the folder set there, so load must run before them. The inner RuntimeConfiguration reads the
 * outer fields on each call, so later setter calls show through it.
 */
package com.elridor.testrunner.ant;

import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IEffectiveTestVariableProvider;
import com.elridor.core.model.base.api.IHasSecretsEncryption;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.INetworkSettingsProvider;
import com.elridor.core.model.base.api.IResourceUrlProvider;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;
import com.elridor.core.model.base.api.SecretsEncryption;
import com.elridor.core.model.base.api.WebBrowserType;
import com.elridor.core.model.base.lockmanager.api.ILockManager;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.java.BrowserPlatformPropertyImpl;
import com.elridor.core.model.test.java.BrowserProviderDeviceImpl;
import com.elridor.core.model.test.java.BrowserProviderImpl;
import com.elridor.core.model.test.java.ConnectionDetailsImpl;
import com.elridor.core.model.test.java.TestCaseLoader;
import com.elridor.core.model.test.java.TestEnvironmentImpl;
import com.elridor.core.model.ui.api.IUiScreenMappingManager;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.PortableSerializerFactory;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.SecureStorageSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.core.testapi.IConnectionDetailsProvider;
import com.elridor.core.testapi.IWebBrowserConfigurationProvider;
import com.elridor.testrunner.support.PortableSupport;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A test project on disk: a folder holding the settings file ".testproject" (root element
 * "testProject" with the title, the secrets encryption, the selected test environment, the test
 * environments, the connections and the browser providers), the "tests" folder with the test case
 * files and, if the project has secrets, the secure storage file. It gives a test run the
 * connections' details and the browser configurations of the providers' devices.
 */
public class TestProject implements ITestProject, IHasSecretsEncryption, IPortable, IConnectionDetailsProvider, IUiScreenMappingManager, IWebBrowserConfigurationProvider {
    public static final String SETTINGS_FILE_NAME = ".testproject";
    public static final String TESTS_FOLDER_NAME = "tests";

    /**
     * Set only by load, after deserialization, as an absolute file; every path method and the
     * runtime configuration resolve against it.
     */
    private File projectDirectory;
    private String title;
    /**
     * Defaults to NULL so a project whose settings omit the attribute, or one never loaded, still
     * has an encryption value.
     */
    private SecretsEncryption secretsEncryption = SecretsEncryption.NULL;
    private String selectedTestEnvironmentName;
    /**
     * fromPortable replaces these lists outright rather than adding to the initial empty ones.
     */
    private List<TestEnvironmentImpl> testEnvironments = new ArrayList<>();
    private List<ConnectionDetailsImpl> connections = new ArrayList<>();
    private List<BrowserProviderImpl> browserProviders = new ArrayList<>();
    private WebBrowserType selectedWebBrowserType;
    /**
     * Null until setProjectCachePath is called; exposed through the runtime configuration's cache
     * path.
     */
    private String projectCachePath;
    private String secretsPassword;
    private Map<String, String> secureProperties;
    /**
     * Final, so the map the runtime configuration returns is this same object and later putAll
     * calls show through it.
     */
    private final Map<String, String> runtimeConfigurationProperties = new HashMap<>();
    private final Object connectionLoadMutex = new Object();
    /**
     * Built with this project so loaded test cases can refer back to it.
     */
    private final TestCaseLoader testCaseLoader = new TestCaseLoader(this);
    private final IRuntimeConfiguration runtimeConfiguration = new RuntimeConfiguration();

    /**
     * Reads the settings file of the project in the given folder.
     *
     * @throws IOException if the folder holds no test project or its settings can't be read
     */
    public static TestProject load(File projectDirectory) throws IOException {
        // isFile is false both when the file is missing and when ".testproject" is a folder, so
        // either case ends here.
        final File settingsFile = new File(projectDirectory, SETTINGS_FILE_NAME);
        if (!settingsFile.isFile()) {
            throw new IOException("Not a test project, the settings file is missing: " + settingsFile.getAbsolutePath());
        }
        final TestProject testProject;
        try {
            // The numeric ids and element names tie the nested list entries to their classes;
            // "testProject" is the root element expected.
            testProject = PortableSupport.loadPortable(new FileInputStream(settingsFile), TestProject.class, "testProject",
                    PortableSerializerFactory.getInstance().makePortableClassDetails(1, "testEnvironment", TestEnvironmentImpl.class),
                    PortableSerializerFactory.getInstance().makePortableClassDetails(2, "connection", ConnectionDetailsImpl.class),
                    PortableSerializerFactory.getInstance().makePortableClassDetails(3, "browserProvider", BrowserProviderImpl.class),
                    PortableSerializerFactory.getInstance().makePortableClassDetails(4, "device", BrowserProviderDeviceImpl.class),
                    PortableSerializerFactory.getInstance().makePortableClassDetails(5, "property", BrowserPlatformPropertyImpl.class));
        } catch (IllegalArgumentException e) {
            // Rewraps deserialization failures, such as an unknown secretsEncryption name rejected
            // by valueOf, so callers handle a single IOException type.
            throw new IOException(e.getMessage(), e);
        }
        // A null result is reported as a settings file with the wrong root element.
        if (testProject == null) {
            throw new IOException("Not a test project settings file, its root element is not testProject: " + settingsFile.getAbsolutePath());
        }
        // Made absolute so toRelativePath can relativize against absolute paths; loading "shop"
        // from /work stores /work/shop.
        testProject.projectDirectory = projectDirectory.getAbsoluteFile();
        if (testProject.title == null) {
            // A settings file without a title attribute falls back to the folder name, e.g.
            // /work/shop gives "shop".
            testProject.title = testProject.projectDirectory.getName();
        }
        // The back-references are set here because fromPortable builds the objects without knowing
        // the project folder or the finished instance.
        for (TestEnvironmentImpl testEnvironment : testProject.testEnvironments) {
            testEnvironment.setTestProject(testProject);
        }
        for (BrowserProviderImpl browserProvider : testProject.browserProviders) {
            browserProvider.setTestProject(testProject);
        }
        return testProject;
    }

    @Override
    public Object fromPortable(IPortableSerializer serializer) {
        // Field ids and names must match those in toPortable so a written project reads back the
        // same.
        title = serializer.getString(1, "title", FieldPlacement.AsAttribute, null);
        // A missing attribute yields the name of NULL and so SecretsEncryption.NULL; a name with
        // no matching constant throws IllegalArgumentException.
        secretsEncryption = SecretsEncryption.valueOf(serializer.getString(2, "secretsEncryption", FieldPlacement.AsAttribute, SecretsEncryption.NULL.name()));
        selectedTestEnvironmentName = serializer.getString(3, "selectedTestEnvironment", FieldPlacement.AsAttribute, null);
        // Each list is rebuilt from scratch, so a repeated call replaces entries instead of
        // appending; an entry of another class fails the cast with ClassCastException.
        testEnvironments = new ArrayList<>();
        for (Object testEnvironment : CollectionSupport.safeIterable(serializer.getList(4, "testEnvironments", FieldPlacement.AsElement, null))) {
            testEnvironments.add((TestEnvironmentImpl) testEnvironment);
        }
        connections = new ArrayList<>();
        for (Object connection : CollectionSupport.safeIterable(serializer.getList(5, "connections", FieldPlacement.AsElement, null))) {
            connections.add((ConnectionDetailsImpl) connection);
        }
        browserProviders = new ArrayList<>();
        for (Object browserProvider : CollectionSupport.safeIterable(serializer.getList(6, "browserProviders", FieldPlacement.AsElement, null))) {
            browserProviders.add((BrowserProviderImpl) browserProvider);
        }
        return this;
    }

    @Override
    public void toPortable(IPortableSerializer serializer) {
        serializer.put(title, 1, "title", FieldPlacement.AsAttribute, null);
        // The NULL default mirrors the one fromPortable reads with.
        serializer.put(secretsEncryption, 2, "secretsEncryption", FieldPlacement.AsAttribute, SecretsEncryption.NULL);
        serializer.put(selectedTestEnvironmentName, 3, "selectedTestEnvironment", FieldPlacement.AsAttribute, null);
        serializer.put(testEnvironments, 4, "testEnvironments", FieldPlacement.AsElement, null);
        // Empty connection and provider lists are passed as null, matching the null default, while
        // test environments are always passed as the list, even when empty.
        serializer.put(connections.isEmpty() ? null : connections, 5, "connections", FieldPlacement.AsElement, null);
        serializer.put(browserProviders.isEmpty() ? null : browserProviders, 6, "browserProviders", FieldPlacement.AsElement, null);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public File getTestsDirectory() {
        // A new File on each call; whether the folder exists is not checked.
        return new File(projectDirectory, TESTS_FOLDER_NAME);
    }

    /**
     * The tests folder relative to the project folder.
     */
    public String getRelativeTestsPath() {
        return TESTS_FOLDER_NAME;
    }

    /**
     * The folder relative paths of the project are resolved against.
     */
    public String getRelativePathRoot() {
        return projectDirectory.getAbsolutePath();
    }

    @Override
    public String toRelativePath(String absolutePath) {
        // Both sides are absolute before relativizing, and separators become '/': with project
        // /work/shop, "/work/shop/tests/a.tc" gives "tests/a.tc", and a path outside the project
        // gives ".." segments.
        return projectDirectory.toPath().relativize(new File(absolutePath).getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
    }

    public String toAbsolutePath(String relativePath) {
        return new File(projectDirectory, relativePath).getAbsolutePath();
    }

    /**
     * @return the test case, or null if its file is missing or can't be read
     */
    @Override
    public ITestCase getTestCase(String registryId) {
        // The registry id is a path under the tests folder, e.g. "login/basic.tc" resolves to
        // <project>/tests/login/basic.tc.
        final File testCaseFile = new File(getTestsDirectory(), registryId);
        try {
            return testCaseFile.isFile() ? testCaseLoader.loadTestCase(testCaseFile) : null;
        } catch (IOException e) {
            // A read failure is logged as a warning through the runtime configuration's logger and
            // reported to the caller only as null.
            runtimeConfiguration.getTestLogger().warning(e.getMessage());
            return null;
        }
    }

    @Override
    public WebBrowserType getSelectedWebBrowserType() {
        return selectedWebBrowserType;
    }

    public void setSelectedWebBrowserType(WebBrowserType selectedWebBrowserType) {
        this.selectedWebBrowserType = selectedWebBrowserType;
    }

    @Override
    public String getSelectedTestEnvironmentName() {
        return selectedTestEnvironmentName;
    }

    public void setSelectedTestEnvironmentName(String selectedTestEnvironmentName) {
        this.selectedTestEnvironmentName = selectedTestEnvironmentName;
    }

    public List<TestEnvironmentImpl> getTestEnvironments() {
        return testEnvironments;
    }

    public void setProjectCachePath(String projectCachePath) {
        this.projectCachePath = projectCachePath;
    }

    @Override
    public IRuntimeConfiguration getRuntimeConfiguration() {
        return runtimeConfiguration;
    }

    /**
     * Adds the properties to the run-time configuration properties of the project.
     */
    public void setRuntimeConfigurationProperties(Map<String, String> runtimeConfigurationProperties) {
        // The given map is copied in, not kept; a key already present takes the new value.
        this.runtimeConfigurationProperties.putAll(runtimeConfigurationProperties);
    }

    /**
     * Notified once the secrets are loaded.
     */
    public Object getConnectionLoadMutex() {
        return connectionLoadMutex;
    }

    public File getSecureStorageFile() {
        return new File(projectDirectory, SecureStorageSupport.SECURE_STORAGE_FILE_NAME);
    }

    @Override
    public SecretsEncryption getSecretsEncryption() {
        return secretsEncryption;
    }

    public void setSecretsEncryption(SecretsEncryption secretsEncryption) {
        this.secretsEncryption = secretsEncryption;
    }

    @Override
    public String getSecretsPassword() {
        return secretsPassword;
    }

    public void setSecretsPassword(String secretsPassword) {
        this.secretsPassword = secretsPassword;
    }

    /**
     * The secrets of every test environment are decrypted with this password.
     */
    public void setTestEnvironmentSecretsPassword(String testEnvironmentSecretsPassword) {
        // Only environments already loaded get the password, so this needs load to have run.
        for (TestEnvironmentImpl testEnvironment : testEnvironments) {
            testEnvironment.setSecretsPassword(testEnvironmentSecretsPassword);
        }
    }

    @Override
    public String getSecureStorageKey() {
        // Fixed key under which project-level secrets are held in secure storage.
        return "project";
    }

    public Map<String, String> getSecureProperties() {
        return secureProperties;
    }

    @Override
    public void setSecureProperties(Map<String, String> secureProperties) {
        this.secureProperties = secureProperties;
    }

    /**
     * The connection with the given name, or null. Test environments don't change connections.
     */
    @Override
    public IConnectionDetails getConnectionDetails(String forConnectionName) {
        // The first connection whose name matches wins if names repeat; the lookup then goes by
        // its id so its secrets are attached as well.
        for (ConnectionDetailsImpl connection : connections) {
            if (StringSupport.equals(forConnectionName, connection.getName())) {
                return getConnectionDetails(connection.getId(), true);
            }
        }
        return null;
    }

    @Override
    public IConnectionDetails getConnectionDetails(String forConnectionName, String testEnvName) {
        // The test environment name is ignored, as every environment shares the project's
        // connections.
        return getConnectionDetails(forConnectionName);
    }

    @Override
    public IConnectionDetails getConnectionDetails(String forConnectionName, boolean populateTransientProperties) {
        // The flag is ignored; the id-based lookup always attaches the secure properties.
        return getConnectionDetails(forConnectionName);
    }

    /**
     * The connection with the given id, or null, with its secrets once they are loaded.
     */
    @Override
    public IConnectionDetails getConnectionDetails(IIdentifier forConnectionId, boolean populateTransientProperties) {
        for (ConnectionDetailsImpl connection : connections) {
            // The connection id must not be null, since equals is called on it.
            if (connection.getId().equals(forConnectionId)) {
                // Secure properties are read again on every lookup, keyed by the string form of
                // the connection id, so each caller gets the current stored values.
                connection.setSecureProperties(SecureStorageSupport.getSecureProperties(this, null, connection.getId().asString()));
                return connection;
            }
        }
        return null;
    }

    /**
     * The configuration of the named device of the named browser provider; the application name is
     * not used.
     *
     * @throws IllegalArgumentException if the project has no such provider or the provider no such device
     */
    @Override
    public ISelectedBrowserConfiguration getWebBrowserConfiguration(String browserProviderName, String browserProviderDeviceName, String browserApplicationName) {
        // The first provider whose name matches handles the device lookup; later providers with
        // the same name are never reached.
        for (BrowserProviderImpl browserProvider : browserProviders) {
            if (StringSupport.equals(browserProviderName, browserProvider.getName())) {
                return browserProvider.getSelectedBrowserConfiguration(this, browserProviderDeviceName);
            }
        }
        throw new IllegalArgumentException("No browser provider named " + browserProviderName + " in test project " + title);
    }

    /**
     * Connections are read once, with the project, so they are never refreshed.
     */
    @Override
    public void addConnectionRefreshPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
    }

    @Override
    public void removeConnectionRefreshPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
    }

    /**
     * The project as the runtime configuration of the parts that run before a test run starts.
     */
    private class RuntimeConfiguration implements IRuntimeConfiguration {
        /**
         * Logger named after TestProject; getTestCase reports its read failures here.
         */
        private final Logger testLogger = Logger.getLogger(TestProject.class.getName());

        @Override
        public Logger getTestLogger() {
            return testLogger;
        }

        @Override
        public String getTestProjectPath() {
            // Read from the outer instance on each call, so it reflects the folder set by load.
            return projectDirectory.getAbsolutePath();
        }

        @Override
        public String getTestProjectName() {
            return title;
        }

        @Override
        public String getTestProjectCachePath() {
            // Null until the outer setProjectCachePath has been called.
            return projectCachePath;
        }

        @Override
        public String getCoreBundlePath() {
            // The services from here to the end return null or false, so code given this
            // configuration gets no core bundle path, expression support, screen mapping manager,
            // connection provider, variable provider, test cycle folder, lock manager, resource
            // URLs or network settings.
            return null;
        }

        @Override
        public boolean isExpressionSupportAvailable() {
            return false;
        }

        @Override
        public Object getIUiScreenMappingManager() {
            return null;
        }

        @Override
        public Object getIConnectionDetailsProvider() {
            return null;
        }

        @Override
        public IEffectiveTestVariableProvider getTestVariableProvider() {
            return null;
        }

        @Override
        public Map<String, String> getRunTimeConfigurationProperties() {
            // The outer map itself, not a copy, so properties added later through
            // setRuntimeConfigurationProperties are visible here.
            return runtimeConfigurationProperties;
        }

        @Override
        public String getSelectedTestCycleFolderPath() {
            return null;
        }

        @Override
        public ILockManager getLockManager() {
            return null;
        }

        @Override
        public IResourceUrlProvider getResourceUrlProvider() {
            return null;
        }

        @Override
        public INetworkSettingsProvider getNetworkSettingsProvider(String targetUrl) {
            return null;
        }
    }
}
