/*
 * Reports a finished test-plan instance to Zephyr Cloud, as an execution with a PDF report
 * attached and per-step results. When an instance run completes, reporting features are gathered
 * from the execution item and its ancestors and grouped by connection, and each connection is
 * reported in turn. For each connection the project, version, cycle, optional folder and linked
 * test are resolved, then the execution is created or updated, the report is attached and the step
 * results are written. A per-connection cache held for the life of the provider keeps the client,
 * project, versions, cycles and folders, so repeated instance runs reuse them. The project must be
 * loaded before a cycle or folder is created, since both take its id.
 */
package com.elridor.integration.zephyr;

import com.elridor.core.model.base.api.IAssociation;
import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.INamedValue;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.exceptions.MessageWrapperException;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.model.base.java.BaseModelSupport;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.api.ITestStep;
import com.elridor.core.model.test.api.testplan.ITestPlanFeature;
import com.elridor.core.model.test.java.testplan.TestPlanFeatureImpl;
import com.elridor.core.model.test.java.testplan.TestPlanFeatureType;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.LoggingSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.integration.core.api.IntegrationSupport;
import com.elridor.integration.zephyr.model.Cycle;
import com.elridor.integration.zephyr.model.Execution;
import com.elridor.integration.zephyr.model.ExecutionStatus;
import com.elridor.integration.zephyr.model.Folder;
import com.elridor.integration.zephyr.model.Issue;
import com.elridor.integration.zephyr.model.Project;
import com.elridor.integration.zephyr.model.StepResult;
import com.elridor.integration.zephyr.model.Teststep;
import com.elridor.integration.zephyr.model.Version;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.IExecutionItemLogEntry;
import com.elridor.testrunner.api.ITestPlanFeatureProvider;
import com.elridor.testrunner.exporters.PdfExporter;
import com.elridor.testrunner.exporters.TagReportingOptions;
import com.elridor.testrunner.exporters.TestCaseReportingOptions;
import com.elridor.testrunner.java.IExecutionItemVisitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Only the instance-completed callback does any work; the plan-level and instance-starting
 * callbacks are empty.
 */
public class ZephyrCloudTestPlanFeatureProvider implements ITestPlanFeatureProvider {
	/**
	 * Status ids sent to Zephyr Cloud for an execution or step result; getExecutionStatus picks
	 * one of these three.
	 */
	private static final int STATUS_UNEXECUTED = -1;
	private static final int STATUS_PASS = 1;
	private static final int STATUS_FAIL = 2;
	private static final boolean TRACE_TIMINGS = false;
	
    /**
     * Keyed by the connection id string; an entry is created on first use and kept, so later
     * instance runs on the same connection skip repeated lookups.
     */
    private Map<String, ConnectionCache> connectionCache = new HashMap<>();

    public ZephyrCloudTestPlanFeatureProvider() {
	}

	@Override
	public void testPlanRunStarting(ITestExecutionContext testExecutionContext, IExecutionItem executionItem) {
	}

	@Override
	public void testPlanInstanceRunStarting(ITestExecutionContext testExecutionContext, IExecutionItem executionItem) {
	}

	@Override
	public void testPlanInstanceRunCompleted(ITestExecutionContext testExecutionContext, IExecutionItem executionItem) {
		// Reporting happens once per completed plan instance; nothing is sent at plan start or
		// plan end.
		reportExecution(testExecutionContext, executionItem);
	}

	@Override
	public void testPlanRunCompleted(ITestExecutionContext testExecutionContext, IExecutionItem executionItem) {
	}

	/**
	 * Runs the lookups in a fixed order: client, association, project, version, cycle, folder,
	 * test, then execution, attachment and step results. Each step uses what the earlier ones put
	 * in the cache or returned.
	 */
	private void reportExecution(ITestExecutionContext testExecutionContext, IExecutionItem executionItem) {
		// Each connection is reported independently. A MessageWrapperException or a runtime
		// exception for one connection is logged and the loop moves on to the next.
		Map<String, List<ITestPlanFeature>> zephyrCloudFeatures = getApplicableFeatures(executionItem);
		// One pass per connection id, in HashMap order, which is unspecified; each entry's list
		// holds only that connection's features.
		for (Map.Entry<String, List<ITestPlanFeature>> entry : zephyrCloudFeatures.entrySet()) {
			String connectionId = entry.getKey();
			List<ITestPlanFeature> testPlanFeatures = entry.getValue();
			long startUtc = System.currentTimeMillis();
			
			ConnectionCache cache = null;
			// Stays -1 until the start message is logged, so the catch can tell whether there is a
			// log record to update.
			long logRecordId = -1;
			try {
				cache = getConnectionCache(connectionId);
				getZephyrClient(testExecutionContext, cache, connectionId);
				// Must follow getZephyrClient, which fills cache.connectionDetails; before that
				// the field is null.
				logRecordId = LoggingSupport.info(testExecutionContext, null, "Reporting Test Execution to Zephyr Cloud.  Zephyr Connection: " + cache.connectionDetails.getName() + " ... ");
				
				// Only the first child is reported, and it is cast to ITestCase. A non-test-case
				// child fails with ClassCastException, which the catch logs.
				IExecutionItem testCaseExecutionItem = CollectionSupport.first(executionItem.getChildItems());
				ITestCase testCase = (ITestCase)testCaseExecutionItem.getTestItem();
				// The association is looked up by the connection's id, so the same test case can
				// link to different Zephyr tests on different connections.
				IAssociation association = testCase.getAssociation(ZephyrCloudConstants.ZEPHYR_CLOUD_TEST_ASSOCIATION, cache.connectionDetails.getId(), null);
				if (association == null) {
					throw new MessageWrapperException("No Zephyr Test is associated with the Test Case.  Test Case: " + testCase.getName());
				}
				
				// Loads the project into the cache; getZephyrCycle and getZephyrFolder read
				// cache.zephyrProject when they create missing items.
				getZephyrProject(testExecutionContext, cache);
				Version zephyrVersion = getZephyrVersion(testExecutionContext, cache, testPlanFeatures);
				Cycle zephyrCycle = getZephyrCycle(testExecutionContext, cache, testPlanFeatures, zephyrVersion);
				Folder zephyrFolder = getZephyrFolder(testExecutionContext, cache, testPlanFeatures, zephyrVersion, zephyrCycle);
				Issue zephyrIssue = getZephyrIssue(testExecutionContext, cache, association);
				// The execution is built from the instance item's overall counts, while the PDF
				// and step results use the first child (the test case item).
				Execution zephyrExecution = createZephyrExecution(testExecutionContext, cache, executionItem, zephyrVersion, zephyrCycle, zephyrFolder, zephyrIssue);
				attachPdfExecutionReport(testExecutionContext, cache, testCaseExecutionItem, testCase, zephyrIssue, zephyrExecution);
				// Step-result errors are logged inside createStepResults and not thrown, so the
				// success message below is still written when they occur.
				createStepResults(testExecutionContext, cache, testCaseExecutionItem, testCase, zephyrIssue, zephyrExecution);
	
				startUtc = System.currentTimeMillis();
				LoggingSupport.update(testExecutionContext, logRecordId, "Test Execution successfully reported against Zephyr Cloud.  Connection: " + cache.connectionDetails.getName() + "");
			} catch (MessageWrapperException | RuntimeException ex) {
				startUtc = System.currentTimeMillis();
				// Falls back to the raw connection id when connection details were never resolved,
				// for example when getZephyrClient threw.
				String message = "Failed to report Test Execution against Zephyr Cloud.  Connection: " + (cache != null && cache.connectionDetails != null ? cache.connectionDetails.getName() : connectionId) + ""
					+ ", cause: " + MessageSupport.getExceptionClassesAndMessages(ex);
				// Example: missing connection details throw before the start message, so
				// logRecordId is still -1 and the message goes to the test logger as a warning.
				if (logRecordId >= 0) {
					LoggingSupport.update(testExecutionContext, logRecordId, message);
				} else {
					testExecutionContext.getTestLogger().warning(message);
				}
			}
		}
	}

	/**
	 * Walks from the given item up through each parent to the root. Features on the item come
	 * first in each list, then its ancestors' features, which gives the nearer item's settings
	 * priority in findSetting.
	 */
	private Map<String, List<ITestPlanFeature>> getApplicableFeatures(IExecutionItem executionItem) {
		Map<String, List<ITestPlanFeature>> result = new HashMap<>();
		while (executionItem != null) {
			for (ITestPlanFeature testPlanFeature : CollectionSupport.safeIterable(executionItem.getTestPlanFeatures())) {
				// A feature counts only if it is a reporting feature, carries the Zephyr Cloud
				// feature name and names a connection; features with no connection id are dropped
				// here.
				if (testPlanFeature.getPlanFeatureType() == TestPlanFeatureType.REPORTING
						&& ZephyrCloudConstants.ZEPHYR_CLOUD_PLAN_FEATURE_NAME.equals(testPlanFeature.getName())
						&& testPlanFeature.getConnectionId() != null) {
					
					List<ITestPlanFeature> connectionFeatureList = result.get(testPlanFeature.getConnectionId().asString());
					if (connectionFeatureList == null) {
						connectionFeatureList = new ArrayList<>();
						result.put(testPlanFeature.getConnectionId().asString(), connectionFeatureList);
					}
					connectionFeatureList.add(testPlanFeature);
				}
			}
			executionItem = executionItem.getParent();
		}
		return result;
	}
	
    /**
     * Creates an empty cache on first request and stores it at once. A failed client setup
     * therefore leaves an entry whose zephyrClient is still null, and the next run retries the
     * setup.
     */
    private ConnectionCache getConnectionCache(String connectionId) {
		ConnectionCache cache = connectionCache.get(connectionId);
		if (cache == null) {
			cache = new ConnectionCache();
			connectionCache.put(connectionId, cache);
		}
		return cache;
	}

	/**
	 * Builds the connection details, URL and client together only while zephyrClient is null, so a
	 * connection is set up once per provider instance. The returned client is also stored in the
	 * cache, where the later steps read it.
	 */
	private ZephyrClientImpl getZephyrClient(ITestExecutionContext testExecutionContext, ConnectionCache cache, String connectionId)
			throws MessageWrapperException {
		if (cache.zephyrClient == null) {
			cache.connectionDetails = testExecutionContext.getConnectionDetails(BaseModelFactory.makeIdentifier(connectionId), false);
			if (cache.connectionDetails == null) {
				throw new MessageWrapperException("Connection details not found for Zephyr Cloud reporting.  Connection ID: " + connectionId);
			}
			// The URL object holds the connection URL plus its secure properties, and isBddStyle
			// later reads its test step style.
			cache.zephyrCloudUrl = new ZephyrCloudUrl(cache.connectionDetails.getUrlString(), cache.connectionDetails.getSecureProperties());
			cache.zephyrClient = new ZephyrClientImpl(testExecutionContext, cache.zephyrCloudUrl);
		}
		return cache.zephyrClient;
	}

	/**
	 * Fetches the project once per connection. A connection error is rethrown as a
	 * MessageWrapperException, so reportExecution logs it like any other reporting failure.
	 */
	private Project getZephyrProject(ITestExecutionContext testExecutionContext, ConnectionCache cache) throws MessageWrapperException {
		if (cache.zephyrProject == null) {
			try {
				long startUtc = System.currentTimeMillis();
				cache.zephyrProject = cache.zephyrClient.getProject();
			} catch (ZephyrCloudConnectionException e) {
				throw new MessageWrapperException("Failed to get Project from Zephyr Cloud.  Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
			}
		}
		return cache.zephyrProject;
	}

	/**
	 * The version name comes from the VERSION setting, with no default; a version must already
	 * exist, as this method never creates one.
	 */
	private Version getZephyrVersion(ITestExecutionContext testExecutionContext, ConnectionCache cache, List<ITestPlanFeature> testPlanFeatures)
			throws MessageWrapperException {
		String versionName = resolveSetting(testExecutionContext, testPlanFeatures, ZephyrCloudProperty.VERSION, null);
		Version zephyrVersion = null;
		try {
			if (cache.zephyrVersions == null) {
				long startUtc = System.currentTimeMillis();
				cache.zephyrVersions = cache.zephyrClient.getVersions();
			}
			// The version list is fetched once per connection and scanned by name for each run;
			// the first match wins.
			for (Version version : cache.zephyrVersions) {
				if (StringSupport.equals(versionName, version.getName())) {
					zephyrVersion = version;
					break;
				}
			}
		} catch (ZephyrCloudConnectionException e) {
			throw new MessageWrapperException("Failed to get Versions from Zephyr Cloud.  Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
		}
		if (zephyrVersion == null) {
			throw new MessageWrapperException("Requested Version not found in Zephyr.  Version: " + versionName);
		}
		return zephyrVersion;
	}

	/**
	 * Cycles are cached per version id. When no cycle of that name exists, one is created only if
	 * CREATE_MISSING_CYCLES resolves to true; the default is false.
	 */
	private Cycle getZephyrCycle(ITestExecutionContext testExecutionContext, ConnectionCache cache, List<ITestPlanFeature> testPlanFeatures,
			Version zephyrVersion) throws MessageWrapperException {
		String cycleName = resolveSetting(testExecutionContext, testPlanFeatures, ZephyrCloudProperty.CYCLE, null);
		Cycle zephyrCycle = null;
		List<Cycle> cycles = cache.zephyrCycleMap.get(zephyrVersion.getId());
		try {
			if (cycles == null) {
				long startUtc = System.currentTimeMillis();
				cycles = cache.zephyrClient.getCycles(zephyrVersion);
				cache.zephyrCycleMap.put(zephyrVersion.getId(), cycles);
			}
			for (Cycle cycle : cycles) {
				if (StringSupport.equals(cycleName, cycle.getName())) {
					zephyrCycle = cycle;
					break;
				}
			}
		} catch (ZephyrCloudConnectionException e) {
			throw new MessageWrapperException(
					"Failed to get Test Cycles from Zephyr Cloud.  Version: " + zephyrVersion.getName() + ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
		}
		if (zephyrCycle == null) {
			// The boolean overload of resolveSetting is chosen by the false default, so an absent
			// or unresolvable-to-boolean setting means do not create.
			if (!resolveSetting(testExecutionContext, testPlanFeatures, ZephyrCloudProperty.CREATE_MISSING_CYCLES, false)) {
				throw new MessageWrapperException(
						"Requested Test Cycle not found in Zephyr.  Version: " + zephyrVersion.getName() + ", cycle: " + cycleName);
			}
			// The new cycle is built with the cached project id, the version id and the requested
			// name; description, build and environment are left empty.
			zephyrCycle = new Cycle();
			zephyrCycle.setProjectId(cache.zephyrProject.getId());
			zephyrCycle.setVersionId(zephyrVersion.getId());
			zephyrCycle.setName(cycleName);
			zephyrCycle.setDescription("");
			zephyrCycle.setBuild("");
			zephyrCycle.setEnvironment("");
			try {
				zephyrCycle = cache.zephyrClient.createCycle(zephyrCycle);
			} catch (Exception e) {
				throw new MessageWrapperException("Failed to create Test Cycle in Zephyr.  Version: " + zephyrVersion.getName() + ", cycle name: " + cycleName + ", cause: "
						+ MessageSupport.getExceptionClassesAndMessages(e));
			}
			// Adds the created cycle to the cached list, so later runs for the same version find
			// it by name instead of creating a duplicate.
			cycles.add(zephyrCycle);
		}
		return zephyrCycle;
	}

	/**
	 * Returns null when the FOLDER setting is empty or absent, and createZephyrExecution is then
	 * called with a null folder. Otherwise the folder is found or created under the cycle, as with
	 * getZephyrCycle.
	 */
	private Folder getZephyrFolder(ITestExecutionContext testExecutionContext, ConnectionCache cache, List<ITestPlanFeature> testPlanFeatures,
			Version zephyrVersion, Cycle zephyrCycle) throws MessageWrapperException {
		String folderName = resolveSetting(testExecutionContext, testPlanFeatures, ZephyrCloudProperty.FOLDER, null);
		if (StringSupport.isNullOrEmpty(folderName)) {
			return null;
		}
		Folder zephyrFolder = null;
		List<Folder> folders;
		try {
			// Folder lists are cached by cycle id alone; the version is used only to fetch them.
			folders = cache.zephyrFolderMap.get(zephyrCycle.getId());
			if (folders == null) {
				long startUtc = System.currentTimeMillis();
				folders = cache.zephyrClient.getFolders(zephyrVersion, zephyrCycle);
				cache.zephyrFolderMap.put(zephyrCycle.getId(), folders);
			}
			// safeIterable lets a null folder list from the client be scanned as empty.
			for (Folder folder : CollectionSupport.safeIterable(folders)) {
				if (StringSupport.equals(folderName, folder.getName())) {
					zephyrFolder = folder;
					break;
				}
			}
		} catch (ZephyrCloudConnectionException e) {
			throw new MessageWrapperException("Failed to get Folders from Zephyr Cloud.  Version: " + zephyrVersion.getName() + ", cause: "
					+ MessageSupport.getExceptionClassesAndMessages(e));
		}
		if (zephyrFolder == null) {
			if (!resolveSetting(testExecutionContext, testPlanFeatures, ZephyrCloudProperty.CREATE_MISSING_FOLDERS, false)) {
				throw new MessageWrapperException(
						"Requested Folder not found in Zephyr.  Version: " + zephyrVersion.getName() + ", cycle: " + zephyrCycle.getName() + ", folder name: " + folderName);
			}
			// Created only when CREATE_MISSING_FOLDERS resolves to true; the folder is tied to the
			// project, version and cycle ids.
			zephyrFolder = new Folder();
			zephyrFolder.setProjectId(cache.zephyrProject.getId());
			zephyrFolder.setVersionId(zephyrVersion.getId());
			zephyrFolder.setCycleId(zephyrCycle.getId());
			zephyrFolder.setName(folderName);
			try {
				zephyrFolder = cache.zephyrClient.createFolder(zephyrFolder);
			} catch (Exception e) {
				throw new MessageWrapperException("Failed to create Folder in Zephyr.  Version: " + zephyrVersion.getName() + ", cycle: " + zephyrCycle.getName()
						+ ", folder name: " + folderName + ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
			}
			// Keeps the cache in step with the server so the next run matches this folder by name.
			folders.add(zephyrFolder);
		}
		return zephyrFolder;
	}

	/**
	 * Fetches the linked test by the association's entity key and then loads its test steps.
	 * createStepResults matches against those steps, so both calls must happen here.
	 */
	private Issue getZephyrIssue(ITestExecutionContext testExecutionContext, ConnectionCache cache, IAssociation association) throws MessageWrapperException {
		Issue zephyrIssue = null;
		try {
			long startUtc = System.currentTimeMillis();
			zephyrIssue = cache.zephyrClient.getIssue(association.getEntityKey());
			
			startUtc = System.currentTimeMillis();
			cache.zephyrClient.loadTeststeps(zephyrIssue);
		} catch (ZephyrCloudConnectionException e) {
			throw new MessageWrapperException("Failed to get Test from Zephyr Cloud.  Issue: " + association.getEntityKey() + ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
		}
		if (zephyrIssue == null) {
			throw new MessageWrapperException("Failed to get Test from Zephyr Cloud.  Key: " + association.getEntityKey());
		}
		return zephyrIssue;
	}

	/**
	 * Picks the status from the item's counts. A failed run gets its error-log text as the
	 * comment, which is null when it has no error entries; any other run gets a fixed comment.
	 */
	private Execution createZephyrExecution(ITestExecutionContext testExecutionContext, ConnectionCache cache, IExecutionItem executionItem,
			Version zephyrVersion, Cycle zephyrCycle, Folder zephyrFolder, Issue zephyrIssue) throws MessageWrapperException {
		String comment;
		// Example: failure count 0 and skipped count 2 give STATUS_UNEXECUTED (-1); failure count
		// 1 gives STATUS_FAIL whatever the skip count.
		int zephyrExecutionStatus = getExecutionStatus(executionItem);
		if (zephyrExecutionStatus == STATUS_FAIL) {
			comment = getFailureComment(executionItem);
		} else {
			comment = "Executed via Provar";
		}
		Execution zephyrExecution;
		try {
			long startUtc = System.currentTimeMillis();
			zephyrExecution = cache.zephyrClient.createExecution(zephyrVersion, zephyrCycle, zephyrFolder, zephyrIssue, zephyrExecutionStatus, comment);
		} catch (ZephyrCloudConnectionException e) {
			throw new MessageWrapperException(
					"Failed to create execution in Zephyr Cloud.  Issue: " + zephyrIssue.getKey() + ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
		}
		// Only update the execution when the stored status or comment differs from the result
		if (zephyrExecution.getStatus() == null || zephyrExecution.getStatus().getId() != zephyrExecutionStatus || !StringSupport.equals(zephyrExecution.getComment(), comment)) {
			// Writes the status id and comment onto the returned execution and sends it back; a
			// missing status object is created first so its id can be set.
			try {
				ExecutionStatus executionStatus = zephyrExecution.getStatus();
				if (executionStatus == null) {
					executionStatus = new ExecutionStatus();
					zephyrExecution.setStatus(executionStatus);
				}
				executionStatus.setId(zephyrExecutionStatus);
				zephyrExecution.setComment(comment);
				long startUtc = System.currentTimeMillis();
				cache.zephyrClient.updateExecution(zephyrExecution);
			} catch (ZephyrCloudConnectionException e) {
				throw new MessageWrapperException(
						"Failed to update execution in Zephyr Cloud.  Issue: " + zephyrIssue.getKey() + ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
			}
		}
		return zephyrExecution;
	}

	/**
	 * Exports the test case item to a temporary PDF and uploads it as an attachment on the
	 * execution. Any exception in either step, including path or cast errors, is wrapped as a
	 * MessageWrapperException.
	 */
	private void attachPdfExecutionReport(ITestExecutionContext testExecutionContext, ConnectionCache cache, IExecutionItem executionItem, ITestCase testCase, Issue zephyrIssue,
			Execution zephyrExecution) throws MessageWrapperException {
		PdfExporter pdfExporter = new PdfExporter();
		File tempFile = null;
		try {
			// File.createTempFile rejects a prefix shorter than three characters, so a test case
			// with a one- or two-character name fails here and is reported through the catch.
			tempFile = File.createTempFile(testCase.getName(), ".pdf");
			TestCaseReportingOptions testCaseReportingOptions = new TestCaseReportingOptions(true, false, true, true, false, true, false, false, true);
			TagReportingOptions slaReportingOptions = new TagReportingOptions(false, null);
			// The path is cut just before the first folder named "root". For example,
			// /work/results/root/tc1 becomes /work/results. If there is no such folder, the end
			// index is negative and substring throws. The catch below wraps that as a
			// MessageWrapperException.
			String artifactPath = executionItem.getArtifactsFolder().getAbsolutePath();
			// Cut the path back to the folder that contains "root"
			artifactPath = artifactPath.substring(0, (artifactPath + File.separator).indexOf(File.separator + "root" + File.separator));
			// The export path is the temp file's absolute path; the cut artifact path is passed as
			// a separate argument.
			pdfExporter.exportExecutionItem(((ITestProject)testExecutionContext.getIUiScreenMappingManager()).getRuntimeConfiguration(), tempFile.getAbsolutePath(), executionItem, artifactPath, testCaseReportingOptions, slaReportingOptions, true, "pdf", null, null, 0);
			long startUtc = System.currentTimeMillis();
			cache.zephyrClient.createAttachment(zephyrExecution, tempFile, "report");
		} catch (Exception e) {
			throw new MessageWrapperException(
					"Failed to attach PDF report to Zephyr Cloud execution.  Issue: " + zephyrIssue.getKey() + ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
		} finally {
			// The temp file is removed whether the upload succeeds or fails.
			if (tempFile != null) {
				tempFile.delete();
			}
		}
	}

	/**
	 * Matches each relevant test case step to a Zephyr test step by text and updates that step's
	 * existing result with the local status and comment. A step with no match, no result or no
	 * execution item is skipped. A connection error stops the loop and is only logged as severe.
	 */
	private void createStepResults(ITestExecutionContext testExecutionContext, ConnectionCache cache, IExecutionItem testCaseExecutionItem, ITestCase testCase,
			Issue zephyrIssue, Execution zephyrExecution) {
		Logger testLogger = testExecutionContext.getTestLogger();
		// The step style comes from the connection URL: BDD style accepts any of the BDD API ids,
		// and design style accepts only the design-step API id.
		IIdentifier[] testStepTestApiIds = isBddStyle(cache) ? IntegrationSupport.BBD_TESTAPIIDS : new IIdentifier[] { IntegrationSupport.DESIGNSTEP_TESTAPIID };
		try {
			List<Teststep> testSteps = zephyrIssue.getTeststeps();
			long startUtc = System.currentTimeMillis();
			List<StepResult> stepResults = cache.zephyrClient.getStepResults(zephyrExecution);
			// Holds the ids of Zephyr steps already used. For example, two local steps named
			// "Login" pair with the first and second Zephyr steps of that text, not both with the
			// first.
			List<String> alreadyMatchedZephyrTeststepIds = new ArrayList<>();
			// Steps are taken in test case order, so matching of repeated texts follows that
			// order.
			for (ITestStep testStep : testCase.getTestSteps()) {
				if (!IntegrationSupport.isApiCall(testStep, testStepTestApiIds)) {
					continue;
				}
				IApiCall provarTestStep = (IApiCall)testStep;
				String stepName;
				// BDD steps are matched on their description argument with the BDD verb prepended;
				// design steps are matched on their name argument.
				if (isBddStyle(cache)) {
					stepName = IntegrationSupport.getArgumentValueAsExpressionString(provarTestStep, "description");
					stepName = IntegrationSupport.prependBddVerb(provarTestStep.getApiRegistryId(), stepName);
				} else {
					stepName = IntegrationSupport.getArgumentValueAsExpressionString(provarTestStep, "name");
				}
				Teststep matchedTeststep = findMatchingTeststep(stepName, testSteps, alreadyMatchedZephyrTeststepIds);
				if (matchedTeststep == null) {
					if (isBddStyle(cache)) {
						testLogger.warning("No match found for BDD Step: " + stepName);
					} else {
						testLogger.warning("No match found for Design Step: " + stepName);
					}
					continue;
				}
				// Step results are fetched once per execution before the loop, and each is found
				// by its step id.
				StepResult stepResult = findStepResult(stepResults, matchedTeststep);
				if (stepResult == null) {
					if (isBddStyle(cache)) {
						testLogger.warning("No matching Step Result found for BDD Step: " + stepName);
					} else {
						testLogger.warning("No matching Step Result found for Design Step: " + stepName);
					}
					continue;
				}
				IExecutionItem designStepExecutionItem = findTestStepExecutionItem(testCaseExecutionItem, provarTestStep);
				if (designStepExecutionItem == null) {
					// The step has no execution of its own here, so its result stays as it is.
					continue;
				}
				// Same status rule as the execution: any failure means STATUS_FAIL, else any skip
				// means STATUS_UNEXECUTED, else STATUS_PASS.
				int teststepExecutionStatus = getExecutionStatus(designStepExecutionItem);
				// The result's existing status object is changed in place before the result is
				// sent back.
				stepResult.getStatus().setId(teststepExecutionStatus);
				String comment;
				if (teststepExecutionStatus == STATUS_FAIL) {
					comment = getFailureComment(designStepExecutionItem);
				} else {
					// On non-failing steps the comment is the text logged by nested actual-result
					// steps, or null if there are none.
					comment = getActualResults(designStepExecutionItem);
				}
				stepResult.setComment(comment);
				startUtc = System.currentTimeMillis();
				cache.zephyrClient.updateStepResult(stepResult);
			}
		} catch (ZephyrCloudConnectionException e) {
			testLogger.severe("Error updating step results.  Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
		}
	}

	/**
	 * Gathers the messages of every Error-level log entry the visitor reaches from the given item,
	 * joined by newlines; returns null when there are none.
	 */
	private String getFailureComment(IExecutionItem executionItem) {
		final StringBuilder builder = new StringBuilder();
		IExecutionItemVisitor visitor = new IExecutionItemVisitor() {
			@Override
			public boolean visit(IExecutionItem executionItem) {
				for (IExecutionItemLogEntry logEntry : CollectionSupport.safeIterable(executionItem.getLogEntries())) {
					if (logEntry.getLogLevel() == IExecutionItemLogEntry.LogLevel.Error) {
						if (builder.length() > 0) {
							builder.append('\n');
						}
						builder.append(logEntry.getMessage());
					}
				}
				return true;
			}
		};
		executionItem.accept(visitor);
		// Null rather than an empty string, so createZephyrExecution compares and sends null when
		// a failed item logged no errors.
		return builder.length() == 0 ? null : builder.toString();
	}

	/**
	 * Collects every log entry message of any level from actual-result steps reached by the
	 * visitor, joined by newlines; returns null if none are found.
	 */
	private String getActualResults(IExecutionItem designStepExecutionItem) {
		final StringBuilder builder = new StringBuilder();
		IExecutionItemVisitor visitor = new IExecutionItemVisitor() {
			@Override
			public boolean visit(IExecutionItem executionItem) {
				if (!isActualResultStep(executionItem)) {
					return true;
				}
				for (IExecutionItemLogEntry logEntry : CollectionSupport.safeIterable(executionItem.getLogEntries())) {
					if (builder.length() > 0) {
						builder.append('\n');
					}
					builder.append(logEntry.getMessage());
				}
				// Returns false after collecting an actual-result step and true for every other
				// item.
				return false;
			}
		};
		designStepExecutionItem.accept(visitor);
		return builder.length() == 0 ? null : builder.toString();
	}
	
	/**
	 * True only for items whose test item is an API call with the actual-result API id.
	 */
	private boolean isActualResultStep(IExecutionItem executionItem) {
		if (!(executionItem.getTestItem() instanceof IApiCall)) {
			return false;
		}
		IApiCall apiCall = (IApiCall)executionItem.getTestItem();
		return apiCall.getApiRegistryId().equals(IntegrationSupport.ACTUALRESULT_TESTAPIID);
	}

	/**
	 * Linear search by step id; returns the first result whose step id equals the Zephyr step's
	 * id, or null.
	 */
	private StepResult findStepResult(List<StepResult> stepResults, Teststep matchedTeststep) {
		for (StepResult stepResult : CollectionSupport.safeIterable(stepResults)) {
			if (StringSupport.equals(stepResult.getStepId(), matchedTeststep.getId())) {
				return stepResult;
			}
		}
		return null;
	}

	/**
	 * Failures take precedence over skips. An item with no failures and no skips, including one
	 * that ran nothing, counts as a pass.
	 */
	private int getExecutionStatus(IExecutionItem executionItem) {
		if (executionItem.getFailureCount() > 0) {
			return STATUS_FAIL;
		}
		if (executionItem.getSkippedCount() > 0) {
			return STATUS_UNEXECUTED;
		}
		return STATUS_PASS;
	}

	/**
	 * Searches only the direct children of the test case item for one whose test item is an API
	 * call with the same test item id, so a step nested deeper is not found.
	 */
	private IExecutionItem findTestStepExecutionItem(IExecutionItem testCaseExecutionItem, IApiCall designStep) {
		for (IExecutionItem executionItem : CollectionSupport.safeIterable(testCaseExecutionItem.getChildItems())) {
			if ((executionItem.getTestItem() instanceof IApiCall) && executionItem.getTestItem().getTestItemId() == designStep.getTestItemId()) {
				return executionItem;
			}
		}
		return null;
	}

	/**
	 * Returns the first Zephyr step whose text equals the name and whose id is not yet used, and
	 * records that id as used; returns null when every equal step is taken.
	 */
	private Teststep findMatchingTeststep(String designStepName, List<Teststep> testSteps, List<String> alreadyMatchedZephyrTeststepIds) {
		for (Teststep teststep : CollectionSupport.safeIterable(testSteps)) {
			if (!alreadyMatchedZephyrTeststepIds.contains(teststep.getId()) && StringSupport.equals(designStepName, teststep.getStep())) {
				alreadyMatchedZephyrTeststepIds.add(teststep.getId());
				return teststep;
			}
		}
		return null;
	}

	/**
	 * Returns the default when no feature carries the setting. Otherwise the stored value is
	 * resolved through the execution context and read as a string, and a resolution failure is
	 * rethrown with the property's label.
	 */
	private String resolveSetting(ITestExecutionContext testExecutionContext, List<ITestPlanFeature> testPlanFeatures, ZephyrCloudProperty property, String defaultValue)
			throws MessageWrapperException {
		INamedValue settingNv = findSetting(testPlanFeatures, property);
		if (settingNv == null || settingNv.getValue() == null) {
			return defaultValue;
		}
		try {
			IValue resolvedValue = testExecutionContext.resolveValue(settingNv.getValue());
			return BaseModelSupport.getStringValue(resolvedValue);
		} catch (Exception e) {
			throw new MessageWrapperException(
					"Failed to resolve the " + property.getLabel() + " value for Zephyr Cloud." + "  Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
		}
	}

	/**
	 * Boolean counterpart of the string overload. A resolved value that getBooleanValue cannot
	 * read yields the same default.
	 */
	private boolean resolveSetting(ITestExecutionContext testExecutionContext, List<ITestPlanFeature> testPlanFeatures, ZephyrCloudProperty property, boolean defaultValue)
			throws MessageWrapperException {
		INamedValue settingNv = findSetting(testPlanFeatures, property);
		if (settingNv == null || settingNv.getValue() == null) {
			return defaultValue;
		}
		try {
			IValue resolvedValue = testExecutionContext.resolveValue(settingNv.getValue());
			return BaseModelSupport.getBooleanValue(resolvedValue, defaultValue);
		} catch (Exception e) {
			throw new MessageWrapperException(
					"Failed to resolve the " + property.getLabel() + " value for Zephyr Cloud." + "  Cause: " + MessageSupport.getExceptionClassesAndMessages(e));
		}
	}
	
	/**
	 * Scans the features in list order and returns the first non-null value for the property's
	 * name. Because getApplicableFeatures lists the item's own features before its ancestors', the
	 * nearest setting wins.
	 */
	private INamedValue findSetting(List<ITestPlanFeature> testPlanFeatures, ZephyrCloudProperty property) {
		INamedValue settingNv;
		for (ITestPlanFeature testPlanFeature : testPlanFeatures) {
			INamedValueListValue settings = testPlanFeature.getSettings();
			if (settings == null) {
				continue;
			}
			settingNv = settings.getNamedValue(property.getName());
			if (settingNv != null && settingNv.getValue() != null) {
				return settingNv;
			}
		}
		return null;
	}

	/**
	 * Declares the single reporting feature this provider handles, with the same name and type
	 * that getApplicableFeatures filters on.
	 */
	@Override
	public ArrayList<ITestPlanFeature> getSupportedFeatures() {
		ArrayList<ITestPlanFeature> supportedFeatures = new ArrayList<>();
		ITestPlanFeature feature = new TestPlanFeatureImpl(ZephyrCloudConstants.ZEPHYR_CLOUD_PLAN_FEATURE_NAME, TestPlanFeatureType.REPORTING);
		supportedFeatures.add(feature);
		return supportedFeatures;
	}

	/**
	 * Reads the style from the cached URL, which exists only after getZephyrClient has run for
	 * this connection.
	 */
	private boolean isBddStyle(ConnectionCache connectionCache) {
		if (connectionCache.zephyrCloudUrl.getTeststepStyle() == ZephyrCloudUrl.TeststepStyle.BddSteps) {
			return true;
		}
		return false;
	}
	
	/**
	 * Per-connection state filled lazily. connectionDetails, zephyrCloudUrl and zephyrClient are
	 * set by getZephyrClient, and the rest are set by the lookup methods on first use. The entries
	 * persist across instance runs for the provider's lifetime.
	 */
	private class ConnectionCache {
		private IConnectionDetails connectionDetails;
		private ZephyrCloudUrl zephyrCloudUrl;
		private ZephyrClientImpl zephyrClient;
		private Project zephyrProject;
		private List<Version> zephyrVersions;
		/**
		 * Cycle lists keyed by version id, and folder lists keyed by cycle id; both lists also
		 * receive newly created items.
		 */
		private Map<Integer, List<Cycle>> zephyrCycleMap = new HashMap<>();
		private Map<String, List<Folder>> zephyrFolderMap = new HashMap<>();
	}
}
