/*
 * One test output: its kind, MIME type, names, timestamp and raw bytes.
 */
package com.elridor.core.testapi;

public interface ITestArtifact {
  String getType();

  String getMimeContentType();

  String getName();

  String getTitle();

  long getTimestamp();

  byte[] getData();
}
