package com.elridor.core.testapi.annotations;

/**
 * How an attribute value is compared with the value it is matched against.
 */
public enum Operator {
	Equals,
	Contains,
	StartsWith,
	EndsWith
}
