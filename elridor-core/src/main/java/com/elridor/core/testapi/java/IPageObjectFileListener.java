package com.elridor.core.testapi.java;

import java.io.File;

/**
 * Told when a page object class file of the test project changes.
 */
public interface IPageObjectFileListener
{
  /**
   * Returns the name of the page object class the file holds.
   */
  String pageObjectFileChanged(File classFile);
}
