/*
 * Holds a string id as an identifier, given back unchanged by getId, asString and toString.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IIdentifier;

public class IdentifierImpl implements IIdentifier {
	private final String id;

	public IdentifierImpl(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String asString() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal to any IIdentifier with the same asString text; a null id equals nothing, not even
		// itself.
		return obj instanceof IIdentifier && id != null && id.equals(((IIdentifier) obj).asString());
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
