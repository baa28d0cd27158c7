package com.elridor.core.model.base.api;

import java.util.Collection;

/**
 * Gives the test variables in effect for a run, after environment overrides.
 */
public interface IEffectiveTestVariableProvider {
	Collection<String> getEffectiveTestVariableNames();

	IValue getEffectiveTestVariableValue(String name);
}
