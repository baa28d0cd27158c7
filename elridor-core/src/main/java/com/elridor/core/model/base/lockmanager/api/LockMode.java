package com.elridor.core.model.base.lockmanager.api;

/**
 * SHARED leases may be held together; an EXCLUSIVE lease is held alone.
 */
public enum LockMode {
	SHARED,
	EXCLUSIVE;
}
