package com.elridor.core.model.base.api;

/**
 * What a failed step does to the steps after it.
 */
public enum FailureBehaviour {
	Inherit,
	Abort,
	Continue
}
