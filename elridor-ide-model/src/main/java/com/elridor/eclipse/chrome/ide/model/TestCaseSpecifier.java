/*
 * Records where a test case and a test item within it are located, and whether each is New or
 * Existing, using one Disposition enum for both. It holds values only and has no logic.
 */
package com.elridor.eclipse.chrome.ide.model;

public class TestCaseSpecifier {

    public enum Disposition {
        New,
        Existing
    }

    private Disposition disposition;
    private String testCasePath;
    private String testItemId;
    private String parentTestItemId;
    /**
     * Defaults to 0 when never set, because it is a primitive int.
     */
    private int testItemIndex;
    /**
     * Kept apart from disposition so the item and the test case can differ, e.g. a New item in an
     * Existing test case.
     */
    private Disposition testItemDisposition;

    public TestCaseSpecifier() {
    }

    /**
     * Sets only the test case disposition and path; the item fields stay null and the index 0.
     */
    public TestCaseSpecifier(Disposition disposition, String testCasePath) {
        this.disposition = disposition;
        this.testCasePath = testCasePath;
    }

    public Disposition getDisposition() {
        return disposition;
    }

    public void setDisposition(Disposition value) {
        this.disposition = value;
    }

    public String getTestCasePath() {
        return testCasePath;
    }

    public void setTestCasePath(String testCasePath) {
        this.testCasePath = testCasePath;
    }

    public String getParentTestItemId() {
        return parentTestItemId;
    }

    public void setParentTestItemId(String parentTestItemId) {
        this.parentTestItemId = parentTestItemId;
    }

    public int getTestItemIndex() {
        return testItemIndex;
    }

    public void setTestItemIndex(int testItemIndex) {
        this.testItemIndex = testItemIndex;
    }

    public String getTestItemId() {
        return testItemId;
    }

    public void setTestItemId(String testItemId) {
        this.testItemId = testItemId;
    }

    public Disposition getTestItemDisposition() {
        return testItemDisposition;
    }

    public void setTestItemDisposition(Disposition testItemDisposition) {
        this.testItemDisposition = testItemDisposition;
    }

}
