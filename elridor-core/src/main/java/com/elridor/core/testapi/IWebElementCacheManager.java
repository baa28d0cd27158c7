package com.elridor.core.testapi;

/**
 * Per-session state kept for locating web elements.
 */
public interface IWebElementCacheManager
{
  /**
   * Whether the one-off wait for frames to load has been done in this session.
   */
  boolean isFrameWaitExecuted();

  void setFrameWaitExecuted(boolean frameWaitExecuted);
}
