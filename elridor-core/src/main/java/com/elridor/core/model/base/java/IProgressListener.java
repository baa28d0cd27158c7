package com.elridor.core.model.base.java;

/**
 * Told the whole progress of an execution context on each change.
 */
public interface IProgressListener {

	void progressUpdate(String task, String subTask, int totalWork, int worked, boolean started, boolean completed, boolean cancelled);
}
