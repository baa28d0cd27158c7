/*
 * A model value that wraps one plain Java object, read through getValue.
 */
package com.elridor.core.model.base.api;

public interface IPrimitiveValue extends IValue {
	Object getValue();
}
