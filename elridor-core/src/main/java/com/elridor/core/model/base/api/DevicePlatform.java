/*
 * The platforms a device may run on; desktop is the only constant.
 */
package com.elridor.core.model.base.api;

public enum DevicePlatform {
	DESKTOP
}
