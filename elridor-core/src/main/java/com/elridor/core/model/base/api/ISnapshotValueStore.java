package com.elridor.core.model.base.api;

/**
 * Keeps the values of a snapshot.
 */
public interface ISnapshotValueStore {
	void storeValue(String scope, String name, IValue value);
}
