package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.ITestMethod;

import java.util.List;

/**
 * A kind of control on a page, with the test methods it supports.
 */
public interface IPageControl {
	IIdentifier getId();

	String getTitle();

	String getHtml();

	String getJavascript();

	String getMatchXPath();

	String getWebElementValueAccessorName();

	String getWebElementAttributeAccessorName();

	List<ITestMethod> getTestMethods();
}
