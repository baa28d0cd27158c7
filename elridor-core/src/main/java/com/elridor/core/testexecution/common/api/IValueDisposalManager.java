package com.elridor.core.testexecution.common.api;

import com.elridor.core.model.base.api.IValue;

/**
 * Releases what a value holds when the scope it lives in closes.
 */
public interface IValueDisposalManager {
	void disposeVariable(int runId, int scopeLevel, String name, IValue value);
}
