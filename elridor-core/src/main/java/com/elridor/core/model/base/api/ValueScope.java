package com.elridor.core.model.base.api;

/**
 * Where a value is stored.
 */
public enum ValueScope {
	Global,
	Folder,
	Test
}
