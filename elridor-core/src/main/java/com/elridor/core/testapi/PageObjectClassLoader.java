package com.elridor.core.testapi;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a test project's page object classes from its bin folder and lib jars. A new loader is
 * made whenever a page object class file changes, so changed classes are loaded afresh.
 */
public class PageObjectClassLoader extends URLClassLoader
{
  public PageObjectClassLoader(URL[] urls, ClassLoader parent)
  {
    super(urls, parent);
  }
}
