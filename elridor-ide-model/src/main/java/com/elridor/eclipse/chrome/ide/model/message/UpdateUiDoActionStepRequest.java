/*
 * Carries what is needed to update a UI step that performs an action: connection details, a
 * mapping scenario id, page structure items, the target test case and field, the interaction, step
 * options, an execution item id and an execute flag. Setters store references as given and getters
 * return them, so a list passed in is the same object the caller holds.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.Field;
import com.elridor.eclipse.chrome.ide.model.Interaction;
import com.elridor.eclipse.chrome.ide.model.PageStructureItem;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;
import com.elridor.eclipse.chrome.ide.model.TestStepOptions;

import java.util.List;

public class UpdateUiDoActionStepRequest extends ChromeIdeRequestImpl
{
	private static final String METHOD = "IDE.updateUiDoActionStepRequest";
	private ConnectionDetails connectionDetails;
	private String mappingScenarioId;
	/**
	 * The same list reference that was set is returned, and it is null when never set.
	 */
	private List<PageStructureItem> pageStructureItems;
	private TestCaseSpecifier targetTestCase;
	private Field targetField;
	private Interaction interaction;
	/**
	 * Primitive boolean, false unless setExecute(true) is called.
	 */
	private boolean execute;
	private String executionItemId;
	private TestStepOptions testStepOptions;
	
	public ConnectionDetails getConnectionDetails()
	{
		return this.connectionDetails;
	}

	public void setConnectionDetails(ConnectionDetails value)
	{
		this.connectionDetails = value;
	}
	
	public String getMappingScenarioId()
	{
		return this.mappingScenarioId;
	}

	public void setMappingScenarioId(String value)
	{
		this.mappingScenarioId = value;
	}
	
	public List<PageStructureItem> getPageStructureItems()
	{
		return this.pageStructureItems;
	}

	public void setPageStructureItems(List<PageStructureItem> value)
	{
		this.pageStructureItems = value;
	}
	
	public Field getTargetField()
	{
		return this.targetField;
	}
	
	public void setTargetField(Field value)
	{
		this.targetField = value;
	}
	
	public Interaction getInteraction()
	{
		return this.interaction;
	}

	public void setInteraction(Interaction value)
	{
		this.interaction = value;
	}
	
	public TestCaseSpecifier getTargetTestCase() {
		return this.targetTestCase;
	}

	public void setTargetTestCase(TestCaseSpecifier value) {
		this.targetTestCase = value;
	}
	public boolean isExecute()
	{
		return this.execute;
	}

	public void setExecute(boolean value)
	{
		this.execute = value;
	}
	
	public String getExecutionItemId()
	{
		return this.executionItemId;
	}

	public void setExecutionItemId(String value)
	{
		this.executionItemId = value;
	}
	
	public TestStepOptions getTestStepOptions()
	{
		return this.testStepOptions;
	}

	public void setTestStepOptions(TestStepOptions value)
	{
		this.testStepOptions = value;
	}
}
