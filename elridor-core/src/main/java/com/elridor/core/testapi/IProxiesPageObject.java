package com.elridor.core.testapi;

/**
 * A proxy standing in for a page object of a given class.
 */
public interface IProxiesPageObject
{
  Class<?> getProxiedPageObjectClass();

  /**
   * Returns a proxy for the reloaded page object class.
   */
  Object refreshPageObjectProxy(Class<?> newPageObjectClass);
}
