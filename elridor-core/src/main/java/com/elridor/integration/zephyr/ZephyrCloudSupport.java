/*
 * Decides whether a local test case and its linked Zephyr issue still agree, and reports the
 * outcome to listeners. A resource node is marked unmatched when either side is missing. Otherwise
 * the test case hashes are compared first, then the exported steps pair by pair, and the first
 * difference marks it changed. Helpers also build a readable path for a test case file relative to
 * the project's tests directory.
 */
package com.elridor.integration.zephyr;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.api.ITestStep;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.integration.core.api.IResource;
import com.elridor.integration.core.api.IResourceNode;
import com.elridor.integration.core.api.IResourceStateChangeListener;
import com.elridor.integration.core.api.IntegrationSupport;
import com.elridor.integration.core.api.ResourceChangeStatus;
import com.elridor.integration.zephyr.model.Issue;
import com.elridor.integration.zephyr.model.Teststep;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZephyrCloudSupport {

    /**
     * Throws so the class cannot be created, even through reflection.
     */
    private ZephyrCloudSupport() {
        throw new IllegalStateException("This is a utility class and cannot be instantiated");
    }
    
    /**
     * Walks from the file up to the tests directory, prepending each name and joining with " / ",
     * so tests/Login/Basic.testcase gives "Login / Basic". The file must lie under that directory,
     * because the walk stops only when it reaches it.
     */
    public static String getTestCasePathAndName(ITestProject testProject, File testCaseFile) {
        String testsPath = new File(testProject.toAbsolutePath(testProject.getRelativeTestsPath())).getAbsolutePath();
      
        StringBuilder builder = new StringBuilder();
        for(File f = testCaseFile; !testsPath.equals(f.getAbsolutePath()); f = f.getParentFile()) {
            String name = f.getName();
            // Only these extensions are stripped; any other name, directories included, is kept as
            // is.
            if (name.endsWith(".testcase") || name.endsWith(".setup") || name.endsWith(".teardown")) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
            if (builder.length()  > 0) {
                builder.insert(0, " / ");
            }
            builder.insert(0, name);
        }
        return builder.toString();
    }


    /**
     * Sets exactly one status on the node: UNMATCHED if either side is null, CHANGED on the first
     * mismatch, else UNCHANGED.
     */
    public static void populateResourceState(IRuntimeConfiguration runtimeConfiguration, ZephyrCloudUrl.TeststepStyle teststepStyle, IResourceNode resourceNode, ITestCase provarTestCase, Issue zephyrIssue) throws Exception {
        if (provarTestCase == null || zephyrIssue == null) {
            resourceNode.setResourceChangeStatus(ResourceChangeStatus.UNMATCHED);
            return;
        }
        
        // The step comparison runs only once the test case hashes match.
        if (!compareTestCase(runtimeConfiguration, resourceNode, zephyrIssue, provarTestCase)) {
            resourceNode.setResourceChangeStatus(ResourceChangeStatus.CHANGED);
            return;
        }

        if (!compareTeststeps(runtimeConfiguration, resourceNode, teststepStyle, zephyrIssue, provarTestCase)) {
            resourceNode.setResourceChangeStatus(ResourceChangeStatus.CHANGED);
            return;
        }

        resourceNode.setResourceChangeStatus(ResourceChangeStatus.UNCHANGED);
    }

    /**
     * Both hashes come from ZephyrIssueHash, and the local one uses the issue's key. Callers pass
     * a non-null issue, since the key is read whenever a test case is given.
     */
    private static boolean compareTestCase(IRuntimeConfiguration runtimeConfiguration, IResourceNode resourceNode, Issue zephyrIssue, ITestCase provarTestCase) {
        final String remoteMd5Hash = (zephyrIssue == null ? null : new ZephyrIssueHash(runtimeConfiguration, zephyrIssue).getHash());
        final String localMd5Hash  = (provarTestCase == null ? null : new ZephyrIssueHash(runtimeConfiguration, provarTestCase, zephyrIssue.getKey()).getHash());

        // Two test cases are the same if they have the same hash
        return StringSupport.equals(localMd5Hash, remoteMd5Hash);
    }


    private static boolean compareTeststeps(IRuntimeConfiguration runtimeConfiguration, IResourceNode resourceNode, ZephyrCloudUrl.TeststepStyle teststepStyle, Issue zephyrIssue, ITestCase provarTestCase) {
        // Get Designs Teststeps that can be exported to Zephyr
        List<IApiCall> provarTestSteps = getProvarDesignOrBddSteps(teststepStyle, provarTestCase);

        // The count check lets the loop below index both lists with the same position.
        if (provarTestSteps.size() != CollectionSupport.size(zephyrIssue.getTeststeps())) {
            // Test Cases differ if they have a different number of Designs steps
            return false;
        }

        // When the issue has no step list the loop is skipped, so the count check alone decides.
        if (zephyrIssue.getTeststeps()!= null) {
            for(int i = 0; i < zephyrIssue.getTeststeps().size(); i++) {
                Teststep zephyrTeststep = zephyrIssue.getTeststeps().get(i);
                IApiCall provarTestStep = provarTestSteps.get(i);

                // Steps are compared by position, so the same steps in a different order count as
                // a change.
                String zephyrTeststepMd5Hash = new ZephyrTeststepHash(runtimeConfiguration, zephyrTeststep).getHash();
                String provarDesignStepMd5Hash = new ZephyrTeststepHash(runtimeConfiguration, provarTestStep).getHash();

                if (!StringSupport.equals(zephyrTeststepMd5Hash, provarDesignStepMd5Hash)) {
                    // Test Cases differ if Designs Teststeps have different logic/hash
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * In BddSteps style only steps matching the BDD API ids are kept; any other style keeps design
     * steps. Order is preserved so the steps line up with Zephyr's by position.
     */
    private static List<IApiCall> getProvarDesignOrBddSteps(ZephyrCloudUrl.TeststepStyle teststepStyle, ITestCase provarTestCase) {
        List<IApiCall> provarTestSteps = new ArrayList<IApiCall>();

        for(ITestStep testStep: CollectionSupport.safeIterable(provarTestCase.getTestSteps())) {
            if ((teststepStyle == ZephyrCloudUrl.TeststepStyle.BddSteps) 
                    ? IntegrationSupport.isApiCall(testStep,IntegrationSupport.BBD_TESTAPIIDS) 
                    : IntegrationSupport.isDesignStepApiCall(testStep))
            {
                provarTestSteps.add((IApiCall)testStep);
            }
        }
        
        return provarTestSteps;
    }

    /**
     * A null listener list is a no-op; otherwise every listener is called in list order with the
     * same node and resource.
     */
    public static void fireResourceStateChange(List<IResourceStateChangeListener> listeners, IResourceNode resourceNode, IResource resource) {
        if (listeners == null) {
            return;
        }
        
        for(IResourceStateChangeListener l : listeners) {
            l.resourceStateChanged(resourceNode, resource);
        }
    }
}
