package com.elridor.testrunner.java;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.exceptions.ProvarVersionCreationFailedException;
import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestCaseCall;
import com.elridor.core.model.test.api.ITestClause;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.core.support.java.VersionSupport;
import com.elridor.testrunner.ant.TestProject;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.IExecutionItemLogEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class TestRunnerSupport
{
  /**
   * Returns the name of the icon resources for the execution status of the given item.
   * 
   * @param executionItem The execution item of interest
   * @return the icon base, or null for no icon
   */
  public static String getExecutionStatusIconBase(IExecutionItem executionItem)
  {
    // Pause and StepTo win over every execution status. StepOut comes next and yields a paused
    // variant of the current state. In each branch failures are checked before skipped items, so
    // an item with both shows as failed.
    if (executionItem.getPauseType() == IExecutionItem.PauseType.Pause || executionItem.getPauseType() == IExecutionItem.PauseType.StepTo)
    {
      return "Icon-Paused";
    }
    if (executionItem.getPauseType() == IExecutionItem.PauseType.StepOut)
    {
      if (executionItem.getExecutionStatus() == IExecutionItem.ExecutionStatus.Executing)
      {
        return "Icon-ExecutingPaused";
      }
      if (executionItem.hasFailures())
      {
        return "Icon-FailedPaused";
      }
      if (executionItem.hasSkippedItems())
      {
        return "Icon-SkippedPaused";
      }
      return "Icon-SuccessfulPaused";
    }
    if (executionItem.getExecutionStatus() == IExecutionItem.ExecutionStatus.Executing)
    {
      if (hasPausedChildSteps(executionItem))
      {
        return "Icon-ExecutingChildPaused";
      }
      return "Icon-Executing";
    }
    if (executionItem.getExecutionStatus() == IExecutionItem.ExecutionStatus.Executed)
    {
      if (executionItem.hasFailures())
      {
        return "Icon-Failed";
      }
      if (executionItem.hasSkippedItems())
      {
        return "Icon-Skipped";
      }
      return "Icon-Successful";
    }
    if (executionItem.getExecutionStatus() == IExecutionItem.ExecutionStatus.Aborting)
    {
      return "Icon-Aborting";
    }
    if (executionItem.getExecutionStatus() == IExecutionItem.ExecutionStatus.Aborted)
    {
      return "Icon-Aborted";
    }
    return null;
  }

  private static boolean hasPausedChildSteps(IExecutionItem executionItem)
  {
    // Single-element array so the anonymous visitor can set the result; captured locals must be
    // effectively final.
    final boolean[] result = new boolean[1];

    executionItem.accept(new IExecutionItemVisitor()
    {
      @Override
      public boolean visit(IExecutionItem executionItem)
      {
        // Once a paused item has been found, every further visit returns false to cut the
        // remaining traversal short.
        if (result[0])
        {
          return false;
        }
        // Returning false on a paused item stops descent below it; true lets the visitor continue
        // into the children.
        if (executionItem.getPauseType() == IExecutionItem.PauseType.Pause || executionItem.getPauseType() == IExecutionItem.PauseType.StepTo || executionItem.getPauseType() == IExecutionItem.PauseType.StepOut)
        {
          result[0] = true;
          return false;
        }
        return true;
      }
    });

    return result[0];
  }

  /**
   * Returns true if the execution item is a top level test case.
   * 
   * @param executionItem The execution item of interest
   * @return true if the execution item is a top level test case, false otherwise
   */
  public static boolean isTopLevelTestCase(IExecutionItem executionItem)
  {
    // Top level means a test case whose parent is absent or is not a test case call;
    // isCalledTestCase is the exact complement for test case items.
    if (!(executionItem.getTestItem() instanceof ITestCase))
    {
      return false;
    }

    if (executionItem.getParent() == null)
    {
      return true;
    }

    if (executionItem.getParent().getTestItem() instanceof ITestCaseCall)
    {
      return false;
    }

    return true;
  }

  /**
   * Returns true if the execution item is a called test case.
   * 
   * @param executionItem The execution item of interest
   * @return true if the execution item is a called test case, false otherwise
   */
  public static boolean isCalledTestCase(IExecutionItem executionItem)
  {
    if (!(executionItem.getTestItem() instanceof ITestCase))
    {
      return false;
    }

    if (executionItem.getParent() == null)
    {
      return false;
    }

    if (executionItem.getParent().getTestItem() instanceof ITestCaseCall)
    {
      return true;
    }

    return false;
  }

  /**
   * Returns true if the given execution item is the last step in a top level test case.
   * This is functionally equivalent to <code>isTopLevelTestCase(executionItem) || (isLastStepInTestCase(executionItem.getParent()) && isLastSibling(executionItem))</code>.
   * 
   * @param executionItem The execution item of interest
   * @return true if the execution item is a last step in top level test case, false otherwise
   */
  public static boolean isLastStepInTestCase(IExecutionItem executionItem)
  {
    // Walks up the tree: true as soon as a test case that is not called through a test case call
    // is reached, false as soon as any item on the way is not the last child of its parent.
    // Example: step S is last in group G and G is last in test case T, so S gives true. A called
    // test case is treated like any step, so the walk continues into the calling step.
    while (executionItem != null)
    {
      if ((executionItem.getTestItem() instanceof ITestCase) && (!isCalledTestCase(executionItem)))
      {
        return true;
      }
      if (executionItem != CollectionSupport.last(executionItem.getParent().getChildItems()))
      {
        return false;
      }
      executionItem = executionItem.getParent();
    }
    return true;
  }

  /**
   * For the given execution item, returns the first log entry flagged as an error.
   * 
   * @param executionItem
   * @return Log entry or null if there was no failure.
   */
  public static IExecutionItemLogEntry findFirstFailure(IExecutionItem executionItem)
  {
    // Depth first: children are searched before the item's own entries, so a failure logged in a
    // child is returned ahead of one logged on the item itself. An entry counts as a failure if
    // its level is Error or its state is ERROR.
    if (!CollectionSupport.isNullOrEmpty(executionItem.getChildItems()))
    {
      for (IExecutionItem childItem : executionItem.getChildItems())
      {
        IExecutionItemLogEntry childElem = findFirstFailure(childItem);
        if (childElem != null)
        {
          return childElem;
        }
      }
    }
    if (executionItem.getLogEntries() != null)
    {
      for (IExecutionItemLogEntry logEntry : executionItem.getLogEntries())
      {
        if (logEntry.getLogLevel() == IExecutionItemLogEntry.LogLevel.Error || TestExecutionState.ERROR.equals(logEntry.getTestExecutionState()))
        {
          return logEntry;
        }
      }
    }
    return null;
  }

  /**
   * For the given execution item,  returns all log entries flagged as an error, within the item and all of it's descended items
   * 
   * @param executionItem
   * @return List of log entries
   */
  public static List<IExecutionItemLogEntry> findAllFailures(IExecutionItem executionItem)
  {
    List<IExecutionItemLogEntry> failureLogEntries = new ArrayList<IExecutionItemLogEntry>();

    // Result order is descendant failures in child order, followed by the item's own failures.
    if (!CollectionSupport.isNullOrEmpty(executionItem.getChildItems()))
    {
      for (IExecutionItem childItem : executionItem.getChildItems())
      {
        List<IExecutionItemLogEntry> childFailureLogEntries = findAllFailures(childItem);
        if (!CollectionSupport.isNullOrEmpty(childFailureLogEntries))
        {
          failureLogEntries.addAll(childFailureLogEntries);
        }
      }
    }

    if (executionItem.getLogEntries() != null)
    {
      for (IExecutionItemLogEntry logEntry : executionItem.getLogEntries())
      {
        if (logEntry.getLogLevel() == IExecutionItemLogEntry.LogLevel.Error || TestExecutionState.ERROR.equals(logEntry.getTestExecutionState()))
        {
          failureLogEntries.add(logEntry);
        }
      }
      return failureLogEntries;
    }
    return failureLogEntries;
  }

  /**
   * For the given execution item,  returns all log entries flagged as an error, within the item and none of it's descended items
   *
   * @param executionItem
   * @return List of log entries
   */
  public static List<IExecutionItemLogEntry> findAllFailuresWithoutChildItems(IExecutionItem executionItem)
  {
    List<IExecutionItemLogEntry> failureLogEntries = new ArrayList<IExecutionItemLogEntry>();

    if (!CollectionSupport.isNullOrEmpty(executionItem.getLogEntries()))
    {
      for (IExecutionItemLogEntry logEntry : executionItem.getLogEntries())
      {
        if (logEntry.getLogLevel() == IExecutionItemLogEntry.LogLevel.Error || TestExecutionState.ERROR.equals(logEntry.getTestExecutionState()))
        {
          failureLogEntries.add(logEntry);
        }
      }
      return failureLogEntries;
    }
    return failureLogEntries;
  }

  /**
   * For the given Execution Item, collects the files of all failed test cases and test instances.
   *
   * @param executionItem Execution Item
   * @param testItemsList List the failed test item files are added to
   * @return the given list containing all failure test items.
   */
  public static List<File> findFailureTestItems(IExecutionItem executionItem, List<File> testItemsList)
  {
    final String testInstance = "testinstance";
    final String testCase = "testcase";

    
    // The extension comparison is case-sensitive. A test case or test instance file ends the
    // search, so its children are never examined. getFile() must not return null here.
    if ((FilenameUtils.getExtension(executionItem.getFile().getName()).equals(testInstance) || FilenameUtils.getExtension(executionItem.getFile().getName()).equals(testCase)))
    {
      if (executionItem.getFailureCount() > 0)
      {
        testItemsList.add(executionItem.getFile());
      }
      return testItemsList;
    }
    else if (!CollectionSupport.isNullOrEmpty(executionItem.getChildItems())&& executionItem.getFailureCount()>0)
    {
      for (IExecutionItem childItem : executionItem.getChildItems())
      {
        findFailureTestItems(childItem, testItemsList);
      }
      return testItemsList;
    }
    else
    {
      return testItemsList;
    }
  }

  /**
   * Returns true if execution is paused at the end of a UI With Screen or UI With Row step.
   *
   * @param parentExecutionItem The execution item of interest
   * @return true if paused at the end of such a step, false otherwise
   */
  public static boolean isPausedAtEndOfWithScreenOrWithRow(IExecutionItem parentExecutionItem)
  {
    IApiCall apiCall = getParentTestItem(parentExecutionItem);
    if (apiCall == null)
    {
      return false;
    }
    // Registry ids must match one of the two ids exactly.
    if (apiCall.getApiRegistryId() != null && ("com.elridor.plugins.forcedotcom.core.ui.UiWithScreen".equals(apiCall.getApiRegistryId().asString())
        || "com.elridor.plugins.forcedotcom.core.ui.UiWithRow".equals(apiCall.getApiRegistryId().asString())))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true if execution is paused at the end of a bundled test API step.
   *
   * @param parentExecutionItem The execution item of interest
   * @return true if paused at the end of such a step, false otherwise
   */
  public static boolean isPausedAtEndOfTestApi(IExecutionItem parentExecutionItem)
  {
    IApiCall apiCall = getParentTestItem(parentExecutionItem);
    if (apiCall == null)
    {
      return false;
    }
    // Prefix match, so any API registered under this namespace counts.
    if (apiCall.getApiRegistryId() != null && apiCall.getApiRegistryId().asString().startsWith("com.elridor.plugins.bundled.apis"))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the API call of an execution item that is executing and paused on step out.
   * For a clause, the API call owning the clause is returned.
   *
   * @param parentExecutionItem The execution item of interest
   * @return the API call or null if none.
   */
  private static IApiCall getParentTestItem(IExecutionItem parentExecutionItem)
  {
    // Only an item that is executing and paused on step out qualifies; a clause is resolved to the
    // API call that owns it.
    if (parentExecutionItem == null || parentExecutionItem.getExecutionStatus() != IExecutionItem.ExecutionStatus.Executing
        || parentExecutionItem.getPauseType() != IExecutionItem.PauseType.StepOut)
    {
      return null;
    }
    ITestItem testItem = parentExecutionItem.getTestItem();
    if (testItem instanceof ITestClause)
    {
      testItem = (ITestItem) testItem.getParentTestItem();
    }
    if (!(testItem instanceof IApiCall))
    {
      return null;
    }
    return (IApiCall) testItem;
  }

  /**
   * Compares the Provar version of the test runner jars with the version of the Provar libraries.
   *
   * @param coreBundlePath    The path to the folder to search for the JAR.
   * @param classLoader       Class Loader
   * @param versionMismatchMsg Version Mismatch Message
   * @return The actual Provar version
   */
  public static String compareAntDxRunnerWithProvarLibraries(String coreBundlePath, ClassLoader classLoader, String versionMismatchMsg) throws ProvarVersionCreationFailedException
  {

    // An empty path or a missing class loader fails before any file system access.
    if (StringUtils.isEmpty(coreBundlePath) || classLoader == null)
    {
      throw new ProvarVersionCreationFailedException("Test Runner Core Bundle Path or class Loader is null while comparing jar version");
    }

    final File coreJarFile = findPluginFolder(new File(coreBundlePath), "com.elridor.testrunner_");
    if (coreJarFile == null)
    {
      throw new ProvarVersionCreationFailedException(new StringBuilder("Failed to compare version because a Provar plugin could not be found.  ")
              .append("Plugins Folder: ").append(coreBundlePath).append(", plugin: ").append("com.elridor.testrunner_").toString());
    }
    VersionSupport.ProvarVersion actualProvarVersion = null;

    // The actual version comes from the "ProvarVersion" classpath resource; a missing resource and
    // an unreadable one both end in the exception below.
    final InputStream inputStream = classLoader.getResourceAsStream("ProvarVersion");
    if(inputStream != null)
      actualProvarVersion = VersionSupport.getProvarVersionFromFileStream(inputStream);

    if(actualProvarVersion == null)
      throw new ProvarVersionCreationFailedException("Failed to fetch actual Provar version from jar.");

    // A "ProvarVersion" file inside the plugin folder takes priority. Without it, the version is
    // taken from the folder name instead.
    final String provarVersionFilePath = coreJarFile.getAbsolutePath() + File.separator + "ProvarVersion";
    File provarVersionFile = new File(provarVersionFilePath);
    if (!provarVersionFile.exists())
    {
      return compareAntDxRunnerWithProvarLibrariesLegacy(versionMismatchMsg, coreJarFile, actualProvarVersion);
    }

    VersionSupport.ProvarVersion expectedProvarVersion = VersionSupport.getProvarVersionFromFile(provarVersionFilePath);
    if (expectedProvarVersion == null)
    {
      throw new ProvarVersionCreationFailedException("Failed to fetch expected Provar version from plugin: com.elridor.testrunner_");
    }

    // Both the version and the build number must match; a difference in either is reported as a
    // mismatch.
    if (!StringSupport.equals(expectedProvarVersion.getVersion(), actualProvarVersion.getVersion())
            || !StringSupport.equals(expectedProvarVersion.getBuildNumber(), actualProvarVersion.getBuildNumber()))
    {
      throw new ProvarVersionCreationFailedException(getProvarVersionMismatchExceptionMsg(expectedProvarVersion.getVersion(), actualProvarVersion.getVersion(), versionMismatchMsg));
    }
    return actualProvarVersion.getVersion();
  }

  private static String compareAntDxRunnerWithProvarLibrariesLegacy(String versionMismatchMsg, File coreJarFile, VersionSupport.ProvarVersion actualProvarVersion) throws ProvarVersionCreationFailedException
  {
    String coreJarFilePath = coreJarFile.getAbsolutePath();
    // Expected version is everything after the last underscore of the absolute path, e.g. a folder
    // ending in "_A.B.C" gives "A.B.C". The build number is not compared on this path.
    final String expectedVersion = coreJarFilePath.substring(coreJarFilePath.lastIndexOf("_") + 1);
    if (!StringSupport.equals(actualProvarVersion.getVersion(), expectedVersion))
    {
      throw new ProvarVersionCreationFailedException(getProvarVersionMismatchExceptionMsg(expectedVersion, actualProvarVersion.getVersion(), versionMismatchMsg));
    }
    return actualProvarVersion.getVersion();
  }

  private static String getProvarVersionMismatchExceptionMsg(String expectedProvarVersion, String actualProvarVersion, String versionMismatchMsg)
  {
    StringBuilder msgBuilder = new StringBuilder();

    // A blank custom message falls back to the default text. The result reads "<message>. Actual
    // version: X. Expected version: Y", and null versions appear as empty text.
    msgBuilder.append(StringUtils.isEmpty(versionMismatchMsg) ? "Provar test runner jars version mismatches with libraries, please copy latest jars." : versionMismatchMsg)
        .append(". Actual version: " + StringSupport.emptyIfNull(actualProvarVersion))
        .append(". Expected version: " + StringSupport.emptyIfNull(expectedProvarVersion));

    return msgBuilder.toString();
  }

  /**
   * Finds the provar plugin folder in testrunner path with input pattern.
   *
   * @param provarPluginsFolder    The path to the folder to search for the plugin.
   * @param libName The prefix to filter eligible plugin directories.
   * @return the file reference or null if it is not found.
   */
  public static File findPluginFolder(final File provarPluginsFolder, final String libName)
  {
    if (provarPluginsFolder == null || StringUtils.isEmpty(libName))
    {
      return null;
    }

    // File.listFiles returns null when the folder is missing or is not a directory, and its order
    // is not specified, so the chosen match depends on the listing.
    final File[] runnerLibDirs = provarPluginsFolder.listFiles(new FilenameFilter()
    {
      @Override
      public boolean accept(File dir, String name)
      {
        // Prefix match on the name only; files and folders both qualify.
        return name.startsWith(libName);
      }
    });

    return CollectionSupport.last(runnerLibDirs);
  }

  /**
   * Creates the junit xml report after the test case execution is completed. This file has very specific structure.
   *
   * @param testProject
   * @param rootExecutionItem
   * @param resultsDirectory
   * @param jUnitTestCaseStateList
   *          List that contains Junit state of each top level test case
   * @param propertyContent
   *          Test Run Properties
   */
  public static boolean createJunitXMLReport(TestProject testProject, IExecutionItem rootExecutionItem,
      File resultsDirectory, List<JUnitTestCaseState> jUnitTestCaseStateList, String propertyContent)
  {

    if (testProject == null || rootExecutionItem == null || resultsDirectory == null || jUnitTestCaseStateList == null
        || propertyContent == null)
    {
      return false;
    }

    StringBuilder junitXMLContent = new StringBuilder();
    junitXMLContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

    // Drops the title up to and including the first "/", trims the rest at its last "/", and
    // appends "/tests". Example: "a/b/c" gives "b/c", then "b", then "b/tests". A rest without "/"
    // is kept whole: "Project" gives "Project/tests".
    String packageName = testProject.getTitle().substring(testProject.getTitle().indexOf("/") + 1);
    packageName = (packageName.lastIndexOf("/") < 0 ? packageName : packageName.substring(0, packageName.lastIndexOf("/"))) + "/tests";
    // A host name that can't be resolved is written empty, so the tag below is always whole.
    String hostName = "";
    try
    {
      hostName = InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException uhex)
    {
      // Nothing to do
    }
    // tests is successful + skipped + failures; time turns milliseconds into seconds as a float,
    // e.g. 1500 ms gives 1.5. The timestamp uses Date.toString in the JVM's default time zone.
    junitXMLContent
        .append("<testsuite name=\"" + escapeXmlAttribute(packageName) + "\"")
        .append(" tests=\""
            + (rootExecutionItem.getSuccessfulCount() + rootExecutionItem.getSkippedCount() + rootExecutionItem
                .getFailureCount()) + "\"")
        .append(" failures=\"" + rootExecutionItem.getFailureCount() + "\"")
        .append(" skipped=\"" + rootExecutionItem.getSkippedCount() + "\"")
        .append(" hostname=\"" + StringSupport.emptyIfNull(hostName) + "\"")
        .append(" time=\"" + rootExecutionItem.getElapsedMs() / 1000.0f + "\"")
        .append(" timestamp=\"" + new Date(rootExecutionItem.getStartedUtc()).toString() + "\">\n");
    // The property content is inserted verbatim after the opening testsuite tag, so it must
    // already be well-formed XML.
    junitXMLContent.append(propertyContent);

    for (JUnitTestCaseState state : jUnitTestCaseStateList)
    {
      junitXMLContent
              .append("\t<testcase classname=\"" + escapeXmlAttribute(state.classname) + "\"")
              .append(" name=\"" + escapeXmlAttribute(state.name) + "\"")
              .append(" time=\"" + state.time / 1000.0f + "\"" + ">\n");

      // Status is compared ignoring case; any status other than Fail or Skipped produces an empty
      // testcase element, which JUnit readers count as passed. String.valueOf turns a null message
      // into the text "null".
      if ("Fail".equalsIgnoreCase(state.status))
      {
        // Report as failure; a CDATA end marker inside the message is split so the section stays intact
        String errorMsg = String.valueOf(state.getErrorMsg()).replace("]]>", "]]]]><![CDATA[>");
        junitXMLContent.append("\t\t<failure message=\"Execution failed\"><![CDATA["
                + errorMsg + "]]></failure>\n");
      }
      else if ("Skipped".equalsIgnoreCase(state.status))
      {
        junitXMLContent.append("\t\t<skipped message=\"Test Case skipped\"/>\n");
      }

      junitXMLContent.append("\t</testcase>\n");
    }

    junitXMLContent.append("</testsuite>\n");
    // Write the contents in file
    FileOutputStream fos = null;
    try
    {
      String junitReportDirName = resultsDirectory.getAbsolutePath();
      File junitReportDir = new File(junitReportDirName);
      if (!junitReportDir.exists())
      {
        junitReportDir.mkdirs();
      }
      final File junitXMLFile = new File(junitReportDir + File.separator + "JUnit.xml");

      // createNewFile does nothing if the file exists; the stream below then truncates it, so an
      // earlier report is replaced.
      junitXMLFile.createNewFile();
      fos = new FileOutputStream(junitXMLFile);
      // Encoded as UTF-8 to match the encoding declared in the XML header.
      byte[] contentInBytes = junitXMLContent.toString().getBytes(StandardCharsets.UTF_8);
      fos.write(contentInBytes);
      fos.flush();
    }
    catch (IOException ex)
    {
      // Any I/O failure while writing yields false; the stream is still closed in the finally
      // block, and errors on close are ignored.
      return false;
    }
    finally
    {
      try
      {
        if (fos != null)
        {
          fos.close();
        }
      }
      catch (IOException ex)
      {
        // Nothing to do here
      }
    }
    return true;
  }

  /**
   * Escapes the characters that are not allowed inside a double quoted XML attribute value.
   */
  private static String escapeXmlAttribute(String value)
  {
    // The ampersand must be replaced first; otherwise the entities added by the later replacements
    // would be escaped again, so "<" would end up as "&amp;lt;" instead of "&lt;".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * For the given user event 'execution seq ended', updates the list with JUnit test case state information for the user
   * selected test case. An entry is added only if the given test case execution item is a top level test case.
   *
   * @param jUnitTestCaseStateList
   *          List that contains Junit state of each top level test case
   * @param executionItem
   *          Execution Item of the current test case
   * @param testsRelativePath
   *          Relative path of test
   */
  public static void addJunitTestStateForExecutionItemEnded(List<JUnitTestCaseState> jUnitTestCaseStateList,
      final IExecutionItem executionItem, String testsRelativePath)
  {
    // Only top-level test cases outside an iteration (index below zero) get a row, so called test
    // cases and per-iteration items add nothing.
    if (isTopLevelTestCase(executionItem) && executionItem.getIterationIndex() < 0)
    {
      final JUnitTestCaseState jUnitTestCaseState = new JUnitTestCaseState();
      jUnitTestCaseState.setName(executionItem.getTitle());
      jUnitTestCaseState.setClassname("tests/" + testsRelativePath);
      jUnitTestCaseState.setStatus(executionItem.hasFailures() ? "Fail" : "Success");
      if (executionItem.hasFailures())
      {
        final IExecutionItemLogEntry firstFailure = TestRunnerSupport.findFirstFailure(executionItem);
        // An empty message is stored when no failure entry is found.
        jUnitTestCaseState.setErrorMsg(firstFailure == null ? "" : firstFailure.getMessage());
      }
      jUnitTestCaseState.setTime(executionItem.getElapsedMs());
      jUnitTestCaseStateList.add(jUnitTestCaseState);
    }
  }

  /**
   * For the given user event 'execution seq skipped', updates the list with JUnit test case state information for the
   * user selected test cases. This method uses the execution item to populate the skipped test result.
   *
   * @param jUnitTestCaseStateList
   *          List that contains Junit state of each test case
   * @param executionItem
   *          Execution Item of the current test case
   * @param testsRelativePath
   *          Relative path of test
   */
  public static void addJunitTestStateForExecutionItemSkipped(List<JUnitTestCaseState> jUnitTestCaseStateList,
      final IExecutionItem executionItem, String testsRelativePath)
  {
    if (isTopLevelTestCase(executionItem) && executionItem.getIterationIndex() < 0)
    {
      final JUnitTestCaseState jUnitTestCaseState = new JUnitTestCaseState();
      jUnitTestCaseState.setName(executionItem.getTitle());
      jUnitTestCaseState.setClassname("tests/" + testsRelativePath);
      jUnitTestCaseState.setStatus("Skipped");
      jUnitTestCaseState.setErrorMsg("Stopping Test Run");
      // Skipped entries report zero time; their error message is not written, since the report
      // uses a fixed skipped message.
      jUnitTestCaseState.setTime(0);
      jUnitTestCaseStateList.add(jUnitTestCaseState);
    }
  }

  /**
   * Method to determine whether to include line in log file entry.
   *
   * @param testExecutionLoggingLevel
   *          Test Execution Logging Level
   * @param level
   *          Java Logger Logging level
   * @return True if output should be included in output log, false otherwise.
   */
  public static boolean includeBasedOnLoggingLevel(TestExecutionLoggingLevel testExecutionLoggingLevel,
      Level level)
  {
    // With DETAIL or DIAGNOSTIC, INFO records are left out; DIAGNOSTIC also leaves out FINE. A
    // null logging level includes everything.
    if (testExecutionLoggingLevel != null && level == Level.INFO && (TestExecutionLoggingLevel.DETAIL.equals(testExecutionLoggingLevel) || TestExecutionLoggingLevel.DIAGNOSTIC.equals(testExecutionLoggingLevel)))
    {
      return false;
    }

    if (testExecutionLoggingLevel != null && level == Level.FINE && TestExecutionLoggingLevel.DIAGNOSTIC.equals(testExecutionLoggingLevel))
    {
      return false;
    }

    return true;
  }

  /**
   * Overload without logging level and execution state; both are passed to the entry as null.
   */
  public static void logTestOutputToExecutionItem(IExecutionItem executionItem, Level level, String logRecordType, String message, Throwable cause)
  {
    logTestOutputToExecutionItem(executionItem, level, logRecordType, message, cause, null, null);
  }

  public static void logTestOutputToExecutionItem(IExecutionItem executionItem, Level level, String logRecordType, String message,
      Throwable cause, TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState)
  {
    // A null item is silently ignored; message and level must not be null, since both are
    // dereferenced below.
    if (executionItem == null) { return; }

    // Process the message nuance
    String cleanedMessage;
    IExecutionItemLogEntry.MessageType messageType;
    // A marker prefix is stripped from the message and decides the message type, taking precedence
    // over logRecordType.
    if (message.startsWith("{ASSERTION_FAILED}"))
    {
      cleanedMessage = message.substring("{ASSERTION_FAILED}".length());
      messageType = IExecutionItemLogEntry.MessageType.AssertionFailed;
    }
    else if (message.startsWith("{ASSERTION_OK}"))
    {
      cleanedMessage = message.substring("{ASSERTION_OK}".length());
      messageType = IExecutionItemLogEntry.MessageType.AssertionSuccessful;
    }
    else if (message.startsWith("{DEBUG_PAUSE}"))
    {
      cleanedMessage = message.substring("{DEBUG_PAUSE}".length());
      messageType = IExecutionItemLogEntry.MessageType.DebugPause;
    }
    else if (logRecordType != null)
    {
      IExecutionItemLogEntry.MessageType mt;
      try
      {
        // valueOf is case-sensitive and needs the exact constant name; any other name falls back
        // to General.
        mt = IExecutionItemLogEntry.MessageType.valueOf(logRecordType);
      }
      catch (IllegalArgumentException iaEx)
      {
        mt = IExecutionItemLogEntry.MessageType.General;
      }
      messageType = mt;
      cleanedMessage = message;
    }
    else
    {
      cleanedMessage = message;
      messageType = IExecutionItemLogEntry.MessageType.General;
    }

    // Map to enum for log level
    IExecutionItemLogEntry.LogLevel logLevel;
    // OFF is tested first because its intValue is Integer.MAX_VALUE, which would otherwise fall
    // into the SEVERE branch; OFF records become Update entries.
    if (level.intValue() == Level.OFF.intValue())
    {
      logLevel = IExecutionItemLogEntry.LogLevel.Update;
    }
    else if (level.intValue() >= Level.SEVERE.intValue())
    {
      logLevel = IExecutionItemLogEntry.LogLevel.Error;
    }
    else if (level.intValue() >= IRuntimeConfiguration.SUMMARY_LEVEL.intValue())
    {
      logLevel = IExecutionItemLogEntry.LogLevel.Summary;
    }
    else if (level.intValue() >= Level.WARNING.intValue())
    {
      logLevel = IExecutionItemLogEntry.LogLevel.Warning;
    }
    else if (level.intValue() >= Level.INFO.intValue())
    {
      logLevel = IExecutionItemLogEntry.LogLevel.Info;
    }
    else if (level.intValue() >= Level.FINE.intValue())
    {
      logLevel = IExecutionItemLogEntry.LogLevel.Debug;
    }
    else
    {
      logLevel = IExecutionItemLogEntry.LogLevel.Trace;
    }
    if (cleanedMessage.startsWith("+++") || cleanedMessage.startsWith("Memory usage") || cleanedMessage.startsWith("Got message") || cleanedMessage.startsWith("Removing phantom"))
    {
      return;
    }
    // The entry is stamped with the current time and linked to the most recently finished child,
    // so it can be placed after that child.
    executionItem.addLogEntry(new ExecutionItemLogEntryImpl(System.currentTimeMillis(), logLevel, messageType, cleanedMessage, cause, getLastExecutedChild(executionItem), testExecutionState, testExecutionLoggingLevel));
  }

  /**
   * Get the last child of the given execution item that has been executed, including aborted items.
   * 
   * @param executionItem
   * @return the item or null if none.
   */
  private static IExecutionItem getLastExecutedChild(IExecutionItem executionItem)
  {
    List<IExecutionItem> childItems = executionItem.getChildItems();
    if (CollectionSupport.isNullOrEmpty(childItems))
    {
      return null;
    }
    // Scans from the end; children that are still executing or have not started are passed over.
    for (int i = childItems.size() - 1; i >= 0; i--)
    {
      IExecutionItem childItem = childItems.get(i);
      if (childItem.getExecutionStatus() == IExecutionItem.ExecutionStatus.Executed || childItem.getExecutionStatus() == IExecutionItem.ExecutionStatus.Aborted)
      {
        return childItem;
      }
    }
    return null;
  }

  /**
   * Maintains the results state of a test case for JUnit Report
   * processing.
   */
  public static class JUnitTestCaseState
  {
    /**
     * Time is in milliseconds and is converted to seconds only when the report is written. Status
     * holds "Fail", "Success" or "Skipped" as set by the add methods, and errorMsg starts as empty
     * text.
     */
    private String name; // Name of the Test Case

    private String classname;

    private long time;

    private String status;

    private String errorMsg = "";

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public String getClassname()
    {
      return classname;
    }

    public void setClassname(String classname)
    {
      this.classname = classname;
    }

    public long getTime()
    {
      return time;
    }

    public void setTime(long time)
    {
      this.time = time;
    }

    public String getStatus()
    {
      return status;
    }

    public void setStatus(String status)
    {
      this.status = status;
    }

    public String getErrorMsg()
    {
      return errorMsg;
    }

    public void setErrorMsg(String errorMsg)
    {
      this.errorMsg = errorMsg;
    }
  }

}
