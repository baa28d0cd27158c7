/*
 * Carries the data for a do-action step: connection details, the execution item and mapping
 * scenario ids, page structure items, target test case and field, a row locator, the interaction,
 * step options and an execute flag. With only the default constructor, every field starts null or
 * false and is filled only through setters. Getters return the stored references, including the
 * page structure list, so changes made through them reach this request.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.Field;
import com.elridor.eclipse.chrome.ide.model.Interaction;
import com.elridor.eclipse.chrome.ide.model.PageStructureItem;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;
import com.elridor.eclipse.chrome.ide.model.TestStepOptions;

import java.util.List;

public class UpdateUiDoActionStepRequest extends ChromeIdeRequestImpl {
    private static final String METHOD="IDE.updateUiDoActionStepRequest";
    private ConnectionDetails connectionDetails;
    private String executionItemId;
    private String mappingScenarioId;
    /**
     * Kept as given and returned as is, so changes by whoever set or read it are seen by this
     * request; it stays null until set.
     */
    private List<PageStructureItem> pageStructureItems;
    private TestCaseSpecifier targetTestCase;
    private Field targetField;
    /**
     * Plain string that stays null until set; nothing here checks its form.
     */
    private String rowLocator;
    private Interaction interaction;
    private TestStepOptions testStepOptions;
    /**
     * Defaults to false, so the request reports no execution unless setExecute(true) is called.
     */
    private boolean execute;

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

    public TestCaseSpecifier getTargetTestCase() {
        return targetTestCase;
    }

    public void setTargetTestCase(TestCaseSpecifier targetTestCase) {
        this.targetTestCase = targetTestCase;
    }

    public boolean isExecute() {
        return execute;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    public String getRowLocator() {
        return rowLocator;
    }

    public void setRowLocator(String rowLocator) {
        this.rowLocator = rowLocator;
    }

    public String getExecutionItemId() {
        return executionItemId;
    }

    public void setExecutionItemId(String executionItemId) {
        this.executionItemId = executionItemId;
    }

    public TestStepOptions getTestStepOptions() {
        return testStepOptions;
    }

    public void setTestStepOptions(TestStepOptions testStepOptions) {
        this.testStepOptions = testStepOptions;
    }
}
