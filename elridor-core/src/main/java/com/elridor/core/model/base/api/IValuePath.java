/*
 * A path into a value; the type declares no methods of its own.
 */
package com.elridor.core.model.base.api;

public interface IValuePath {
}
