package com.elridor.core.testapi;

import java.util.logging.Logger;

import org.openqa.selenium.ContextAware;
import org.openqa.selenium.WebDriver;

/**
 * Helpers for browser sessions on mobile devices.
 */
public class ProvarMobileSupport
{
  /**
   * Switches a hybrid app session to its first web view context, so web elements can be found.
   * Drivers without contexts are left as they are.
   */
  public static void switchContextToWebview(Logger logger, WebDriver webDriver, boolean ios)
  {
    if (!(webDriver instanceof ContextAware)) {
      return;
    }
    ContextAware contextAware = (ContextAware)webDriver;
    for (String contextHandle : contextAware.getContextHandles()) {
      if (contextHandle.startsWith("WEBVIEW")) {
        logger.info("Switching to web view context.  Context: " + contextHandle + ", iOS: " + ios);
        contextAware.context(contextHandle);
        return;
      }
    }
    logger.warning("No web view context found.  Contexts: " + contextAware.getContextHandles());
  }
}
