/*
 * A group of parameters, with a name and a title.
 */
package com.elridor.core.model.base.api;

public interface IParameterGroup {
	String getName();

	String getTitle();
}
