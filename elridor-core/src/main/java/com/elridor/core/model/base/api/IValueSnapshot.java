package com.elridor.core.model.base.api;

import java.util.Map;

/**
 * The variables visible at one moment, by scope name and variable name.
 */
public interface IValueSnapshot {
	Map<String, Map<String, IValue>> getValues();
}
