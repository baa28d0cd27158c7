/*
 * Declares an interface with no methods, usable only as a type.
 */
package com.elridor.core.model.ui.api;

public interface IUiScreenMappingManager {
}
