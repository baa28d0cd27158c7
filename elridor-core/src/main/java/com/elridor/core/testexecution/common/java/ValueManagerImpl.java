package com.elridor.core.testexecution.common.java;

import com.elridor.core.model.base.api.IReference;
import com.elridor.core.model.base.api.ISnapshotValueStore;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.IValueSnapshot;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.java.ValueFactory;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.testapi.IValueManager;
import com.elridor.core.testexecution.common.api.IValueDisposalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The variables of a run in nested scope levels (Global, then Folder and Test levels as items
 * open), and a frame of parameters and results for each API or test case call in progress.
 * Variables are looked up from the innermost level outwards.
 */
public class ValueManagerImpl implements IValueManager {

	private static class ScopeLevel {
		final IReference reference;
		final ValueScope valueScope;
		final Map<String, IValue> variables = new LinkedHashMap<String, IValue>();

		ScopeLevel(IReference reference, ValueScope valueScope) {
			this.reference = reference;
			this.valueScope = valueScope;
		}
	}

	private static class CallFrame {
		final IReference reference;
		final Map<String, IValue> parameterValues = new LinkedHashMap<String, IValue>();
		final Map<String, IValue> executionResults = new LinkedHashMap<String, IValue>();

		CallFrame(IReference reference) {
			this.reference = reference;
		}
	}

	private final int runId;
	private final List<ScopeLevel> scopeLevels = new ArrayList<ScopeLevel>();
	private final List<CallFrame> callFrames = new ArrayList<CallFrame>();
	private final Map<String, IValue> functionCallParameterValues = new HashMap<String, IValue>();

	public ValueManagerImpl(ValueManagerImpl parentValueManager, int baseScopeLevel, int runId, IValueDisposalManager valueDisposalManager) {
		this.runId = runId;
	}

	public void openScopeLevel(IReference reference, ValueScope valueScope) {
		scopeLevels.add(new ScopeLevel(reference, valueScope));
	}

	/**
	 * Closes the level opened with the reference and every level inside it. Each variable is handed
	 * to the disposal manager.
	 */
	public void closeScopeLevel(IReference reference, ValueScope valueScope, IValueDisposalManager valueDisposalManager) {
		for (int level = scopeLevels.size() - 1; level >= 0; level--) {
			if (scopeLevels.get(level).reference == reference) {
				while (scopeLevels.size() > level) {
					ScopeLevel scopeLevel = scopeLevels.remove(scopeLevels.size() - 1);
					if (valueDisposalManager != null) {
						for (Map.Entry<String, IValue> variable : scopeLevel.variables.entrySet()) {
							if (variable.getValue() != null) {
								valueDisposalManager.disposeVariable(runId, scopeLevels.size(), variable.getKey(), variable.getValue());
							}
						}
					}
				}
				return;
			}
		}
	}

	public void cleanup(IReference reference, ValueScope valueScope, IValueDisposalManager valueDisposalManager) {
		closeScopeLevel(reference, valueScope, valueDisposalManager);
		callFrames.clear();
	}

	public void setGlobalVariable(String name, String value) {
		setVariable(name, value, ValueScope.Global);
	}

	/**
	 * Stores the variable in the innermost open level of the given scope, or the innermost level
	 * when none of that scope is open. A plain object becomes a primitive value.
	 */
	@Override
	public void setVariable(String name, Object value, ValueScope valueScope) {
		ScopeLevel scopeLevel = findScopeLevel(valueScope == null ? ValueScope.Test : valueScope, 0);
		if (scopeLevel != null) {
			scopeLevel.variables.put(name, ValueFactory.makeValue(value));
		}
	}

	/**
	 * Stores an output of a called test case. Its own Test level is still open, so a Test scoped
	 * output goes to the caller's Test level.
	 */
	public void setOutputValue(String name, IValue value, ValueScope valueScope) {
		if (name == null) {
			return;
		}
		ScopeLevel scopeLevel = findScopeLevel(valueScope, valueScope == ValueScope.Test ? 1 : 0);
		if (scopeLevel != null) {
			scopeLevel.variables.put(name, value);
		}
	}

	private ScopeLevel findScopeLevel(ValueScope valueScope, int skip) {
		for (int level = scopeLevels.size() - 1; level >= 0; level--) {
			if (scopeLevels.get(level).valueScope == valueScope && skip-- == 0) {
				return scopeLevels.get(level);
			}
		}
		return CollectionSupport.last(scopeLevels);
	}

	@Override
	public IValue getVariable(String name) {
		for (int level = scopeLevels.size() - 1; level >= 0; level--) {
			if (scopeLevels.get(level).variables.containsKey(name)) {
				return scopeLevels.get(level).variables.get(name);
			}
		}
		return null;
	}

	public boolean hasVariable(String name) {
		for (ScopeLevel scopeLevel : scopeLevels) {
			if (scopeLevel.variables.containsKey(name)) {
				return true;
			}
		}
		return false;
	}

	public void startCallFrame(IReference reference) {
		callFrames.add(new CallFrame(reference));
	}

	public void endCallFrame(IReference reference) {
		for (int index = callFrames.size() - 1; index >= 0; index--) {
			if (callFrames.get(index).reference == reference) {
				while (callFrames.size() > index) {
					callFrames.remove(callFrames.size() - 1);
				}
				return;
			}
		}
	}

	private CallFrame currentCallFrame() {
		if (callFrames.isEmpty()) {
			callFrames.add(new CallFrame(null));
		}
		return callFrames.get(callFrames.size() - 1);
	}

	@Override
	public Map<String, IValue> getParameterValues() {
		return currentCallFrame().parameterValues;
	}

	/**
	 * The parameters the call in progress hands down to the steps of its clauses.
	 */
	public Map<String, IValue> getChildParameterValues() {
		return new LinkedHashMap<String, IValue>();
	}

	public void setParameterValue(String name, IValue value) {
		currentCallFrame().parameterValues.put(name, value);
	}

	public void setParameter(String name, Object value) {
		currentCallFrame().parameterValues.put(name, ValueFactory.makeValue(value));
	}

	public void setFunctionCallParameterValueForTestItem(IValue value, String testCasePath, int testItemId) {
		functionCallParameterValues.put(testCasePath + ':' + testItemId, value);
	}

	public IValue getFunctionCallParameterValueForTestItem(String testCasePath, int testItemId) {
		return functionCallParameterValues.get(testCasePath + ':' + testItemId);
	}

	@Override
	public Map<String, IValue> getCurrentExecutionResults() {
		return currentCallFrame().executionResults;
	}

	/**
	 * The variables of each open level, innermost last, keyed by level number and scope name.
	 */
	public IValueSnapshot takeValueSnapshot(boolean includeSubstitutions, ISnapshotValueStore snapshotValueStore) {
		final Map<String, Map<String, IValue>> values = new LinkedHashMap<String, Map<String, IValue>>();
		for (int level = 0; level < scopeLevels.size(); level++) {
			ScopeLevel scopeLevel = scopeLevels.get(level);
			String scopeName = level + ":" + scopeLevel.valueScope;
			values.put(scopeName, new LinkedHashMap<String, IValue>(scopeLevel.variables));
			if (snapshotValueStore != null) {
				for (Map.Entry<String, IValue> variable : scopeLevel.variables.entrySet()) {
					snapshotValueStore.storeValue(scopeName, variable.getKey(), variable.getValue());
				}
			}
		}
		return new IValueSnapshot() {
			@Override
			public Map<String, Map<String, IValue>> getValues() {
				return values;
			}
		};
	}
}
