package com.elridor.testrunner.exporters;

/**
 * What a report shows of each test case.
 */
public class TestCaseReportingOptions {
	private final boolean includeTestCasePath;
	private final boolean includeProjectDetails;
	private final boolean includeSteps;
	private final boolean includeFailures;
	/**
	 * The test case's own output, at information level and above.
	 */
	private final boolean includeTestCaseOutput;
	/**
	 * The images among the artifacts written while the test case ran.
	 */
	private final boolean includeScreenshots;
	/**
	 * The names of all artifacts written while the test case ran.
	 */
	private final boolean includeArtifactList;
	/**
	 * The output of each step, at information level and above.
	 */
	private final boolean includeStepOutput;
	private final boolean includeTimes;

	public TestCaseReportingOptions(boolean includeTestCasePath, boolean includeProjectDetails, boolean includeSteps, boolean includeFailures, boolean includeTestCaseOutput,
			boolean includeScreenshots, boolean includeArtifactList, boolean includeStepOutput, boolean includeTimes) {
		this.includeTestCasePath = includeTestCasePath;
		this.includeProjectDetails = includeProjectDetails;
		this.includeSteps = includeSteps;
		this.includeFailures = includeFailures;
		this.includeTestCaseOutput = includeTestCaseOutput;
		this.includeScreenshots = includeScreenshots;
		this.includeArtifactList = includeArtifactList;
		this.includeStepOutput = includeStepOutput;
		this.includeTimes = includeTimes;
	}

	public boolean isIncludeTestCasePath() {
		return includeTestCasePath;
	}

	public boolean isIncludeProjectDetails() {
		return includeProjectDetails;
	}

	public boolean isIncludeSteps() {
		return includeSteps;
	}

	public boolean isIncludeFailures() {
		return includeFailures;
	}

	public boolean isIncludeTestCaseOutput() {
		return includeTestCaseOutput;
	}

	public boolean isIncludeScreenshots() {
		return includeScreenshots;
	}

	public boolean isIncludeArtifactList() {
		return includeArtifactList;
	}

	public boolean isIncludeStepOutput() {
		return includeStepOutput;
	}

	public boolean isIncludeTimes() {
		return includeTimes;
	}
}
