/*
 * Writes one test artifact from the same fields ITestArtifact exposes.
 */
package com.elridor.core.testapi;

public interface ITestArtifactManager {
  void writeTestArtifact(String type, String mimeContentType, String name, String title, long timestamp, byte[] data);
}
