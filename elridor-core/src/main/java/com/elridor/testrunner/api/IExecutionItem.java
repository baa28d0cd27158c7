package com.elridor.testrunner.api;

import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.model.test.api.testplan.ITestPlanFeature;
import com.elridor.testrunner.java.IExecutionItemVisitor;

import java.io.File;
import java.util.List;

/**
 * One item of a test run as the runner reports it: the run itself (the root, whose file is the
 * tests folder), a test case, an iteration of a data-driven test case, or a step. The counts are
 * those of the item's children, or of the test cases for the root.
 */
public interface IExecutionItem {

	enum PauseType {
		Pause,
		StepTo,
		StepOut
	}

	enum ExecutionStatus {
		Executing,
		Executed,
		Aborting,
		Aborted
	}

	ITestItem getTestItem();

	IExecutionItem getParent();

	List<IExecutionItem> getChildItems();

	String getTitle();

	File getFile();

	int getIterationIndex();

	ExecutionStatus getExecutionStatus();

	PauseType getPauseType();

	int getSuccessfulCount();

	int getSkippedCount();

	int getFailureCount();

	boolean hasFailures();

	boolean hasSkippedItems();

	long getStartedUtc();

	long getElapsedMs();

	List<IExecutionItemLogEntry> getLogEntries();

	void addLogEntry(IExecutionItemLogEntry logEntry);

	void accept(IExecutionItemVisitor visitor);

	/**
	 * The features the test plan sets on this item, e.g. for a test plan instance; null for none.
	 */
	List<ITestPlanFeature> getTestPlanFeatures();

	/**
	 * The folder the item's artifacts (screenshots, downloads) are written into.
	 */
	File getArtifactsFolder();
}
