/*
 * Creates identifiers by wrapping an id string in IdentifierImpl.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IIdentifier;

public class BaseModelFactory {

	public static IIdentifier makeIdentifier(String id) {
		return new IdentifierImpl(id);
	}
}
