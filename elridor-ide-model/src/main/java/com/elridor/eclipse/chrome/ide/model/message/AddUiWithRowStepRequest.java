/*
 * Holds, as a mutable bean, a request that names a target field and row locator within a target
 * test case, along with connection details, a mapping scenario id, page structure items and an
 * execute flag. It has the same fields as AddUiDoActionStepRequest minus the interaction and step
 * options, and likewise adds no logic. Setters store values unchecked, and an unset object
 * property reads back as null.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.Field;
import com.elridor.eclipse.chrome.ide.model.PageStructureItem;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;

import java.util.List;

public class AddUiWithRowStepRequest extends ChromeIdeRequestImpl {
    private static final String METHOD = "IDE.addUiWithRowStepRequest";

    private ConnectionDetails connectionDetails;
    private String mappingScenarioId;
    private List<PageStructureItem> pageStructureItems;
    private TestCaseSpecifier targetTestCase;
    private Field targetField;
    private String rowLocator;
    private boolean execute; // should we execute the step right away?

    public String getMappingScenarioId() {
        return mappingScenarioId;
    }

    public void setMappingScenarioId(String mappingScenarioId) {
        this.mappingScenarioId = mappingScenarioId;
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public List<PageStructureItem> getPageStructureItems() {
        return pageStructureItems;
    }

    /**
     * Stores the given list reference rather than a copy, so the caller and this request share one
     * list.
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
     * When this is never called, execute reads false, as for any boolean field.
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
