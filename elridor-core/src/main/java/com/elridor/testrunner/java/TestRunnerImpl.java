/*
 * Drives one test run on a background thread. runTests builds a container manager with one process
 * container per plugin and creates the controller and the root item. It then runs each expanded
 * test file in turn, wrapping test instance files in plan and instance items and calling the
 * feature providers around them. The controller's item events reach the inner ExecutionListener,
 * which maps execution ids to items through getExecutionItem and forwards them to the run
 * listeners. Shared state is touched under the runner's own monitor, so listener calls never
 * interleave. Files, plugins and options are read by the run thread, so they belong before
 * start().
 */
package com.elridor.testrunner.java;

import com.elridor.core.model.base.api.FailureBehaviour;
import com.elridor.core.model.base.api.IConnectionState;
import com.elridor.core.model.base.api.IEffectiveTestVariableProvider;
import com.elridor.core.model.base.api.IPropertyValue;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.IUiRuntimeConfiguration;
import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.api.testplan.ITestPlanFeature;
import com.elridor.core.model.test.java.TestCaseLoader;
import com.elridor.core.model.test.java.TestItemSupport;
import com.elridor.core.model.test.java.testplan.TestPlanFeatureType;
import com.elridor.core.model.test.java.testplan.TestPlanLoader;
import com.elridor.core.model.ui.api.IUiScreenMappingManager;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.testapi.IConnectionDetailsProvider;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.core.testapi.IWebBrowserConfigurationProvider;
import com.elridor.core.testapi.RunMode;
import com.elridor.core.testexecution.common.api.ITestItemExecution;
import com.elridor.core.testexecution.common.api.ITestItemExecutionResult;
import com.elridor.core.testexecution.common.api.TestItemExecutionStatus;
import com.elridor.core.testexecution.common.java.TestExecutionContainerDescriptorImpl;
import com.elridor.core.testexecution.common.java.TestItemExecutionResultImpl;
import com.elridor.core.testexecution.controller.api.ITestExecutionController;
import com.elridor.core.testexecution.controller.api.ITestExecutionListener;
import com.elridor.core.testexecution.controller.java.ProcessTestExecutionContainer;
import com.elridor.core.testexecution.controller.java.TestExecutionContainerManagerImpl;
import com.elridor.core.testexecution.controller.java.TestExecutionControllerImpl;
import com.elridor.integration.zephyr.ZephyrCloudTestPlanFeatureProvider;
import com.elridor.testrunner.ant.TestPlugin;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.IProviderSupportedFeatures;
import com.elridor.testrunner.api.ITestOutputListener;
import com.elridor.testrunner.api.ITestPlanFeatureProvider;
import com.elridor.testrunner.api.ITestRunListener;
import com.elridor.testrunner.api.ITestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Runs test case files through the test execution controller in a thread of its own. Folders are
 * run as the test case and test instance files under them, in name order. Each plugin gets a test
 * execution container process for the run. The controller's events become a tree of execution
 * items under a root item for the tests folder; listeners are called one at a time.
 * <p>
 * A test instance file runs its test case in the test plan of its folder (see TestPlanLoader): the
 * test case's item goes under an item for the instance, under an item for the plan. The feature
 * providers whose features are available for the run are told when plans and instances start and
 * complete; the plan's item carries the plan's available features.
 */
public class TestRunnerImpl implements ITestRunner {
  private static final String TEST_CASE_EXTENSION = ".testcase";
  /**
   * Shared by every runner in the JVM; each run takes the next value, so the first run id is 1.
   */
  private static final AtomicInteger RUN_IDS = new AtomicInteger();

  private final ITestProject testProject;
  private final String coreBundlePath;
  private final String artifactsPath;
  private final Map<String, String> testRunProperties;
  private final RunMode runMode;
  private final IUiRuntimeConfiguration runtimeConfiguration;
  private final IEffectiveTestVariableProvider testVariableProvider;
  private final List<File> testFiles = new ArrayList<File>();
  private final List<TestPlugin> testPlugins = new ArrayList<TestPlugin>();
  private final List<ITestRunListener> testRunListeners = new ArrayList<ITestRunListener>();
  private final List<ITestOutputListener> testOutputListeners = new ArrayList<ITestOutputListener>();
  /**
   * Maps the controller's execution ids to items, for the top-level test case running now; it is
   * cleared before each one.
   */
  private final Map<String, ExecutionItemImpl> executionItems = new HashMap<String, ExecutionItemImpl>();
  /**
   * Keyed by the feature type's string form, a colon and the feature name; an absent key reads as
   * unavailable.
   */
  private final Map<String, Boolean> featureAvailability = new HashMap<String, Boolean>();
  /**
   * The single built-in provider; a run calls it only when getAvailableTestPlanFeatureProviders
   * finds one of its features switched on.
   */
  private final List<ITestPlanFeatureProvider> testPlanFeatureProviders = Arrays.<ITestPlanFeatureProvider>asList(new ZephyrCloudTestPlanFeatureProvider());
  private boolean skipCallableTestCases;
  /**
   * Checked after each test case ends. A failure while it is true makes every later test case go
   * to the controller with the stopping flag.
   */
  private boolean stopTestRunOnError;
  private Map<String, String> smtpProperties;
  private Thread thread;
  /**
   * Null until runTests creates it; a toggle before then reaches no listener.
   */
  private ExecutionItemImpl rootExecutionItem;
  /**
   * The item of the running test instance, the parent of its test case's item; null outside test
   * plans.
   */
  private ExecutionItemImpl testInstanceExecutionItem;
  /**
   * The controller's execution context cast to a runtime configuration; every run listener call
   * passes it.
   */
  private IRuntimeConfiguration runRuntimeConfiguration;
  /**
   * Volatile because stop() reads it on a different thread from the run thread that sets it.
   */
  private volatile TestExecutionControllerImpl testExecutionController;

  public TestRunnerImpl(ITestProject testProject, String coreBundlePath, String artifactsPath, Map<String, String> testRunProperties, RunMode runMode,
      IUiRuntimeConfiguration runtimeConfiguration, IEffectiveTestVariableProvider testVariableProvider) {
    this.testProject = testProject;
    this.coreBundlePath = coreBundlePath;
    this.artifactsPath = artifactsPath;
    this.testRunProperties = testRunProperties;
    this.runMode = runMode;
    this.runtimeConfiguration = runtimeConfiguration;
    this.testVariableProvider = testVariableProvider;
  }

  @Override
  public void addTestFile(File file) {
    testFiles.add(file);
  }

  @Override
  public void addTestPlugin(TestPlugin testPlugin) {
    testPlugins.add(testPlugin);
  }

  @Override
  public void setSkipCallableTestCases(boolean skipCallableTestCases) {
    this.skipCallableTestCases = skipCallableTestCases;
  }

  /**
   * The paths an email step needs: userHome, the product home and smtpPath.
   */
  @Override
  public void setSmtpProperties(Map<String, String> smtpProperties) {
    this.smtpProperties = smtpProperties;
  }

  public Map<String, String> getSmtpProperties() {
    return smtpProperties;
  }

  @Override
  public synchronized void toggleStopTestRunOnError() {
    stopTestRunOnError = !stopTestRunOnError;
    if (rootExecutionItem != null) {
      for (ITestRunListener listener : testRunListeners) {
        listener.stopTestRunOnErrorToggled(runRuntimeConfiguration, rootExecutionItem, stopTestRunOnError);
      }
    }
  }

  @Override
  public IProviderSupportedFeatures getProviderSupportedFeatures() {
    // Each call returns a new view, but all views share featureAvailability. Availability set
    // through one view is seen by all of them and by the run.
    return new IProviderSupportedFeatures() {
      @Override
      public void setAvailability(TestPlanFeatureType type, String name, boolean available) {
        // A later call for the same type and name replaces the earlier value.
        featureAvailability.put(type + ":" + name, available);
      }

      @Override
      public boolean isAvailable(TestPlanFeatureType type, String name) {
        // Boolean.TRUE.equals makes a missing key read as false instead of unboxing a null.
        return Boolean.TRUE.equals(featureAvailability.get(type + ":" + name));
      }
    };
  }

  @Override
  public synchronized void addTestRunListener(ITestRunListener listener) {
    testRunListeners.add(listener);
  }

  @Override
  public synchronized void addTestOutputListener(ITestOutputListener listener) {
    testOutputListeners.add(listener);
  }

  @Override
  public void start() {
    // runTests runs on a thread named "Test Runner", and start() returns at once.
    thread = new Thread("Test Runner") {
      @Override
      public void run() {
        runTests();
      }
    };
    thread.start();
  }

  @Override
  public void join() {
    try {
      // Before start() there is no thread, so join returns at once.
      if (thread != null) {
        thread.join();
      }
    } catch (InterruptedException ex) {
      // Restores the interrupt flag so the caller still sees the interrupt after join stops
      // waiting.
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void stop() {
    // Until runTests has set the controller, stop does nothing.
    if (testExecutionController != null) {
      testExecutionController.stop();
    }
  }

  private void runTests() {
    TestExecutionContainerManagerImpl testExecutionContainerManager = new TestExecutionContainerManagerImpl();
    Logger tecOutputLogger = new OutputLogger("tecOutput");
    // Every plugin gets its own process container, and all containers send their output through
    // the same logger to the output listeners.
    for (TestPlugin testPlugin : testPlugins) {
      testExecutionContainerManager.addTestExecutionContainer(makeTestExecutionContainer(testPlugin, tecOutputLogger));
    }
    // The provider reporting a test plan reads connections through the controller and the
    // project through its UI screen mapping manager.
    TestExecutionControllerImpl controller = new TestExecutionControllerImpl(RUN_IDS.incrementAndGet(), testExecutionContainerManager,
        testProject.getTestsDirectory().getParent(), artifactsPath, testProject instanceof IConnectionDetailsProvider ? (IConnectionDetailsProvider) testProject : null,
        testVariableProvider, testProject instanceof IUiScreenMappingManager ? (IUiScreenMappingManager) testProject : null, null, testRunProperties, runMode,
        runtimeConfiguration, testProject instanceof IWebBrowserConfigurationProvider ? (IWebBrowserConfigurationProvider) testProject : null, null);
    // Published for stop() before any test loads, so a stop during loading already reaches the
    // controller.
    testExecutionController = controller;
    // The listener is in place before any test item runs, so no item event is missed.
    controller.addTestExecutionListener(new ExecutionListener());
    // Creating the root and calling testRunStarted happen together under the lock, so no item
    // event or toggle reaches a listener before testRunStarted.
    synchronized (this) {
      runRuntimeConfiguration = (IRuntimeConfiguration) controller.getTestExecutionContext();
      // The root has no execution id and no test item, so it never enters the item map; its file
      // is the tests folder and its iteration index -1.
      rootExecutionItem = new ExecutionItemImpl(null, null, null, "Test Run", testProject.getTestsDirectory(), -1);
      for (ITestRunListener listener : testRunListeners) {
        listener.testRunStarted(runRuntimeConfiguration, rootExecutionItem);
      }
    }
    try {
      testExecutionContainerManager.start();
      TestCaseLoader testCaseLoader = new TestCaseLoader(testProject);
      ITestExecutionContext testExecutionContext = controller.getTestExecutionContext();
      // Providers are chosen once per run from the availability set by then; later setAvailability
      // calls don't change which providers this run calls.
      List<ITestPlanFeatureProvider> providers = getAvailableTestPlanFeatureProviders();
      ExecutionItemImpl testPlanExecutionItem = null;
      // The loop still visits every file once this is true; the flag is only handed to the
      // controller with each later test case.
      boolean stoppingTestRun = false;
      // Counts test cases handed to the controller from 0. Files that fail to load or are skipped
      // as callable take no index.
      int index = 0;
      for (File testFile : expandTestFiles()) {
        boolean testInstance = testFile.getName().endsWith(TestPlanLoader.TEST_INSTANCE_EXTENSION);
        // An instance's plan folder is its own parent folder; a plain test case has none (null).
        File testPlanFolder = testInstance ? testFile.getAbsoluteFile().getParentFile() : null;
        // A plan ends when the next file is in another folder or is a plain test case (null
        // folder). For example, instances a/x, a/y and b/z give plan a with two instances, then
        // plan b.
        if (testPlanExecutionItem != null && !testPlanExecutionItem.getFile().equals(testPlanFolder)) {
          endTestPlan(testExecutionContext, providers, testPlanExecutionItem);
          testPlanExecutionItem = null;
        }
        ITestCase testCase;
        try {
          // An instance file names its test case by registry id, resolved against the tests
          // folder; other files are loaded directly.
          testCase = testCaseLoader.loadTestCase(testInstance ? new File(testProject.getTestsDirectory(), TestPlanLoader.loadTestCaseRegistryId(testFile)) : testFile);
          // The plan item is made only after the first instance's test case loads. If the plan's
          // features can't be read, the error is logged as this file's load failure, and the next
          // instance in the folder tries again.
          if (testInstance && testPlanExecutionItem == null) {
            testPlanExecutionItem = startTestPlan(testExecutionContext, providers, testPlanFolder);
          }
        } catch (Exception ex) {
          // A file that fails to load is only logged; it gets no item and no index, and the run
          // moves on.
          logOutput(Level.SEVERE, "Failed to load Test Case " + testFile + ".  Cause: " + MessageSupport.getExceptionClassesAndMessages(ex));
          continue;
        }
        // Callable test cases are skipped only on request. The check comes after a plan item may
        // already have been started for this file.
        if (skipCallableTestCases && testCase.isCallable()) {
          logOutput(Level.INFO, "Skipping callable Test Case " + testProject.toRelativePath(testFile.getAbsolutePath()));
          continue;
        }
        testExecutionContainerManager.resolveApiReferences(testCase);
        // A top-level test case's execution id is its file name alone, so each one gets items of
        // its own.
        synchronized (this) {
          executionItems.clear();
        }
        if (testInstance) {
          synchronized (this) {
            // Made before execution so that getExecutionItem hangs the test case's item under it
            // instead of under the root; its parent is the current plan item.
            testInstanceExecutionItem = new ExecutionItemImpl(null, null, testPlanExecutionItem, testFile.getName(), testFile, -1);
          }
          for (ITestPlanFeatureProvider provider : providers) {
            // Providers are called outside the runner's lock, with the new instance item.
            provider.testPlanInstanceRunStarting(testExecutionContext, testInstanceExecutionItem);
          }
        }
        // Runs the test case on this thread and returns its result. Meanwhile its events arrive
        // through ExecutionListener and build the item tree.
        TestItemExecutionResultImpl result = controller.executeTestItem(null, testCase, null, index++, -1, FailureBehaviour.Abort, stoppingTestRun);
        if (testInstance) {
          // The instance ends with the status the controller returned for its test case.
          endTestInstance(testExecutionContext, providers, testCase, result.getTestItemExecutionStatus());
        }
        // Only a FAILED status with the option on switches stopping on; skipped or succeeded test
        // cases don't.
        if (result.getTestItemExecutionStatus() == TestItemExecutionStatus.FAILED && stopTestRunOnError) {
          stoppingTestRun = true;
        }
      }
      // The last plan is still open after the loop and is ended here; an exception skips this end
      // call.
      if (testPlanExecutionItem != null) {
        endTestPlan(testExecutionContext, providers, testPlanExecutionItem);
      }
      // Ended with null, so the root counts nothing for itself. Its counts come from its direct
      // children and from endTestInstance.
      rootExecutionItem.ended(null);
    } catch (InterruptedException ex) {
      // An interrupt aborts the root: its time is frozen and its result stays null.
      rootExecutionItem.aborted();
    } catch (Exception ex) {
      // Any other failure is reported to the output listeners before the root is aborted.
      logOutput(Level.SEVERE, "Test Run failed.  Cause: " + MessageSupport.getExceptionClassesAndMessages(ex));
      rootExecutionItem.aborted();
    } finally {
      // The controller and then the containers are shut down whatever happened, before listeners
      // hear testRunEnded.
      controller.shutdown();
      testExecutionContainerManager.shutdown();
      synchronized (this) {
        for (ITestRunListener listener : testRunListeners) {
          listener.testRunEnded(runRuntimeConfiguration, rootExecutionItem);
        }
      }
    }
  }

  /**
   * The providers with a supported feature that is available for the run.
   */
  private List<ITestPlanFeatureProvider> getAvailableTestPlanFeatureProviders() {
    // A provider is added at most once, even when several of its features are available, and keeps
    // its place in testPlanFeatureProviders.
    List<ITestPlanFeatureProvider> providers = new ArrayList<ITestPlanFeatureProvider>();
    for (ITestPlanFeatureProvider provider : testPlanFeatureProviders) {
      for (ITestPlanFeature testPlanFeature : provider.getSupportedFeatures()) {
        if (getProviderSupportedFeatures().isAvailable(testPlanFeature.getPlanFeatureType(), testPlanFeature.getName()) && !providers.contains(provider)) {
          providers.add(provider);
        }
      }
    }
    return providers;
  }

  private ExecutionItemImpl startTestPlan(ITestExecutionContext testExecutionContext, List<ITestPlanFeatureProvider> providers, File testPlanFolder) throws IOException {
    List<ITestPlanFeature> testPlanFeatures = new ArrayList<ITestPlanFeature>();
    // Only the plan's features that are available for the run are kept; e.g. a plan with features
    // A and B where only B is on gets [B].
    for (ITestPlanFeature testPlanFeature : TestPlanLoader.loadTestPlanFeatures(testPlanFolder)) {
      if (getProviderSupportedFeatures().isAvailable(testPlanFeature.getPlanFeatureType(), testPlanFeature.getName())) {
        testPlanFeatures.add(testPlanFeature);
      }
    }
    ExecutionItemImpl testPlanExecutionItem;
    synchronized (this) {
      // The plan item hangs under the root and has no execution id, so it never enters the item
      // map.
      testPlanExecutionItem = new ExecutionItemImpl(null, null, rootExecutionItem, testPlanFolder.getName(), testPlanFolder, -1);
    }
    testPlanExecutionItem.setTestPlanFeatures(testPlanFeatures);
    for (ITestPlanFeatureProvider provider : providers) {
      provider.testPlanRunStarting(testExecutionContext, testPlanExecutionItem);
    }
    return testPlanExecutionItem;
  }

  /**
   * Ends the running test instance with its test case's status, which is counted in the root
   * item as a test case run outside a plan is. The artifacts of the test case are looked for
   * below the folder "root" of the artifacts folder.
   */
  private void endTestInstance(ITestExecutionContext testExecutionContext, List<ITestPlanFeatureProvider> providers, ITestCase testCase, TestItemExecutionStatus status) {
    ExecutionItemImpl executionItem;
    synchronized (this) {
      executionItem = testInstanceExecutionItem;
      testInstanceExecutionItem = null;
      // The instance's first child is its test case's item, built by getExecutionItem while the
      // test case ran. When the instance got no child, no artifacts folder is set.
      ExecutionItemImpl testCaseExecutionItem = (ExecutionItemImpl) CollectionSupport.first(executionItem.getChildItems());
      if (testCaseExecutionItem != null) {
        // For example, artifacts path out and test case Login give out/root/Login.
        testCaseExecutionItem.setArtifactsFolder(new File(artifactsPath, "root" + File.separator + testCase.getName()));
      }
      // ended also counts the status in the plan item, the instance's parent, and in the instance
      // itself when it has no child item.
      executionItem.ended(status);
      rootExecutionItem.count(status);
    }
    for (ITestPlanFeatureProvider provider : providers) {
      // Providers are called outside the lock, after the instance item has ended.
      provider.testPlanInstanceRunCompleted(testExecutionContext, executionItem);
    }
  }

  /**
   * The plan's item is counted in the root item through its instances only.
   */
  private void endTestPlan(ITestExecutionContext testExecutionContext, List<ITestPlanFeatureProvider> providers, ExecutionItemImpl testPlanExecutionItem) {
    synchronized (this) {
      // Ended with null, so the root counts nothing for the plan itself, while the plan's own
      // counts hold one entry per instance.
      testPlanExecutionItem.ended(null);
    }
    for (ITestPlanFeatureProvider provider : providers) {
      provider.testPlanRunCompleted(testExecutionContext, testPlanExecutionItem);
    }
  }

  /**
   * The JVM runs the plugin's main class with its JVM arguments and options. Its class path is
   * the plugin's jar or folder, then the class path entries.
   */
  private ProcessTestExecutionContainer makeTestExecutionContainer(TestPlugin testPlugin, Logger tecOutputLogger) {
    TestExecutionContainerDescriptorImpl descriptor = testPlugin.getTestExecutionContainerDescriptor();
    List<String> vmArgs = new ArrayList<String>();
    List<String> classPath = new ArrayList<String>();
    List<String> arguments = new ArrayList<String>();
    String mainClass = null;
    if (testPlugin.getRelativeClasspathRoot() != null) {
      classPath.add(testPlugin.getRelativeClasspathRoot());
    }
    for (IPropertyValue<String> parameter : descriptor.getTestExecutionContainerFactoryParameters()) {
      // vmArg and option parameters both become JVM arguments, in the order listed; parameters
      // with other names are ignored.
      if ("vmArg".equals(parameter.getPropertyName()) || "option".equals(parameter.getPropertyName())) {
        vmArgs.add(parameter.getValue());
      } else if ("classPathEntry".equals(parameter.getPropertyName())) {
        classPath.add(parameter.getValue());
      } else if ("mainClass".equals(parameter.getPropertyName())) {
        // A later mainClass replaces an earlier one; with none, the container gets null.
        mainClass = parameter.getValue();
      }
    }
    for (IPropertyValue<String> parameter : descriptor.getTestExecutionContainerParameters()) {
      // Container parameters become name=value program arguments, e.g. port with value 4000 gives
      // port=4000.
      arguments.add(parameter.getPropertyName() + '=' + parameter.getValue());
    }
    return new ProcessTestExecutionContainer(testPlugin.getName(), vmArgs, classPath, mainClass, arguments, tecOutputLogger);
  }

  private List<File> expandTestFiles() {
    List<File> result = new ArrayList<File>();
    for (File testFile : testFiles) {
      addTestFiles(testFile, result);
    }
    return result;
  }

  private static void addTestFiles(File file, List<File> result) {
    // A file that isn't a folder is kept whatever its extension when it was passed in directly.
    if (!file.isDirectory()) {
      result.add(file);
      return;
    }
    File[] children = file.listFiles();
    // File's natural order compares path names, so entries come in name order, with folders and
    // files mixed.
    Arrays.sort(children);
    for (File child : children) {
      // Only subfolders, .testcase files and test instance files are followed; other files in a
      // folder are left out.
      if (child.isDirectory() || child.getName().endsWith(TEST_CASE_EXTENSION) || child.getName().endsWith(TestPlanLoader.TEST_INSTANCE_EXTENSION)) {
        addTestFiles(child, result);
      }
    }
  }

  /**
   * Runner messages go out as test output with no record type, sequence numbers of -1, and no
   * cause, logging level or state.
   */
  private synchronized void logOutput(Level level, String message) {
    for (ITestOutputListener listener : testOutputListeners) {
      listener.testOutputLogged(testProject, testExecutionController, rootExecutionItem, level, null, -1, -1, message, null, null, null);
    }
  }

  /**
   * The item of an execution is placed under the item of its parent execution, or under the root.
   */
  private ExecutionItemImpl getExecutionItem(ITestItem testItem, ITestItemExecution testItemExecution) {
    // Always called under the runner's lock. The first event for an execution id creates its item,
    // and later events return the same item.
    ExecutionItemImpl executionItem = executionItems.get(testItemExecution.getExecutionId());
    if (executionItem == null) {
      // A missing or unknown parent id falls back to the running instance item, or else the root.
      // Since the map was just cleared, each top-level test case lands there.
      ExecutionItemImpl parent = testItemExecution.getParentExecutionId() == null ? null : executionItems.get(testItemExecution.getParentExecutionId());
      if (parent == null) {
        parent = testInstanceExecutionItem != null ? testInstanceExecutionItem : rootExecutionItem;
      }
      ITestCase testCase = TestItemSupport.getContainingTestCase(testItem);
      // The file is that of the test case containing the item; an item with no such test case, or
      // whose test case has no path, takes its parent's file.
      File file = testCase != null && testCase.getAbsoluteFilePath() != null ? new File(testCase.getAbsoluteFilePath()) : parent.getFile();
      String title = testItem.getTitle();
      // Iterations use the execution's own title or else a 1-based number, e.g. item "Login" with
      // index 0 becomes "Login [1]". Index -1 keeps the plain title.
      if (testItemExecution.getIterationIndex() >= 0) {
        title = testItemExecution.getTitle() != null ? testItemExecution.getTitle() : title + " [" + (testItemExecution.getIterationIndex() + 1) + "]";
      }
      executionItem = new ExecutionItemImpl(testItemExecution.getExecutionId(), testItem, parent, title, file, testItemExecution.getIterationIndex());
      executionItems.put(testItemExecution.getExecutionId(), executionItem);
    }
    return executionItem;
  }

  /**
   * Sends the output of the test execution container processes to the output listeners.
   */
  private class OutputLogger extends Logger {

    OutputLogger(String name) {
      // No resource bundle; a Logger built this way is not registered with the LogManager.
      super(name, null);
    }

    @Override
    public void log(LogRecord record) {
      // Taken under the runner's lock like every other listener call, so container output never
      // interleaves with item events.
      synchronized (TestRunnerImpl.this) {
        for (ITestOutputListener listener : testOutputListeners) {
          // The record's sequence number is passed on, with no record type and a correlation
          // number of -1.
          listener.tecOutputLogged(testProject, testExecutionController, rootExecutionItem, record.getLevel(), null, record.getSequenceNumber(), -1, record.getMessage(),
              record.getThrown());
        }
      }
    }
  }

  /**
   * Turns the controller's item events into item tree updates and run listener calls, each under
   * the runner's lock. The restart, before and after children, reposition and connection events
   * are ignored.
   */
  private class ExecutionListener implements ITestExecutionListener {

    @Override
    public void testItemExecutionStarting(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution) {
      synchronized (TestRunnerImpl.this) {
        ExecutionItemImpl executionItem = getExecutionItem(testItem, testItemExecution);
        for (ITestRunListener listener : testRunListeners) {
          listener.executionItemStarting(runRuntimeConfiguration, executionItem);
        }
      }
    }

    @Override
    public void testItemExecutionStarted(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution) {
      synchronized (TestRunnerImpl.this) {
        ExecutionItemImpl executionItem = getExecutionItem(testItem, testItemExecution);
        for (ITestRunListener listener : testRunListeners) {
          listener.executionItemStarted(runRuntimeConfiguration, executionItem);
        }
      }
    }

    @Override
    public void testItemExecutionRestarted(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution) {
    }

    @Override
    public void testItemExecutionBeforeChildren(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution) {
    }

    @Override
    public void testItemExecutionAfterChildren(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution) {
    }

    @Override
    public void testItemExecutionEnded(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution, ITestItemExecutionResult result) {
      synchronized (TestRunnerImpl.this) {
        ExecutionItemImpl executionItem = getExecutionItem(testItem, testItemExecution);
        // A null result counts as FAILED, in this item and in its parent.
        executionItem.ended(result == null ? TestItemExecutionStatus.FAILED : result.getTestItemExecutionStatus());
        for (ITestRunListener listener : testRunListeners) {
          listener.executionItemEnded(runRuntimeConfiguration, executionItem);
        }
      }
    }

    @Override
    public void testItemExecutionSkipped(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution, String reason) {
      synchronized (TestRunnerImpl.this) {
        ExecutionItemImpl executionItem = getExecutionItem(testItem, testItemExecution);
        // Skipping ends the item as SKIPPED, so its parent counts it in skippedCount.
        executionItem.ended(TestItemExecutionStatus.SKIPPED);
        for (ITestRunListener listener : testRunListeners) {
          listener.executionItemSkipped(runRuntimeConfiguration, executionItem, reason);
        }
      }
    }

    @Override
    public void testItemExecutionNotExecuted(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution, String reason) {
      synchronized (TestRunnerImpl.this) {
        ExecutionItemImpl executionItem = getExecutionItem(testItem, testItemExecution);
        // Not-executed items are aborted, which gives them no result and no count in their parent.
        executionItem.aborted();
        for (ITestRunListener listener : testRunListeners) {
          listener.executionItemNotExecuted(runRuntimeConfiguration, executionItem, reason);
        }
      }
    }

    @Override
    public void testExecutionRepositioned(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution, ITestItemExecution oldTestItemExecution) {
    }

    @Override
    public void testOutputLogged(Level level, String logRecordType, long logSequenceNumber, long parentLogSequenceNumber, String message, Throwable cause,
        TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState) {
      synchronized (TestRunnerImpl.this) {
        // Test output is forwarded with the root item, not the item that logged it.
        for (ITestOutputListener listener : testOutputListeners) {
          listener.testOutputLogged(testProject, testExecutionController, rootExecutionItem, level, logRecordType, logSequenceNumber, parentLogSequenceNumber, message, cause,
              testExecutionLoggingLevel, testExecutionState);
        }
      }
    }

    @Override
    public void closingConnectionState(ITestExecutionController controller, int runId, int scopeLevel, String name, IConnectionState connectionState) {
    }

    @Override
    public void closedConnectionState(ITestExecutionController controller, int runId, int scopeLevel, String name, IConnectionState connectionState) {
    }
  }
}
