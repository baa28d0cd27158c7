package com.elridor.core.testapi;

import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IConnectionState;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.api.exceptions.ValueResolutionFailure;

import java.util.logging.Logger;

/**
 * What a test API sees of the run it is called in.
 */
public interface ITestExecutionContext extends IRuntimeConfiguration {
  Logger getTestLogger();

  IValueManager getValueManager();

  RunMode getRunMode();

  int getRunId();

  /**
   * The value of the named variable in the innermost scope holding it, or the default.
   */
  Object getValue(String name, Object defaultValue);

  /**
   * Held while test steps run, so nothing else changes the run's state meanwhile.
   */
  Object getTestExecutionMutex();

  /**
   * The class loader test APIs and page objects are loaded with.
   */
  ClassLoader getClassLoader();

  String getChromeExtensionPath();

  /**
   * Stores the value under the name in the scope; a plain object becomes a primitive value.
   */
  void setValue(String name, Object value, ValueScope valueScope);

  /**
   * The contents at an absolute URL or at a path relative to the test project; null when they
   * cannot be read.
   */
  byte[] fetchUrlContents(String url);

  IConnectionState createConnectionState(IConnectionDetails connectionDetails, String connectionTypeName, IConnectionState.ConnectionStatus status,
      String statusMessage, String variableName, ValueScope valueScope);

  void openParentLogRecord(long logRecordSequenceNumber);

  void closeParentLogRecord(long logRecordSequenceNumber);

  /**
   * Adds a resource, e.g. an open connection, to those the run manages.
   */
  void registerManagedResource(Object managedResource);

  /**
   * Marks a managed resource as in use by the current scope.
   */
  void referenceManagedResource(Object managedResource);

  IConnectionDetails getConnectionDetails(IIdentifier forConnectionId, boolean populateTransientProperties);

  /**
   * The value with its expressions resolved against the run's variables.
   */
  IValue resolveValue(IValue value) throws ValueResolutionFailure, InterruptedException;
}
