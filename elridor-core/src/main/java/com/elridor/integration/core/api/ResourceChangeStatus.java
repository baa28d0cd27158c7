package com.elridor.integration.core.api;

/**
 * How a local resource compares with its remote counterpart.
 */
public enum ResourceChangeStatus {
	UNMATCHED,
	CHANGED,
	UNCHANGED
}
