package com.elridor.testrunner.ant;

import com.elridor.core.testexecution.common.java.TestExecutionContainerDescriptorImpl;

/**
 * A plugin found on the task's class path: its test execution container descriptor and the jar or
 * folder its classes are loaded from.
 */
public class TestPlugin {
    private String name;
    private TestExecutionContainerDescriptorImpl testExecutionContainerDescriptor;
    private String relativeClasspathRoot;

    public TestPlugin() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TestExecutionContainerDescriptorImpl getTestExecutionContainerDescriptor() {
        return testExecutionContainerDescriptor;
    }

    public void setTestExecutionContainerDescriptor(TestExecutionContainerDescriptorImpl testExecutionContainerDescriptor) {
        this.testExecutionContainerDescriptor = testExecutionContainerDescriptor;
    }

    public String getRelativeClasspathRoot() {
        return relativeClasspathRoot;
    }

    public void setRelativeClasspathRoot(String relativeClasspathRoot) {
        this.relativeClasspathRoot = relativeClasspathRoot;
    }
}
