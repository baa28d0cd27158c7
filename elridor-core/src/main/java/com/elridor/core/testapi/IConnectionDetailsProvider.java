/*
 * Supplies connection details by connection name or identifier. The overloads add a test
 * environment name or a flag for filling in transient properties. Property change listeners can be
 * added and removed for connection refreshes.
 */
package com.elridor.core.testapi;

import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IIdentifier;

import java.beans.PropertyChangeListener;

public interface IConnectionDetailsProvider {
  IConnectionDetails getConnectionDetails(String forConnectionName);

  IConnectionDetails getConnectionDetails(String forConnectionName, String testEnvName);

  IConnectionDetails getConnectionDetails(String forConnectionName, boolean populateTransientProperties);

  IConnectionDetails getConnectionDetails(IIdentifier forConnectionId, boolean populateTransientProperties);

  void addConnectionRefreshPropertyChangeListener(PropertyChangeListener propertyChangeListener);

  void removeConnectionRefreshPropertyChangeListener(PropertyChangeListener propertyChangeListener);
}
