/*
 * The value type named "link", with no constraints until some are added.
 */
package com.elridor.core.model.base.java;

public class LinkValueType extends ValueTypeImpl {
	public LinkValueType() {
		super("link");
	}
}
