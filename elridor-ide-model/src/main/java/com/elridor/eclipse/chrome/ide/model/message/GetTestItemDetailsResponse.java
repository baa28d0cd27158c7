/*
 * Returns the details of one test item for a GetTestItemDetailsRequest. The two constructors fill
 * different subsets of the fields: one sets page, field, interaction, supported interactions, step
 * options and page structure, and the other sets a test API. Fields that a constructor does not
 * set stay null until their setters are called, so readers must check which shape they received.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.Field;
import com.elridor.eclipse.chrome.ide.model.Interaction;
import com.elridor.eclipse.chrome.ide.model.PageSpecifier;
import com.elridor.eclipse.chrome.ide.model.PageStructureItem;
import com.elridor.eclipse.chrome.ide.model.SupportedInteraction;
import com.elridor.eclipse.chrome.ide.model.TestApi;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;
import com.elridor.eclipse.chrome.ide.model.TestItem;
import com.elridor.eclipse.chrome.ide.model.TestStepOptions;

import java.util.List;

public class GetTestItemDetailsResponse extends ChromeIdeResponseImpl
{
	private static final String METHOD = "IDE.getTestItemDetailsResponse";	

	private TestItem testItem;
	private TestCaseSpecifier testCase;
	private PageSpecifier pageSpecifier;
	private Field field;
	private Interaction interaction;
	private TestStepOptions testStepOptions;
	private List<PageStructureItem> pageStructureItem;
	private List<SupportedInteraction> supportedInteractions;
	/**
	 * Set only by the second constructor or setTestApi; the first constructor leaves it null.
	 */
	private TestApi testApi;
			
	/**
	 * Argument order differs from field order: supportedInteractions comes before testStepOptions
	 * and pageStructureItem comes last. testApi is not assigned here.
	 */
	public GetTestItemDetailsResponse(GetTestItemDetailsRequest request, TestItem testItem, TestCaseSpecifier testCase, PageSpecifier pageSpecifier, Field field, Interaction interaction, List<SupportedInteraction> supportedInteractions, TestStepOptions testStepOptions, List<PageStructureItem> pageStructureItem)
	{
		super(METHOD, request);
		this.testItem = testItem;
		this.testCase = testCase;
		this.pageSpecifier = pageSpecifier;
		this.field = field;
		this.interaction = interaction;
		this.pageStructureItem = pageStructureItem;
		this.supportedInteractions = supportedInteractions;
		this.testStepOptions = testStepOptions;
	}
	
	/**
	 * Sets only testItem, testCase and testApi, the last through setTestApi, so pageSpecifier,
	 * field, interaction, testStepOptions and both lists stay null.
	 */
	public GetTestItemDetailsResponse(GetTestItemDetailsRequest request, TestItem testItem, TestCaseSpecifier testCase, TestApi testApi)
	{
		super(METHOD, request);
		this.testItem = testItem;
		this.testCase = testCase;
		setTestApi(testApi);
	}
	
	public TestItem getTestItem()
	{
		return this.testItem;
	}
	
	public void setTestItem(TestItem value)
	{
		this.testItem = value;
	}
	
	public TestCaseSpecifier getTestCase()
	{
		return this.testCase;
	}
	
	public void setTestCase(TestCaseSpecifier value)
	{
		this.testCase = value;
	}
	
	public PageSpecifier getPageSpecifier()
	{
		return this.pageSpecifier;
	}
	
	public void setPageSpecifier(PageSpecifier value)
	{
		this.pageSpecifier = value;
	}
	
	public Field getField()
	{
		return this.field;
	}
	
	public void setField(Field value)
	{
		this.field = value;
	}
	
	public Interaction getInteraction()
	{
		return this.interaction;
	}
	
	public void setInteraction(Interaction value)
	{
		this.interaction = value;
	}
	
	public TestStepOptions getTestStepOptions()
	{
		return this.testStepOptions;
	}
	
	public void setTestStepOptions(TestStepOptions value)
	{
		this.testStepOptions = value;
	}
	
	/**
	 * Returns the whole list despite the singular name, and it is null when the test API
	 * constructor was used.
	 */
	public List<PageStructureItem> getPageStructureItem()
	{
		return this.pageStructureItem;
	}
	
	public void setPageStructureItem(List<PageStructureItem> value)
	{
		this.pageStructureItem = value;
	}
	
	public List<SupportedInteraction> getSupportedInteractions()
	{
		return this.supportedInteractions;
	}
	
	public void setSupportedInteractions(List<SupportedInteraction> value)
	{
		this.supportedInteractions = value;
	}
	
	public TestApi getTestApi()
	{
		return this.testApi;
	}
	
	public void setTestApi(TestApi value)
	{
		this.testApi = value;
	}
	
}
