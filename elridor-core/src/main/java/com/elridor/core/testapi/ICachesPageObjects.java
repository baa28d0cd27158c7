package com.elridor.core.testapi;

/**
 * A page object holding other page objects it has made, which must be dropped when page object
 * classes are reloaded.
 */
public interface ICachesPageObjects
{
  void clearPageObjectCache();
}
