package com.elridor.testrunner.ant;

/**
 * Nested element &lt;testEnvironments&gt; of the runner task.
 */
public class TestEnvironments {
}
