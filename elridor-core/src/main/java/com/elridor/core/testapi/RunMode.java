package com.elridor.core.testapi;

/**
 * Run runs test cases as a whole; TestAuthoring runs them step by step while they are written.
 */
public enum RunMode {
  Run,
  TestAuthoring
}
