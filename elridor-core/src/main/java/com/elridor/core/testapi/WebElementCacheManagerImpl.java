/*
 * Stores the frame-wait flag in a plain field. A new instance reports the wait as not yet done.
 */
package com.elridor.core.testapi;

public class WebElementCacheManagerImpl implements IWebElementCacheManager
{
  private boolean frameWaitExecuted;

  public boolean isFrameWaitExecuted()
  {
    return frameWaitExecuted;
  }

  public void setFrameWaitExecuted(boolean frameWaitExecuted)
  {
    this.frameWaitExecuted = frameWaitExecuted;
  }
}
