/*
 * The directions a parameter can take: In, Out or InOut.
 */
package com.elridor.core.model.base.api;

public enum ParameterDirection {
	In,
	Out,
	InOut
}
