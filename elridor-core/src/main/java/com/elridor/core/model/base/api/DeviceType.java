package com.elridor.core.model.base.api;

/**
 * The kind of device a browser runs on.
 */
public enum DeviceType {
	DESKTOP
}
