/*
 * Runs a set of test case files as an Ant task. execute prepares the home and jar paths and the
 * results and artifacts folders, then loads the test project, its encrypted secrets and the plugin
 * descriptors found on the classpath. It then builds a test runner, feeds it the files picked by
 * nested filesets and blocks until the run finishes. Listeners on the runner keep a stack of
 * running execution items, attach output to the innermost one and collect JUnit case states. The
 * root item they capture drives the JUnit reports and the final pass or fail. Ant calls the
 * setters and add/create methods before execute.
 */
package com.elridor.testrunner.ant;

import com.elridor.core.model.base.api.IHasSecretsEncryption;
import com.elridor.core.model.base.api.IPropertyValue;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.SecretsEncryption;
import com.elridor.core.model.base.api.SecretsEncryptionContext;
import com.elridor.core.model.base.api.exceptions.InvalidSecretsPasswordException;
import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.core.model.test.api.ITestEnvironment;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.java.TestCycleSupport;
import com.elridor.core.model.test.java.TestEnvironmentImpl;
import com.elridor.core.model.test.java.testplan.TestPlanFeatureType;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.support.java.SecureStorageSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.core.testapi.RunMode;
import com.elridor.core.testexecution.common.api.ITestItemExecutionResult;
import com.elridor.core.testexecution.common.java.TestExecutionContainerDescriptorImpl;
import com.elridor.core.testexecution.controller.api.ITestExecutionController;
import com.elridor.testrunner.TestRunnerFactory;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.IExecutionItemLogEntry;
import com.elridor.testrunner.api.ITestOutputListener;
import com.elridor.testrunner.api.ITestRunListener;
import com.elridor.testrunner.api.ITestRunner;
import com.elridor.testrunner.java.TestRunnerSupport;
import com.elridor.testrunner.loggers.TestCaseDetailHtmlLogger;
import com.elridor.testrunner.loggers.TestRunOverviewHtmlLogger;
import com.elridor.testrunner.support.PortableSupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.optional.junit.AggregateTransformer;
import org.apache.tools.ant.taskdefs.optional.junit.XMLResultAggregator;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant task for executing a Provar TestCase
 */
public class RunnerTask extends AbstractProvarTask {
    /**
     * Key under which checkSfMetadataCache stores the cache setting in
     * runtimeConfigurationProperties before that map is handed to the project.
     */
    private static final String SALESFORCE_METADATA_CACHE_SETTING = "salesforceMetadataCache";

    /**
     * Selects which cases of a test cycle are run again. ALL leaves the filesets untouched.
     * FAILURES keeps only cases the cycle records as failed. FAILURES_AND_SKIPPED also keeps
     * skipped ones. The description text is read only through getDescription.
     */
    public enum TestCycleRunType {
        ALL("Run all Test Cases"),
        FAILURES("Run failed Test Cases"),
        FAILURES_AND_SKIPPED("Run failed and skipped Test Cases");

        private String description;


        private TestCycleRunType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
    /**
     * Copied as given into the runtime configuration properties and the JUnit properties; a null
     * value becomes an empty string only in the JUnit properties.
     */
    private String salesforceMetadataCache;
    /**
     * Threshold for plugin output printed to stdout; with the WARNING default, INFO and lower are
     * not printed, though SEVERE or debug-socket messages are still attached to the running
     * execution item.
     */
    private Level tecOutputLevel = Level.WARNING;

    /**
     * Passed to the runner before any file is added; true by default, so callable test cases are
     * skipped unless the build turns this off.
     */
    private boolean excludeCallableTestCases = true;

    /**
     * When true, logOutcome only logs a warning for a run with failures instead of throwing
     * BuildException, so the Ant build keeps going.
     */
    private boolean dontFailBuild = false;
    /**
     * When true, loadTestPlugins adds a trust-all system property option to every loaded plugin
     * descriptor.
     */
    private boolean ignoreSSLCertificateErrors = false;

    /**
     * When true, runTests toggles the runner's stop-on-error flag exactly once before any listener
     * or file is added.
     */
    private boolean stopTestRunOnError = false;

    /**
     * Handed to the test project only in loadSecureProperties, and only when a secure storage file
     * exists and the project uses JASYPT encryption.
     */
    private String secretsPassword;
    private String testEnvironmentSecretsPassword;

    /**
     * Holds the path after ${runNameQualifier} substitution; createResultsDirectory builds the
     * results directory from it, appending "(n)" under the Increment disposition.
     */
    private String resultsPath;
    private String licensePath;
    /**
     * Compared without case against Fail, Replace and Increment; any other value makes
     * createResultsDirectory throw, but only when the results path already exists.
     */
    private String resultsPathDisposition= "Increment";
    private TestCycleRunType testCycleRunType = TestCycleRunType.ALL;

    /**
     * Filled by loadTestPlugins with one entry per descriptor resource, then each is registered
     * with the runner in runTests.
     */
    private List<TestPlugin> testPlugins = new ArrayList<>();
    /**
     * Nested filesets in declaration order; runTests resolves each one's directory against the
     * tests directory, and test cycle filtering may append includes or excludes to them.
     */
    private List<FileSet> testCases = new ArrayList<>();
    /**
     * Entries created through createPluginProperties; an entry with no plugin name applies to
     * every loaded plugin, and later entries override earlier ones for memory and debug settings.
     */
    private List<PluginProperties> pluginPropertiesList = new ArrayList<>();
    /**
     * Collected by the skipped and ended callbacks during the run and passed whole to the JUnit
     * XML report writer afterwards.
     */
    private List<TestRunnerSupport.JUnitTestCaseState> jUnitTestCaseStateList = new ArrayList<>();
    private Map<String,String> runtimeConfigurationProperties = new HashMap<>();
    /**
     * Pushed when an item starts and popped when it ends, so the top is the innermost running
     * item; output that arrives while the stack is empty is not attached to any item.
     */
    private Stack<IExecutionItem> executionItemStack = new Stack<>();

    /**
     * Set lazily to a minute-precision timestamp and then kept, so every substitution during one
     * task instance yields the same text.
     */
    private String runNameQualifier;
    /**
     * A HashMap, so the order of the property elements written to the JUnit XML is unspecified;
     * repeated calls overwrite the same keys.
     */
    private Map<String,String> junitPropertyMap = new HashMap<>();

    /**
     * Counts cases excluded because the test cycle records them as passed; logOutcome reports it
     * when a FAILURES run ends with nothing executed.
     */
    private int alreadyPassedTestCaseCount;
    /**
     * Last progress message printed, with any trailing " ... NN%" part removed. For example
     * "Indexing ... 10%" is stored as "Indexing", so a later "Indexing ... 20%" starts with it and
     * is dropped.
     */
    private String lastProgressLine;



    /**
     * To invoke Test Run monitor
     */
    public static boolean invokeTestRunMonitor = false;


    /**
     * Invoked by Ant to execute the commands.
     * 
     * @throws BuildException
     */
    @Override
    public void execute() throws BuildException {
        logHeading("Start of Provar Test Run");
        compareJavaVersion();
        resolveUserHome();
        resolveProvarHome();
        resolveProvarJarPaths();
        compareProvarAntJarVersion();
        // The results and artifacts directories must exist before runTests, because the runner is
        // created with the artifacts path and the HTML loggers write into resultsDirectory.
        createResultsDirectory();
        createArtifactsDirectory();
        logNameAndValue("Exclude callable Test Cases.", Boolean.toString(excludeCallableTestCases), Project.MSG_INFO);
        logNameAndValue("Stop Test Run On Error.", Boolean.toString(stopTestRunOnError), Project.MSG_INFO);
        logNameAndValue("Salesforce metadata cache state.", salesforceMetadataCache, Project.MSG_INFO);
        logNameAndValue("Test Cycle Path.", StringSupport.firstNotNullOrEmpty(testCyclePath, "<none>"), Project.MSG_INFO);
        logNameAndValue("Test Cycle Run Type.", testCycleRunType == null ? "<none>" : testCycleRunType.name(), Project.MSG_INFO);
        logHeading("Loading Test Project");
        // Must come before loadSecureProperties, which does nothing while testProject is null, and
        // before loadTestPlugins, which reads the project's relative path root for project
        // plugins.
        loadTestProject();
        loadSecureProperties();
        loadBrowserStackVariablesForLocalTesting();
        setBrowserStackProperties();
        // Besides building the plugin list, this may set coreBundlePath from the first plugin jar,
        // and runTests passes that path to the runner factory.
        loadTestPlugins();

        logHeading("Validating License");
        validateLicense(licensePath);
        // Pushes the metadata cache setting onto the project before the run; the map is reused, so
        // later puts into it also reach the project.
        checkSfMetadataCache();
        logHeading("Running Tests");
        // Blocks until the runner joins; rootExecutionItem is set only by the started callback, so
        // it stays null when the runner never starts.
        runTests();
        logHeading("End of Provar Test Run");

        logHeading("Start of JUnit Report Status");
        // Both the XML and HTML reports are requested; the method itself returns early if no run
        // took place.
        triggerJunitReports(true, true);
        logHeading("End of JUnit Report Status");

        logHeading("Start of Email Status");
        exportPdf();
        createZip();
        sendEmailIfRequired(false);
        logHeading("End of Email Status");

        // Runs last because it can throw BuildException, which would otherwise stop the report,
        // PDF, zip and email steps from running.
        logOutcome();
    }

    /**
     * Decrypts secure storage into the runtime configuration, first for the project and then for
     * the selected test environment, each only when its encryption is JASYPT. A wrong password for
     * either ends the build with a BuildException.
     */
    private void loadSecureProperties() {
        // Reads the field into a local and returns early when no project is loaded, so every later
        // step can use it without a null check.
        final TestProject testProject = this.testProject;
        if (testProject == null) {
            return;
        }
        final File secureStorageFile = testProject.getSecureStorageFile();
        if (secureStorageFile != null && secureStorageFile.exists()) {
            IHasSecretsEncryption encryptedItem = null;
            if (SecretsEncryption.JASYPT.equals(testProject.getSecretsEncryption())) {
                encryptedItem = testProject;
            }

            if (encryptedItem != null) {
                // The password must be on the project before the load call, since the project is
                // the encryption item passed to it.
                testProject.setSecretsPassword(secretsPassword);
                final IRuntimeConfiguration runtimeConfiguration = testProject.getRuntimeConfiguration();
                try {
                    SecureStorageSupport.loadSecureProperties(runtimeConfiguration, encryptedItem, SecretsEncryptionContext.DEFAULT);
                    // Wakes any thread waiting on the project's connection load mutex, and only
                    // after the decrypted properties are in the runtime configuration.
                    synchronized (this.testProject.getConnectionLoadMutex()) {
                        this.testProject.getConnectionLoadMutex().notifyAll();
                    }
                } catch (final InvalidSecretsPasswordException e) {
                    throw new BuildException("Failed to  decrypt secrets., cause: " + e.getMessage());
                }
            }

            // Cleared so the environment step starts with no item, and the project is not
            // decrypted a second time when the environment does not qualify.
            encryptedItem = null;
            // Picks the first environment whose name equals the selected name; an empty or null
            // name, or no match, leaves environment null and skips the environment step.
            final String environmentName = testProject.getSelectedTestEnvironmentName();
            TestEnvironmentImpl environment = null;
            if (!StringUtils.isEmpty(environmentName)) {
                for (final ITestEnvironment env : CollectionSupport.safeIterable(testProject.getTestEnvironments())) {
                    if (StringSupport.equals(environmentName, env.getName())) {
                        environment = (TestEnvironmentImpl) env;
                        break;
                    }
                }
            }
            if ((environment != null) && (SecretsEncryption.JASYPT.equals(environment.getSecretsEncryption()))) {
                // The environment password is stored on the project, not on the environment,
                // before the environment is used as the encryption item.
                testProject.setTestEnvironmentSecretsPassword(testEnvironmentSecretsPassword);
                encryptedItem = environment;
            }

            if (encryptedItem != null) {
                // The runtime configuration comes from the environment's owning project, so both
                // decryptions write into the same configuration when it is the loaded project.
                final IRuntimeConfiguration runtimeConfiguration = environment.getTestProject().getRuntimeConfiguration();
                try {
                    SecureStorageSupport.loadSecureProperties(runtimeConfiguration, encryptedItem, SecretsEncryptionContext.DEFAULT);
                    synchronized (environment.getConnectionLoadMutex()) {
                        environment.getConnectionLoadMutex().notifyAll();
                    }
                } catch (final InvalidSecretsPasswordException e) {
                    throw new BuildException("Failed to  decrypt environment secrets., cause: " + e.getMessage());
                }
            }
        } else {
            // With no secure storage file the project's encryption is marked NULL and no password
            // is applied.
            testProject.setSecretsEncryption(SecretsEncryption.NULL);
        }
    }

    private void checkSfMetadataCache() {
        // HashMap accepts a null value here, so an unset cache attribute is still stored under the
        // key.
        runtimeConfigurationProperties.put(SALESFORCE_METADATA_CACHE_SETTING, salesforceMetadataCache);
        testProject.setRuntimeConfigurationProperties(runtimeConfigurationProperties);
    }

    /**
     * Builds and runs the test runner. Configuration comes first: callable skipping, mail paths,
     * plugins, stop-on-error and plan features. Next come the run and output listeners, then the
     * files from each fileset after test cycle filtering. Loggers are installed last before start
     * and join.
     */
    private void runTests() {
        ITestRunner testRunner = TestRunnerFactory.create(testProject, coreBundlePath, artifactsDirectory.getAbsolutePath(), null, RunMode.Run, null, null);
        testRunner.setSkipCallableTestCases(excludeCallableTestCases);
        // Three path entries passed together so the runner can locate mail settings relative to
        // the user home, the product home or an explicit path.
        Map <String, String> smtpPaths = new HashMap<>();
        smtpPaths.put("userHome",userHome);
        smtpPaths.put("provarHome",provarHome);
        smtpPaths.put("smtpPath",smtpPath);
        testRunner.setSmtpProperties(smtpPaths);

        for (TestPlugin testPlugin : testPlugins) {
            testRunner.addTestPlugin(testPlugin);
        }

        if (stopTestRunOnError) {
            testRunner.toggleStopTestRunOnError();
        }

        // Each feature's type must be an exact TestPlanFeatureType constant name, or valueOf
        // throws IllegalArgumentException and ends the task; enabled is parsed so anything other
        // than "true" in any case disables it.
        if (testRunner.getProviderSupportedFeatures() != null) {
        	for(PlanFeature feature: planFeature) {
        		testRunner.getProviderSupportedFeatures().setAvailability(TestPlanFeatureType.valueOf(feature.getType()), feature.getName(), Boolean.parseBoolean(feature.getEnabled()));
        	}
        }

        testRunner.addTestRunListener(new ITestRunListener() {
            @Override
            public void testRunStarted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem) {
                log("Test Run Started",Project.MSG_INFO);
                // Kept on the task for the reports and the final outcome, and used as the file to
                // report for items that are not top-level test cases.
                RunnerTask.this.rootExecutionItem = rootExecutionItem;
            }

            @Override
            public void testRunEnded(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem) {
                log("Test Run Ended",Project.MSG_INFO);
            }

            @Override
            public void executionItemSkipped(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem, String skippedReason) {
                // A disabled top-level case outside any iteration, meaning a negative iteration
                // index, is only logged and gets no JUnit state. Every other skip is recorded as a
                // JUnit skipped state.
                if (TestRunnerSupport.isTopLevelTestCase(executionItem) && executionItem.getTestItem().isDisabled() && executionItem.getIterationIndex() < 0) {
                    logNameAndValue("Skipping Test Case - disabled.", getTestsRelativePath(executionItem.getFile()), Project.MSG_INFO);
                } else {
                    log("Execution Item Skipped.  Title: " + executionItem.getTitle() + ", reason: " + skippedReason,Project.MSG_VERBOSE);
                    // Top-level cases report their own file; nested items report the root item's
                    // file, both made relative to the tests directory.
                    TestRunnerSupport.addJunitTestStateForExecutionItemSkipped(jUnitTestCaseStateList, executionItem, getTestsRelativePath(TestRunnerSupport.isTopLevelTestCase(executionItem) ? executionItem.getFile() :rootExecutionItem.getFile()));
                }
            }

            @Override
            public void executionItemStarting(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem) {
                // Pushed before logging so any output produced while the item starts is attached
                // to it rather than to its parent.
                executionItemStack.push(executionItem);
                if (TestRunnerSupport.isTopLevelTestCase(executionItem) && executionItem.getIterationIndex() < 0) {
                    logNameAndValue("Running Test Case.", getTestsRelativePath(executionItem.getFile()), Project.MSG_INFO);
                } else {
                    log("Execution Item Starting.  Title: " + executionItem.getTitle(),Project.MSG_VERBOSE);
                }

            }

            @Override
            public void executionItemStarted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem) {
                log("Execution Item Started.  Title: " + executionItem.getTitle(),Project.MSG_VERBOSE);
            }

            @Override
            public void executionItemEnded(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem) {
                // The guard keeps an end callback with no matching start from throwing
                // EmptyStackException.
                if (!executionItemStack.isEmpty()) {
                    executionItemStack.pop();
                }
                log("Execution Item Ended.  Title: " + executionItem.getTitle() + ", failureCount: " + executionItem.getFailureCount(),Project.MSG_VERBOSE);
                // Every ended item, not only top-level cases, is handed to the JUnit state
                // collector, which receives the same file choice as for skipped items.
                TestRunnerSupport.addJunitTestStateForExecutionItemEnded(jUnitTestCaseStateList, executionItem, getTestsRelativePath(TestRunnerSupport.isTopLevelTestCase(executionItem) ? executionItem.getFile() : rootExecutionItem.getFile()));
            }

            @Override
            public void stopTestRunOnErrorToggled(IRuntimeConfiguration runtimeConfiguration,
                    IExecutionItem rootExecutionItem, boolean stopTestRunOnError) {
            }

            @Override
            public void executionItemNotExecuted(IRuntimeConfiguration runtimeConfiguration,
                    IExecutionItem executionItem, String reason) {
                log("Execution Item Not Executed.  Title: " + executionItem.getTitle() + ", reason: " + reason, Project.MSG_VERBOSE);
            }
        });

        testRunner.addTestOutputListener(new ITestOutputListener() {
            @Override
            public void testOutputLogged(ITestProject testProject, ITestExecutionController executionController, IExecutionItem rootExecutionItem, Level level, String logRecordType, long sequenceNumber, long correlationNumber, String message, Throwable cause,
                                         TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState) {
                // Console output needs both checks: the log level must reach testOutputLevel, and
                // the execution logging level must also be included for that threshold.
                if (level.intValue() >= testOutputLevel.intValue() &&
                        TestRunnerSupport.includeBasedOnLoggingLevel(testExecutionLoggingLevel, testOutputLevel)) {
                    if (IExecutionItemLogEntry.MessageType.Progress.name().equals(logRecordType) && !StringUtils.isEmpty(message)) {
                        // Repeated progress lines are dropped entirely
                        if (lastProgressLine != null && message.startsWith(lastProgressLine)) {
                            return;
                        }
                        final int dotsPos;
                        lastProgressLine = message;
                        // Only a message that contains " ... " and ends in "%" is cut. For example
                        // "Uploading ... 45%" becomes "Uploading"; a message without that shape is
                        // kept whole as the prefix.
                        dotsPos = lastProgressLine.lastIndexOf(" ... ");
                        if (dotsPos >= 0 && lastProgressLine.endsWith("%")) {
                            lastProgressLine = lastProgressLine.substring(0, dotsPos);
                        }
                        log("Progress: " + lastProgressLine);

                    } else {
                        log("Test Output " + level + ": " + message);
                    }
                    // A cause is logged at the SEVERE numeric level, whatever level the message
                    // itself had.
                    if (cause != null) {
                        log(cause, Level.SEVERE.intValue());
                    }
                }
                // Attaching output to the running item ignores the console threshold; only
                // messages with the four housekeeping prefixes are left out of the item's log.
                if (!executionItemStack.isEmpty() && !StringUtils.isEmpty(message)) {
                    if (message.startsWith("+++") || message.startsWith("Memory usage") || message.startsWith("Got message") || message.startsWith("Removing phantom")) {
                        return;
                    }
                    // peek gives the innermost running item, so output from a nested step goes to
                    // that step rather than to its test case.
                    TestRunnerSupport.logTestOutputToExecutionItem(executionItemStack.peek(), level, logRecordType, message, cause, testExecutionLoggingLevel, testExecutionState);
                }
            }

            @Override
            public void tecOutputLogged(ITestProject testProject,
                    ITestExecutionController executionController,
                    IExecutionItem rootExecutionItem, Level level,
                    String logRecordType, long sequenceNumber,
                    long correlationNumber, String message, Throwable cause) {
                // Plugin output goes straight to stdout, not through the Ant logger, and only at
                // or above tecOutputLevel.
                if (level.intValue() >= tecOutputLevel.intValue()) {
                    System.out.println("Plugin Output " + level + ": " + message);
                    if (cause != null) {
                        cause.printStackTrace();
                    }
                }
                // Only SEVERE or higher messages, or messages mentioning dt_socket, such as a
                // debug agent's listening notice, are attached to the running item.
                if (!executionItemStack.isEmpty() &&
                        (level.intValue() >= Level.SEVERE.intValue() ||
                         (message != null && message.contains("dt_socket")))) {
                    TestRunnerSupport.logTestOutputToExecutionItem(executionItemStack.peek(), level, logRecordType, message, cause);
                }
            }
        });

        // Stays null for ALL, or when no test cycle folder is set, and then
        // fileSetExcludeFilesForTestCycle returns every fileset unchanged; the two calls differ
        // only in their last flag.
        List<TestCycleSupport.FileInfo> testCycleFiles = null;
        if (testCycleFolder  != null) {
            if (testCycleRunType == TestCycleRunType.FAILURES) {
                testCycleFiles = TestCycleSupport.getTestCasesToExport(testCyclePath, true, true, false);
            } else if (testCycleRunType == TestCycleRunType.FAILURES_AND_SKIPPED) {
                testCycleFiles = TestCycleSupport.getTestCasesToExport(testCyclePath, true, true, true);
            }
        }
        int addedCount = 0;
        for (FileSet fileSet : testCases) {
        	log("Processing Test Case fileSet.  fileSet.dir: " + fileSet.getDir(),Project.MSG_VERBOSE);
            // A fileset without a directory uses the tests directory; a relative one is resolved
            // under it, so a dir of "Smoke" becomes the tests directory's Smoke subfolder.
            if (fileSet.getDir() == null) {
                fileSet.setDir(testProject.getTestsDirectory());
            } else if (!fileSet.getDir().isAbsolute()) {
                fileSet.setDir(new File(testProject.getTestsDirectory(), fileSet.getDir().getPath()));
            }

            List<String> includedFiles = new ArrayList<>();
            // Must run before the scan below so the includes and excludes it appends take effect;
            // it changes the fileset in place and its return value is not needed.
            fileSetExcludeFilesForTestCycle(testCycleFiles, fileSet);
            
            boolean isFolder = false;

            // With patterns, the scanned relative file names are used. Without them, the folder
            // itself becomes one entry named by its last segment, so a dir ending in Smoke yields
            // the single name "Smoke".
            if (fileSet.hasPatterns()) {
                DirectoryScanner ds = fileSet.getDirectoryScanner(getProject());
                includedFiles = Arrays.asList(ds.getIncludedFiles());
                isFolder = false;
            } else {
                includedFiles.add(fileSet.getDir().getName());
                isFolder = true;
            }


            // This scanner is used only to log the base directory.
            DirectoryScanner ds = fileSet.getDirectoryScanner(getProject());
            log("Processing Test Case fileSet.  Basedir: " + ds.getBasedir() + ", fileSet.dir: " + fileSet.getDir(),Project.MSG_VERBOSE);
            for (String testCase : includedFiles) {
                File testCaseFile = new File(testCase);
                if (!testCaseFile.isAbsolute()) {
                    // Folder entries are joined to the folder's parent, so "Smoke" resolves back
                    // to the folder itself; scanned names are joined to the fileset directory.
                    File parent = isFolder ? fileSet.getDir().getParentFile() : fileSet.getDir();
                    testCaseFile = new File(parent, testCase);
                }

                // Fallback for a path that is still relative after joining, placing the name under
                // the project's relative tests path.
                if (!testCaseFile.isAbsolute()) {
                    testCaseFile = new File(testProject.getRelativeTestsPath(), testCase);
                }

                String testCasePath = getTestsRelativePath(testCaseFile);

                logTestRunFiles(isFolder, testCasePath, fileSet);

                // A folder entry is added once as a folder, so addedCount counts it as one however
                // many files it holds.
                testRunner.addTestFile(testCaseFile);
                ++addedCount;
            }
        }
        // Only FAILURES stops here when nothing was added. Loggers are not installed and the
        // runner never starts, so rootExecutionItem stays null. FAILURES_AND_SKIPPED with no files
        // still starts the runner.
        if (addedCount == 0 && testCycleRunType == TestCycleRunType.FAILURES) {
            return;
        }
        // Loggers are attached before start so they receive the run from its first event.
        installTestRunLoggers(testRunner);
        testRunner.start();
        testRunner.join();
    }

	/**
	 * Logs the files found for one entry. A folder entry rescans its fileset and logs each file
	 * under the folder's relative path, and a plain entry is logged as is.
	 */
	private void logTestRunFiles(boolean isFolder, String testCasePath,
			FileSet fileSet) {
		if (isFolder) {
		    // An Ant fileset without include patterns includes every file under its directory, so
		    // every file in the folder is listed, for example "Smoke/Login.testcase".
		    DirectoryScanner ds = fileSet.getDirectoryScanner(getProject());
		    List<String> includedFiles = Arrays.asList(ds.getIncludedFiles());
		    includedFiles.stream().forEach( includedFile -> logNameAndValue("Found test case.", testCasePath + File.separatorChar + includedFile, Project.MSG_INFO));
		} else {
		    logNameAndValue("Found test case.", testCasePath, Project.MSG_INFO);
		}
	}
    /**
     * Narrows one fileset to the test cycle's failed cases, and for FAILURES_AND_SKIPPED its
     * skipped cases too, by appending an include or exclude for each scanned file that matches a
     * cycle entry. Files with no matching entry are left alone.
     */
    private FileSet fileSetExcludeFilesForTestCycle(List<TestCycleSupport.FileInfo> includedTestCycleFiles,
            FileSet fileSet) {
        if (includedTestCycleFiles == null) {
            return fileSet;
        }
        if (testCycleRunType != TestCycleRunType.FAILURES && testCycleRunType != TestCycleRunType.FAILURES_AND_SKIPPED) {
            return fileSet;
        }

        // The scan reflects the fileset's current patterns, before any include or exclude is
        // appended here.
        DirectoryScanner ds = fileSet.getDirectoryScanner(getProject());
        String[] includedFiles = ds.getIncludedFiles();
        String testCasePath = null;
        

        for (String testCaseFile : includedFiles) {
             // The "tests" prefix makes the path comparable with test cycle entries. The pattern is
             // the scanned path, relative to the fileset directory. For example, with dir
             // tests/Smoke, "tests/Smoke/Login.testcase" adds "Login.testcase".
             testCasePath = "tests" + File.separatorChar + getTestsRelativePath(new File(fileSet.getDir(), testCaseFile));
            
             for (TestCycleSupport.FileInfo testCycleFile : includedTestCycleFiles) {
                 if (testCycleFile.matchesRelativeTestCasePath(testCycleFolder, testCasePath)) {
                     // A failed case, or a skipped one under FAILURES_AND_SKIPPED, becomes an
                     // explicit include. Appending one gives a fileset that had no patterns its
                     // first pattern, so runTests then scans it file by file instead of adding the
                     // folder whole.
                     if (testCycleFile.isFailure() || (testCycleFile.isSkipped() && testCycleRunType == TestCycleRunType.FAILURES_AND_SKIPPED)) {
                         fileSet.appendIncludes(new String[] {testCaseFile});
                     } else {
                         // Any other matching entry is excluded and counted as already passed; Ant
                         // excludes win over includes for the same file.
                         fileSet.appendExcludes(new String[] {testCaseFile});
                         ++alreadyPassedTestCaseCount;
                         logNameAndValue("Excluding test case - already passed.", testCasePath, Project.MSG_INFO);
                     }
                 }
             }
        }

        return fileSet;
    }

    /**
     * Writes the JUnit XML into the results directory, and the HTML report only when the XML
     * succeeded and HTML is requested. With no root execution item nothing is written, because no
     * run took place.
     */
    protected void triggerJunitReports(boolean triggerReporting, boolean includeHtmlReport) {
        if (rootExecutionItem == null)
        {
            logNameAndValue("Trigger JUnit report.", "False as no Test Cases were run", Project.MSG_INFO);
            return;        	
        }
        logNameAndValue("Trigger JUnit report.", Boolean.toString(triggerReporting), Project.MSG_INFO);
        if (triggerReporting)
        {
            // The XML gets the task's settings as a properties block built by
            // createPropertiesStringForJunitXml, along with the collected case states.
            boolean xmlSuccessful = TestRunnerSupport.createJunitXMLReport(testProject, rootExecutionItem, resultsDirectory, jUnitTestCaseStateList, createPropertiesStringForJunitXml());

            if (xmlSuccessful)
            {
                File file = new File(resultsDirectory + File.separator + "JUnit.xml");
                logNameAndValue("JUnit XML report written successfully.", file.getAbsolutePath(), Project.MSG_INFO);
            }
            else
            {
                logNameAndValue("Failed to create JUnit XML report.", "", Project.MSG_INFO);
            }
            if (includeHtmlReport) {
                logNameAndValue("Create JUnit HTML report.", Boolean.toString(includeHtmlReport), Project.MSG_INFO);
                    if (xmlSuccessful && createJunitHtmlReport(resultsDirectory, getProject()))
                    {
                        File file = new File(resultsDirectory + File.separator + "JUnit html" + File.separator + "junit-noframes.html");
                        logNameAndValue("JUnit HTML report written successfully.", file.getAbsolutePath(), Project.MSG_INFO);
                    }
                    else
                    {
                        logNameAndValue("Failed to create JUnit HTML report.", "", Project.MSG_INFO);
                    }
                }
            }
    }

    /**
     * Builds the properties block written into the JUnit XML from the task's settings. Null string
     * settings become empty strings, and only the values are XML-escaped, since the keys are fixed
     * names. One resulting line reads: property name="excludeCallableTestCases" value="true".
     */
    private String createPropertiesStringForJunitXml() {

        //adding required ant parameters 
    	StringBuilder junitXMLContent = new StringBuilder();
    	junitPropertyMap.put("projectPath", StringSupport.emptyIfNull(projectPath));
    	junitPropertyMap.put("resultsPath", StringSupport.emptyIfNull(resultsPath));
    	junitPropertyMap.put("resultsPathDisposition", StringSupport.emptyIfNull(resultsPathDisposition));
    	junitPropertyMap.put("projectCachePath", StringSupport.emptyIfNull(projectCachePath));
    	junitPropertyMap.put("excludeCallableTestCases", Boolean.toString(excludeCallableTestCases));
    	junitPropertyMap.put("salesforceMetadataCache", StringSupport.emptyIfNull(salesforceMetadataCache));
    	junitPropertyMap.put("testEnvironment", StringSupport.emptyIfNull(testEnvironment));
    	junitPropertyMap.put("webBrowserConfiguration",StringSupport.emptyIfNull( webBrowserConfiguration));
    	junitPropertyMap.put("webBrowserType",webBrowserType ==null?"": StringSupport.emptyIfNull(webBrowserType.getTitle()));
    	// testOutputLevel must be non-null here, because getName is called on it directly;
    	// tecOutputLevel starts as WARNING.
    	junitPropertyMap.put("testOutputLevel",StringSupport.emptyIfNull( testOutputLevel.getName()));
    	junitPropertyMap.put("pluginOutputLevel",StringSupport.emptyIfNull( tecOutputLevel.getName()));
    	
    	junitXMLContent.append("\t<properties>\n");
    	 for (Map.Entry<String, String> entry : junitPropertyMap.entrySet()) {
    	      junitXMLContent.append("\t\t<property " + "name=\"" + entry.getKey() + "\" value=\"" + StringEscapeUtils.escapeXml10(entry.getValue()) + "\"/>" + '\n');
    	    }
    	 junitXMLContent.append("\t</properties>\n");
    	 
         return junitXMLContent.toString();
    }

    /**
     * Returns the path of a file relative to the tests directory. For example, a file at
     * tests/Smoke/A.testcase under that directory gives "Smoke/A.testcase". The tests directory
     * itself relativizes to an empty path, which is replaced by the project's relative form of it.
     */
    private String getTestsRelativePath(File testCaseFile) {
    	try {
            Path testsPath = testProject.getTestsDirectory().toPath();
            Path testCasePath = testCaseFile.toPath();
            Path relativePath = testsPath.relativize(testCasePath);
        return StringUtils.isEmpty(relativePath.toString()) ? testProject.toRelativePath(testsPath.toString()) : relativePath.toString();           
        }catch(Exception ex) {
        	log(ex, Project.MSG_ERR);
        }
        return testCaseFile.getAbsolutePath();        
    }

    /**
     * Decides the task's final result from the root execution item. An unset root fails the build
     * unless the mode is FAILURES. Failures fail the build unless dontFailBuild is set. Zero
     * successes with zero failures, such as an all-skipped run, only warns.
     */
    private void logOutcome() {
        File resultsFile= new File(resultsDirectory, "index.html");
        try {
                logNameAndValue("Test Run Report written successfully.", resultsFile.getCanonicalPath(), Project.MSG_INFO);
        } catch (IOException e) {
            e.printStackTrace();
        }        if (rootExecutionItem == null) {
            // A FAILURES run that started nothing because every case had passed ends normally and
            // reports the already-passed count.
            if (testCycleRunType == TestCycleRunType.FAILURES) {
                log("No Test Cases were run because they'd all previously passed.  Test Case count: " + alreadyPassedTestCaseCount, Project.MSG_INFO);
                return;
            }
            throw new BuildException("No tests were executed.");
        }
        if (rootExecutionItem.getFailureCount() > 0) {
            if (dontFailBuild) {
                log("WARNING: Test run ended with failures - not failing due to dontFailBuild setting.  " +
                        "Successful: " + rootExecutionItem.getSuccessfulCount()+ ", " +
                        "Skipped: " + rootExecutionItem.getSkippedCount() + ", " +
                        "Failed: " + rootExecutionItem.getFailureCount());
            } else {
                throw new BuildException("Test run ended with failures.  " +
                        "Successful: " + rootExecutionItem.getSuccessfulCount()+ ", " +
                        "Skipped: " + rootExecutionItem.getSkippedCount() + ", " +
                        "Failed: " + rootExecutionItem.getFailureCount());
            }
        } else if (rootExecutionItem.getFailureCount() == 0 && rootExecutionItem.getSuccessfulCount() == 0) {
            log("WARNING: No Test Cases were run - please embed one or more <fileSet> elements.  " +
                    "Successful: " + rootExecutionItem.getSuccessfulCount() + ", " +
                    "Skipped: " + rootExecutionItem.getSkippedCount() + ", " +
                    "Failed: " + rootExecutionItem.getFailureCount(), Project.MSG_WARN);
        } else {
            log("Test run ended successfully.  " +
                    "Successful: " + rootExecutionItem.getSuccessfulCount()+ ", " +
                    "Skipped: " + rootExecutionItem.getSkippedCount() + ", " +
                    "Failed: " + rootExecutionItem.getFailureCount(), Project.MSG_INFO);
        }
    }

    /**
     * Creates the overview and detail HTML loggers with the runner and keeps no reference to them.
     * A constructor error is printed and the run goes on without that report.
     */
    private void installTestRunLoggers(ITestRunner testRunner) {
        try {
            new TestRunOverviewHtmlLogger(testRunner, testProject, this.resultsDirectory);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Detail pages link artifacts under the "Artifacts/" prefix and use testOutputLevel as
            // their output threshold.
            new TestCaseDetailHtmlLogger(testRunner, testProject, this.resultsDirectory,"Artifacts/", this.testOutputLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the item's toString at verbose level only; no other state changes.
     */
    protected void startTestItem(ITestItem testItem) {
        log("Start of test item.  Title: " + testItem.toString(),Project.MSG_VERBOSE);

    }

    protected void endTestItem(ITestItem testItem,
            ITestItemExecutionResult executionResult) {
        log("End of test item.  Title: " + testItem.toString(),Project.MSG_VERBOSE);

    }

    /**
     * Prints to stdout, bypassing the Ant logger, when the level reaches testOutputLevel, and
     * prints any cause's stack trace too.
     */
    protected void logTestOutput(Level logLevel, String message,
            Throwable cause) {
        if (logLevel.intValue() >= testOutputLevel.intValue()) {
            System.out.println("Test Output " + logLevel + ": " + message);
            if (cause != null) {
                cause.printStackTrace();
            }
        }
    }

    /**
     * Builds one TestPlugin from every descriptor resource of that name on the task's class
     * loader. A resource that cannot be opened is logged and skipped, while one that fails to
     * parse ends the build. Project plugins also get the project's bin packages and lib jars, and
     * each plugin then receives the matching plugin properties and the SSL option.
     */
    private void loadTestPlugins () throws BuildException {
        try {
            Enumeration<URL> provarPluginUrls = this.getClass().getClassLoader().getResources("provar-plugin.xml");
            while (provarPluginUrls.hasMoreElements()) {
                final URL resource = provarPluginUrls.nextElement();
                final InputStream descrStream;
                try {
                    descrStream = resource.openStream();
                } catch (final IOException e) {
                    log("IOException reading provar-plugin.xml for provar plugin jar.  Plugin resource: " + resource + ", Messages: " + MessageSupport
                            .getExceptionClassesAndMessages(
                            e), Project.MSG_ERR);
                    continue;
                }
                TestExecutionContainerDescriptorImpl tecd = null;
                if (descrStream != null) {
                    tecd = PortableSupport.loadPortable(descrStream, TestExecutionContainerDescriptorImpl.class,
                            "testExecutionContainerDescriptor");
                    if (tecd == null) {
                        throw new BuildException ("TestPlugin configuration file failed to load.  URL: " + resource);
                    }
                }
                String jarPath = getJarForResource(resource);

                // The first plugin jar's parent directory becomes coreBundlePath when none was
                // set, which is the value runTests passes to the runner factory.
                if (coreBundlePath == null) {
                    File jarFile = new File(jarPath);
                    coreBundlePath = jarFile.getParentFile().getAbsolutePath();
                }

                TestPlugin testPlugin = new TestPlugin();
                testPlugin.setName(tecd.getName());
                testPlugin.setTestExecutionContainerDescriptor(tecd);
                testPlugin.setRelativeClasspathRoot(jarPath);

                // For a project plugin the classpath root is replaced by the project's relative
                // path root, overriding the jar path set just above.
                if (tecd.isProjectPlugin()) {
                    testPlugin.setRelativeClasspathRoot(testProject.getRelativePathRoot());
                    File binDirectory = new File(projectPath, "bin");
                    List<String> packagePaths = new ArrayList<>();
                    findPackagePaths(binDirectory, packagePaths);
                    String binDirectoryPath = binDirectory.getAbsolutePath();
                    for (String packagePath : packagePaths) {
                        String packageName;
                        // Each package directory under bin becomes a dotted package name, so
                        // bin/com/acme gives "com.acme"; the bin directory itself gives "/".
                        if (packagePath.length() > (binDirectoryPath.length() + 1)) {
                            packageName = packagePath.substring(binDirectoryPath.length() + 1);
                            packageName = packageName.replace(File.separatorChar, '.');
                        } else {
                            packageName = "/";
                        }
                        tecd.addTestExecutionContainerParameter("testApiPackage", packageName);
                    }
                    // These fixed wildcard packages are added for a Selenium plugin alongside the
                    // packages found under bin.
                    if (tecd.isSeleniumPlugin()) {
                        tecd.addTestExecutionContainerParameter("testApiPackage","customapis.*");
                        tecd.addTestExecutionContainerParameter("pageObjectPackage","pageobjects.*");
                        tecd.addTestExecutionContainerParameter("pageControlPackage","pagecontrols.*");
                        tecd.addTestExecutionContainerParameter("pageWaitPackage","pagewaits.*");
                    }

                    File libDirectory = new File(projectPath, "lib");
                    List<String> libJars = new ArrayList<>();
                    // Every jar found under the project's lib folder becomes a classpath entry of
                    // the container factory.
                    findJarPaths(libDirectory, libJars);
                    for (String libJar : libJars) {
                        tecd.addTestExecutionContainerFactoryParameter("classPathEntry", libJar);
                    }
                }

                for (PluginProperties pluginProperties : pluginPropertiesList) {
                    // An entry naming another plugin is skipped; an entry with no plugin name
                    // applies to every plugin.
                    if (pluginProperties.getPlugin() != null && !pluginProperties.getPlugin().equals(testPlugin.getName())) {
                        continue;
                    }
                    if (pluginProperties.getMaxMemory() != null) {
                        // Any earlier -Xmx argument is removed first, so the last matching entry
                        // wins; a maxMemory of 2048 gives "-Xmx2048m".
                        removeFactoryParameters(tecd, "vmArg", "-Xmx.*");
                        tecd.addTestExecutionContainerFactoryParameter("vmArg","-Xmx" + pluginProperties.getMaxMemory() + 'm');
                        logNameAndValue("Set maximum memory.  Name: " + testPlugin.getName(), pluginProperties.getMaxMemory() + "m", Project.MSG_INFO);
                    }

                    if (pluginProperties.getDebugPort() != null || pluginProperties.getDebugSuspend() != null) {
                        removeFactoryParameters(tecd, "vmArg", "-Xdebug", "-Xrunjdwp:.*");
                        tecd.addTestExecutionContainerFactoryParameter("vmArg","-Xdebug");
                        // A port of 5005 with suspend true gives
                        // "-Xrunjdwp:transport=dt_socket,server=y,address=5005,suspend=y"; a null
                        // or zero port omits the address, and a null or false suspend gives n.
                        tecd.addTestExecutionContainerFactoryParameter("vmArg","-Xrunjdwp:transport=dt_socket,server=y" +
                                ((pluginProperties.getDebugPort() == null || pluginProperties.getDebugPort() == 0) ? "" : ",address=" + pluginProperties.getDebugPort()) +
                                ",suspend=" + ((pluginProperties.getDebugSuspend() == null || !pluginProperties.getDebugSuspend()) ? 'n' : 'y')
                                );
                        if (pluginProperties.getDebugSuspend() != null) {
                            logNameAndValue("Set debug suspend.   Name: " + testPlugin.getName(), pluginProperties.getDebugSuspend().toString(), Project.MSG_INFO);
                        }
                        if (pluginProperties.getDebugPort() != null) {
                            logNameAndValue("Set debug port.      Name: " + testPlugin.getName(), pluginProperties.getDebugPort().toString(), Project.MSG_INFO);
                        }
                    }
                }

                if (ignoreSSLCertificateErrors) {
                    tecd.addTestExecutionContainerFactoryParameter("option","-Dcom.provar.ssl.trustall=true");

                    logNameAndValue("Set ignore certifications.  Name: " + testPlugin.getName(),  "-Dcom.provar.ssl.trustall=true", Project.MSG_INFO);
                }
                testPlugins.add(testPlugin);

                logNameAndValue("Loaded Test Plugin.  Name: " + tecd.getName() + '.', jarPath, Project.MSG_INFO);
            }
        } catch (BuildException error) {
            throw error;
        } catch (Exception error) {
            throw new BuildException("Failed to load Test Plugins.  Cause: " + MessageSupport.getExceptionClassesAndMessages(error), error);
        }
    }

    /**
     * Removes the container factory parameters named property whose values match. A parameter
     * matches when its value is empty, when no regex is given, or when its whole value matches one
     * regex, so "-Xmx1024m" matches "-Xmx.*". The loop walks backwards so a removal does not shift
     * entries it has yet to visit.
     */
    private void removeFactoryParameters(TestExecutionContainerDescriptorImpl tecd, final String property, final String... valueRegex) {
        if (tecd.getTestExecutionContainerFactoryParameters() == null) {
            return;
        }
        for (int i = tecd.getTestExecutionContainerFactoryParameters().size() - 1; i >= 0; --i) {
            final IPropertyValue<String> pv = tecd.getTestExecutionContainerFactoryParameters().get(i);
            if (property.equals(pv.getPropertyName())) {
                boolean matched;
                if (StringUtils.isEmpty(pv.getValue())) {
                    matched = true;
                } else if (valueRegex == null || valueRegex.length == 0) {
                    matched = true;
                } else {
                    matched = false;
                    for (final String regex : valueRegex) {
                        if (pv.getValue().matches(regex)) {
                            matched = true;
                            break;
                        }
                    }
                }
                if (matched) {
                    tecd.getTestExecutionContainerFactoryParameters().remove(pv);
                }
            }
        }
    }


    /**
     * Picks or creates the results directory from resultsPath under the disposition. Fail accepts
     * an existing empty folder and throws for a non-empty one. Replace empties an existing one.
     * Increment tries numbered siblings. A null resultsPath raises an exception that is wrapped in
     * a BuildException.
     */
    private void createResultsDirectory() {
        logNameAndValue("Results Folder Handling.", this.resultsPathDisposition, Project.MSG_INFO);
        try {
            int attempt = 0;
            resultsDirectory = new File(resultsPath);

            while (resultsDirectory.exists()){
                ++attempt;
                if (this.resultsPathDisposition.equalsIgnoreCase("Fail")) {
                    if (!CollectionSupport.isNullOrEmpty(resultsDirectory.list())){
                        throw new BuildException("Failed to create results directory - please check the path is valid or make sure supplied directory is empty. selected resultsPathDisposition criteria: "+ this.resultsPathDisposition + "  resultsPath: " + resultsPath);
                    }
                    break;
                }
                else if (this.resultsPathDisposition.equalsIgnoreCase("Replace")) {
                    if (!CollectionSupport.isNullOrEmpty(resultsDirectory.list())) {
                        logNameAndValue("Cleaning and using results directory.", resultsDirectory.getCanonicalPath(), Project.MSG_INFO);
                        FileUtils.cleanDirectory(resultsDirectory);
                    }
                    break;
                }
                else if (this.resultsPathDisposition.equalsIgnoreCase("Increment")) {
                    // The suffix is always built from the base path, so an existing "Results"
                    // leads to "Results(1)", then "Results(2)", until a name that does not exist
                    // is found.
                    resultsDirectory = new File(this.resultsPath + '('+ attempt+')');
                } else {
                    throw new BuildException("Failed to create results directory - please check the path is valid.  resultsPath: " + resultsPath + " resultsPathDisposition criteria: "+ this.resultsPathDisposition);
                }
            }
            // An existing empty directory, such as an empty folder under Fail or a cleaned one
            // under Replace, is used as it is; otherwise mkdirs must create it or the build fails.
            final boolean emptyDirectory = resultsDirectory.exists() && CollectionSupport.isNullOrEmpty(resultsDirectory.list());
            if (emptyDirectory) {
                logNameAndValue("Using results directory.", resultsDirectory.getAbsolutePath(), Project.MSG_INFO);
            }
            else if (!resultsDirectory.mkdirs()) {
                throw new BuildException("Failed to create results directory - please check the path is valid.  resultsPath: " + resultsPath + " resultsPathDisposition criteria: "+ this.resultsPathDisposition);
            }
            else logNameAndValue("Created results directory.", resultsDirectory.getCanonicalPath(), Project.MSG_INFO);
        } catch (BuildException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new BuildException("Error creating results directory.  resultsPath: " + resultsPath + ", Message: " + ex.getMessage(), ex);
        }
    }




    /**
     * Replaces every ${runNameQualifier} in the path with the cached timestamp; the path must be
     * non-null, since indexOf is called on it directly.
     */
    private String substitute(String path) {
        if (path.indexOf("${runNameQualifier}") >= 0) {
            path = path.replace("${runNameQualifier}", getRunNameQualifier());
        }
        return path;
    }

    private String getRunNameQualifier() {
        if (this.runNameQualifier == null) {
            // Minute precision, so two runs started in the same minute get the same qualifier.
            this.runNameQualifier = new SimpleDateFormat("yyyyMMdd HHmm").format(new Date());
        }
        return this.runNameQualifier;
    }

    public void setResultsPath (String resultsPath) {
        this.resultsPath = substitute(resultsPath);
    }

    /**
     * Accepts only exact, case-sensitive constant names; null resets to ALL and any other value
     * throws BuildException.
     */
    public void setTestCycleRunType (String runType) {
        if (runType == null) {
            testCycleRunType = TestCycleRunType.ALL;
        } else {
            try {
                testCycleRunType = TestCycleRunType.valueOf(runType);
            } catch (IllegalArgumentException iaEx) {
                throw new BuildException("Unsupported Test Cycle Run Type.  Value: " + runType + ", supported: ALL, FAILURES");
            }
        }
    }

    /**
     * Called by Ant for each nested fileset element; directories are resolved later in runTests.
     */
    public void addFileset (FileSet testCase) {
        testCases.add(testCase);
    }

    public void addTestEnvironments (TestEnvironments testEnvironments) {
        this.testEnvironments.add(testEnvironments);
    }

    public void addPlanFeature (PlanFeature planFeature) {
        this.planFeature.add(planFeature);
    }
    
    public String getLicensePath() {
        return licensePath;
    }

    public void setLicensePath(final String licensePath) {
        this.licensePath = licensePath;
    }

    public String getSalesforceMetadataCache() {
        return salesforceMetadataCache;
    }

    public void setSalesforceMetadataCache(String salesforceMetadataCache) {
        this.salesforceMetadataCache = salesforceMetadataCache;
    }

      
    public String getPluginOutputLevel() {
        return tecOutputLevel.getName();
    }

    public void setPluginOutputLevel (final String tecOutputLevel) {
        // Parsing is delegated to the inherited parseLevel, with "Plugin Output" as the label.
        this.tecOutputLevel = parseLevel(tecOutputLevel, "Plugin Output");
    }

    public boolean isExcludeCallableTestCases() {
        return excludeCallableTestCases;
    }

    public void setExcludeCallableTestCases(boolean excludeCallableTestCases) {
        this.excludeCallableTestCases = excludeCallableTestCases;
    }

    public boolean isStopTestRunOnError() {
        return stopTestRunOnError;
    }

    public void setStopTestRunOnError(boolean stopTestRunOnError) {
        this.stopTestRunOnError = stopTestRunOnError;
    }

    public void setDontFailBuild (boolean dontFailBuild) {
        this.dontFailBuild = dontFailBuild;
    }

    public void setIgnoreSSLCertificateErrors (boolean ignoreSSLCertificateErrors) {
        this.ignoreSSLCertificateErrors = ignoreSSLCertificateErrors;
    }

    public String getResultsPathDisposition() {
        return resultsPathDisposition;
    }

    public void setResultsPathDisposition (String resultsPathDisposition) {
        this.resultsPathDisposition = resultsPathDisposition;
    }

    /**
     * Writes a static field, so the value is shared by every RunnerTask in the same JVM, not only
     * this instance.
     */
    public void setInvokeTestRunMonitor(boolean invokeTestrunmonitor) {
    	RunnerTask.invokeTestRunMonitor=invokeTestrunmonitor;
    }
  
    public boolean getInvokeTestRunMonitor() {
		return invokeTestRunMonitor;
	}
	

    /**
     * Aggregates every JU*.xml in the results directory with Ant's JUnit report aggregator and
     * renders the noframes format into a "JUnit html" subfolder. Any exception is logged and turns
     * into a false result rather than failing the build.
     */
    public boolean createJunitHtmlReport (File resultDir, Project project) {
        if (( resultDir == null) || (project == null)){
            log("Unable to create Juit HTML report. Result or Project directory is null.", Project.MSG_INFO);
            return false;
        }

        try {
            File htmlOutputDir = new File(resultDir,"JUnit html");


            if (!htmlOutputDir.exists()) {
                // The return value of mkdir is not checked; if the folder cannot be made, the
                // aggregator's failure is caught below.
                htmlOutputDir.mkdir();
            }

            FileSet fileSet = new FileSet();
            fileSet.setProject(project);
            fileSet.setDir(resultDir);
            fileSet.setIncludes("JU*.xml");
            XMLResultAggregator aggregator = new XMLResultAggregator();
            aggregator.init();
            aggregator.setProject(project);
            aggregator.addFileSet(fileSet);
            aggregator.setTodir(htmlOutputDir);
            aggregator.setTaskName("RunTests");
            AggregateTransformer aggregateTransformer = aggregator.createReport();
            AggregateTransformer.Format format = new AggregateTransformer.Format();

            format.setValue("noframes");
            aggregateTransformer.setFormat(format);
            aggregateTransformer.setTodir(htmlOutputDir);
            aggregator.execute();

        } catch (Exception ex) {
            log("Unable to create Juit HTML report.\nMessage : " + MessageSupport.getExceptionClassesAndMessages(ex), Project.MSG_INFO);
            return false;
        }
        return true;
    }


    /*
     * JavaBean. The Class for parameters of test plugin properties
     */
    public class PluginProperties {
        private String plugin;
        /**
         * Megabytes; loadTestPlugins appends "m" when building the -Xmx argument.
         */
        private Integer maxMemory;
        /**
         * A null or zero port leaves the address out of the debug agent argument.
         */
        private Integer debugPort;
        /**
         * Only true gives suspend=y; false or null gives suspend=n.
         */
        private Boolean debugSuspend;

        public String getPlugin() {
            return plugin;
        }

        public void setPlugin(String plugin) {
            this.plugin = plugin;
        }

        public Integer getMaxMemory() {
            return maxMemory;
        }

        public void setMaxMemory(Integer maxMemory) {
            this.maxMemory = maxMemory;
        }

        public Integer getDebugPort() {
            return debugPort;
        }

        public void setDebugPort(Integer debugPort) {
            this.debugPort = debugPort;
        }

        public Boolean getDebugSuspend() {
            return debugSuspend;
        }

        public void setDebugSuspend(Boolean debugSuspend) {
            this.debugSuspend = debugSuspend;
        }

    }

    /**
     * Add an instance of PluginProperties to the list
     * @return configured PluginProperties instance
     */
    public PluginProperties createPluginProperties() {
        PluginProperties result;

        result = new PluginProperties();
        pluginPropertiesList.add(result);
        return result;
    }

    public String getSecretsPassword() {
        return secretsPassword;
    }

    public void setSecretsPassword(final String secretsPassword) {
        this.secretsPassword = secretsPassword;
    }

    public String getTestEnvironmentSecretsPassword() {
        return testEnvironmentSecretsPassword;
    }

    public void setTestEnvironmentSecretsPassword(final String testEnvironmentSecretsPassword) {
        this.testEnvironmentSecretsPassword = testEnvironmentSecretsPassword;
    }

    public List<TestEnvironments> getTestEnvironments() {
        return testEnvironments;
    }

    /**
     * Replaces the inherited list outright, so environments added earlier through
     * addTestEnvironments are dropped.
     */
    public void setTestEnvironments(List<TestEnvironments> testEnvironments) {
        this.testEnvironments = testEnvironments;
    }

}
