/*
 * Bundles the full description of one test item in a reply to a details request: connection
 * details, the item itself, its test case specifier, page specifier, field, interaction and step
 * options. The constructor sets all seven values together after handing the method constant and
 * the originating request to the base response, and each can be replaced later through its setter.
 * Values are kept as plain references, and nothing here rejects null for any of them.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.Field;
import com.elridor.eclipse.chrome.ide.model.Interaction;
import com.elridor.eclipse.chrome.ide.model.PageSpecifier;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;
import com.elridor.eclipse.chrome.ide.model.TestItem;
import com.elridor.eclipse.chrome.ide.model.TestStepOptions;

public class GetTestItemDetailsResponse extends ChromeIdeResponseImpl {
    private static final String METHOD="IDE.getTestItemDetailsResponse";
    private ConnectionDetails connectionDetails;
    private TestItem testItem;
    private TestCaseSpecifier testCase;
    private PageSpecifier pageSpecifier;
    private Field field;
    private Interaction interaction;
    private TestStepOptions testStepOptions;

    /**
     * The request is only passed to the base constructor; none of its data is copied into this
     * response, unlike replies that copy an id from their request.
     */
    public GetTestItemDetailsResponse(GetTestItemDetailsRequest request, ConnectionDetails connectionDetails, TestItem testItem, TestCaseSpecifier testCase, PageSpecifier pageSpecifier, Field field, Interaction interaction, TestStepOptions testStepOptions) {
        super(METHOD, request);
        this.connectionDetails = connectionDetails;
        this.testItem = testItem;
        this.testCase = testCase;
        this.pageSpecifier = pageSpecifier;
        this.field = field;
        this.interaction = interaction;
        this.testStepOptions = testStepOptions;
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public TestItem getTestItem() {
        return testItem;
    }

    public void setTestItem(TestItem testItem) {
        this.testItem = testItem;
    }

    public TestCaseSpecifier getTestCase() {
        return testCase;
    }

    public void setTestCase(TestCaseSpecifier testCase) {
        this.testCase = testCase;
    }

    public PageSpecifier getPageSpecifier() {
        return pageSpecifier;
    }

    public void setPageSpecifier(PageSpecifier pageSpecifier) {
        this.pageSpecifier = pageSpecifier;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Interaction getInteraction() {
        return interaction;
    }

    public void setInteraction(Interaction interaction) {
        this.interaction = interaction;
    }

    public TestStepOptions getTestStepOptions() {
        return testStepOptions;
    }

    public void setTestStepOptions(TestStepOptions testStepOptions) {
        this.testStepOptions = testStepOptions;
    }
}
