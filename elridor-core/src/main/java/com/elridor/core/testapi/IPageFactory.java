package com.elridor.core.testapi;

import org.openqa.selenium.SearchContext;

/**
 * Initialises page objects: binds their element fields to the given search context.
 */
public interface IPageFactory
{
  void initialisePageObject(ProvarSeleniumDriver driver, SearchContext searchContext, Object pageObject);
}
