/*
 * Holds, as a mutable bean, everything a request to add an action step carries: connection
 * details, a mapping scenario id, page structure items, the target test case and field, a row
 * locator, the interaction, step options and an execute flag. It adds no logic of its own. Each
 * property has a plain getter and setter with no checks, so any object property stays null, and
 * execute stays false, until it is set. No constructor is declared, so instances come from
 * ChromeIdeRequestImpl's public no-argument constructor.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.Field;
import com.elridor.eclipse.chrome.ide.model.Interaction;
import com.elridor.eclipse.chrome.ide.model.PageStructureItem;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;
import com.elridor.eclipse.chrome.ide.model.TestStepOptions;

import java.util.List;

public class AddUiDoActionStepRequest extends ChromeIdeRequestImpl {
    private static final String METHOD = "IDE.addUiDoActionStepRequest";

    private ConnectionDetails connectionDetails;
    private String mappingScenarioId;
    private List<PageStructureItem> pageStructureItems;
    private TestCaseSpecifier targetTestCase;
    private Field targetField;
    private String rowLocator;
    private Interaction interaction;
    private TestStepOptions testStepOptions;
    private boolean execute; // should we execute the step right away?

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public String getMappingScenarioId() {
        return mappingScenarioId;
    }

    public void setMappingScenarioId(String mappingScenarioId) {
        this.mappingScenarioId = mappingScenarioId;
    }

    public List<PageStructureItem> getPageStructureItems() {
        return pageStructureItems;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in this
     * request; a null list stays null.
     */
    public void setPageStructureItems(List<PageStructureItem> pageStructureItems) {
        this.pageStructureItems = pageStructureItems;
    }

    public Field getTargetField() {
        return targetField;
    }

    public void setTargetField(Field targetField) {
        this.targetField = targetField;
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

    public TestCaseSpecifier getTargetTestCase() {
        return targetTestCase;
    }

    public void setTargetTestCase(TestCaseSpecifier targetTestCase) {
        this.targetTestCase = targetTestCase;
    }

    public boolean isExecute() {
        return execute;
    }

    /**
     * When this is never called, execute reads false, so a step is flagged only after
     * setExecute(true).
     */
    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    public String getRowLocator() {
        return rowLocator;
    }

    public void setRowLocator(String rowLocator) {
        this.rowLocator = rowLocator;
    }
}
