/*
 * Runs a tree of test items, dispatching folders, test cases, API calls and test case calls by
 * type and recursing into their children, clauses and called test cases. Progress sits on
 * executionStateStack, one ExecutionState frame per running container with a mutable child index,
 * so the step, pop, restart, push and hot swap methods can move the position; the loops read and
 * clear each frame's adjustment at fixed points. Variables live in one ValueManagerImpl whose
 * scopes open and close around each item, API calls go to test execution containers, and listeners
 * receive lifecycle and log events. stop() sets a flag that checkStop turns into
 * InterruptedException.
 */
package com.elridor.core.testexecution.controller.java;

import com.elridor.core.connection.api.IImplementsTestItemTransactions;
import com.elridor.core.connection.csv.CsvUrl;
import com.elridor.core.connection.excel.ExcelUrl;
import com.elridor.core.connection.jdbc.SqlQuerySupport;
import com.elridor.core.connection.json.JsonUrl;
import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.api.api.ITestApiParameter;
import com.elridor.core.model.api.api.ITestFunction;
import com.elridor.core.model.base.api.FailureBehaviour;
import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IBrowserToolingManager;
import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IConnectionState;
import com.elridor.core.model.base.api.IEffectiveTestVariableProvider;
import com.elridor.core.model.base.api.IHasSecureStoreLocation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.INamedValue;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IOutputArgument;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IPrimitiveValue;
import com.elridor.core.model.base.api.IReference;
import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;
import com.elridor.core.model.base.api.ISnapshotValueStore;
import com.elridor.core.model.base.api.IUiRuntimeConfiguration;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.IValuePath;
import com.elridor.core.model.base.api.IValueSnapshot;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.api.exceptions.TestError;
import com.elridor.core.model.base.api.exceptions.ValueResolutionFailure;
import com.elridor.core.model.base.api.resolvable.IValueResolutionContext;
import com.elridor.core.model.base.java.BaseModel;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.model.base.java.BaseModelSupport;
import com.elridor.core.model.base.java.ComparisonType;
import com.elridor.core.model.base.java.IdBasedReference;
import com.elridor.core.model.base.java.IdentifierImpl;
import com.elridor.core.model.base.java.LogRecordType;
import com.elridor.core.model.base.java.ProvarLogRecord;
import com.elridor.core.model.base.java.ValueFactory;
import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.IExpectedException;
import com.elridor.core.model.test.api.IHasChildTestItems;
import com.elridor.core.model.test.api.IParameterValueSource;
import com.elridor.core.model.test.api.ITestApiResultFieldAnalyser;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestCaseCall;
import com.elridor.core.model.test.api.ITestClause;
import com.elridor.core.model.test.api.ITestFolder;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.model.test.api.ITestItemVisitor;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.api.ITestResultAssertion;
import com.elridor.core.model.test.api.ITestStep;
import com.elridor.core.model.test.java.TestCaseCallImpl;
import com.elridor.core.model.test.java.TestItemSupport;
import com.elridor.core.model.ui.api.IUiScreenMappingManager;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.LoggingSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.core.testapi.IConnectionDetailsProvider;
import com.elridor.core.testapi.IConnectionStateUpdater;
import com.elridor.core.testapi.ITestApiExecutionResult;
import com.elridor.core.testapi.ITestArtifact;
import com.elridor.core.testapi.ITestArtifactManager;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.core.testapi.ITestFunctionExecutionResult;
import com.elridor.core.testapi.ITestLoggerListener;
import com.elridor.core.testapi.IWebBrowserConfigurationProvider;
import com.elridor.core.testapi.RunMode;
import com.elridor.core.testapi.TestApiExecutionStatus;
import com.elridor.core.testexecution.common.api.ITestApiReference;
import com.elridor.core.testexecution.common.api.ITestExecutionContainer;
import com.elridor.core.testexecution.common.api.ITestFunctionInvoker;
import com.elridor.core.testexecution.common.api.ITestItemExecution;
import com.elridor.core.testexecution.common.api.ITestItemExecutionResult;
import com.elridor.core.testexecution.common.api.IValueDisposalManager;
import com.elridor.core.testexecution.common.api.TestItemExecutionStatus;
import com.elridor.core.testexecution.common.java.TestApiExecutionResultImpl;
import com.elridor.core.testexecution.common.java.TestExecutionContextImpl;
import com.elridor.core.testexecution.common.java.TestExecutionSupport;
import com.elridor.core.testexecution.common.java.TestItemExecutionResultImpl;
import com.elridor.core.testexecution.common.java.ValueManagerImpl;
import com.elridor.core.testexecution.common.java.ValueResolutionContextImpl;
import com.elridor.core.testexecution.controller.api.IParameterValueSourceImplementation;
import com.elridor.core.testexecution.controller.api.ITestExecutionContainerManager;
import com.elridor.core.testexecution.controller.api.ITestExecutionController;
import com.elridor.core.testexecution.controller.api.ITestExecutionListener;
import com.elridor.core.testexecution.controller.api.TestExecutionContainerState;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class TestExecutionControllerImpl implements ITestExecutionController, IValueDisposalManager, IConnectionDetailsProvider, IConnectionStateUpdater, IHasSecureStoreLocation, ITestFunctionInvoker, IWebBrowserConfigurationProvider
{
	private final static boolean TRACE_EXECUTION_STACK = false;

	/**
	 * Source of test execution containers, Test APIs and test functions. The no-argument
	 * constructor leaves it null, and getTestExecutionContainerState asserts that it is set.
	 */
	protected ITestExecutionContainerManager testExecutionContainerManager;
	/**
	 * Created on the first addTestLoggerListener call, so it stays null until then, which
	 * removeTestLoggerListener checks for.
	 */
	private List<ITestLoggerListener> testLoggerListeners;
	/**
	 * Created lazily by addTestExecutionListener. Each fire method returns at once when it is null
	 * or empty, so events cost nothing when no listener is registered.
	 */
	private List<ITestExecutionListener> testExecutionListeners;
	/**
	 * The context handed to containers, functions and parameter value sources. It wraps
	 * valueManagerImpl and the logger, and holds the run mode that shouldSkipRemaining reads.
	 */
	private TestExecutionContextImpl testExecutionContextImpl;
	/**
	 * The same value manager the context is built with, so writes through either reference land in
	 * the same scopes. Several methods reach it by casting
	 * testExecutionContextImpl.getValueManager() instead of using this field.
	 */
	private ValueManagerImpl valueManagerImpl;
	/**
	 * Shared by all value resolution. Its test function manager is reset to the current item's
	 * project before each resolveValue call and in getParameterValueSourceImplementation, so a
	 * resolution does not rely on the project left behind by an earlier one.
	 */
	private ValueResolutionContextImpl valueResolutionContext;
	/**
	 * Counter pushed into the context with pre-increment before each API call, test case call,
	 * function call and test scope change. The first value handed out is 1, and each later value
	 * is larger.
	 */
	private int latestUpdateSeq = 0;
	/**
	 * Key of the Global scope level opened in the constructor and cleaned up in shutdown; both
	 * must use this same reference.
	 */
	private IReference runReference;
	/**
	 * Volatile, so a stop() made on another thread is seen by checkStop on the thread running the
	 * tests. Nothing in this class sets it back to false.
	 */
	private volatile boolean stop = false;
	/**
	 * Copied from the argument of each executeTestItem call. While it is true, shouldSkip reports
	 * every item it checks as skipped, with the stopping-run reason.
	 */
	private boolean stoppingTestRun = false;
	/**
	 * Logger given to containers and used for all messages here. TecLogger.log forwards its
	 * records to the execution listeners.
	 */
	private TecLogger logger;
	/**
	 * Named-value list published as the Global variable __currentTestCase. A top-level test case
	 * adds its name, its start time in epoch milliseconds, its absolute path and its
	 * project-relative path when it starts; called test cases leave it alone.
	 */
	private INamedValueListValue testCaseValues = ValueFactory.makeNamedValueListValue();
	/**
	 * Holds one frame per running folder, test case, test case call, API-call clause list and
	 * clause, with the innermost frame on top. Frames are pushed before a container runs its
	 * children and popped in finally blocks, so the stack unwinds even when InterruptedException
	 * escapes.
	 */
	private Stack<ExecutionState> executionStateStack = new Stack<ExecutionState>();
	/**
	 * Execution ids queued by pushTestExecutionItem. java.util.Stack.push appends to the end, so
	 * applyPushStack, which reads and removes index 0, consumes the ids oldest first.
	 */
	private Stack<PushItem> pushStack = new Stack<PushItem>();

	/**
	 * Builds a controller for run id -1 through the full constructor, with no container manager,
	 * providers or properties, and with RunMode.Run.
	 */
	public TestExecutionControllerImpl() {
		this(-1, null, null, null, null, null, null, null, null, RunMode.Run, null, null, null);
	}

	/**
	 * Wires up the run. The value manager comes first because both the context and the resolution
	 * context take it, and the logger is created before the context that carries it; this
	 * controller is handed to both contexts. The Global scope is then opened under runReference,
	 * and only after that are test variables and run properties written.
	 */
	public TestExecutionControllerImpl(
		int runId,
		ITestExecutionContainerManager testExecutionContainerManager,
		String relativePathRoot,
		String testArtifactsPath,
		IConnectionDetailsProvider connectionDetailsProvider,
		IEffectiveTestVariableProvider testVariableProvider,
		IUiScreenMappingManager uiScreenMappingManager,
		ITestArtifactManager testArtifactManager,
		Map<String, String> testRunProperties,
		RunMode runMode,
		IUiRuntimeConfiguration rc,
		IWebBrowserConfigurationProvider webBrowserConfigProvider,
		IBrowserToolingManager browserToolingManager
	) {
		// The reference id is the run id as text, so run 7 gives "7" and the default constructor
		// gives "-1".
		runReference = new IdBasedReference(BaseModelFactory.makeIdentifier(Integer.toString(runId)));
		this.testExecutionContainerManager = testExecutionContainerManager;
		valueManagerImpl = new ValueManagerImpl(null, 0, runId, null);
		logger = new TecLogger("tecLogger", null);
		// Each value read from rc is guarded. A null runtime configuration therefore leaves the
		// browser configuration, extension settings, runtime properties and test environment name
		// null.
		testExecutionContextImpl = new TestExecutionContextImpl(runId, valueManagerImpl, TestExecutionControllerImpl.class.getClassLoader(), null, relativePathRoot, null, testArtifactsPath, logger,
				connectionDetailsProvider, null, this, null, uiScreenMappingManager, null, testArtifactManager, null, null, null, rc == null ? null : rc.getSelectedBrowserConfiguration(), runMode,
				rc == null ? null : rc.getChromeExtensionPath(), rc == null ? null : rc.getChromeExtensionConnectUrl(), -1, -1, -1, rc == null ? null : rc.getRunTimeConfigurationProperties(), null, null, webBrowserConfigProvider,
				browserToolingManager, rc == null ? null : rc.getSelectedTestEnvironmentName());
		valueResolutionContext = new ValueResolutionContextImpl(null, valueManagerImpl, null, this, testExecutionContextImpl.getProjectPath(), false, null);

		// Opened before the loops below, which store Global values for each test variable and each
		// run property.
		valueManagerImpl.openScopeLevel(runReference, ValueScope.Global);

		// Each effective test variable is stored as a Global under its own name, and each value is
		// passed through ValueFactory.clone first.
		if (testVariableProvider != null) {
			for (String variableName : testVariableProvider.getEffectiveTestVariableNames()) {
				IValue variableValue = testVariableProvider.getEffectiveTestVariableValue(variableName);
				testExecutionContextImpl.setValue(variableName, ValueFactory.clone(variableValue), ValueScope.Global);
			}
		}

		// Run properties are written after the test variables, as plain string globals, through
		// setGlobalVariable.
		if (testRunProperties != null) {
			for (Map.Entry<String, String> prop : testRunProperties.entrySet()) {
				valueManagerImpl.setGlobalVariable(prop.getKey(), prop.getValue());
			}
		}
	}

	/**
	 * Closes the Global scope opened by the constructor. This controller is passed as the disposal
	 * manager, so disposeVariable can release container-managed values held in that scope.
	 */
	public void shutdown() {
		valueManagerImpl.cleanup(runReference, ValueScope.Global, this);
	}

	/**
	 * Adds without checking for duplicates, so a listener added twice receives each event twice.
	 */
	public void addTestExecutionListener(ITestExecutionListener listener) {
		if (testExecutionListeners == null) {
			testExecutionListeners = new ArrayList<ITestExecutionListener>();
		}
		testExecutionListeners.add(listener);
	}

	/**
	 * Removes one occurrence of the listener. Nothing happens when no listener list exists yet.
	 */
	public void removeTestExecutionListener(ITestExecutionListener listener) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		testExecutionListeners.remove(listener);
	}

	/**
	 * Convenience form that passes false for stoppingTestRun. executeTestItems and
	 * executeTestClause use it for each child, so a nested call resets the field to false.
	 */
	public TestItemExecutionResultImpl executeTestItem(ITestItemExecution testItemExection, ITestItem testItem, String parentExecutionId, int indexWithinParent, int iterationIndex,
			FailureBehaviour inheritedFailureBehaviour) throws InterruptedException {
		return executeTestItem(testItemExection, testItem, parentExecutionId, indexWithinParent, iterationIndex, inheritedFailureBehaviour, false);
	}

	/**
	 * Dispatches by instanceof in a fixed order: folder, test case, API call, then test case call;
	 * any other item type throws UnsupportedOperationException. The casts on the API call and test
	 * case call results hold because each of their return paths yields a
	 * TestItemExecutionResultImpl. checkStop runs first, so a stopped run throws before any event
	 * fires for the item.
	 */
	public TestItemExecutionResultImpl executeTestItem(ITestItemExecution testItemExection, ITestItem testItem, String parentExecutionId, int indexWithinParent, int iterationIndex,
			FailureBehaviour inheritedFailureBehaviour, boolean stoppingTestRun) throws InterruptedException {
		checkStop();
		this.stoppingTestRun = stoppingTestRun;

		if (testItem instanceof ITestFolder) {
			return executeTestFolder(testItemExection, (ITestFolder) testItem, parentExecutionId, indexWithinParent, iterationIndex, inheritedFailureBehaviour);
		}
		if (testItem instanceof ITestCase) {
			return executeTestCase(testItemExection, (ITestCase) testItem, parentExecutionId, indexWithinParent, iterationIndex, inheritedFailureBehaviour, null, null, false);
		}
		if (testItem instanceof IApiCall) {
			return (TestItemExecutionResultImpl) executeApiCall(testItemExection, (IApiCall) testItem, parentExecutionId, indexWithinParent, iterationIndex, null, inheritedFailureBehaviour);
		}
		if (testItem instanceof ITestCaseCall) {
			return (TestItemExecutionResultImpl) executeTestCaseCall(testItemExection, (ITestCaseCall) testItem, parentExecutionId, indexWithinParent, iterationIndex, null, inheritedFailureBehaviour);
		}
		throw new UnsupportedOperationException("No execution implementation for item type.  Class: " + testItem.getClass().getCanonicalName());
	}

	/**
	 * A folder is not checked against shouldSkip here; executeTestItems checks its children.
	 * Starting and Started fire back to back. The Folder scope is then opened and a frame is
	 * pushed that uses the folder both as its item and as its child list. The frame and the scope
	 * are removed in finally, but Ended fires only when the children return normally.
	 */
	private TestItemExecutionResultImpl executeTestFolder(
		ITestItemExecution testItemExection,
		ITestFolder testFolder,
		String parentExecutionId,
		int indexWithinParent,
		int iterationIndex,
		FailureBehaviour inheritedFailureBehaviour
	) throws InterruptedException {
		checkStop();

		if (testItemExection == null) {
			// A caller that has already fired Starting passes its own execution in.
			// fireTestItemExecutionStarting then sees the flag on it and does not fire again.
			testItemExection = makeTestItemExecution(testFolder, parentExecutionId, indexWithinParent, iterationIndex, null);
		}
		fireTestItemExecutionStarting(testFolder, testItemExection);

		fireTestItemExecutionStarted(testFolder, testItemExection);

		// The Folder scope is keyed by a reference to the folder, and closeScopeLevel in the
		// finally block gets that same reference.
		IReference ref = new IdBasedReference(testFolder);
		((ValueManagerImpl) testExecutionContextImpl.getValueManager()).openScopeLevel(ref, ValueScope.Folder);
		ExecutionState executionState = new ExecutionState(parentExecutionId, testItemExection, testFolder, iterationIndex, -1, testFolder);
		executionStateStack.push(executionState);
		dumpExecutionStateStack("Pushed ExecutionState for Test Folder.  id: " + testItemExection.getExecutionId());

		TestItemExecutionResultImpl testItemExecutionResult;
		try {
			testItemExecutionResult = executeTestItems(testItemExection, executionState, testItemExection.getExecutionId(), inheritedFailureBehaviour);
		} finally {
			executionStateStack.pop();
			dumpExecutionStateStack("Popped ExecutionState for Test Folder.  id: " + testItemExection.getExecutionId());
			((ValueManagerImpl) testExecutionContextImpl.getValueManager()).closeScopeLevel(ref, ValueScope.Folder, this);
		}

		// Not reached when InterruptedException or another exception leaves the children, so
		// listeners see no Ended for an interrupted folder.
		fireTestItemExecutionEnded(testFolder, testItemExection, testItemExecutionResult);

		return testItemExecutionResult;
	}

	/**
	 * Entry point for a test case, whether it is an item or the target of a call. With at least
	 * one populated parameter value source, the case runs once per data row under one execution
	 * that gets Starting, Started and Ended around all iterations. Otherwise it runs once with
	 * iteration index -1. The combined result is FAILED if any iteration or source failed, SKIPPED
	 * if no row was read from any source and nothing failed, and SUCCEEDED otherwise.
	 */
	private TestItemExecutionResultImpl executeTestCase(
		ITestItemExecution testItemExection,
		ITestCase testCase,
		String parentExecutionId,
		int indexWithinParent,
		int iterationIndex,
		FailureBehaviour inheritedFailureBehaviour,
		Map<String, IValue> inputArguments,
		List<IOutputArgument> outputArguments,
		boolean calledTestCase
	) throws InterruptedException {
		checkStop();

		// A disabled test case, or one met while the run is stopping, gets a Skipped event and a
		// SKIPPED result before any iteration or other event.
		TestItemExecutionResultImpl skipResult = shouldSkip(testCase, parentExecutionId, indexWithinParent, iterationIndex);
		if (skipResult != null) {
			return skipResult;
		}

		boolean hasPopulatedParameterValueSources = TestItemSupport.hasPopulatedParameterValueSources(testCase);
		if (hasPopulatedParameterValueSources) {
			// Counts iterations across all sources, starting at -1 so the first row gets iteration
			// 0. It stays -1 when no row is read at all, and the check after the loop turns that
			// into SKIPPED.
			int index = -1;
			TestItemExecutionResultImpl overallResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.SUCCEEDED);

			if (testItemExection == null) {
				testItemExection = makeTestItemExecution(testCase, parentExecutionId, indexWithinParent, iterationIndex, null);
			}
			fireTestItemExecutionStarting(testCase, testItemExection);
			fireTestItemExecutionStarted(testCase, testItemExection);

			for (IParameterValueSource parameterValueSource : testCase.getParameterValueSources()) {
				// A source with neither a URL nor a source value is passed over silently, without
				// a warning or a failure.
				if (StringUtils.isEmpty(parameterValueSource.getSourceUrlString()) && parameterValueSource.getSourceValue() == null) {
					continue;
				}

				IParameterValueSourceImplementation parameterValueSourceImpl = getParameterValueSourceImplementation(testCase.getTestProject(), testExecutionContextImpl,
						valueResolutionContext, parameterValueSource);
				// An unrecognised source fails the whole test case and stops the loop, so sources
				// after it are not read.
				if (parameterValueSourceImpl == null) {
					logger.severe("Unsupported parameter value source: " + parameterValueSource.getSourceUrlString());
					overallResult.setTestItemExecutionStatus(TestItemExecutionStatus.FAILED);
					break;
				}

				try {
					logger.info("Reading Test Case source data from " + parameterValueSourceImpl.getSourceDescription());
				} catch (Exception e) {
					// Ignore errors when logging debug messages
				}

				checkStop();
				// Emptiness can be known up front only when the source knows its size. Otherwise
				// the rowNumber check after the loop finds a source that yielded nothing. A source
				// that can't be read ends the test case as an unsupported one does.
				try {
					if (parameterValueSourceImpl.isSizeKnown()) {
						if (parameterValueSourceImpl.isEmpty()) {
							logger.warning("No values were read from the Parameter Value Source.  URL: " + parameterValueSource.getSourceUrlString());
							// An empty source that knows its size is only a warning. The loop
							// moves on to the next source and the overall status is left as it
							// was.
							continue;
						}
						logger.info("" + parameterValueSourceImpl.size() + " rows were read from the Parameter Value Source." + "  URL: " + parameterValueSource.getSourceUrlString());
					}
				} catch (TestError ex) {
					logger.severe(ex.getMessage());
					overallResult.setTestItemExecutionStatus(TestItemExecutionStatus.FAILED);
					break;
				}
				// rowNumber restarts for each source and is used only for logging and the
				// emptiness check, while index keeps counting. Example: a 2-row source followed by
				// a 3-row source logs rows 1, 2, 1, 2, 3 and runs iterations 0 to 4.
				int rowNumber = 0;
				for (IValue row : parameterValueSourceImpl) {
					checkStop();
					rowNumber++;
					// Each row is cast to INamedValueListValue and handed over as the parameter
					// map. The inner run stores it in Test scope under the source's variable name.
					INamedValueListValue rowNvlv = (INamedValueListValue) row;

					logger.info("Processing row number " + rowNumber + " from the Parameter Value Source.");
					index++;
					// Each iteration gets the whole case's execution id as its parent and 0 as its
					// position. Example: under "5:Login.testcase", iteration 0 gets the id
					// "5:Login.testcase:Login.testcase.0".
					TestItemExecutionResultImpl iterationResult = executeTestCase(testItemExection, testCase, testItemExection.getExecutionId(), 0, index, parameterValueSource.getVariableName(),
							rowNvlv, inheritedFailureBehaviour, inputArguments, outputArguments, parameterValueSource.getIterationTitle(), calledTestCase);
					// Only FAILED changes the overall status; SKIPPED or BUMPED iterations leave
					// it as it was.
					if (iterationResult.getTestItemExecutionStatus() == TestItemExecutionStatus.FAILED) {
						overallResult.setTestItemExecutionStatus(TestItemExecutionStatus.FAILED);
					}
				}
				if (rowNumber == 0) {
					logger.warning("No values were read from the Parameter Value Source.  URL: " + parameterValueSource.getSourceUrlString());
					continue;
				}
			}
			// index is still -1 here only when every source was empty or passed over. A FAILED
			// status set by a bad source is kept rather than turned into SKIPPED.
			if (index < 0) {
				if (overallResult.getTestItemExecutionStatus() == TestItemExecutionStatus.SUCCEEDED) {
					overallResult.setTestItemExecutionStatus(TestItemExecutionStatus.SKIPPED);
				}
			}
			fireTestItemExecutionEnded(testCase, testItemExection, overallResult);
			return overallResult;
		} else {
			checkStop();
			// There are no data rows to drive the case, so it runs once with iteration -1 and no
			// parameter variable. The supplied execution and position are passed straight through.
			return executeTestCase(testItemExection, testCase, parentExecutionId, indexWithinParent, -1, null, null, inheritedFailureBehaviour, inputArguments, outputArguments, null, calledTestCase);
		}
	}

	/**
	 * Picks the reader for a source by testing, in order, for an Excel, CSV, SQL query or JSON
	 * source; the first match wins, and null means the kind is unsupported. Excel, CSV and JSON
	 * match on either the type of the source value or the URL text, while SQL matches on the URL
	 * text only. The shared resolution context is pointed at the project before any reader is
	 * built.
	 */
	private IParameterValueSourceImplementation getParameterValueSourceImplementation(
		ITestProject testProject,
		ITestExecutionContext testExecutionContext,
		IValueResolutionContext valueResolutionContext,
		IParameterValueSource parameterValueSource
	) {
		this.valueResolutionContext.setTestFunctionManager(testProject);

		if (parameterValueSource.getSourceValue() instanceof ExcelUrl || ExcelUrl.testUrlString(parameterValueSource.getSourceUrlString())) {
			return new ExcelParameterValueSourceImplementation(testProject, testExecutionContextImpl, this.valueResolutionContext, parameterValueSource);
		}
		if (parameterValueSource.getSourceValue() instanceof CsvUrl || CsvUrl.testUrlString(parameterValueSource.getSourceUrlString())) {
			return new CsvParameterValueSourceImplementation(testProject, testExecutionContextImpl, this.valueResolutionContext, parameterValueSource);
		}
		if (SqlQuerySupport.testUrl(parameterValueSource.getSourceUrlString())) {
			return new SqlQueryParameterValueSourceImplementation(testExecutionContextImpl, this, this.valueResolutionContext, parameterValueSource, false);
		}
		if (parameterValueSource.getSourceValue() instanceof JsonUrl || JsonUrl.testUrlString(parameterValueSource.getSourceUrlString())) {
			return new FileParameterValueSourceImplementation(testProject, testExecutionContextImpl, this.valueResolutionContext, parameterValueSource);
		}
		return null;
	}

	/**
	 * Returns null when the item should run. When both apply, the "disabled" tag takes priority
	 * over a stopping run. Either way the item gets a Skipped event on a fresh execution and a
	 * SKIPPED result.
	 */
	private TestItemExecutionResultImpl shouldSkip(
		ITestItem testItem,
		String parentExecutionId,
		int indexWithinParent,
		int iterationIndex
	) {
		String skipReason = null;
		if (testItem.hasTag("disabled")) {
			skipReason = "The item is disabled.";
		} else if (stoppingTestRun) {
			skipReason = "Stopping Test Run.";
		}
		if (skipReason == null) {
			return null;
		}
		return reportSkipped(testItem, parentExecutionId, indexWithinParent, iterationIndex, skipReason);
	}

	/**
	 * Builds an execution for the item and fires NotExecuted with the reason. It returns BUMPED so
	 * callers treat the item as displaced by a reposition or a hot swap rather than as run.
	 */
	private TestItemExecutionResultImpl reportNotExecuted(ITestItem testItem, String parentExecutionId, int indexWithinParent, int iterationIndex, String reason) {
		TestItemExecutionResultImpl result = new TestItemExecutionResultImpl(TestItemExecutionStatus.BUMPED);
		ITestItemExecution testItemExection = makeTestItemExecution(testItem, parentExecutionId, indexWithinParent, iterationIndex, null);
		fireTestItemExecutionNotExecuted(testItem, testItemExection, reason);
		return result;
	}

	/**
	 * Same shape as reportNotExecuted, but fires Skipped and returns SKIPPED. Starting has not
	 * been fired on the fresh execution it builds.
	 */
	private TestItemExecutionResultImpl reportSkipped(ITestItem testItem, String parentExecutionId, int indexWithinParent, int iterationIndex, String skipReason) {
		TestItemExecutionResultImpl skipResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.SKIPPED);
		ITestItemExecution testItemExection = makeTestItemExecution(testItem, parentExecutionId, indexWithinParent, iterationIndex, null);
		fireTestItemExecutionSkipped(testItem, testItemExection, skipReason);
		return skipResult;
	}

	/**
	 * Runs one iteration of a test case. The while loop repeats only when the children come back
	 * BUMPED with the frame's index below zero, meaning a step back went past the first step. Each
	 * pass opens the Test scope on entry and closes it in finally, so a repeat starts from a newly
	 * opened scope. Only top-level runs publish __currentTestCase and notify containers; called
	 * test cases skip both.
	 */
	private TestItemExecutionResultImpl executeTestCase(
		ITestItemExecution testItemExecution,
		ITestCase testCase,
		String parentExecutionId,
		int indexWithinParent,
		int iterationIndex,
		String testCaseParamVariableName,
		Map<String, Object> testCaseParameters,
		FailureBehaviour inheritedFailureBehaviour,
		Map<String, IValue> inputArguments,
		List<IOutputArgument> outputArguments,
		IValue iterationTitleValue,
		boolean calledTestCase
	) throws InterruptedException {

		// Inherit is replaced by the parent's behaviour; for example, Inherit under Continue gives
		// Continue. The resolved value governs this case's children.
		FailureBehaviour testCaseFailureBehaviour = getFailureBehaviour(testCase.getFailureBehaviour(), inheritedFailureBehaviour);
		TestItemExecutionResultImpl testItemExecutionResult = null;

		TestItemExecutionStatus testItemExecutionStatus = TestItemExecutionStatus.PENDING;

		while (testItemExecutionStatus == TestItemExecutionStatus.PENDING) {
			checkStop();

			// Called test cases share the caller's success flag, so only a top-level case resets
			// it to true.
			if (!calledTestCase) {
				testExecutionContextImpl.setTestCaseSuccessful(true);
			}
			IReference ref = new IdBasedReference(testCase);
			testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
			((ValueManagerImpl) testExecutionContextImpl.getValueManager()).openScopeLevel(ref, ValueScope.Test);
			try {
				// A data row from a parameter value source becomes one Test-scope variable, named
				// by the source.
				if (!StringUtils.isEmpty(testCaseParamVariableName)) {
					valueManagerImpl.setVariable(testCaseParamVariableName, testCaseParameters, ValueScope.Test);
				}
				// Arguments from a test case call replace the case's own argument handling
				// entirely. Without them, each declared parameter that has an argument is resolved
				// and stored. A parameter with no argument gets no variable, and a failed
				// resolution logs a warning and stores null.
				if (inputArguments != null) {
					for (Map.Entry<String, IValue> argEntry : inputArguments.entrySet()) {
						valueManagerImpl.setVariable(argEntry.getKey(), argEntry.getValue(), ValueScope.Test);
					}
				} else {
					if (!CollectionSupport.isNullOrEmpty(testCase.getParameters())) {
						for (IParameter parameter : testCase.getParameters()) {
							IArgument arg = testCase.getArgument(parameter);
							IValue resolvedValue = null;
							if (arg != null) {
								try {
									resolvedValue = resolveValue(testCase.getTestProject(), arg.getValue(), null);
								}
								catch (ValueResolutionFailure e) {
									logger.warning("Failed to resolve Parameter Value Message: " + MessageSupport.getExceptionClassesAndMessages(e));
								}
							}
							if (arg != null) {
								valueManagerImpl.setVariable(parameter.getName(), resolvedValue, ValueScope.Test);
							}
						}
					}
				}

				// A title that fails to resolve is logged and left null; the iteration still runs.
				String iterationTitle = null;
				if (iterationTitleValue != null) {
					try {
						IValue iterationTitleResolved = resolveValue(testCase.getTestProject(), iterationTitleValue, null);
						iterationTitle = BaseModel.getValueAsString(iterationTitleResolved, null);
					}
					catch (ValueResolutionFailure e) {
						logger.warning("Failed to resolve Parameter Value Source iteration title.  Message: " + MessageSupport.getExceptionClassesAndMessages(e));
					}
				}

				// Read before this case pushes its own frame, so the reposition checks below look
				// at the enclosing container's frame.
				ExecutionState parentExecutionState = executionStateStack.isEmpty() ? null : executionStateStack.peek();
				// A supplied execution is reused only when it belongs to this iteration. Otherwise
				// a new one is built under parentExecutionId, which gives each data-driven
				// iteration its own execution.
				if (testItemExecution == null || testItemExecution.getIterationIndex() != iterationIndex) {
					testItemExecution = makeTestItemExecution(testItemExecution, testCase, parentExecutionId, indexWithinParent, iterationIndex, iterationTitle);
				}

				if (!calledTestCase) {
					long startUtc = System.currentTimeMillis();
					String testCaseRelativePath = testCase.getTestProject().toRelativePath(testCase.getAbsoluteFilePath());
					testCaseValues.addNamedValue(ValueFactory.makeNamedValue("name", ValueFactory.makeValue(testCase.getName())));
					testCaseValues.addNamedValue(ValueFactory.makeNamedValue("startUtc", ValueFactory.makeValue(startUtc)));
					testCaseValues.addNamedValue(ValueFactory.makeNamedValue("absolutePath", ValueFactory.makeValue(testCase.getAbsoluteFilePath())));
					testCaseValues.addNamedValue(ValueFactory.makeNamedValue("relativePath", ValueFactory.makeValue(testCaseRelativePath)));
					testExecutionContextImpl.setValue("__currentTestCase", testCaseValues, ValueScope.Global);
				}

				// Fires at most once per execution object, so a repeat of the while loop with the
				// same execution does not fire Starting again.
				fireTestItemExecutionStarting(testCase, testItemExecution);
				if (!calledTestCase) {
					// Container transactions are opened here, and closed further down with the
					// child counts, only for top-level cases.
					for (ITestExecutionContainer tec : testExecutionContainerManager.getTestExecutionContainers()) {
						tec.testItemExecutionStarting(
							testExecutionContextImpl,
							IImplementsTestItemTransactions.TestItemType.TESTCASE,
							testCase.getId(),
							testCase.getTitle()
						);
					}
				}

				// check for repositioning here
				if (parentExecutionState != null && parentExecutionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Popped) {
					// A Popped or Repositioned enclosing frame means the position moved while
					// Starting was being handled. The case reports NotExecuted and returns BUMPED,
					// leaving the adjustment for the enclosing loop to handle. The finally block
					// still closes the Test scope.
					fireTestItemExecutionNotExecuted(testCase, testItemExecution, "Repositioned");
					return new TestItemExecutionResultImpl(TestItemExecutionStatus.BUMPED);
				}
				if (parentExecutionState != null && parentExecutionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Repositioned) {
					fireTestItemExecutionNotExecuted(testCase, testItemExecution, "Repositioned");
					return new TestItemExecutionResultImpl(TestItemExecutionStatus.BUMPED);
				}

				// Started follows the reposition check, so a bumped case has Starting and
				// NotExecuted but no Started.
				fireTestItemExecutionStarted(testCase, testItemExecution);

				checkStop();

				// The case is both the frame's item and its child list. The frame is popped in
				// finally, before the Test scope closes.
				ExecutionState executionState = new ExecutionState(parentExecutionId, testItemExecution, testCase, iterationIndex, -1, testCase);
				executionStateStack.push(executionState);
				dumpExecutionStateStack("Pushed ExecutionState for Test Case children.  id: " + testItemExecution.getExecutionId());

				try {
					testItemExecutionResult = executeTestItems(testItemExecution, executionState, testItemExecution.getExecutionId(), testCaseFailureBehaviour);
					testItemExecutionStatus = testItemExecutionResult.getTestItemExecutionStatus();
				} finally {
					executionStateStack.pop();
					dumpExecutionStateStack("Popped ExecutionState for Test Case children.  id: " + testItemExecution.getExecutionId());
				}

				checkStop();


				// Example: with steps 0 to 4, a step back during step 0 leaves the frame index at
				// -1. executeTestItems returns BUMPED, and this branch reports NotExecuted and
				// repeats the whole iteration. The finally block closes the scope before the next
				// pass reopens it.
				if (testItemExecutionStatus == TestItemExecutionStatus.BUMPED && executionState.currentChildIndex < 0) {
					fireTestItemExecutionNotExecuted(testCase, testItemExecution, "Bumped");
					testItemExecutionStatus = TestItemExecutionStatus.PENDING;
					continue;
				}

				// Ending carries the succeeded, failed and skipped child counts gathered by
				// executeTestItems.
				if (!calledTestCase) {
					for (ITestExecutionContainer tec : testExecutionContainerManager.getTestExecutionContainers()) {
						tec.testItemExecutionEnding(
							testExecutionContextImpl,
							IImplementsTestItemTransactions.TestItemType.TESTCASE,
							testCase.getId(),
							testCase.getTitle(),
							testItemExecutionResult.getSucceededChildCount(),
							testItemExecutionResult.getFailedChildCount(),
							testItemExecutionResult.getSkippedChildCount()
						);
					}
				}

				fireTestItemExecutionEnded(testCase, testItemExecution, testItemExecutionResult);

				checkStop();

				// Output values are copied while the Test scope is still open, so each output
				// parameter's source value is resolved against what the case's steps stored. An
				// output whose parameter id the case doesn't declare, or an argument without a
				// result name, is passed over. A failure on one output is logged without stopping
				// the others.
				if (!CollectionSupport.isNullOrEmpty(outputArguments)) {
					testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
					for (IOutputArgument outputArgument : outputArguments) {
						IParameter parameter = testCase.getOutputParameter(outputArgument.getParameterId());
						if (parameter == null) {
							continue;
						}
						IValue sourceValue = parameter.getSourceValue();
						IValue targetVariableNameValue = outputArgument.getResultName();
						if (targetVariableNameValue == null) {
							continue;
						}
						try {
							IValue sourceResolved = resolveValue(testCase.getTestProject(), sourceValue, null);
							IValue targetVariableResolved = resolveValue(testCase.getTestProject(), targetVariableNameValue, null);
							String targetVariableName = null;
							// The target name is used only when it resolves to a String primitive;
							// any other value leaves it null for setOutputValue.
							if (targetVariableResolved instanceof IPrimitiveValue) {
								IPrimitiveValue targetVariablePv = (IPrimitiveValue) targetVariableResolved;
								if (targetVariablePv.getValue() instanceof String) {
									targetVariableName = (String) targetVariablePv.getValue();
								}
							}
							// When the argument names no scope, the output goes to Test scope.
							valueManagerImpl.setOutputValue(
								targetVariableName,
								sourceResolved,
								outputArgument.getResultScope() == null ? ValueScope.Test : outputArgument.getResultScope());
						}
						catch (Exception ex) {
							getTestExecutionContext().getTestLogger().severe("Failed to set Test Case output parameter.  Cause: " + MessageSupport.getExceptionClassesAndMessages(ex));
						}
					}
				}

				checkStop();
			} finally {
				((ValueManagerImpl) testExecutionContextImpl.getValueManager()).closeScopeLevel(ref, ValueScope.Test, this);
			}
		}
		// Returns the last pass's result. A BUMPED result whose frame index did not go below zero
		// is returned as is.
		return testItemExecutionResult;
	}

	/**
	 * Resolves Inherit to the parent's value and returns any other behaviour unchanged.
	 */
	private FailureBehaviour getFailureBehaviour(FailureBehaviour failureBehaviour, FailureBehaviour inheritedFailureBehaviour) {
		if (failureBehaviour == FailureBehaviour.Inherit) {
			return inheritedFailureBehaviour;
		}
		return failureBehaviour;
	}

	/**
	 * Runs a container's children by the index stored in the frame, so stepBackwards,
	 * applyPushStack and hot swaps can move it between items. Before a child runs, it is checked
	 * for an earlier failure, disabling, frame adjustments, replacement and queued pushes. The
	 * result is FAILED if any executed child's latest status is FAILED, SKIPPED if some children
	 * were skipped and none succeeded, and SUCCEEDED otherwise. BUMPED is returned early when the
	 * frame is popped or stepped back before its first child.
	 */
	public TestItemExecutionResultImpl executeTestItems(
		ITestItemExecution testItemExecution,
		ExecutionState executionState,
		String parentExecutionId,
		FailureBehaviour inheritedFailureBehaviour
	) throws InterruptedException {
		checkStop();
		TestItemExecutionResultImpl overallExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.PENDING);
		// Keyed by test item id, so when a child runs again after a reposition its newest status
		// replaces the old one. Children skipped before running are counted but never enter the
		// map.
		Map<Integer, TestItemExecutionStatus> childItemResultMap = new HashMap<Integer, TestItemExecutionStatus>();

		// AfterChildren on an empty container lets listeners pause there. The list is read again
		// afterwards because a hot swap during the event can add children, in which case the loop
		// runs them.
		if (CollectionSupport.isNullOrEmpty(executionState.hasChildTestItems.getChildTestItems())) {
			fireTestItemExecutionAfterChildren(executionState.testItem, testItemExecution);
			if (CollectionSupport.isNullOrEmpty(executionState.hasChildTestItems.getChildTestItems())) {
				overallExecutionResult.setTestItemExecutionStatus(TestItemExecutionStatus.SUCCEEDED);
				return overallExecutionResult;
			}
		}

		boolean skipRemaining = false;
		// The index lives in the frame rather than in a local so that other methods can move it.
		// Each continue after a decrement relies on this increment to land on the intended child.
		for (executionState.currentChildIndex = 0; executionState.currentChildIndex < executionState.hasChildTestItems.getChildTestItems().size();executionState.currentChildIndex++) {
			ITestItem testItem = executionState.hasChildTestItems.getChildTestItems().get(executionState.currentChildIndex);
			// Recorded so hotSwapTestCase can find the same child by id in a replaced child list.
			executionState.currentChildTestItemId = testItem.getTestItemId();
			checkStop();
			// After a failure under a skipping behaviour, the remaining children are reported
			// skipped. Finally API calls are the exception and still run.
			if (skipRemaining && !isFinallyApiCall(testItem)) {
				reportSkipped(testItem, parentExecutionId, executionState.currentChildIndex, -1, "Previous failure");
				overallExecutionResult.incrementSkippedChildCount();
				continue;
			}

			// Disabled children, and children met during a stopping run, are counted as skipped.
			TestItemExecutionResultImpl skipResult = shouldSkip(testItem, parentExecutionId, executionState.currentChildIndex, -1);
			if (skipResult != null) {
				overallExecutionResult.incrementSkippedChildCount();
				continue;
			}

			// This execution is stored in the frame, where popTestExecutionItem and
			// restartTestExecutionItem match its id. It is also passed down, so the child does not
			// fire Starting twice.
			ITestItemExecution childTestItemExecution = makeTestItemExecution(testItem, parentExecutionId, executionState.currentChildIndex, -1, null);
			executionState.currentChildExecutionItem = childTestItemExecution;
			fireTestItemExecutionStarting(testItem, childTestItemExecution);

			// Adjustments are read after Starting because listeners may pause and reposition
			// during that event.
			if (executionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Popped) {
				executionState.executionStateAdjustment = null;
				overallExecutionResult.setTestItemExecutionStatus(TestItemExecutionStatus.BUMPED);
				reportNotExecuted(testItem, parentExecutionId, executionState.currentChildIndex, -1, "test execution was repositioned");
				return overallExecutionResult;
			}
			// Example: while child 3 is starting, a step back moves the index to 2. Child 3 is
			// reported not executed, the index drops to 1, and the loop's increment runs child 2.
			// If the step back left the index below 0, the whole list returns BUMPED so that the
			// enclosing test case repeats.
			if (executionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Repositioned) {
				if (executionState.currentChildIndex < 0) {
					executionState.executionStateAdjustment = null;
					overallExecutionResult.setTestItemExecutionStatus(TestItemExecutionStatus.BUMPED);
					reportNotExecuted(testItem, parentExecutionId, executionState.currentChildIndex, -1, "test execution was repositioned");
					return overallExecutionResult;
				}
				reportNotExecuted(testItem, parentExecutionId, executionState.currentChildIndex, -1, "test execution was repositioned");
				executionState.executionStateAdjustment = null;
				executionState.currentChildIndex--;
				continue;
			}

			// Compares object identity. A child replaced by a hot swap, or a list shortened past
			// the index, makes the item taken at the top of the loop stale; it is reported, and
			// the index is held so the loop re-reads the same position.
			if (executionState.currentChildIndex >= executionState.hasChildTestItems.getChildTestItems().size() ||
					testItem != executionState.hasChildTestItems.getChildTestItems().get(executionState.currentChildIndex)) {
				reportNotExecuted(testItem, parentExecutionId, executionState.currentChildIndex, -1, "the Test Case was updated");
				executionState.currentChildIndex--;
				executionState.executionStateAdjustment = null;
				continue;
			}

			// Saved because a matching push entry moves currentChildIndex, and the not-executed
			// report should name the position the child actually had.
			int prevChildIndex = executionState.currentChildIndex;
			// A queued push that names one of these children moves the index so that child runs
			// next, and the child about to run is reported not executed.
			if (applyPushStack(executionState, false, "After execute test items starting")) {
				reportNotExecuted(testItem, parentExecutionId, prevChildIndex, -1, "test execution was repositioned");
				continue;
			}

			TestItemExecutionResultImpl testItemExecutionResult = executeTestItem(childTestItemExecution, testItem, parentExecutionId, executionState.currentChildIndex, -1,
					inheritedFailureBehaviour);
			// Recorded before the push stack and bump handling, so a bumped child also leaves a
			// BUMPED entry. The final status rules treat BUMPED as neither a failure nor a skip.
			childItemResultMap.put(testItem.getTestItemId(), testItemExecutionResult.getTestItemExecutionStatus());

			// A push queued while the child ran moves the index to its target before the result is
			// counted.
			if (applyPushStack(executionState, false, "After execute test items executed")) {
				continue;
			}

			// A BUMPED child is not counted. The index is held, so whatever now sits at it (the
			// same child, or a step-back target) runs next. Below 0, as at the Starting event, the
			// whole list returns BUMPED.
			if (testItemExecutionResult.getTestItemExecutionStatus() == TestItemExecutionStatus.BUMPED) {
				if (executionState.currentChildIndex < 0) {
					overallExecutionResult.setTestItemExecutionStatus(TestItemExecutionStatus.BUMPED);
					return overallExecutionResult;
				}
				executionState.executionStateAdjustment = null;
				executionState.currentChildIndex--;
				continue;
			}
			// Under any behaviour other than Continue, outside TestAuthoring mode, the first
			// FAILED child sets skipRemaining. Under Continue, the later children still run.
			switch (testItemExecutionResult.getTestItemExecutionStatus()) {
				case SUCCEEDED:
					overallExecutionResult.incrementSucceededChildCount();
					break;
				case FAILED:
					overallExecutionResult.incrementFailedChildCount();
					if (shouldSkipRemaining(inheritedFailureBehaviour)) {
						skipRemaining = true;
					}
					break;
				case SKIPPED:
					overallExecutionResult.incrementSkippedChildCount();
					break;
				default:
					break;
			}

			// Fired after the last child so listeners can pause at the end. Example: with 4
			// children, a step back during this event moves the index from 3 to 2, the decrement
			// here makes it 1, and the loop's increment runs child 2 next.
			if (executionState.currentChildIndex == executionState.hasChildTestItems.getChildTestItems().size() - 1) {
				fireTestItemExecutionAfterChildren(executionState.testItem, testItemExecution);
				if (executionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Repositioned) {
					executionState.executionStateAdjustment = null;
					executionState.currentChildIndex--;
					continue;
				}
				if (applyPushStack(executionState, false, "After execute test items after children")) {
					continue;
				}
			}
		}

		// Example: children ending SKIPPED and SUCCEEDED give SUCCEEDED, only SKIPPED children
		// give SKIPPED, and any FAILED child gives FAILED. When every child was skipped before
		// running, the map is empty and the result is SUCCEEDED.
		Set<TestItemExecutionStatus> resultValues = new HashSet<TestItemExecutionStatus>(childItemResultMap.values());
		if (resultValues.contains(TestItemExecutionStatus.FAILED)) {
			overallExecutionResult.setTestItemExecutionStatus(TestItemExecutionStatus.FAILED);
		} else if (resultValues.contains(TestItemExecutionStatus.SKIPPED) && !resultValues.contains(TestItemExecutionStatus.SUCCEEDED)) {
			overallExecutionResult.setTestItemExecutionStatus(TestItemExecutionStatus.SKIPPED);
		} else {
			overallExecutionResult.setTestItemExecutionStatus(TestItemExecutionStatus.SUCCEEDED);
		}
		return overallExecutionResult;
	}

	/**
	 * Only the oldest queued id is considered. If it names this frame's own execution, it is
	 * consumed without moving anything. If it names one of the children, the index is set to that
	 * child (one less when the caller's loop increments afterwards) and true is returned;
	 * otherwise the entry stays for another frame. Example: a match on child 2 with before false
	 * sets the index to 1, so the next increment lands on 2.
	 */
	private boolean applyPushStack(ExecutionState executionState, boolean before, String context) {
		if (pushStack.isEmpty()) {
			return false;
		}
		PushItem firstItem = pushStack.get(0);
		if (executionState.itemExecution.getExecutionId().equals(firstItem.executionItemId)) {
			pushStack.remove(0);
			dumpExecutionStateStack("Successfully applied push stack entry - no adjustment.  context: " + context + ", firstItem.executionItemId: " + firstItem.executionItemId
					+ ", executionState.itemExecutionId" + executionState.itemExecution.getExecutionId());
			return false;
		}
		int childIndex = -1;
		ITestItemExecution childTestItemExecution;
		for (ITestItem testItem : executionState.hasChildTestItems.getChildTestItems()) {
			childIndex++;
			// Child ids are rebuilt the way executeTestItems builds them: the parent execution id,
			// ":", then the child's id, with no iteration suffix. They therefore match ids handed
			// out earlier.
			childTestItemExecution = makeTestItemExecution(testItem, executionState.itemExecution.getExecutionId(), executionState.currentChildIndex, -1, null);
			if (childTestItemExecution.getExecutionId().equals(firstItem.executionItemId)) {
				executionState.currentChildIndex = childIndex - (before ? 0 : 1);
				pushStack.remove(0);
				dumpExecutionStateStack(
					"Successfully applied push stack entry.  context: " + context + ", firstItem.executionItemId: " + firstItem.executionItemId + ", executionState.itemExecutionId"
							+ executionState.itemExecution.getExecutionId() + ", childIndex: " + childIndex);
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs a call to another test case. The skip check happens only when the caller passed no
	 * execution, since executeTestItems has already checked its children. Parameters are set
	 * between startTestCaseCall and endTestCaseCall. The called case then runs with calledTestCase
	 * true, taking the call's parameter values as inputs and its output arguments for write-back.
	 * The loop repeats only when this method made its own execution and the call's frame was
	 * stepped back below zero.
	 */
	private ITestItemExecutionResult executeTestCaseCall(
		ITestItemExecution testItemExection,
		ITestCaseCall testCaseCall,
		String parentExecutionId,
		int indexWithinParent,
		int iterationIndex,
		Map<String, IValue> childParameters,
		FailureBehaviour inheritedFailureBehaviour)
		throws InterruptedException {

		checkStop();
		if (testItemExection == null) {
			TestItemExecutionResultImpl skipResult = shouldSkip(testCaseCall, parentExecutionId, indexWithinParent, iterationIndex);
			if (skipResult != null) {
				return skipResult;
			}
		}

		ITestItemExecutionResult testItemExecutionResult = null;

		TestItemExecutionStatus testItemExecutionStatus = TestItemExecutionStatus.PENDING;
		boolean testItemExectionSupplied = testItemExection != null;
		while (testItemExecutionStatus == TestItemExecutionStatus.PENDING) {
			if (!testItemExectionSupplied) {
				testItemExection = makeTestItemExecution(testCaseCall, parentExecutionId, indexWithinParent, iterationIndex, null);
				fireTestItemExecutionStarting(testCaseCall, testItemExection);
			}

			// Uses the test case already attached to the call object when there is one. Otherwise
			// the case is looked up in the project by registry id and may still be null, which is
			// reported further down.
			ITestCase testCase = ((TestCaseCallImpl) testCaseCall).getCalledTestCase();
			if (testCase == null) {
				testCase = testCaseCall.getTestProject().getTestCase(testCaseCall.getTestCaseRegistryId());
			}

			// Runs before parameters are set, so arguments the called case declares but the call
			// omits are included by setTestCaseCallParameters.
			addMissingArguments(testCaseCall, testCase);

			IReference testCaseCallReference = new IdBasedReference(testCaseCall.getId());
			ExecutionState executionState = null;
			try {
				// Opened with a new sequence number; endTestCaseCall in the finally block closes
				// it on every path.
				testExecutionContextImpl.startTestCaseCall(testCaseCallReference, ++latestUpdateSeq);
				setTestCaseCallParameters(testCaseCall, childParameters);

				testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
				// The frame holds the called case as its single child rather than as a list, which
				// stepBackwards and getCurrentChildTestItem handle separately.
				executionState = new ExecutionState(parentExecutionId, testItemExection, testCaseCall, iterationIndex, testCase);
				executionStateStack.push(executionState);
				dumpExecutionStateStack("Pushed ExecutionState for Test Case call.  id: " + testItemExection.getExecutionId());

				fireTestItemExecutionStarted(testCaseCall, testItemExection);

				// check for repositioning
				if (executionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Popped) {
					// A pop made during the push or the Started event ends the call as BUMPED
					// before the called case runs.
					testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.BUMPED);
					return testItemExecutionResult;
				}

				// Checked after Started, so listeners see the call start and then end as FAILED.
				// The caller's test case is also marked unsuccessful.
				if (testCase == null) {
					logger.severe("TestCase not found for Call.  Registry Id: " + testCaseCall.getTestCaseRegistryId());
					testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.FAILED);
					testExecutionContextImpl.setTestCaseSuccessful(false);
					return testItemExecutionResult;
				}

				// Inputs are the parameter values just set by setTestCaseCallParameters. The
				// called case runs at iteration -1 and position 0 under this call's execution.
				testItemExecutionResult = executeTestCase(null, testCase, testItemExection.getExecutionId(), 0, -1,
						inheritedFailureBehaviour,
						valueManagerImpl.getParameterValues(),
						testCaseCall.getOutputArguments(),
						true);
				testItemExecutionStatus = testItemExecutionResult.getTestItemExecutionStatus();
				return testItemExecutionResult;
			} catch (InterruptedException iEx) {
				// InterruptedException is rethrown so that stop() keeps unwinding. Other errors
				// are logged and turn the result into FAILED.
				throw iEx;
			} catch (Throwable ex) {
				reportException(ex);
				if (testItemExecutionResult == null) {
					testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.FAILED);
					return testItemExecutionResult;
				}
				testItemExecutionResult.setTestItemExecutionStatus(TestItemExecutionStatus.FAILED);
				return testItemExecutionResult;
			} finally {
				// No Ended event is sent once the run has been stopped.
				if (!stop) {
					fireTestItemExecutionEnded(testCaseCall, testItemExection, testItemExecutionResult);
				}
				testExecutionContextImpl.endTestCaseCall(testCaseCallReference, this);
				// executionState is null when an error came before the frame was pushed, and then
				// there is nothing to pop.
				if (executionState != null) {
					executionStateStack.pop();
				}
				dumpExecutionStateStack("Popped ExecutionState for Test Case call.  id: " + testItemExection.getExecutionId());
				// The status is tested first, so executionState is read only after the called case
				// has returned a status. When this branch runs, its continue discards the return
				// pending from the try block, and the loop builds a new execution and repeats the
				// call.
				if (!testItemExectionSupplied && testItemExecutionStatus == TestItemExecutionStatus.BUMPED && executionState.currentChildIndex < 0) {
					testItemExecutionStatus = TestItemExecutionStatus.PENDING;
					// re-run the call when the called Test Case was bumped back before its first child
					continue;
				}
			}
		}
		return testItemExecutionResult;
	}

	/**
	 * Copies onto the call itself each argument of the called test case whose parameter id the
	 * call has no argument for. A missing test case leaves the call unchanged.
	 */
	private void addMissingArguments(ITestCaseCall testCaseCall, ITestCase testCase) {
		if (testCase == null) {
			return;
		}
		for (IArgument arg : CollectionSupport.safeIterable(testCase.getArguments())) {
			if (testCaseCall.getArgument(arg.getParameterId().asString()) == null) {
				testCaseCall.addArgument(arg);
			}
		}
	}

	/**
	 * Runs an API call that is a child item in its own right. A missing container fails the call
	 * before the skip check, with Started and Ended but no Starting. Otherwise the call is
	 * bracketed by startApiCall and endApiCall, parameters are set, the inner executeApiCall does
	 * the work, and its status is mapped to an item status. Once the try is entered, the finally
	 * block fires Ended or NotExecuted (unless stopped) and ends the API call.
	 */
	private ITestItemExecutionResult executeApiCall(
		ITestItemExecution testItemExection,
		IApiCall apiCall,
		String parentExecutionId,
		int indexWithinParent,
		int iterationIndex,
		Map<String, IValue> childParameters,
		FailureBehaviour inheritedFailureBehaviour)
		throws InterruptedException {

		checkStop();
		ITestItemExecutionResult testItemExecutionResult = null;
		TestExecutionContainerState tecState = getTestExecutionContainerState(apiCall);
		if (tecState == null) {
			fireTestItemExecutionStarted(apiCall, testItemExection);
			logger.severe("Test API not found for Api Call.  Test Step: " + apiCall.getTitle() + ", id: " + apiCall.getApiRegistryId());
			testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.FAILED);
			fireTestItemExecutionEnded(apiCall, testItemExection, testItemExecutionResult);
			return testItemExecutionResult;
		}

		// A supplied execution means executeTestItems has already checked the skip rules and fired
		// Starting.
		if (testItemExection == null) {
			TestItemExecutionResultImpl skipResult = shouldSkip(apiCall, parentExecutionId, indexWithinParent, iterationIndex);
			if (skipResult != null) {
				return skipResult;
			}
			testItemExection = makeTestItemExecution(apiCall, parentExecutionId, indexWithinParent, iterationIndex, null);
			fireTestItemExecutionStarting(apiCall, testItemExection);
		}

		ITestApiExecutionResult apiExecutionResult = null;
		boolean exceptionAlreadyReported = false;
		try {
			testExecutionContextImpl.startApiCall(apiCall.getApiReference(), ++latestUpdateSeq);

			checkStop();
			// A failure while setting parameters can still be excused by an expected exception,
			// matched on the throwable's class name and messages. If none matches, the failure is
			// rethrown to the outer catch, which does not log it again because
			// exceptionAlreadyReported is set.
			try {
				setApiCallParameters(apiCall, childParameters, true);
			} catch (Throwable t) {
				reportException(t);
				exceptionAlreadyReported = true;
				TestApiExecutionStatus apiExecutionStatus = applyExpectedExceptions(apiCall, TestApiExecutionStatus.FAILED, null, t.getClass().getName(), MessageSupport.getExceptionClassesAndMessages(t));
				if (apiExecutionStatus == TestApiExecutionStatus.FAILED) {
					throw t;
				}
				testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.SUCCEEDED);
				return testItemExecutionResult;
			}
			testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);

			checkStop();

			fireTestItemExecutionStarted(apiCall, testItemExection);

			checkStop();

			apiExecutionResult = executeApiCall(apiCall, TestApiExecutionStatus.PENDING, TestApiExecutionStatus.NOT_APPLICABLE, testItemExection, -1, childParameters, inheritedFailureBehaviour);

			checkStop();

			// SUCCEEDED, FAILED and SKIPPED map to the same item status, and FAILED also marks the
			// enclosing test case unsuccessful. NOT_EXECUTED, RESTARTED and BUMPED become BUMPED
			// so that the enclosing loop can reposition. Any other status, such as BREAK, raises a
			// TestError that the catch below turns into FAILED.
			if (apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.SUCCEEDED) {
				testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.SUCCEEDED);
				return testItemExecutionResult;
			} else if (apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.FAILED) {
				testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.FAILED);
				testExecutionContextImpl.setTestCaseSuccessful(false);
				return testItemExecutionResult;
			} else if (apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.SKIPPED) {
				testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.SKIPPED);
				return testItemExecutionResult;
			} else if (apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.NOT_EXECUTED
					|| apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.RESTARTED || apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.BUMPED) {
				testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.BUMPED);
				return testItemExecutionResult;
			} else {
				throw new TestError(this, "executeApiCall", "unexpectedStatus", "Unexpected TestApiExecutionStatus returned by Test API.  API: {1}, Status: {2}", apiCall.getApiReference(),
						apiExecutionResult.getTestApiExecutionStatus());
			}
		} catch (InterruptedException iEx) {
			throw iEx;
		} catch (Throwable ex) {
			if (!exceptionAlreadyReported) {
				reportException(ex);
			}
			if (testItemExecutionResult == null) {
				testItemExecutionResult = new TestItemExecutionResultImpl(TestItemExecutionStatus.FAILED);
				return testItemExecutionResult;
			}
			testItemExecutionResult.setTestItemExecutionStatus(TestItemExecutionStatus.FAILED);
			return testItemExecutionResult;
		} finally {
			// Runs on every exit from the try, including returns and thrown errors, so the API
			// call started above is ended.
			doFireExecutionEnded(apiCall, testItemExection, testItemExecutionResult, apiExecutionResult);
		}
	}

	/**
	 * A NOT_EXECUTED API result is reported as NotExecuted rather than Ended. Listener errors are
	 * logged instead of propagating, and endApiCall runs in finally so it happens even when an
	 * event handler throws.
	 */
	private void doFireExecutionEnded(IApiCall apiCall, ITestItemExecution testItemExection, ITestItemExecutionResult testItemExecutionResult, ITestApiExecutionResult apiExecutionResult) {
		try {
			if (!stop) {
				if (apiExecutionResult != null && apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.NOT_EXECUTED) {
					fireTestItemExecutionNotExecuted(apiCall, testItemExection, "Bumped");
				} else {
					fireTestItemExecutionEnded(apiCall, testItemExection, testItemExecutionResult);
				}
			}
		} catch (Throwable ex) {
			logger.severe(MessageSupport.getExceptionClassesAndMessages(ex));
		} finally {
			testExecutionContextImpl.endApiCall(apiCall.getApiReference(), this);
		}
	}

	/**
	 * A TestError is logged by its message alone; any other throwable is logged with its class
	 * names and messages.
	 */
	private void reportException(Throwable ex) {
		if (ex instanceof TestError) {
			TestError te = (TestError) ex;
			logger.severe(te.getMessage());
		} else {
			logger.severe(MessageSupport.getExceptionClassesAndMessages(ex));
		}
	}

	/**
	 * Drives the exchange with the Test API's container. The first invocation passes PENDING. Its
	 * result is checked by result assertions, then expected exceptions, then failure artifact
	 * capture, so an expected exception can excuse an assertion failure, and an excused failure
	 * captures no artifacts. While the result requests EXECUTE_FIRST_CLAUSE or
	 * EXECUTE_NEXT_CLAUSE, matching clauses run through executeTestClause, and the API may be
	 * resumed with RESUME_AFTER_CLAUSE_EXECUTION.
	 */
	private ITestApiExecutionResult executeApiCall(
		IApiCall apiCall,
		TestApiExecutionStatus testApiExecutionStatus,
		TestApiExecutionStatus subTestStepSetExecutionStatus,
		ITestItemExecution apiCallTestItemExection,
		int iterationIndex,
		Map<String, IValue> childParameters,
		FailureBehaviour inheritedFailureBehaviour)
		throws InterruptedException {

		checkStop();

		// Looked up again here because this overload is also reached from executeTestClause, which
		// has not checked the container.
		TestExecutionContainerState tecState = getTestExecutionContainerState(apiCall);
		if (tecState == null) {
			logger.severe("Test API not found for Api Call.  Test Step: " + apiCall.getTitle() + ", id: " + apiCall.getApiRegistryId());
			ITestApiExecutionResult failedResult = new TestApiExecutionResultImpl();
			failedResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
			return failedResult;
		}

		ITestApi testApi = testExecutionContainerManager.getTestApi(apiCall.getApiRegistryId());
		if (testApi == null) {
			logger.severe("Test API not found for Api Call.  Test Step: " + apiCall.getTitle() + ", id: " + apiCall.getApiRegistryId());
			ITestApiExecutionResult failedResult = new TestApiExecutionResultImpl();
			failedResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
			return failedResult;
		}

		// Each invocation re-attaches this controller's logger, providers, screen mapping,
		// disposal manager, artifact manager and browser tooling to the container before calling
		// it.
		ITestExecutionContainer tec = tecState.getTestExecutionContainer();
		tec.setTestLogger(logger);
		tec.setConnectionDetailsProvider(this);
		tec.setWebBrowserConfigurationProvider(this);

		tec.setUiScreenMappingManager(testExecutionContextImpl.getUiScreenMappingManager());
		tec.setValueDisposalManager(this);
		tec.setTestArtifactManager(testExecutionContextImpl.getTestArtifactManager());
		tec.setBrowserToolingManager(testExecutionContextImpl.getBrowserToolingManager());

		ITestApiExecutionResult apiExecutionResult = tec.invokeTestApi(
			testExecutionContextImpl,
			(ITestApiReference) apiCall.getApiReference(),
			testApiExecutionStatus,
			subTestStepSetExecutionStatus,
			apiCall.isInvokeSetup(),
			apiCall.isInvokeTeardown(),
			inheritedFailureBehaviour,
			apiCall.getGeneratedParameters());

		checkStop();

		doResultAssertions(apiCall, apiExecutionResult);

		checkStop();

		applyExpectedExceptions(apiCall, apiExecutionResult);

		checkStop();

		captureFailureArtifacts(tec, testApi, apiCall, apiExecutionResult);

		checkStop();

		// The API result may override the inherited behaviour for its clauses; null or Inherit
		// keeps the inherited one.
		FailureBehaviour clauseFailureBehaviour = inheritedFailureBehaviour;
		if ((apiExecutionResult.getFailureBehaviour() != null) && (apiExecutionResult.getFailureBehaviour() != FailureBehaviour.Inherit)) {
			clauseFailureBehaviour = apiExecutionResult.getFailureBehaviour();
		}

		// Counts passes through the first clause for iterative APIs only. Example: a loop API that
		// asks for its first clause three times runs its clauses at iterations 0, 1 and 2, while a
		// non-iterative API keeps -1.
		int clauseIterationIndex = -1;
		boolean skipRemaining = false;
		while (!skipRemaining &&
				(apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.EXECUTE_FIRST_CLAUSE
						|| apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.EXECUTE_NEXT_CLAUSE)) {
			if (apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.EXECUTE_FIRST_CLAUSE) {
				if (testApi.isIterative()) {
					clauseIterationIndex++;
				}
				fireTestItemExecutionBeforeChildren(apiCall, apiCallTestItemExection);
				// The before-children event may pause execution and reposition it. If the parent
				// frame no longer points at this call, the call returns BUMPED. Otherwise
				// the call is fetched again from the parent's list so that a hot-swapped version
				// is used.
				ExecutionState parentExecutionState = executionStateStack.peek();
				// Compares test item ids, so a hot-swapped replacement with the same id carries
				// on, while a different item at the position makes the call return BUMPED.
				if (apiCall.getTestItemId() != parentExecutionState.currentChildTestItemId) {
					apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.BUMPED);
					return apiExecutionResult;
				}
				apiCall = (IApiCall) parentExecutionState.hasChildTestItems.getChildTestItems().get(parentExecutionState.currentChildIndex);
			}

			// An empty clause name runs every clause in order; otherwise only clauses with exactly
			// that name run.
			String requestedClauseName = apiExecutionResult.getClauseName();
			int clauseIndex = -1;
			boolean clauseFound = false;
			if (!CollectionSupport.isNullOrEmpty(apiCall.getTestClauses())) {
				// The API call serves as the child list, so its clauses are indexed by this frame
				// and can be stepped back through like any other children.
				ExecutionState clauseExecutionState = new ExecutionState(apiCallTestItemExection.getParentExecutionId(), apiCallTestItemExection, apiCall, iterationIndex, clauseIterationIndex,
						apiCall);
				executionStateStack.push(clauseExecutionState);
				dumpExecutionStateStack("Pushed ExecutionState for API Call clauses.  id: " + apiCallTestItemExection.getExecutionId());
				try {
					for (clauseExecutionState.currentChildIndex = 0; clauseExecutionState.currentChildIndex < clauseExecutionState.hasChildTestItems.getChildTestItems().size(); clauseExecutionState.currentChildIndex++) {
						// Counts passes through this loop, whether the clause matches or not, and
						// supplies the position reported to listeners.
						clauseIndex++;
						ITestClause clause = (ITestClause) clauseExecutionState.hasChildTestItems.getChildTestItems().get(clauseExecutionState.currentChildIndex);
						clauseExecutionState.currentChildTestItemId = clause.getTestItemId();
						checkStop();
						if (StringUtils.isEmpty(requestedClauseName) || requestedClauseName.equals(clause.getName())) {
							clauseFound = true;

							TestItemExecutionResultImpl skipResult = shouldSkip(clause, apiCallTestItemExection.getExecutionId(), clauseIndex, clauseIterationIndex);
							// A disabled clause ends the clause scan. It counts as SUCCEEDED unless an
							// earlier clause failed.
							if (skipResult != null) {
								if (apiExecutionResult.getTestApiExecutionStatus() != TestApiExecutionStatus.FAILED) {
									apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.SUCCEEDED);
								}
								break;
							}
							// After a failure under a skipping behaviour, each later matching
							// clause is reported skipped and not run.
							if (skipRemaining) {
								reportSkipped(clause, apiCallTestItemExection.getExecutionId(), clauseIndex, clauseIterationIndex, "Previous failure");
								continue;
							}
							ITestItemExecution clauseExecution = makeTestItemExecution(clause, apiCallTestItemExection.getExecutionId(), clauseIndex, clauseIterationIndex, null);
							clauseExecutionState.currentChildExecutionItem = clauseExecution;
							ITestApiExecutionResult clauseExecutionResult = executeTestClause(clause, clauseExecution, apiCallTestItemExection.getExecutionId(), clauseIndex, clauseIterationIndex,
									clauseFailureBehaviour);

							checkStop();
							// A bumped clause ends the call. If the API wants to be re-invoked
							// after a pop, its parameters are set again and it is called with
							// NOT_EXECUTED so it can reset; its reply is ignored, and the call
							// returns BUMPED.
							if (clauseExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.BUMPED) {
								apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.PENDING);
								if (apiExecutionResult.getReinvokeIfPopped()) {
									testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
									try {
										setApiCallParameters(apiCall, childParameters, false);
									} catch (ValueResolutionFailure e) {
										logger.severe("Failed to set parameter values.  Test Step: " + apiCall.getTitle() + ", id: " + apiCall.getApiRegistryId());
										ITestApiExecutionResult failedResult = new TestApiExecutionResultImpl();
										failedResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
										return failedResult;
									}
									testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
									tec.invokeTestApi(
										testExecutionContextImpl,
										(ITestApiReference) apiCall.getApiReference(),
										TestApiExecutionStatus.NOT_EXECUTED,
										clauseExecutionResult.getTestApiExecutionStatus(),
										apiCall.isInvokeSetup(),
										apiCall.isInvokeTeardown(),
										inheritedFailureBehaviour,
										null);
									checkStop();
								}
								apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.BUMPED);
								return apiExecutionResult;
							} else if (clauseExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.FAILED) {
								apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
								if (shouldSkipRemaining(clauseFailureBehaviour)) {
									skipRemaining = true;
								}
							} else if (clauseExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.SKIPPED) {
								if (apiExecutionResult.getTestApiExecutionStatus() != TestApiExecutionStatus.FAILED) {
									apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.SKIPPED);
								}
							} else if (apiExecutionResult.getTestApiExecutionStatus() != TestApiExecutionStatus.BREAK_AND_FAILED
									&& clauseExecutionResult.getTestApiExecutionStatus() != TestApiExecutionStatus.BREAK_AND_FAILED) {
								if (apiExecutionResult.getTestApiExecutionStatus() != TestApiExecutionStatus.FAILED && apiExecutionResult.getTestApiExecutionStatus() != TestApiExecutionStatus.SKIPPED) {
									apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.SUCCEEDED);
								}
							} else {
								apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
							}

							// A clause that saw a reposition before running returns NOT_EXECUTED.
							// Example: a step back during clause 2's start moves the index to 1,
							// the decrement makes it 0, the reposition is cleared below, and,
							// unless the API asks to be re-invoked after clauses, the increment
							// runs clause 1.
							if (clauseExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.NOT_EXECUTED) {
								clauseExecutionState.currentChildIndex--;
							}

							// A pop, or a step back past the first clause, ends the call. Unless
							// the index still points at the last clause, the status becomes
							// RESTARTED, which a calling clause answers by running the whole API
							// call again. An API that asks to be re-invoked after a pop is first
							// called with NOT_EXECUTED.
							if ((clauseExecutionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Popped)
									|| (clauseExecutionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Repositioned && clauseExecutionState.currentChildIndex < 0)) {
								boolean lastClause = clauseExecutionState.currentChildIndex == apiCall.getTestClauses().size() - 1;
								if (!lastClause) {
									apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.RESTARTED);
								}
								if (apiExecutionResult.getReinvokeIfPopped()) {
									testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
									try {
										setApiCallParameters(apiCall, childParameters, false);
									} catch (ValueResolutionFailure e) {
										logger.severe("Failed to set parameter values.  Test Step: " + apiCall.getTitle() + ", id: " + apiCall.getApiRegistryId());
										ITestApiExecutionResult failedResult = new TestApiExecutionResultImpl();
										failedResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
										return failedResult;
									}
									testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
									tec.invokeTestApi(
										testExecutionContextImpl,
										(ITestApiReference) apiCall.getApiReference(),
										TestApiExecutionStatus.NOT_EXECUTED,
										clauseExecutionResult.getTestApiExecutionStatus(),
										apiCall.isInvokeSetup(),
										apiCall.isInvokeTeardown(),
										inheritedFailureBehaviour,
										null);
									checkStop();
								}
								return apiExecutionResult;
							}
							// A reposition that did not restart the call has been taken. It is cleared, so the
							// clause at the index runs next instead of being reported as not executed again.
							clauseExecutionState.executionStateAdjustment = null;

							// With re-invocation after clauses, parameters are resolved again and
							// the API is resumed with RESUME_AFTER_CLAUSE_EXECUTION and the
							// clause's status. Its reply replaces the call's result, and anything
							// other than EXECUTE_NEXT_CLAUSE ends the clause scan.
							if (apiExecutionResult.getReinvokeAfterClauseExecution()) {
								testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
								try {
									setApiCallParameters(apiCall, childParameters, false);
								} catch (ValueResolutionFailure e) {
									logger.severe("Failed to set parameter values.  Test Step: " + apiCall.getTitle() + ", id: " + apiCall.getApiRegistryId());
									ITestApiExecutionResult failedResult = new TestApiExecutionResultImpl();
									failedResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
									return failedResult;
								}

								testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
								apiExecutionResult = tec.invokeTestApi(
									testExecutionContextImpl,
									(ITestApiReference) apiCall.getApiReference(),
									TestApiExecutionStatus.RESUME_AFTER_CLAUSE_EXECUTION,
									clauseExecutionResult.getTestApiExecutionStatus(),
									apiCall.isInvokeSetup(),
									apiCall.isInvokeTeardown(),
									inheritedFailureBehaviour,
									null);

								checkStop();
								if (apiExecutionResult.getTestApiExecutionStatus() != TestApiExecutionStatus.EXECUTE_NEXT_CLAUSE) {
									break;
								}
							} else {
								if (clauseExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.BREAK) {
									apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.BREAK);
								} else if (clauseExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.BREAK_AND_FAILED) {
									apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.BREAK_AND_FAILED);
								}
							}
						}
					}
				} finally {
					executionStateStack.pop();
					dumpExecutionStateStack("Popped ExecutionState for API Call clauses.  id: " + apiCallTestItemExection.getExecutionId());
				}
			}
			checkStop();
			// No clauses at all, or none with the requested name, counts as success and ends the
			// loop.
			if (!clauseFound) {
				apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.SUCCEEDED);
			}
			// When the scan runs out of clauses while the API still asks for another, the API is
			// resumed with BREAK. If it asks for a clause again, the outer loop makes another
			// pass.
			if (apiExecutionResult.getReinvokeAfterClauseExecution() && apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.EXECUTE_NEXT_CLAUSE) {
				apiExecutionResult = tec.invokeTestApi(
					testExecutionContextImpl,
					(ITestApiReference) apiCall.getApiReference(),
					TestApiExecutionStatus.RESUME_AFTER_CLAUSE_EXECUTION,
					TestApiExecutionStatus.BREAK,
					apiCall.isInvokeSetup(),
					apiCall.isInvokeTeardown(),
					inheritedFailureBehaviour,
					null);
			}
		}

		return apiExecutionResult;
	}

	/**
	 * Only a FAILED result from an API that captures failure artifacts asks the container for
	 * them. A null list means there are none, and each artifact is written through the context's
	 * artifact manager.
	 */
	private void captureFailureArtifacts(ITestExecutionContainer tec, ITestApi testApi, IApiCall apiCall, ITestApiExecutionResult apiExecutionResult) {
		if (apiExecutionResult.getTestApiExecutionStatus() == TestApiExecutionStatus.FAILED) {
			if (testApi.capturesFailureArtifacts()) {
				List<ITestArtifact> artifacts = tec.captureFailureArtifacts(testExecutionContextImpl, (ITestApiReference) apiCall.getApiReference(), apiCall.getGeneratedParameters());
				if (artifacts == null) {
					return;
				}
				for (ITestArtifact testArtifact : artifacts) {
					testExecutionContextImpl.getTestArtifactManager().writeTestArtifact(testArtifact.getType(), testArtifact.getMimeContentType(), testArtifact.getName(), testArtifact.getTitle(),
							testArtifact.getTimestamp(), testArtifact.getData());
				}
			}
		}
	}

	/**
	 * The fire methods call listeners in the order they were added. None of them catches listener
	 * exceptions, so an exception thrown by a listener reaches the code that fired the event.
	 */
	private void fireTestItemExecutionNotExecuted(ITestItem testItem, ITestItemExecution testItemExecution, String skippedReason) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testItemExecutionNotExecuted(this, testItem, testItemExecution, skippedReason);
		}
	}

	/**
	 * Public so that callers outside the loops can report a skipped item on an execution they
	 * built.
	 */
	public void fireTestItemExecutionSkipped(ITestItem testItem, ITestItemExecution testItemExecution, String skippedReason) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testItemExecutionSkipped(this, testItem, testItemExecution, skippedReason);
		}
	}

	/**
	 * The fired flag on the execution is set even when there are no listeners, so Starting goes
	 * out at most once per execution object. The cast requires an execution built by
	 * makeTestItemExecution or another TestItemExecutionImpl.
	 */
	private void fireTestItemExecutionStarting(ITestItem testItem, ITestItemExecution testItemExecution) {
		TestItemExecutionImpl impl = (TestItemExecutionImpl) testItemExecution;
		if (impl.isStartingEventFired()) {
			return;
		}
		impl.setStartingEventFired(true);
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testItemExecutionStarting(this, testItem, testItemExecution);
		}

	}

	/**
	 * Sent by stepBackwards with the execution at the new position and the one that was current
	 * before.
	 */
	private void fireTestExecutionRepositioned(ITestItem testItem, ITestItemExecution testItemExecution, ITestItemExecution oldTestItemExecution) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testExecutionRepositioned(this, testItem, testItemExecution, oldTestItemExecution);
		}
	}

	private void fireTestItemExecutionStarted(ITestItem testItem, ITestItemExecution testItemExecution) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testItemExecutionStarted(this, testItem, testItemExecution);
		}
	}

	/**
	 * Sent when an API call step inside a clause returns RESTARTED, or BUMPED with no adjustment
	 * pending, and is about to run again.
	 */
	private void fireTestItemExecutionRestarted(ITestItem testItem, ITestItemExecution testItemExecution) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testItemExecutionRestarted(this, testItem, testItemExecution);
		}
	}

	/**
	 * Sent before each first-clause pass of an API call. A listener that pauses here can
	 * reposition the run, which executeApiCall checks straight afterwards.
	 */
	private void fireTestItemExecutionBeforeChildren(ITestItem testItem, ITestItemExecution testItemExecution) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testItemExecutionBeforeChildren(this, testItem, testItemExecution);
		}
	}

	/**
	 * Sent after a container's last child, or at once for an empty container. Clauses set
	 * pausingAfterLastChild around it so that stepBackwards returns to the last child.
	 */
	private void fireTestItemExecutionAfterChildren(ITestItem testItem, ITestItemExecution testItemExecution) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testItemExecutionAfterChildren(this, testItem, testItemExecution);
		}
	}

	private void fireTestItemExecutionEnded(ITestItem testItem, ITestItemExecution testItemExecution, ITestItemExecutionResult executionResult) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testItemExecutionEnded(this, testItem, testItemExecution, executionResult);
		}
	}

	/**
	 * Reached from TecLogger.log for each record the logger publishes.
	 */
	private void fireTestOutputLogged(Level level, String logRecordType, long logSequenceNumber, long parentLogSequenceNumber, String message, Throwable cause,
			TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.testOutputLogged(level, logRecordType, logSequenceNumber, parentLogSequenceNumber, message, cause, testExecutionLoggingLevel, testExecutionState);
		}
	}

	/**
	 * Returns null when the call has no API reference. Otherwise it returns whatever the manager
	 * holds for the container id in that reference, which may also be null.
	 */
	private TestExecutionContainerState getTestExecutionContainerState(IApiCall apiCall) {
		assert testExecutionContainerManager != null;
		assert apiCall != null;
		ITestApiReference testApiReference = (ITestApiReference) apiCall.getApiReference();
		if (testApiReference == null) {
			return null;
		}
		return testExecutionContainerManager.getTestExecutionContainerState(testApiReference.getTestExecutionContainerId());
	}

	/**
	 * Runs the steps of one clause and reports the clause's outcome as an API status. Each pass
	 * pushes its own frame, applies any queued push, and walks the steps with the same checks as
	 * executeTestItems. API call steps run inline, so RESTARTED and BUMPED can repeat them in
	 * place. A step back past the first step repeats the pass, or, for a clause hidden during
	 * execution, steps back out of the clause. BREAK stops the steps and is returned so that the
	 * API call can end its clauses.
	 */
	public ITestApiExecutionResult executeTestClause(
		ITestClause clause,
		ITestItemExecution clauseExecution,
		String parentExecutionId,
		int indexWithinParent,
		int iterationIndex,
		FailureBehaviour inheritedFailureBehaviour)
		throws InterruptedException {

		checkStop();
		TestItemExecutionStatus clauseExecutionStatus = TestItemExecutionStatus.PENDING;
		TestApiExecutionStatus result = TestApiExecutionStatus.SUCCEEDED;

		while (clauseExecutionStatus == TestItemExecutionStatus.PENDING) {
			ExecutionState parentExecutionState = executionStateStack.peek();
			fireTestItemExecutionStarting(clause, clauseExecution);

			// check for repositioning
			if (parentExecutionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Popped) {
				// The adjustment on the enclosing clause-list frame is left in place.
				// executeApiCall steps its index back after this NOT_EXECUTED and then clears the
				// adjustment or acts on it.
				reportNotExecuted(clause, parentExecutionId, indexWithinParent, iterationIndex, "test execution was repositioned");
				return new TestApiExecutionResultImpl(TestApiExecutionStatus.NOT_EXECUTED);
			}
			if (parentExecutionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Repositioned) {
				reportNotExecuted(clause, parentExecutionId, indexWithinParent, iterationIndex, "test execution was repositioned");
				return new TestApiExecutionResultImpl(TestApiExecutionStatus.NOT_EXECUTED);
			}

			// A new frame starts at child index 0, and the loop below has no initialiser, so
			// applyPushStack with before set to true can place the first step to run directly.
			ExecutionState executionState = new ExecutionState(parentExecutionId, clauseExecution, clause, iterationIndex, -1, clause);
			executionStateStack.push(executionState);
			dumpExecutionStateStack("Pushed ExecutionState for Clause execution.  id: " + clauseExecution.getExecutionId());
			applyPushStack(executionState, true, "After clause execution push");

			fireTestItemExecutionStarted(clause, clauseExecution);

			// Read once per pass and passed to each API call step of this clause.
			Map<String, IValue> childParameters = valueManagerImpl.getChildParameterValues();

			// Each pass starts as SUCCEEDED; only failures, skips and breaks change it.
			clauseExecutionStatus = TestItemExecutionStatus.SUCCEEDED;
			result = TestApiExecutionStatus.SUCCEEDED;

			boolean alreadyPopped = false;
			try {
				boolean skipRemaining = false;
				applyPushStack(executionState, true, "Before TestClause execute children");
				// pausingAfterLastChild is raised around the event so that a step back during it
				// aims at the last child, which for an empty clause leaves nothing to run.
				if (CollectionSupport.isNullOrEmpty(executionState.hasChildTestItems.getChildTestItems())) {
					executionState.pausingAfterLastChild = true;
					fireTestItemExecutionAfterChildren(clause, clauseExecution);
					executionState.pausingAfterLastChild = false;
				}
				for (; executionState.hasChildTestItems.getChildTestItems() != null &&
						executionState.currentChildIndex < executionState.hasChildTestItems.getChildTestItems().size(); executionState.currentChildIndex++) {
					ITestItem testStep = executionState.hasChildTestItems.getChildTestItems().get(executionState.currentChildIndex);
					executionState.currentChildTestItemId = testStep.getTestItemId();
					checkStop();
					// After a failure under a skipping behaviour, later steps are reported
					// skipped, except Finally API calls.
					if (skipRemaining && !isFinallyApiCall(testStep)) {
						reportSkipped(testStep, clauseExecution.getExecutionId(), executionState.currentChildIndex, -1, "Previous failure");
						continue;
					}

					// Disabled steps, and any step met during a stopping run, are passed over
					// without changing the clause status.
					TestItemExecutionResultImpl skipResult = shouldSkip(testStep, clauseExecution.getExecutionId(), executionState.currentChildIndex, -1);
					if (skipResult != null) {
						continue;
					}

					ITestItemExecution testItemExection = makeTestItemExecution(testStep, clauseExecution.getExecutionId(), executionState.currentChildIndex, -1, null);
					executionState.currentChildExecutionItem = testItemExection;
					fireTestItemExecutionStarting(testStep, testItemExection);

					checkStop();
					if (executionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Popped) {
						// A pop of this clause's frame during the step's Starting event ends the
						// clause as BUMPED, and both the step and the clause are reported not
						// executed.
						executionState.executionStateAdjustment = null;
						clauseExecutionStatus = TestItemExecutionStatus.BUMPED;
						reportNotExecuted(testStep, clauseExecution.getExecutionId(), executionState.currentChildIndex, -1, "test execution was repositioned");
						reportNotExecuted(clause, parentExecutionId, indexWithinParent, iterationIndex, "test execution was repositioned");
						return new TestApiExecutionResultImpl(TestApiExecutionStatus.BUMPED);
					}
					if (executionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Repositioned) {
						reportNotExecuted(testStep, clauseExecution.getExecutionId(), executionState.currentChildIndex, -1, "test execution was repositioned");
						// The step back went past the first step. A clause hidden during execution
						// pops its frame early and steps back once more in the enclosing frame,
						// moving before the clause. Otherwise the pass ends as PENDING, and the
						// while loop runs the clause again with a new frame.
						if (executionState.currentChildIndex < 0) {
							if (TestItemSupport.isTestItemHiddenDuringTestExecution(clause)) {
								reportNotExecuted(clause, parentExecutionId, indexWithinParent, iterationIndex, "test execution was repositioned");
								executionStateStack.pop();
								dumpExecutionStateStack("Popped ExecutionState for Clause execution.  id: " + clauseExecution.getExecutionId());
								// Popping before stepBackwards makes it act on the enclosing
								// frame, and the flag stops the finally block from popping a
								// second time.
								alreadyPopped = true;
								stepBackwards();
								return new TestApiExecutionResultImpl(TestApiExecutionStatus.NOT_EXECUTED);
							}
							clauseExecutionStatus = TestItemExecutionStatus.PENDING;
							break;
						}
						// Example: a step back during step 3's Starting moves the index to 2. Step
						// 3 is reported, the index drops to 1, and the increment runs step 2.
						executionState.executionStateAdjustment = null;
						executionState.currentChildIndex--;
						continue;
					}

					// check if the Test Case has been updated since the execution state was captured
					if (executionState.currentChildIndex >= executionState.hasChildTestItems.getChildTestItems().size() ||
							testStep.getTestItemId() != executionState.hasChildTestItems.getChildTestItems().get(executionState.currentChildIndex).getTestItemId()) {
						// Unlike executeTestItems, this compares test item ids, so a hot-swapped
						// step with the same id still runs, taken in its new form from the list
						// below.
						reportNotExecuted(testStep, clauseExecution.getExecutionId(), executionState.currentChildIndex, -1, "Hotswap removal");
						executionState.currentChildIndex--;
						continue;
					}

					if (applyPushStack(executionState, false, "After TestClause sub-step starting")) {
						reportNotExecuted(testStep, clauseExecution.getExecutionId(), executionState.currentChildIndex, -1, "test execution was repositioned");
						continue;
					}

					// Re-read so that a step replaced by a hot swap during the events above runs
					// in its replaced form.
					testStep = executionState.hasChildTestItems.getChildTestItems().get(executionState.currentChildIndex);

					// API call steps run inline here rather than through executeTestItem, so the
					// clause can repeat a restarted call at the same index. Unlike the item path,
					// a failure while setting parameters is not matched against expected
					// exceptions.
					if (testStep instanceof IApiCall) {
						IApiCall apiCall = (IApiCall) testStep;
						// The title is reset before setApiCallParameters, where an API in the bdd
						// group whose title hasn't been updated derives it again.
						apiCall.setTitle(apiCall.getOriginalTitle());
						// A missing API reference fails the step with an Ended event but no
						// Started, and may set skipRemaining like any other failure.
						if (apiCall.getApiReference() == null) {
							logger.severe("Test API not found for Api Call.  Test Step: " + apiCall.getTitle() + ", id: " + apiCall.getApiRegistryId());
							clauseExecutionStatus = TestItemExecutionStatus.FAILED;
							result = TestApiExecutionStatus.FAILED;
							fireTestItemExecutionEnded(apiCall, testItemExection, new TestItemExecutionResultImpl(TestItemExecutionStatus.FAILED));
							if (shouldSkipRemaining(inheritedFailureBehaviour)) {
								skipRemaining = true;
							}
							continue;
						}

						// While this is true, the finally block sends no Ended, since the step is
						// about to run again.
						boolean restarting = false;
						TestItemExecutionStatus testItemExecutionStatus = TestItemExecutionStatus.SUCCEEDED;
						try {
							testExecutionContextImpl.startApiCall(apiCall.getApiReference(), ++latestUpdateSeq);

							checkStop();

							setApiCallParameters(apiCall, childParameters, true);

							testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);

							fireTestItemExecutionStarted(apiCall, testItemExection);

							ITestApiExecutionResult apiResult = executeApiCall(apiCall, TestApiExecutionStatus.PENDING, TestApiExecutionStatus.NOT_APPLICABLE, testItemExection, -1,
									childParameters, inheritedFailureBehaviour);

							checkStop();

							// The continue still runs the finally block, which ends the API call.
							// The decrement and the loop's increment bring the same call round
							// again.
							if (apiResult.getTestApiExecutionStatus() == TestApiExecutionStatus.RESTARTED) {
								restarting = true;
								fireTestItemExecutionRestarted(apiCall, testItemExection);
								--executionState.currentChildIndex;
								continue;
							}
							// BUMPED counts as a restart only when no adjustment is pending on
							// this frame; when one is pending, the status falls through the checks
							// below.
							if (apiResult.getTestApiExecutionStatus() == TestApiExecutionStatus.BUMPED && executionState.executionStateAdjustment == null) {
								restarting = true;
								fireTestItemExecutionRestarted(apiCall, testItemExection);
								--executionState.currentChildIndex;
								continue;
							}

							if (apiResult.getTestApiExecutionStatus() == TestApiExecutionStatus.FAILED) {
								testExecutionContextImpl.setTestCaseSuccessful(false);
								testItemExecutionStatus = TestItemExecutionStatus.FAILED;
								clauseExecutionStatus = TestItemExecutionStatus.FAILED;
								result = TestApiExecutionStatus.FAILED;
								if (shouldSkipRemaining(inheritedFailureBehaviour)) {
									skipRemaining = true;
								}
							}
							// BREAK stops this clause's remaining steps, and the break still runs
							// the finally block.
							if (apiResult.getTestApiExecutionStatus() == TestApiExecutionStatus.BREAK) {
								testItemExecutionStatus = TestItemExecutionStatus.SUCCEEDED;
								result = TestApiExecutionStatus.BREAK;
								break;
							} else if (apiResult.getTestApiExecutionStatus() == TestApiExecutionStatus.BREAK_AND_FAILED) {
								testItemExecutionStatus = TestItemExecutionStatus.FAILED;
								result = TestApiExecutionStatus.BREAK_AND_FAILED;
								break;
							} else if (apiResult.getTestApiExecutionStatus() == TestApiExecutionStatus.CONTINUE) {
								testItemExecutionStatus = TestItemExecutionStatus.SUCCEEDED;
							} else if (apiResult.getTestApiExecutionStatus() == TestApiExecutionStatus.SKIPPED) {
								testItemExecutionStatus = TestItemExecutionStatus.SKIPPED;
								if (clauseExecutionStatus == TestItemExecutionStatus.SUCCEEDED) {
									clauseExecutionStatus = TestItemExecutionStatus.SKIPPED;
									if (result != TestApiExecutionStatus.FAILED) {
										result = TestApiExecutionStatus.SKIPPED;
									}
								}
							}

						} catch (InterruptedException iEx) {
							throw iEx;
						} catch (Throwable ex) {
							// Any other throwable from the step is logged and fails both the step
							// and the clause.
							reportException(ex);
							testItemExecutionStatus = TestItemExecutionStatus.FAILED;
							clauseExecutionStatus = TestItemExecutionStatus.FAILED;
							result = TestApiExecutionStatus.FAILED;
							if (shouldSkipRemaining(inheritedFailureBehaviour)) {
								skipRemaining = true;
							}
						} finally {
							if (!stop && !restarting) {
								fireTestItemExecutionEnded(apiCall, testItemExection, new TestItemExecutionResultImpl(testItemExecutionStatus));
							}
							testExecutionContextImpl.endApiCall(apiCall.getApiReference(), this);
						}
					} else {
						ITestItemExecutionResult stepResult = executeTestItem(testItemExection, testStep, clauseExecution.getExecutionId(), executionState.currentChildIndex, -1,
								inheritedFailureBehaviour);

						checkStop();
						if (stepResult.getTestItemExecutionStatus() == TestItemExecutionStatus.FAILED) {
							clauseExecutionStatus = TestItemExecutionStatus.FAILED;
							result = TestApiExecutionStatus.FAILED;
							if (shouldSkipRemaining(inheritedFailureBehaviour)) {
								skipRemaining = true;
							}
						}
					} // (testStep instanceof IApiCall)

					// Listeners may pause after the last step, and a push or step back made then
					// moves the index before the loop ends. Example: with 3 steps, a step back
					// here sets the index to 2 through pausingAfterLastChild, the decrement makes
					// it 1, and the increment runs step 2 again.
					if (executionState.hasChildTestItems != null && executionState.currentChildIndex == executionState.hasChildTestItems.getChildTestItems().size() - 1) {
						executionState.pausingAfterLastChild = true;
						fireTestItemExecutionAfterChildren(clause, clauseExecution);
						executionState.pausingAfterLastChild = false;
						if (applyPushStack(executionState, false, "After clause execution after children")) {
							continue;
						}
						if (executionState.executionStateAdjustment == ExecutionState.ExecutionStateAdjustment.Repositioned) {
							executionState.executionStateAdjustment = null;
							executionState.currentChildIndex--;
							continue;
						}
					}
				} // loop thru TestClause children
			} finally {
				// Skipped when the frame was already popped for a step back out of a hidden
				// clause.
				if (!alreadyPopped) {
					executionStateStack.pop();
					dumpExecutionStateStack("Popped ExecutionState for Clause execution.  id: " + clauseExecution.getExecutionId());
				}
			}
			// Example: step 1 fails under Continue and step 2 returns BREAK. The clause returns
			// BREAK_AND_FAILED, so the API call sees both the break and the failure.
			if (clauseExecutionStatus == TestItemExecutionStatus.FAILED && result == TestApiExecutionStatus.BREAK) {
				result = TestApiExecutionStatus.BREAK_AND_FAILED;
			}
			if (result == TestApiExecutionStatus.BREAK_AND_FAILED) {
				clauseExecutionStatus = TestItemExecutionStatus.FAILED;
				result = TestApiExecutionStatus.BREAK_AND_FAILED;
			}

			checkStop();
			// Fired once per pass, including a pass that ended PENDING before a repeat.
			fireTestItemExecutionEnded(clause, clauseExecution, new TestItemExecutionResultImpl(clauseExecutionStatus));

		}
		return new TestApiExecutionResultImpl(result);
	}

	/**
	 * Compares the call's registry id with the Finally control API's id. Calls that match keep
	 * running after an earlier failure has skipped the remaining steps.
	 */
	private boolean isFinallyApiCall(ITestItem testStep) {
		if (!(testStep instanceof IApiCall)) {
			return false;
		}
		IApiCall apiCall = (IApiCall) testStep;
		return "com.elridor.plugins.bundled.apis.control.Finally".equals(apiCall.getApiRegistryId().asString());
	}

	/**
	 * Loads the call's inputs in a fixed order. Parameter value source data comes first, only when
	 * populateSources is true (first invocations pass true, re-invocations false). Next come the
	 * enclosing clause's child parameters, then each argument, resolved unless its parameter is
	 * manually resolved. Resolved values are copied back onto the call except for the string APIs.
	 * Generated parameters without an argument get ValueFactory.makeValue().
	 */
	private void setApiCallParameters(IApiCall apiCall, Map<String, IValue> childParameters, boolean populateSources) throws InterruptedException, ValueResolutionFailure {
		ValueManagerImpl valueManagerImpl = (ValueManagerImpl) testExecutionContextImpl.getValueManager();
		if (populateSources) {
			if (!CollectionSupport.isNullOrEmpty(apiCall.getParameterValueSources())) {
				for (IParameterValueSource parameterValueSource : apiCall.getParameterValueSources()) {
					loadParameterSource(valueManagerImpl, apiCall, parameterValueSource);
				}
			}
		}
		if (childParameters != null) {
			for (Map.Entry<String, IValue> mapEntry : childParameters.entrySet()) {
				valueManagerImpl.setParameterValue(mapEntry.getKey(), mapEntry.getValue());
			}
		}
		if (!CollectionSupport.isNullOrEmpty(apiCall.getArguments())) {
			ITestApi testApi = testExecutionContainerManager.getTestApi(apiCall.getApiRegistryId());
			ITestCase testCase = TestItemSupport.getContainingTestCase(apiCall);
			for (IArgument argument : apiCall.getArguments()) {
				// A generated parameter of the call takes priority over the Test API's declared
				// parameter with the same id.
				IParameter param = apiCall.getGeneratedParameter(argument.getParameterId().asString());
				if (param == null && testApi != null) {
					param = testApi.getParameter(argument.getParameterId());
				}

				Object argumentValue;
				// Manually resolved parameters get the argument's unresolved value, leaving
				// resolution to the API.
				if (param != null && param.isManuallyResolved()) {
					argumentValue = argument.getValue();
				} else {
					// An internal parameter already supplied by the child parameters keeps that
					// value when the argument has no value of its own.
					if (param != null && param.isInternal() && childParameters != null && childParameters.containsKey(param.getName())) {
						if (argument.getValue() == null) {
							continue;
						}
					}
					try {
						argumentValue = resolveValue(apiCall.getTestProject(), argument.getValue(), null);
					} catch (ValueResolutionFailure vrf) {
						// The failure is rethrown with the parameter's title, or with its id when
						// no parameter is known, so the log names the input that failed.
						String paramName = param == null ? argument.getParameterId().asString() : param.getTitle();
						throw new ValueResolutionFailure(null, "Failed to set the value of the " + paramName + " parameter.  Cause: " + vrf.getMessage());
					}
				}
				valueManagerImpl.setParameter(((IdentifierImpl) argument.getParameterId()).getId(), argumentValue);
				// An argument with the id "value" is also recorded against the containing test
				// case's file and this call's test item id.
				if (testCase != null && StringSupport.equals("value", ((IdentifierImpl) argument.getParameterId()).getId())) {
					valueManagerImpl.setFunctionCallParameterValueForTestItem((IValue) argumentValue, testCase.getAbsoluteFilePath(), apiCall.getTestItemId());
				}
			}
			if (apiCall.getApiRegistryId() != null) {
				// isTitleUpdated keeps the title from being derived again once it has been set.
				if (apiCall.getApiRegistryId().asString().startsWith("com.elridor.plugins.bundled.apis.bdd")
						&& !apiCall.isTitleUpdated()) {
					resolveExpressionForBDDTestApi(apiCall, testApi);
				}

				if (!apiCall.getApiRegistryId().asString().startsWith("com.elridor.plugins.bundled.apis.string")) {
					TestExecutionSupport.setResolvedValuesToApiCall(getTestExecutionContext(), valueResolutionContext, valueManagerImpl, apiCall, null, null);
				}
			}
		}
		if (!CollectionSupport.isNullOrEmpty(apiCall.getGeneratedParameters())) {
			for (IParameter generatedParameter : apiCall.getGeneratedParameters()) {
				// Filled only for generated parameters that have no argument, so each generated
				// name has a parameter set.
				if (apiCall.getArgument(generatedParameter.getName()) == null) {
					valueManagerImpl.setParameter(generatedParameter.getName(), ValueFactory.makeValue());
				}
			}
		}
	}

	/**
	 * Sets the title to the API name, ": " and the resolved description argument; for example, an
	 * API named "Given" with the description "the user logs in" becomes "Given: the user logs in".
	 * A null resolved value leaves the title unchanged.
	 */
	private void resolveExpressionForBDDTestApi(IApiCall apiCall, ITestApi testApi) throws InterruptedException, ValueResolutionFailure {

		IArgument argument = apiCall.getArgument("description");
		Object argumentValue = resolveValue(apiCall.getTestProject(), argument.getValue(), null);
		if (argumentValue != null) {
			apiCall.setTitle(testApi.getName() + ": " + ((IPrimitiveValue) argumentValue).getValue());
		}
	}

	/**
	 * Loads a test case call's inputs in a fixed order: parameter value source data, then the
	 * call's arguments, then the child parameters passed in, with a stop check before each source
	 * and each argument. A failed argument resolution propagates to executeTestCaseCall, which
	 * fails the call.
	 */
	private void setTestCaseCallParameters(ITestCaseCall testCaseCall, Map<String, IValue> childParameters) throws InterruptedException, ValueResolutionFailure {
		ValueManagerImpl valueManagerImpl = (ValueManagerImpl) testExecutionContextImpl.getValueManager();
		if (!CollectionSupport.isNullOrEmpty(testCaseCall.getParameterValueSources())) {
			for (IParameterValueSource parameterValueSource : testCaseCall.getParameterValueSources()) {
				checkStop();
				loadParameterSource(valueManagerImpl, testCaseCall, parameterValueSource);
			}
		}
		if (!CollectionSupport.isNullOrEmpty(testCaseCall.getArguments())) {
			for (IArgument argument : testCaseCall.getArguments()) {
				checkStop();
				// Arguments are resolved without the manual-resolution and internal-parameter
				// rules that setApiCallParameters applies.
				Object argumentValue = resolveValue(testCaseCall.getTestProject(), argument.getValue(), null);
				valueManagerImpl.setParameter(((IdentifierImpl) argument.getParameterId()).getId(), argumentValue);
			}
		}
		if (childParameters != null) {
			for (Map.Entry<String, IValue> mapEntry : childParameters.entrySet()) {
				valueManagerImpl.setParameterValue(mapEntry.getKey(), mapEntry.getValue());
			}
		}
	}

	/**
	 * Reads every row of a source into memory, logging each row and its columns under one parent
	 * log record. It stores the rows in a variable named by the source, in the source's scope.
	 * Example: no rows stores null, one row stores that row by itself, and three rows store a list
	 * of three rows. An unsupported source or a missing variable name is logged as a warning and
	 * stores nothing.
	 */
	private void loadParameterSource(ValueManagerImpl valueManagerImpl, ITestStep testStep, IParameterValueSource fromParameterValueSource) throws InterruptedException {
		if (StringUtils.isEmpty(fromParameterValueSource.getSourceUrlString()) && fromParameterValueSource.getSourceValue() == null) {
			return;
		}

		long loadingLogRecord = LoggingSupport.info(testExecutionContextImpl, LogRecordType.PARAMETER_VALUE_SOURCE, "Loading data from Parameter Value Source ...");
		// Row and column messages are logged with loadingLogRecord as their parent, and the record
		// is closed in finally.
		testExecutionContextImpl.openParentLogRecord(loadingLogRecord);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		try {
			IParameterValueSourceImplementation parameterValueSourceImplementation = getParameterValueSourceImplementation(testStep.getTestProject(), testExecutionContextImpl, valueResolutionContext,
					fromParameterValueSource);
			if (parameterValueSourceImplementation == null) {
				logger.warning("Unsupported parameter value source: " + fromParameterValueSource.getSourceUrlString());
				return;
			}

			if (StringUtils.isEmpty(fromParameterValueSource.getVariableName())) {
				logger.warning("Ignoring parameter value source because Variable Name isn't populated.");
				return;
			}
			int rowNumber = 0;
			for (IValue row : parameterValueSourceImplementation) {
				rowNumber++;
				LoggingSupport.info(testExecutionContextImpl, loadingLogRecord, "Loading Parameter Value Source row " + rowNumber + ":");
				INamedValueListValue rowNvlv = (INamedValueListValue) row;
				rows.add(rowNvlv);
				for (INamedValue entry : rowNvlv.getNamedValues()) {
					LoggingSupport.info(testExecutionContextImpl, loadingLogRecord, "==Column=> " + entry.getValueName() + " = " + entry.getValue());
				}
			}
		} finally {
			// Runs on the early returns too, so the parent record ends with the count, such as
			// "Loaded 0 rows" for an unsupported source.
			LoggingSupport.update(testExecutionContextImpl, loadingLogRecord, "Loaded " + rows.size() + " rows from Parameter Value Source.");
			testExecutionContextImpl.closeParentLogRecord(loadingLogRecord);
		}
		Object result;
		if (rows.size() == 0) {
			result = null;
		} else if (rows.size() == 1) {
			result = rows.get(0);
		} else {
			result = rows; // List of maps
		}
		valueManagerImpl.setVariable(fromParameterValueSource.getVariableName(), result, fromParameterValueSource.getValueScope());
	}

	public ITestExecutionContext getTestExecutionContext() {
		return testExecutionContextImpl;
	}

	/**
	 * Sets the project's function manager on the shared context before each resolution, so
	 * functions in the value are looked up in the item's own project.
	 */
	private IValue resolveValue(ITestProject testProject, IValue value, List<String> enumValues) throws InterruptedException, ValueResolutionFailure {
		valueResolutionContext.setTestFunctionManager(testProject);
		return TestExecutionSupport.resolveValue(testExecutionContextImpl, valueResolutionContext, value, null, enumValues);
	}

	public IValueSnapshot takeValueSnapshot(boolean includeSubstitutions, ISnapshotValueStore snapshotValueStore) {
		return valueManagerImpl.takeValueSnapshot(includeSubstitutions, snapshotValueStore);
	}

	/**
	 * Public form that builds a fresh execution. An id depends only on the item, the parent id and
	 * the iteration, so a caller can rebuild the id of an execution made earlier.
	 */
	public ITestItemExecution makeTestItemExecution(ITestItem testItem, String parentExecutionId, int indexWithinParent, int iterationIndex, String title) {
		return makeTestItemExecution(null, testItem, parentExecutionId, indexWithinParent, iterationIndex, title);
	}

	/**
	 * The execution id is the parent id and ":", then the item part, then "." and the iteration
	 * when the iteration is 0 or more. Test cases with a file path use the file name after the
	 * last separator; other items use their numeric test item id. Example: a folder with id 5 at
	 * the top gives "5", the test case Login.testcase under it at iteration 2 gives
	 * "5:Login.testcase.2", and step 12 inside that gives "5:Login.testcase.2:12".
	 */
	private ITestItemExecution makeTestItemExecution(
		ITestItemExecution fromTestItemExecution,
		ITestItem testItem,
		String parentExecutionId,
		int indexWithinParent,
		int iterationIndex,
		String title
	) {
		String testItemId;
		if ((testItem instanceof ITestCase) && !StringUtils.isEmpty(((ITestCase) testItem).getAbsoluteFilePath())) {
			String filePath = ((ITestCase) testItem).getAbsoluteFilePath();
			int sepPos = filePath.lastIndexOf(File.separatorChar);
			if (sepPos >= 0) {
				testItemId = filePath.substring(sepPos + 1);
			} else {
				testItemId = filePath;
			}
		} else {
			testItemId = Integer.toString(testItem.getTestItemId());
		}

		String executionId;
		executionId =
				(parentExecutionId == null ? "" : parentExecutionId + ':') +
						testItemId +
						(iterationIndex < 0 ? "" : '.' + Integer.toString(iterationIndex));
		// A new TestItemExecutionImpl each time, so its Starting flag starts unset.
		return new TestItemExecutionImpl(null, executionId, parentExecutionId, indexWithinParent, iterationIndex, title);
	}

	/**
	 * Writes the status produced by the expected-exception rules back onto the API result, where
	 * the later steps of executeApiCall read it.
	 */
	private void applyExpectedExceptions(IApiCall apiCall, ITestApiExecutionResult apiExecutionResult) throws InterruptedException {
		TestApiExecutionStatus updatedStatus = applyExpectedExceptions(
			apiCall,
			apiExecutionResult.getTestApiExecutionStatus(),
			apiExecutionResult.getExceptionType(),
			apiExecutionResult.getExceptionClassName(),
			apiExecutionResult.getMessage());
		apiExecutionResult.setTestApiExecutionStatus(updatedStatus);
	}

	/**
	 * With no expected exceptions, the status is returned unchanged. A SUCCEEDED status becomes
	 * FAILED at the first expected exception that must fail when not thrown and whose value
	 * resolves to non-null. Values that resolve to null, or fail to resolve, are passed over. A
	 * FAILED status becomes SUCCEEDED when any expected exception matches; other statuses pass
	 * through.
	 */
	private TestApiExecutionStatus applyExpectedExceptions(
		IApiCall apiCall,
		TestApiExecutionStatus testApiExecutionStatus,
		String exceptionType,
		String exceptionClassName,
		String failureMessage)
		throws InterruptedException {

		if (CollectionSupport.isNullOrEmpty(apiCall.getExpectedExceptions())) {
			return testApiExecutionStatus;
		}

		if (testApiExecutionStatus == TestApiExecutionStatus.SUCCEEDED) {
			for (IExpectedException expectedException : apiCall.getExpectedExceptions()) {
				try {
					IValue resolvedValue = valueResolutionContext.resolveValue(expectedException.getAssertionValue());
					if (resolvedValue == null) {
						logger.info("Skipping Expected Exception because value is null.  Expected Exception: " + expectedException.getTitle());
						continue;
					}
				} catch (ValueResolutionFailure ex) {
					logger.severe("Failed to resolve Expected Exception value.  Expected Exception: " + expectedException.getTitle() + ", Messages: "
							+ MessageSupport.getExceptionClassesAndMessages(ex));
					continue;
				}

				if (expectedException.getFailIfNotThrown()) {
					logger.severe("{ASSERTION_FAILED}The Expected Exception was not thrown." + (StringUtils.isEmpty(expectedException.getTitle()) ? "" : "  Title: " + expectedException.getTitle()));
					return TestApiExecutionStatus.FAILED;
				}
			}
			return testApiExecutionStatus;
		}

		if (testApiExecutionStatus != TestApiExecutionStatus.FAILED) {
			return testApiExecutionStatus;
		}

		for (IExpectedException expectedException : apiCall.getExpectedExceptions()) {
			if (matchesExpectedException(apiCall, expectedException, exceptionType, exceptionClassName, failureMessage)) {
				logger.info("{ASSERTION_OK}Passing the Test Step because the failure matches the expected exception." + (StringUtils.isEmpty(expectedException.getTitle()) ? ""
						: "  Expected Exception: " + expectedException.getTitle()));
				return TestApiExecutionStatus.SUCCEEDED;
			}
		}
		return testApiExecutionStatus;
	}

	/**
	 * An expected exception that names a type must match the failure's type exactly. Its assertion
	 * then compares either the exception class name or the failure message with its resolved
	 * value, using its comparison options without negation. A missing target, or any error while
	 * comparing, counts as no match.
	 */
	@SuppressWarnings("unused")
	private boolean matchesExpectedException(IApiCall apiCall, IExpectedException expectedException, String exceptionType, String exceptionClassName, String failureMessage) {
		if (expectedException.getExceptionType() != null) {
			if (!expectedException.getExceptionType().equals(exceptionType)) {
				return false;
			}
		}

		String targetValue;
		if (expectedException.getAssertionTarget() == IExpectedException.AssertionTarget.ExceptionClass) {
			targetValue = exceptionClassName;
		} else {
			targetValue = failureMessage;
		}
		if (targetValue == null) {
			return false;
		}

		ComparisonType.Options options = new ComparisonType.Options();
		options.caseInsensitive = expectedException.getCaseInsensitive();
		options.dotAll = expectedException.getDotAll();
		options.multiline = expectedException.getMultiline();
		options.nullGreater = expectedException.getNullGreater();
		options.regex = expectedException.getRegex();
		try {
			IValue resolvedValue = valueResolutionContext.resolveValue(expectedException.getAssertionValue());
			String resolvedValueString = valueResolutionContext.asString(resolvedValue);

			return expectedException.getAssertionType().Compare(targetValue, resolvedValueString, false, options);
		} catch (Throwable ex) {
			logger.severe("Exception evaluating Expected Exception - failing test.  Message: " + MessageSupport.getExceptionClassesAndMessages(ex));
			return false;
		}
	}

	/**
	 * Checks each result assertion of the call against the API's execution results; with no
	 * results, each assertion is judged against a null result. Otherwise the result fields offered
	 * by each result-name parameter's analyser are mapped to that parameter. Each assertion's
	 * result name then picks the result variable named by the call's argument for that parameter.
	 * Failures mark the API result FAILED, and the first failure's message is kept.
	 */
	private void doResultAssertions(IApiCall apiCall, ITestApiExecutionResult apiExecutionResult) throws InterruptedException {
		if (CollectionSupport.isNullOrEmpty(apiCall.getResultAssertions())) {
			return;
		}
		Map<String, IValue> executionResults = valueManagerImpl.getCurrentExecutionResults();
		ITestApi testApi = testExecutionContainerManager.getTestApi(apiCall.getApiRegistryId());
		if (testApi == null) {
			logger.severe("Unable to locate Test API.  API Registry Id: " + apiCall.getApiRegistryId());
			return;
		}

		if ((executionResults == null) || executionResults.isEmpty()) {
			for (ITestResultAssertion resultAssertion : apiCall.getResultAssertions()) {
				doResultAssertion(apiCall, apiExecutionResult, null, resultAssertion, null);
			}
			return;
		}

		// assemble the list of valid execution result "tags"
		Map<String, IParameter> resultNames = new HashMap<String, IParameter>();
		String resultName = null;
		for (IParameter parameter : testApi.getParameters()) {
			if (!(parameter instanceof ITestApiParameter)) {
				continue;
			}
			ITestApiParameter testApiParameter = (ITestApiParameter) parameter;
			if (!testApiParameter.isResultNameParameter()) {
				continue;
			}

			if (testApiParameter.getResultFieldAnalyserClass() == null) {
				continue;
			}
			String analyserClassName = testApiParameter.getResultFieldAnalyserClass();
			// An analyser class name without a dot is taken to be in the bundled analysers
			// package.
			if (analyserClassName.indexOf('.') < 0) {
				analyserClassName = "com.elridor.core.model.test.analysers." + analyserClassName;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<ITestApiResultFieldAnalyser> analyserClass = (Class<ITestApiResultFieldAnalyser>) Class.forName(analyserClassName);
				// Analysers are created reflectively through a no-argument constructor. An error
				// here only logs a warning and leaves their fields out of the map.
				ITestApiResultFieldAnalyser analyser = analyserClass.newInstance();
				List<IParameter> fields = analyser.getResultFields(null, testApi, apiCall, testApiParameter.getResultFieldAnalyserParams());

				for (IParameter field : fields) {
					// When two parameters offer the same field name, the later parameter replaces
					// the earlier one.
					resultNames.put(field.getName(), parameter);
				}
			}
			catch (Exception ex) {
				logger.warning(
					"Failed to invoke Test Result Analyser - asserts may not work." + "  Result: " + parameter.getName() + ", analyser: " + analyserClassName + ", cause: "
							+ MessageSupport.getExceptionClassesAndMessages(ex));
			}
		}

		for (ITestResultAssertion resultAssertion : apiCall.getResultAssertions()) {
			// validate the Assertion Result Name
			// - get the value in case it's a variable
			// - check if it's in the list of valid result names
			// - if it is then lookup the result name and get the value from the execution results

			IValue contextObject = null;
			// contextObject stays null, and no prefix is set, when the assertion names no result,
			// the name is not in the map, or the argument does not resolve to a non-empty
			// primitive.
			String resultNamePrefix = null;

			if (resultAssertion.getResultName() != null) {
				IParameter resultNameParam = resultNames.get(resultAssertion.getResultName());
				if (resultNameParam instanceof ITestApiParameter) {
					ITestApiParameter resultNameTAP = (ITestApiParameter) resultNameParam;
					IArgument resultNameArg = apiCall.getArgument(resultNameParam);
					if (resultNameArg != null) {
						IValue resultNameValue;
						try {
							resultNameValue = resolveValue(apiCall.getTestProject(), resultNameArg.getValue(), null);
						} catch (ValueResolutionFailure vrf) {
							String message = "{ASSERTION_FAILED}Result Assertion failed (failed to resolve the result name)." + "  Assertion: " + resultAssertion.getTitle() + ", cause: "
									+ vrf.getMessage();
							logger.severe(message);
							apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
							if (StringUtils.isEmpty(apiExecutionResult.getMessage())) {
								apiExecutionResult.setMessage(message);
							}
							continue;
						}
						// The argument's resolved value is the name under which the API stored its
						// result, and it is used as the key into the execution results.
						if (resultNameValue instanceof IPrimitiveValue) {
							IPrimitiveValue resultNamePv = (IPrimitiveValue) resultNameValue;
							resultName = resultNamePv.getValue() == null ? null : resultNamePv.getValue().toString();
							if (!StringUtils.isEmpty(resultName)) {
								contextObject = executionResults.get(resultName);
								resultNamePrefix = resultNameTAP.getGeneratedParameterPrefix();
							}
						}
					}
				}
			}
			doResultAssertion(apiCall, apiExecutionResult, contextObject, resultAssertion, resultNamePrefix);
		}
	}

	/**
	 * Finds the actual value either by resolving the assertion's expression with the result as
	 * context or, without an expression, by looking up the result name in a named-value list
	 * result. Actual and expected must each be a primitive or null. Both are passed through
	 * StringSupport.normalizeLineSeperatorsToWeb before the comparison type compares them with the
	 * assertion's options and negation. Any failure logs an assertion message and marks the API
	 * result FAILED, setting the message only when none is set yet.
	 */
	private void doResultAssertion(IApiCall apiCall, ITestApiExecutionResult apiExecutionResult, IValue resultValue, ITestResultAssertion resultAssertion, String resultNamePrefix)
			throws InterruptedException {
		IValue actualValue = null;

		if (resultAssertion.getResultExpression() != null) {
			try {
				valueResolutionContext.setTestFunctionManager(apiCall.getTestProject());
				actualValue = TestExecutionSupport.resolveValue(testExecutionContextImpl, valueResolutionContext, resultAssertion.getResultExpression(), resultValue, null);
			} catch (ValueResolutionFailure vrf) {
				String message = "{ASSERTION_FAILED}Result Assertion failed (failed to resolve the actual value)." + "  Assertion: " + resultAssertion.getTitle() + ", cause: " + vrf.getMessage();
				logger.severe(message);
				apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
				if (StringUtils.isEmpty(apiExecutionResult.getMessage())) {
					apiExecutionResult.setMessage(message);
				}
				return;
			}
		} else {
			if (resultValue instanceof INamedValueListValue) {
				INamedValueListValue namedValueListValue = (INamedValueListValue) resultValue;
				String resultName = resultAssertion.getResultName();
				// The generated prefix is stripped from the name first. Example: with the prefix
				// "acct_", the result name "acct_Name" is looked up as "Name".
				if (resultNamePrefix != null && resultName.startsWith(resultNamePrefix)) {
					resultName = resultName.substring(resultNamePrefix.length());
				}
				INamedValue actualNamedValue = namedValueListValue.getNamedValue(resultName);
				if (actualNamedValue == null) {
					actualValue = null;
				} else {
					actualValue = actualNamedValue.getValue();
				}
			} else {
				String message = "{ASSERTION_FAILED}Result Assertion failed (result is not a supported type)." + "  Assertion: " + resultAssertion.getTitle() + ", result type: "
						+ (resultValue == null ? "null" : resultValue.getClass().getSimpleName());
				logger.severe(message);
				apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
				if (StringUtils.isEmpty(apiExecutionResult.getMessage())) {
					apiExecutionResult.setMessage(message);
				}
				return;
			}
		}

		Object actual;
		if (actualValue == null) {
			actual = null;
		} else if (actualValue instanceof IPrimitiveValue) {
			actual = ((IPrimitiveValue) actualValue).getValue();
			actual = StringSupport.normalizeLineSeperatorsToWeb(actual);
		} else {
			String message = "{ASSERTION_FAILED}Result Assertion failed (actual value is not a supported type)." + "  Assertion: " + resultAssertion.getTitle() + ", result value type: "
					+ (actualValue == null ? "null" : actualValue.getClass().getSimpleName());
			logger.severe(message);
			apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
			if (StringUtils.isEmpty(apiExecutionResult.getMessage())) {
				apiExecutionResult.setMessage(message);
			}
			return;
		}

		IValue expectedValue = resultAssertion.getExpectedValue();
		try {
			expectedValue = resolveValue(apiCall.getTestProject(), expectedValue, null);
		} catch (ValueResolutionFailure vrf) {
			String message = "{ASSERTION_FAILED}Result Assertion failed (failed to resolve the expected value)." + "  Assertion: " + resultAssertion.getTitle() + ", cause: "
					+ vrf.getMessage();
			logger.severe(message);
			apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
			if (StringUtils.isEmpty(apiExecutionResult.getMessage())) {
				apiExecutionResult.setMessage(message);
			}
			return;
		}

		Object expected;
		if (expectedValue == null) {
			expected = null;
		} else if (expectedValue instanceof IPrimitiveValue) {
			expected = ((IPrimitiveValue) expectedValue).getValue();
			expected = StringSupport.normalizeLineSeperatorsToWeb(expected);
		} else {
			String message = "{ASSERTION_FAILED}Result Assertion failed (expected value is not a supported type)." + "  Assertion: " + resultAssertion.getTitle() + ", result value type: "
					+ (expectedValue == null ? "null" : expectedValue.getClass().getSimpleName());
			logger.severe(message);
			apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
			if (StringUtils.isEmpty(apiExecutionResult.getMessage())) {
				apiExecutionResult.setMessage(message);
			}
			return;
		}

		ComparisonType.Options options = new ComparisonType.Options();
		options.caseInsensitive = resultAssertion.getCaseInsensitive();
		options.dotAll = resultAssertion.getDotAll();
		options.multiline = resultAssertion.getMultiline();
		options.nullGreater = resultAssertion.getNullGreater();
		options.regex = resultAssertion.getRegex();
		options.ignoreSeconds = resultAssertion.getIgnoreSeconds();
		options.ignoreMilliseconds = resultAssertion.getIgnoreMilliseconds();

		// Built before comparing so that the same text can appear in the failure message and the
		// success message.
		String assertionString = resultAssertion.getComparisonType().toString(actual, expected, resultAssertion.getNegative(), options);
		boolean compareResult;
		try {
			compareResult = resultAssertion.getComparisonType().Compare(actual, expected, resultAssertion.getNegative(), options);
		} catch (Exception ex) {
			String message = "{ASSERTION_FAILED}Result assertion evaluation failed: " + resultAssertion.getTitle() + ". Assertion: "
					+ resultAssertion.getComparisonType().toString(actual, expected, resultAssertion.getNegative(), options) + ", Cause: " + MessageSupport.getExceptionClassesAndMessages(ex);
			logger.severe(message);
			apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
			if (StringUtils.isEmpty(apiExecutionResult.getMessage())) {
				apiExecutionResult.setMessage(message);
			}
			return;
		}
		if (!compareResult) {
			String message = "{ASSERTION_FAILED}Result assertion '" + resultAssertion.getTitle() + "' failed: " + assertionString;
			logger.severe(message);
			apiExecutionResult.setTestApiExecutionStatus(TestApiExecutionStatus.FAILED);
			if (StringUtils.isEmpty(apiExecutionResult.getMessage())) {
				apiExecutionResult.setMessage(message);
			}
			return;
		}
		String message = "{ASSERTION_OK}Result assertion '" + resultAssertion.getTitle() + "' successful: " + assertionString;
		logger.info(message);
	}

	/**
	 * Creates the list on first use and keeps duplicates.
	 */
	public void addTestLoggerListener(ITestLoggerListener l) {
		if (testLoggerListeners == null) {
			testLoggerListeners = new ArrayList<ITestLoggerListener>();
		}
		testLoggerListeners.add(l);
	}

	public void removeTestLoggerListener(ITestLoggerListener l) {
		if (testLoggerListeners == null) {
			return;
		}
		testLoggerListeners.remove(l);
	}

	/**
	 * Called for values released when a scope level closes, because this controller is passed as
	 * the disposal manager. Values without a managing container reference are ignored. Otherwise
	 * the container is found by id and asked to release the resource, with closing and closed
	 * events around the release for connection states. If the container is no longer loaded, only
	 * a warning is logged.
	 */
	@Override
	public void disposeVariable(int runId, int scopeLevel, String name, IValue value) {
		IReference tecRef = value.getManagingTestExecutionContainerReference();
		if (tecRef == null) {
			return;
		}
		// see if the TestExecutionContainer is still loaded
		IdBasedReference idRef = (IdBasedReference) tecRef;
		ITestExecutionContainer tec = testExecutionContainerManager.getTestExecutionContainer(idRef.getId());
		if (tec == null) {
			logger.warning(
				"Managed resource cannot be closed because its managing plugin is not found." + "  Level: " + scopeLevel + ", Name: " + name + ", Plugin Id: " + idRef.getId());
			return;
		}
		if (value instanceof IConnectionState) {
			fireClosingConnectionState(scopeLevel, name, (IConnectionState) value);
		}
		tec.releaseManagedResource(getTestExecutionContext(), scopeLevel, name);
		if (value instanceof IConnectionState) {
			fireClosedConnectionState(scopeLevel, name, (IConnectionState) value);
		}
	}

	private void fireClosingConnectionState(int scopeLevel, String name, IConnectionState connectionState) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.closingConnectionState(this, testExecutionContextImpl.getRunId(), scopeLevel, name, connectionState);
		}
	}

	private void fireClosedConnectionState(int scopeLevel, String name, IConnectionState connectionState) {
		if (CollectionSupport.isNullOrEmpty(testExecutionListeners)) {
			return;
		}
		for (ITestExecutionListener tel : testExecutionListeners) {
			tel.closedConnectionState(this, testExecutionContextImpl.getRunId(), scopeLevel, name, connectionState);
		}
	}

	/**
	 * Runs a test function, found by id or name, through its container. The run is bracketed by
	 * startApiCall and endApiCall, and the update sequence is bumped again in finally. An unknown
	 * function or container is logged and gives null, and a non-empty message from the function is
	 * raised as a ValueResolutionFailure.
	 */
	@Override
	public IValue invokeFunctionCall(
		IIdentifier nameOrId,
		List<IArgument> args
	) throws InterruptedException, ValueResolutionFailure {
		checkStop();
		ITestFunction testFunction = testExecutionContainerManager.getTestFunction(nameOrId);
		if (testFunction == null) {
			logger.severe("Test Function is not available.  Test Function: " + nameOrId);
			return null;
		}

		TestExecutionContainerState tecState = testExecutionContainerManager.getTestFunctionContainerState(testFunction.getId());
		if (tecState == null) {
			logger.severe("Test Function is not available.  Test Function: " + nameOrId);
			return null;
		}

		IReference ref = new IdBasedReference(testFunction.getId());
		testExecutionContextImpl.startApiCall(ref, ++latestUpdateSeq);
		try {
			TestExecutionSupport.setFunctionCallParameters(testExecutionContextImpl, null, valueManagerImpl, testFunction, valueResolutionContext, args);

			ITestExecutionContainer tec = tecState.getTestExecutionContainer();
			tec.setTestLogger(logger);
			tec.setConnectionDetailsProvider(this);
			tec.setWebBrowserConfigurationProvider(this);

			ITestFunctionExecutionResult functionExecutionResult = tec.invokeTestFunction(testExecutionContextImpl, testFunction.getId());
			if (!StringUtils.isEmpty(functionExecutionResult.getMessage())) {
				throw new ValueResolutionFailure(null, functionExecutionResult.getMessage());
			}
			// GetEnvironmentVariable is answered from system properties first, then the process environment
			if ("GetEnvironmentVariable".equals(testFunction.getName())) {
				// The variable name comes from the parameter values just set for this function
				// call.
				String propName = BaseModelSupport.getStringValue(valueManagerImpl.getParameterValues().get("variableName"));
				return ValueFactory.makeValue(StringSupport.firstNotNull(System.getProperty(propName), System.getenv(propName)));
			}
			return functionExecutionResult.getReturnValue();
		} finally {
			testExecutionContextImpl.endApiCall(ref, this);
			testExecutionContextImpl.setCurrentUpdateSeq(++latestUpdateSeq);
		}
	}

	@Override
	public IConnectionDetails getConnectionDetails(String forConnectionName) {
		return testExecutionContextImpl.getConnectionDetails(forConnectionName);
	}

	@Override
	public IConnectionDetails getConnectionDetails(String forConnectionName, String testEnvName) {
		return testExecutionContextImpl.getConnectionDetails(forConnectionName, testEnvName);
	}

	@Override
	public IConnectionDetails getConnectionDetails(String forConnectionName, boolean populateTransientProperties) {
		return testExecutionContextImpl.getConnectionDetails(forConnectionName, populateTransientProperties);
	}

	@Override
	public IConnectionDetails getConnectionDetails(IIdentifier forConnectionId, boolean populateTransientProperties) {
		return testExecutionContextImpl.getConnectionDetails(forConnectionId, populateTransientProperties);
	}

	/**
	 * Points at a fixed file under the project path; a path that cannot form a URL gives null.
	 */
	@Override
	public URL getSecureStoreUrl() {
		try {
			return new File(testExecutionContextImpl.getProjectPath(), "/.secrets").toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * One frame of the execution stack. Its fields are public and are changed in place by the run
	 * loops and by the step, pop, restart, push and hot swap methods. A frame either indexes a
	 * list of children through hasChildTestItems or, for a test case call, holds a single child.
	 */
	static class ExecutionState {
		public String parentItemExecutionId;
		/**
		 * The item this frame runs; hotSwapTestCase replaces it with the new object that has the
		 * same id.
		 */
		public ITestItem testItem;
		/**
		 * Null for single-child frames; otherwise the list the index points into, which is often
		 * the item itself.
		 */
		public IHasChildTestItems hasChildTestItems;
		/**
		 * Set only by the single-child constructor, to the test case a call runs.
		 */
		public ITestItem singleChildTestItem;
		/**
		 * The frame's own execution; applyPushStack and popTestExecutionItem match ids against it.
		 */
		public ITestItemExecution itemExecution;
		public int iterationIndex;
		/**
		 * Iteration given to the children. Clause-list frames of iterative API calls set it, and
		 * other frames keep -1.
		 */
		public int childIterationIndex;
		/**
		 * Execution of the child currently being run; popTestExecutionItem and
		 * restartTestExecutionItem match it.
		 */
		public ITestItemExecution currentChildExecutionItem;
		/**
		 * Position in the child list; a value below 0 means before the first child. Loops that
		 * want to revisit a position decrement it, because their loop header then increments it.
		 */
		public int currentChildIndex;
		/**
		 * Id of the child at the index, kept so a hot swap can find that child again in a replaced
		 * list. It is 0 when stepBackwards leaves no current child.
		 */
		public int currentChildTestItemId;
		/**
		 * Set by stepBackwards and by the pop, restart and hot swap methods. The loops read it at
		 * fixed points and reset it to null once handled.
		 */
		public ExecutionStateAdjustment executionStateAdjustment;
		/**
		 * Raised only around a clause's after-children event, so that stepBackwards aims at the
		 * last child instead of the one before the index.
		 */
		public boolean pausingAfterLastChild;

		private ExecutionState(String parentItemExecutionId, ITestItemExecution itemExecution, ITestItem testItem, int iterationIndex, int childIterationIndex, IHasChildTestItems hasChildTestItems) {
			this.parentItemExecutionId = parentItemExecutionId;
			this.itemExecution = itemExecution;
			this.testItem = testItem;
			this.iterationIndex = iterationIndex;
			this.childIterationIndex = childIterationIndex;
			this.hasChildTestItems = hasChildTestItems;
		}

		private ExecutionState(String parentItemExecutionId, ITestItemExecution itemExecution, ITestItem testItem, int iterationIndex, ITestItem singleChildTestItem) {
			this.parentItemExecutionId = parentItemExecutionId;
			this.itemExecution = itemExecution;
			this.testItem = testItem;
			this.iterationIndex = iterationIndex;
			this.childIterationIndex = -1;
			this.singleChildTestItem = singleChildTestItem;
		}

		/**
		 * Returns the single child for a single-child frame, whatever the index. Otherwise it
		 * returns the child at the index, or null when the index is out of range.
		 */
		public ITestItem getCurrentChildTestItem() {
			if (this.hasChildTestItems == null) {
				return singleChildTestItem;
			}
			if (this.currentChildIndex < 0 || this.currentChildIndex >= this.hasChildTestItems.getChildTestItems().size()) {
				return null;
			}
			return this.hasChildTestItems.getChildTestItems().get(this.currentChildIndex);
		}

		/**
		 * Popped makes the running container return BUMPED, and Repositioned makes it continue at
		 * the moved index. Hotswapped is set by hotSwapTestCase and restartTestExecutionItem.
		 */
		enum ExecutionStateAdjustment {
			Popped,
			Repositioned,
			Hotswapped
		}
	}

	/**
	 * A queued execution id waiting for applyPushStack.
	 */
	static class PushItem {
		public String executionItemId;

		public PushItem(String executionItemId) {
			this.executionItemId = executionItemId;
		}
	}

	/**
	 * Stores the connection state as a variable under the name and in the scope that the state
	 * itself gives.
	 */
	@Override
	public void updateConnectionState(int runId, IConnectionState connectionState) {
		valueManagerImpl.setVariable(connectionState.getVariableName(), connectionState, connectionState.getValueScope());
	}

	/**
	 * Takes effect at the next checkStop, which throws InterruptedException.
	 */
	@Override
	public void stop() {
		stop = true;
	}

	/**
	 * Called at many checkpoints, so a stop unwinds the run through the finally blocks that pop
	 * frames, close scopes and end API calls.
	 */
	private void checkStop() throws InterruptedException {
		if (stop) {
			throw new InterruptedException("Stop() has been called");
		}
	}

	/**
	 * Walks the replacement test case, including called test cases but not values or arguments.
	 * For each clause, test case call, API call and test case it visits, every frame in the same
	 * test case file whose item has the same id takes the new object. Such a frame's index moves
	 * to wherever its current child now sits; if that child is gone and the index is past the end,
	 * the index is clamped to the last child. Frames whose index needed moving are marked
	 * Hotswapped.
	 */
	public void hotSwapTestCase(ITestCase testCase) {

		testCase.accept(new ITestItemVisitor() {
			@Override
			public boolean visitValues() {
				return false;
			}

			@Override
			public boolean visitArguments() {
				return false;
			}

			@Override
			public boolean visit(IValue value, IValuePath testItemPath) {
				return false;
			}

			@Override
			public boolean visit(IArgument argument, IValuePath testItemPath) {
				return false;
			}

			@Override
			public boolean visitCalledTestCases() {
				return true;
			}

			@Override
			public boolean visit(ITestClause testClause, IValuePath testItemPath) {
				updateExecutionStateStack(testClause);
				return true;
			}

			@Override
			public boolean visit(ITestCaseCall testCaseCall, IValuePath testItemPath) {
				updateExecutionStateStack(testCaseCall);
				return true;
			}

			@Override
			public boolean visit(IApiCall apiCall, IValuePath testItemPath) {
				updateExecutionStateStack(apiCall);
				return true;
			}

			@Override
			public boolean visit(ITestCase testCase, IValuePath testItemPath) {
				updateExecutionStateStack(testCase);
				return true;
			}

			@Override
			public boolean visit(ITestFolder testFolder, IValuePath testItemPath) {
				return true;
			}

			@Override
			public boolean buildValuePath() {
				return false;
			}

			private void updateExecutionStateStack(ITestItem testItem) {
				ITestCase currentTestCase = null;
				// java.util.Stack iterates from bottom to top, so currentTestCase is the nearest
				// test case frame at or below the frame being checked.
				for (ExecutionState executionState : executionStateStack) {
					if (executionState.testItem instanceof ITestCase) {
						currentTestCase = (ITestCase) executionState.testItem;
					}

					ITestCase containingTestCase = TestItemSupport.getContainingTestCase(testItem);
					if (currentTestCase != null && currentTestCase.getAbsoluteFilePath().equals(containingTestCase.getAbsoluteFilePath())) {
						if (executionState.testItem.getTestItemId() == testItem.getTestItemId()) {
							// Only frames whose child list was the item itself get the new list; a
							// test case call frame keeps its single child.
							if (executionState.testItem == executionState.hasChildTestItems) {
								executionState.hasChildTestItems = testItem;
							}
							executionState.testItem = testItem;
							if (testItem.hasChildTestItems()) {
								boolean reindex = false;
								// Example: a frame on child id 40 at index 3, where the new list
								// holds id 40 at index 1, moves to 1. If id 40 was removed and the
								// list now has 2 items, the index becomes 1, the last child.
								if (testItem.getChildTestItems().size() <= executionState.currentChildIndex) {
									reindex = true;
								} else {
									if (testItem.getChildTestItems().get(executionState.currentChildIndex).getTestItemId() != executionState.currentChildTestItemId) {
										reindex = true;
									}
								}
								if (reindex) {
									int newIndex = 0;
									for (ITestItem childTestItem : testItem.getChildTestItems()) {
										if (childTestItem.getTestItemId() == executionState.currentChildTestItemId) {
											executionState.currentChildIndex = newIndex;
											break;
										}
										newIndex++;
									}
									if (executionState.currentChildIndex >= testItem.getChildTestItems().size()) {
										executionState.currentChildIndex = testItem.getChildTestItems().size() - 1;
									}
									executionState.executionStateAdjustment = ExecutionState.ExecutionStateAdjustment.Hotswapped;
								}
							}
						}
					}
				}
			}

		}, null);
	}

	/**
	 * With more than one frame it answers true, since a step back past the top frame's first child
	 * is passed up by the loops as BUMPED. With a single frame, it needs an enabled child before
	 * the current index, passing over indices beyond the end of the list. Example: at index 3,
	 * with children 1 and 2 disabled and child 0 enabled, it answers true; if child 0 were
	 * disabled too, it answers false.
	 */
	public boolean canStepBackwards() {
		if (executionStateStack.isEmpty()) {
			return false;
		}

		if (executionStateStack.size() > 1) {
			return true;
		}
		ExecutionState executionState = executionStateStack.peek();
		int childIndex = executionState.currentChildIndex - 1;
		List<? extends ITestItem> children = executionState.hasChildTestItems == null ? null : executionState.hasChildTestItems.getChildTestItems();
		while (children != null && childIndex >= 0 && (childIndex >= children.size() || children.get(childIndex).isDisabled())) {
			childIndex--;
		}

		if (childIndex >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Marks the top frame Repositioned and moves its index to the previous enabled child, or to
	 * the last child while a clause is pausing after it. Listeners get a Repositioned event with
	 * the execution at the new position and the one that was current before. The running loop acts
	 * on the mark when it next checks the frame. Returns null when canStepBackwards says no.
	 */
	public ITestItemExecution stepBackwards() {
		if (!canStepBackwards()) {
			return null;
		}

		dumpExecutionStateStack("Before stepBackwards");

		ExecutionState topMostExecutionState = executionStateStack.peek();
		ITestItem testItem;
		ITestItemExecution newTestItemExecution;

		testItem = topMostExecutionState.getCurrentChildTestItem();
		// Built before the index moves, so it describes the position being left.
		ITestItemExecution previousTestExecutionItem = testItem == null ? null
				: makeTestItemExecution(testItem, topMostExecutionState.itemExecution.getExecutionId(), topMostExecutionState.currentChildIndex, topMostExecutionState.childIterationIndex, testItem.getTreeTitle());
		topMostExecutionState.executionStateAdjustment = ExecutionState.ExecutionStateAdjustment.Repositioned;
		if (topMostExecutionState.pausingAfterLastChild) {
			topMostExecutionState.currentChildIndex = topMostExecutionState.hasChildTestItems.getChildTestItems().size() - 1;
		} else {
			topMostExecutionState.currentChildIndex--;
		}
		while (topMostExecutionState.hasChildTestItems != null && topMostExecutionState.currentChildIndex >= 0 && topMostExecutionState.hasChildTestItems.getChildTestItems().get(topMostExecutionState.currentChildIndex).isDisabled()) {
			topMostExecutionState.currentChildIndex--;
		}
		testItem = topMostExecutionState.getCurrentChildTestItem();
		// A single-child frame has no list to move through, so it reports its own item and
		// execution.
		if (topMostExecutionState.singleChildTestItem != null) {
			testItem = topMostExecutionState.testItem;
			newTestItemExecution = topMostExecutionState.itemExecution;
		} else if (testItem == null) {
			newTestItemExecution = topMostExecutionState.itemExecution;
			testItem = (ITestItem) topMostExecutionState.hasChildTestItems;
			topMostExecutionState.currentChildExecutionItem = null;
			topMostExecutionState.currentChildTestItemId = 0;
		} else {

			newTestItemExecution = makeTestItemExecution(testItem, topMostExecutionState.itemExecution.getExecutionId(), topMostExecutionState.currentChildIndex,
					topMostExecutionState.childIterationIndex, testItem.getTreeTitle());
			topMostExecutionState.currentChildExecutionItem = newTestItemExecution;
			topMostExecutionState.currentChildTestItemId = testItem.getTestItemId();
		}
		dumpExecutionStateStack("After stepBackwards");
		fireTestExecutionRepositioned(testItem, newTestItemExecution, previousTestExecutionItem);

		return newTestItemExecution;
	}

	public void dumpExecutionStateStack(String context) {
	}

	public void dumpPushStack(String context) {
	}

	public void stepGoto(String executionItemId) {
	}

	/**
	 * Scans from the top frame down. A frame whose current child has the id is marked
	 * Repositioned, and the scan stops. A frame whose own execution has the id is marked Popped,
	 * and the scan continues. Example: popping a running clause marks the clause's own frame
	 * Popped, then marks the API call's clause-list frame, whose current child is that clause,
	 * Repositioned.
	 */
	public void popTestExecutionItem(String id) {
		if (executionStateStack.isEmpty()) {
			return;
		}
		for (int i = executionStateStack.size() - 1; i >= 0; i--) {
			ExecutionState executionState = executionStateStack.get(i);
			if (executionState.currentChildExecutionItem != null && executionState.currentChildExecutionItem.getExecutionId().equals(id)) {
				executionState.executionStateAdjustment = ExecutionState.ExecutionStateAdjustment.Repositioned;
				return;
			}
			if (executionState.itemExecution.getExecutionId().equals(id)) {
				executionState.executionStateAdjustment = ExecutionState.ExecutionStateAdjustment.Popped;
			}
		}
	}

	/**
	 * Same scan as popTestExecutionItem, except that a frame whose own execution has the id is
	 * marked Hotswapped instead of Popped.
	 */
	public void restartTestExecutionItem(String id) {
		if (executionStateStack.isEmpty()) {
			return;
		}
		for (int i = executionStateStack.size() - 1; i >= 0; i--) {
			ExecutionState executionState = executionStateStack.get(i);
			if (executionState.currentChildExecutionItem != null && executionState.currentChildExecutionItem.getExecutionId().equals(id)) {
				executionState.executionStateAdjustment = ExecutionState.ExecutionStateAdjustment.Repositioned;
				return;
			}
			if (executionState.itemExecution.getExecutionId().equals(id)) {
				executionState.executionStateAdjustment = ExecutionState.ExecutionStateAdjustment.Hotswapped;
			}
		}
	}

	/**
	 * Queues the id for applyPushStack, which the running loops consult before and after children
	 * run.
	 */
	public void pushTestExecutionItem(String id) {

		ExecutionState currentExecutionState = executionStateStack.peek();
		pushStack.push(new PushItem(id));

	}

	/**
	 * Nothing is skipped in TestAuthoring mode. In any other mode, each behaviour except Continue
	 * skips the rest after a failure.
	 */
	private boolean shouldSkipRemaining(FailureBehaviour failureBehaviour) {
		if (testExecutionContextImpl.getRunMode() == RunMode.TestAuthoring) {
			return false;
		}
		if (failureBehaviour != FailureBehaviour.Continue) {
			return true;
		}
		return false;
	}

	/**
	 * Drops queued ids that extend the given id, keeping an exact match. Example: for
	 * "5:Login.testcase", the entry "5:Login.testcase:12" is removed, and "5:Login.testcase"
	 * itself stays.
	 */
	public void clearUnexecutedChildren(String executionItemId) {
		for (int i = pushStack.size() - 1; i >= 0; i--) {
			PushItem pushItem = pushStack.get(i);
			if (!pushItem.executionItemId.startsWith(executionItemId)) {
				continue;
			}
			if (pushItem.executionItemId.equals(executionItemId)) {
				continue;
			}
			pushStack.remove(i);
		}

	}

	@Override
	public void addConnectionRefreshPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		//  doNothing
	}

	@Override
	public void removeConnectionRefreshPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		//  doNothing
	}

	@Override
	public ISelectedBrowserConfiguration getWebBrowserConfiguration(String browserProviderName, String browserProviderDeviceName, String browserApplicationName) {
		return testExecutionContextImpl.getWebBrowserConfiguration(browserProviderName, browserProviderDeviceName, browserApplicationName);
	}

	/**
	 * Runs through invokeFunctionCall, with this controller's own context.
	 */
	@Override
	public IValue invokeTestFunction(ITestExecutionContext context, IIdentifier functionId, List<IArgument> arguments) throws InterruptedException, ValueResolutionFailure {
		return invokeFunctionCall(functionId, arguments);
	}

	/**
	 * Logger that sends each record it receives to the execution listeners through
	 * fireTestOutputLogged instead of the base Logger handling. Records of the project's own log
	 * record subclass also pass their type, parent sequence number, logging level and execution
	 * state; other records pass null for these and -1 for the parent.
	 */
	class TecLogger extends Logger {

		protected TecLogger(String name, String resourceBundleName) {
			super(name, resourceBundleName);
		}

		@Override
		public void log(LogRecord record) {
			String logRecordTypeName = null;
			long parentLogSequenceNumber = -1;
			TestExecutionLoggingLevel testExecutionLoggingLevel = null;
			TestExecutionState testExecutionState = null;
			if (record instanceof ProvarLogRecord) {
				ProvarLogRecord provarLogRecord = (ProvarLogRecord) record;
				logRecordTypeName = provarLogRecord.getLogRecordType();
				parentLogSequenceNumber = provarLogRecord.getParentLogRecordSequenceNumber();
				testExecutionLoggingLevel = provarLogRecord.getTestExecutionLoggingLevel();
				testExecutionState = provarLogRecord.getTestExecutionState();
			}
			fireTestOutputLogged(
				record.getLevel(),
				logRecordTypeName,
				record.getSequenceNumber(),
				parentLogSequenceNumber,
				record.getMessage(),
				record.getThrown(),
				testExecutionLoggingLevel,
				testExecutionState);
		}
	}
}
