/*
 * Points at a test case by its disposition, path, test item id, parent item id and item index.
 */
package com.elridor.eclipse.chrome.ide.model;

public class TestCaseSpecifier {

    /**
     * A separate enum from PageItemDefinition.Disposition, with no Embedded value. The two are not
     * interchangeable, even though New and Existing share their names.
     */
    public enum Disposition {
        New,
        Existing
    }

    private Disposition disposition;
    private String testCasePath;
    private String testItemId;
    private String parentTestItemId;
    /**
     * Defaults to 0 and is stored as given, with no range check.
     */
    private int testItemIndex;

    public TestCaseSpecifier() {
    }

    /**
     * Sets only the disposition and path. Both ids stay null and the index stays 0.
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

}
