/*
 * Takes a connection state, keyed by the id of a run.
 */
package com.elridor.core.testapi;

import com.elridor.core.model.base.api.IConnectionState;

public interface IConnectionStateUpdater {
  void updateConnectionState(int runId, IConnectionState connectionState);
}
