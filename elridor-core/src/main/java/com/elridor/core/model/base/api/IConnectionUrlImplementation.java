package com.elridor.core.model.base.api;

/**
 * A connection URL implementation and the properties every connection may store.
 */
public interface IConnectionUrlImplementation {

	enum StandardProperties {
		password,
		securityToken
	}
}
