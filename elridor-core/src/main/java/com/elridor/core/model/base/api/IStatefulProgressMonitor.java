package com.elridor.core.model.base.api;

/**
 * A progress monitor that keeps what it was told, so it can be read back.
 */
public interface IStatefulProgressMonitor {

	public static enum CompletionState {
		NotStarted,
		InProgress,
		Completed;
	}

	String getTaskName();

	String getSubTaskName();

	int getTotalWork();

	int getWorked();

	boolean isNotStarted();

	boolean isInProgress();

	boolean isCompleted();

	/**
	 * Back to NotStarted, with no task, subtask or work.
	 */
	void reset();
}
