package com.elridor.core.model.base.api;

import java.util.Map;

public interface IConnectionDetails {
	IIdentifier getId();

	String getName();

	/**
	 * The connection's settings, in the form its connection type reads.
	 */
	String getUrlString();

	/**
	 * The connection's secrets by name, e.g. "password".
	 */
	Map<String, String> getSecureProperties();
}
