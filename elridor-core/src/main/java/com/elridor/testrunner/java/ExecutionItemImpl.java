/*
 * Holds one node of the tree of execution items that a run builds. The constructor links each item
 * into its parent's child list. ended records the result and elapsed time and feeds the counts of
 * the item and its parent, while aborted only freezes the time. Counts move up one level only: a
 * parent counts its direct children's results, not its grandchildren's.
 */
package com.elridor.testrunner.java;

import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.model.test.api.testplan.ITestPlanFeature;
import com.elridor.core.testexecution.common.api.TestItemExecutionStatus;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.IExecutionItemLogEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExecutionItemImpl implements IExecutionItem {
  private final String executionId;
  private final ITestItem testItem;
  private final ExecutionItemImpl parent;
  private final List<IExecutionItem> childItems = new ArrayList<IExecutionItem>();
  private final List<IExecutionItemLogEntry> logEntries = new ArrayList<IExecutionItemLogEntry>();
  private final String title;
  private final File file;
  private final int iterationIndex;
  /**
   * Starts as Executing and changes only through ended or aborted.
   */
  private ExecutionStatus executionStatus = ExecutionStatus.Executing;
  /**
   * Null until ended; root and plan items are ended with null, which count ignores.
   */
  private TestItemExecutionStatus result;
  private int successfulCount;
  private int skippedCount;
  private int failureCount;
  /**
   * Taken when the item is created, so elapsed times run from creation, not from any later start.
   */
  private final long startedUtc = System.currentTimeMillis();
  private long elapsedMs;
  private List<ITestPlanFeature> testPlanFeatures;
  private File artifactsFolder;

  public ExecutionItemImpl(String executionId, ITestItem testItem, ExecutionItemImpl parent, String title, File file, int iterationIndex) {
    this.executionId = executionId;
    this.testItem = testItem;
    this.parent = parent;
    this.title = title;
    this.file = file;
    this.iterationIndex = iterationIndex;
    if (parent != null) {
      parent.childItems.add(this);
    }
  }

  public String getExecutionId() {
    return executionId;
  }

  /**
   * Ends the item with its result and counts it in its parent. An item without children, such as
   * a step, counts its own result too, so a skipped or failed step's counts show it.
   */
  public void ended(TestItemExecutionStatus result) {
    this.result = result;
    executionStatus = ExecutionStatus.Executed;
    elapsedMs = System.currentTimeMillis() - startedUtc;
    if (childItems.isEmpty()) {
      count(result);
    }
    if (parent != null) {
      // For example, a test case whose steps end SUCCEEDED, FAILED and FAILED gets successful 1
      // and failure 2. When the test case then ends FAILED, its parent's failureCount rises by
      // exactly 1.
      parent.count(result);
    }
  }

  /**
   * Aborting freezes the elapsed time but sets no result and counts nothing, so the parent's
   * counts leave the item out.
   */
  public void aborted() {
    executionStatus = ExecutionStatus.Aborted;
    elapsedMs = System.currentTimeMillis() - startedUtc;
  }

  /**
   * Any status other than SUCCEEDED, FAILED and SKIPPED, and null too, changes no count.
   */
  public void count(TestItemExecutionStatus childResult) {
    if (childResult == TestItemExecutionStatus.SUCCEEDED) {
      successfulCount++;
    } else if (childResult == TestItemExecutionStatus.FAILED) {
      failureCount++;
    } else if (childResult == TestItemExecutionStatus.SKIPPED) {
      skippedCount++;
    }
  }

  public TestItemExecutionStatus getResult() {
    return result;
  }

  @Override
  public ITestItem getTestItem() {
    return testItem;
  }

  @Override
  public IExecutionItem getParent() {
    return parent;
  }

  @Override
  public List<IExecutionItem> getChildItems() {
    return childItems;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public File getFile() {
    return file;
  }

  @Override
  public int getIterationIndex() {
    return iterationIndex;
  }

  @Override
  public ExecutionStatus getExecutionStatus() {
    return executionStatus;
  }

  @Override
  public PauseType getPauseType() {
    return null;
  }

  @Override
  public int getSuccessfulCount() {
    return successfulCount;
  }

  @Override
  public int getSkippedCount() {
    return skippedCount;
  }

  @Override
  public int getFailureCount() {
    return failureCount;
  }

  @Override
  public boolean hasFailures() {
    // True when a child failed, or when the item's own result is FAILED even though no child
    // failed.
    return failureCount > 0 || result == TestItemExecutionStatus.FAILED;
  }

  @Override
  public boolean hasSkippedItems() {
    return skippedCount > 0 || result == TestItemExecutionStatus.SKIPPED;
  }

  @Override
  public long getStartedUtc() {
    return startedUtc;
  }

  @Override
  public long getElapsedMs() {
    // While executing, the time is measured live up to now; after ended or aborted it is the
    // frozen value.
    return executionStatus == ExecutionStatus.Executing ? System.currentTimeMillis() - startedUtc : elapsedMs;
  }

  @Override
  public List<IExecutionItemLogEntry> getLogEntries() {
    return logEntries;
  }

  @Override
  public void addLogEntry(IExecutionItemLogEntry logEntry) {
    logEntries.add(logEntry);
  }

  @Override
  public void accept(IExecutionItemVisitor visitor) {
    if (visitor.visit(this)) {
      // Walks a copy of the children, so items added during the walk don't disturb it; they are
      // simply not visited.
      for (IExecutionItem childItem : new ArrayList<IExecutionItem>(childItems)) {
        childItem.accept(visitor);
      }
    }
  }

  @Override
  public List<ITestPlanFeature> getTestPlanFeatures() {
    return testPlanFeatures;
  }

  public void setTestPlanFeatures(List<ITestPlanFeature> testPlanFeatures) {
    this.testPlanFeatures = testPlanFeatures;
  }

  @Override
  public File getArtifactsFolder() {
    return artifactsFolder;
  }

  public void setArtifactsFolder(File artifactsFolder) {
    this.artifactsFolder = artifactsFolder;
  }

  @Override
  public String toString() {
    return title;
  }
}
