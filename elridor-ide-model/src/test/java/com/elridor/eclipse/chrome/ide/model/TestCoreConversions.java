/*
 * Checks that core model objects convert correctly into the IDE model objects built from them:
 * test APIs and their parameters, functions, locator strategies, page controls and value types. It
 * also checks fields and page item definitions, which are built directly. Core inputs are dynamic
 * proxies from fake. Their getters read a name/value map kept for each object, and their setters
 * write into that same map, so a test can also see what a conversion writes back onto its input.
 * Each test builds its inputs, runs one constructor, then checks the converted getters, often with
 * a second, sparse input to cover absent values.
 */
package com.elridor.eclipse.chrome.ide.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.elridor.core.model.api.api.IActivableBlockLocatorStrategy;
import com.elridor.core.model.api.api.ILabelLocatorStrategy;
import com.elridor.core.model.api.api.IPageControl;
import com.elridor.core.model.api.api.IPageStrategy;
import com.elridor.core.model.api.api.IPageStrategyType;
import com.elridor.core.model.api.api.ITabLocatorStrategy;
import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.api.api.ITestApiCompoundParameter;
import com.elridor.core.model.api.api.ITestApiParameter;
import com.elridor.core.model.api.api.ITestFunction;
import com.elridor.core.model.base.api.FieldLocatorType;
import com.elridor.core.model.base.api.FindByType;
import com.elridor.core.model.base.api.IDocumentation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IParameterGroup;
import com.elridor.core.model.base.api.IStrategyLocator;
import com.elridor.core.model.base.api.ITestMethod;
import com.elridor.core.model.base.api.IValueType;
import com.elridor.core.model.base.api.IValueTypeConstraint;
import com.elridor.core.model.base.api.ParameterDirection;
import com.elridor.core.model.base.java.BooleanValueType;
import com.elridor.core.model.base.java.ButtonValueType;
import com.elridor.core.model.base.java.ChoiceValueType;
import com.elridor.core.model.base.java.DateTimeValueType;
import com.elridor.core.model.base.java.DateValueType;
import com.elridor.core.model.base.java.LinkValueType;
import com.elridor.core.model.base.java.NameAndValue;
import com.elridor.core.model.base.java.NumericValueType;
import com.elridor.core.model.base.java.TextValueType;

public class TestCoreConversions {

	/**
	 * Each test method fails if it runs longer than twenty seconds, so a conversion that loops
	 * forever shows up as a failure instead of a hung run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(20);

	/**
	 * A core object of the given interfaces: each getter answers its value from the name/value
	 * pairs (null, false or 0 when absent) and each setter stores one.
	 */
	private static Object fake(Class<?>[] types, Object... nameValues) {
		// The handler below captures this map for the life of the proxy, so a setter called during
		// a conversion is seen by every later getter on the same object. nameValues must alternate
		// a String name and its value; an odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		Map<String, Object> values = new HashMap<>();
		for (int i = 0; i < nameValues.length; i += 2) {
			values.put((String) nameValues[i], nameValues[i + 1]);
		}
		// Every interface method, including equals, hashCode and toString, reaches this one
		// handler, which picks its answer only from the method name and return type.
		return Proxy.newProxyInstance(TestCoreConversions.class.getClassLoader(), types, (proxy, method, args) -> {
			// The property key is the method name without a leading get, is or set, with its first
			// letter lowercased: getParameterGroupName and setParameterGroupName both map to
			// parameterGroupName, and isUserSelectable maps to userSelectable.
			String key = method.getName().replaceFirst("^(get|is|set)", "");
			key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
			// Setters store their single argument and return null, which the proxy accepts for a
			// void method.
			if (method.getName().startsWith("set")) {
				values.put(key, args[0]);
				return null;
			}
			Object value = values.get(key);
			// A proxy cannot return null for a primitive result, because unboxing it throws
			// NullPointerException. So an absent boolean answers false and an absent int answers
			// 0, while an absent object property answers null.
			if (value == null && method.getReturnType() == boolean.class) return false;
			if (value == null && method.getReturnType() == int.class) return 0;
			return value;
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Object... nameValues) {
		// The cast holds because the proxy implements exactly the one interface given.
		return (T) fake(new Class<?>[] {type}, nameValues);
	}

	/**
	 * Identifiers and documentation are given as lambdas over their single method, so the
	 * conversion can only read the string back, and fake is not needed for them.
	 */
	private static IIdentifier id(String id) {
		return () -> id;
	}

	private static IDocumentation doc(String content) {
		return () -> content;
	}

	@Test
	public void testTestApiFlattensCompoundParameters() {
		// The target belongs to group main, while the compound's child names group other, which
		// the conversion is expected to replace.
		IParameter target = fake(ITestApiParameter.class, "name", "Target", "parameterDirection", ParameterDirection.In, "parameterGroupName", "main");
		IParameter child = fake(ITestApiParameter.class, "name", "Field", "parameterDirection", ParameterDirection.In, "parameterGroupName", "other");
		// A compound parameter with children is not kept itself. Its children appear in its place
		// and take its group name, so Field reports locate instead of other.
		IParameter compound = fake(ITestApiCompoundParameter.class, "name", "Locator", "parameterDirection", ParameterDirection.In,
				"parameterGroupName", "locate", "parameters", Arrays.asList(child));
		// A compound with an empty list and no group name stays in the list as itself, giving
		// Options/null.
		IParameter emptyCompound = fake(ITestApiCompoundParameter.class, "name", "Options", "parameterDirection", ParameterDirection.In,
				"parameters", new ArrayList<>());
		ITestApi api = fake(ITestApi.class, "id", id("UiDoAction"), "title", "UI Action", "summary", doc("Acts on a field"),
				"userSelectable", true, "testApiGroups", Arrays.asList("UI", "Web"),
				"parameterGroups", Arrays.asList(fake(IParameterGroup.class, "name", "locate", "title", "Locate")),
				"parameters", Arrays.asList(target, compound, emptyCompound));

		TestApi testApi = new TestApi(api);

		assertEquals("UiDoAction", testApi.getApiName());
		assertEquals("UI Action", testApi.getTitle());
		assertEquals("Acts on a field", testApi.getSummary());
		// The group name is the first entry of testApiGroups, so UI is chosen over Web.
		assertEquals("UI", testApi.getGroupName());
		// Only userSelectable is set on the core API, yet the exposed and edit-supported flags are
		// expected to be true as well.
		assertTrue(testApi.isUserSelectable() && testApi.isExposedInTB() && testApi.isEditSupportedInTB());
		assertEquals("locate", testApi.getParameterGroups().get(0).getName());
		assertEquals("Locate", testApi.getParameterGroups().get(0).getTitle());
		List<String> names = new ArrayList<>();
		for (TestApiParameter parameter : testApi.getParameters()) {
			names.add(parameter.getId() + "/" + parameter.getParamGroupName());
		}
		// Order follows the core list with the compound expanded in place: Target, then Locator's
		// child Field, then Options.
		assertEquals(Arrays.asList("Target/main", "Field/locate", "Options/null"), names);
		// The fake's setter shows that the conversion wrote the compound's group onto the core
		// child object itself, not only onto the converted copy.
		assertEquals("locate", child.getParameterGroupName());
	}

	@Test
	public void testTestApiParameterFromCoreParameter() {
		// A choice value type with a values constraint is listed before a text type. The converted
		// parameter takes only the first, so its id is choice and its constraint values=a,b comes
		// through.
		IValueType choice = new ChoiceValueType();
		choice.addValueTypeConstraint("values", "a,b");
		IParameter parameter = fake(ITestApiParameter.class, "name", "Mode", "title", "Mode title", "defaultValue", "a",
				"parameterDirection", ParameterDirection.InOut, "parameterGroupName", "g", "mandatory", true, "internal", true,
				"password", true, "remarks", doc("remarks"), "summary", doc("summary"),
				"valueTypes", Arrays.asList(choice, new TextValueType()), "resultNameParameter", true);

		TestApiParameter result = new TestApiParameter(parameter);

		assertEquals("Mode", result.getId());
		assertEquals("Mode title", result.getTitle());
		assertEquals("a", result.getDefaultValue());
		// The direction enum arrives as its constant name, InOut.
		assertEquals("InOut", result.getParamDirection());
		assertEquals("g", result.getParamGroupName());
		assertTrue(result.isMandatory() && result.isInternal() && result.isPassword() && result.isResultNameParameter());
		assertEquals("remarks", result.getRemarks());
		assertEquals("summary", result.getSummary());
		assertEquals("choice", result.getValueType().getId());
		assertEquals("values", result.getValueType().getValueTypeConstraints().get(0).getId());
		assertEquals("a,b", result.getValueType().getValueTypeConstraints().get(0).getValue());

		// This parameter implements only IParameter. Its map holds resultNameParameter true, but
		// that interface has no getter for it, so the converted flag stays false. With no value
		// types or summary, the matching results are null.
		TestApiParameter plain = new TestApiParameter(fake(IParameter.class, "name", "x", "parameterDirection", ParameterDirection.Out,
				"resultNameParameter", true));
		assertFalse(plain.isResultNameParameter());
		assertNull(plain.getValueType());
		assertNull(plain.getSummary());
	}

	@Test
	public void testTestFunctionFromCoreFunction() {
		IParameter text = fake(IParameter.class, "name", "text", "parameterDirection", ParameterDirection.In);
		ITestFunction function = fake(ITestFunction.class, "id", id("fn.Upper"), "name", "Upper", "title", "Upper case",
				"documentationUrlString", "http://127.0.0.1/upper", "testFunctionGroups", Arrays.asList("String"),
				"aliases", Arrays.asList("UPPER"), "summary", doc("summary"), "remarks", doc("remarks"), "parameters", Arrays.asList(text));

		TestFunction result = new TestFunction(function);

		assertEquals("fn.Upper", result.getId());
		assertEquals("Upper", result.getName());
		assertEquals("Upper case", result.getTitle());
		assertEquals("http://127.0.0.1/upper", result.getDocumentationUrl());
		assertEquals(Arrays.asList("String"), result.getTestFunctionGroups());
		assertEquals(Arrays.asList("UPPER"), result.getAliases());
		assertEquals("summary", result.getSummary());
		assertEquals("remarks", result.getRemarks());
		assertEquals("text", result.getParameters().get(0).getId());
		// A function with no parameter list converts to an empty list, while a null function
		// leaves the parameter list null instead.
		assertTrue(new TestFunction(fake(ITestFunction.class, "id", id("f"))).getParameters().isEmpty());
		assertNull(new TestFunction(null).getParameters());
	}

	/**
	 * Renders each locator as name:findByType=locator, adding preceding and the applies-if pair
	 * when present, and ends each with a semicolon; for example the tab locator gives
	 * tab:css=a.tab if id=panel;. A null list would throw NullPointerException, so the empty
	 * expectations below also prove the lists are not null.
	 */
	private static String describe(List<StrategyLocator> locators) {
		StringBuilder sb = new StringBuilder();
		for (StrategyLocator locator : locators) {
			// A null applies-if locator adds nothing to the text.
			ElementLocator applies = locator.getAppliesIfElementLocator();
			sb.append(locator.getName()).append(':').append(locator.getElementLocator().getFindByType()).append('=')
					.append(locator.getElementLocator().getFindByLocator()).append(locator.isPreceding() ? " preceding" : "")
					.append(applies == null ? "" : " if " + applies.getFindByType() + "=" + applies.getFindByLocator()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void testLocatorStrategyFromCoreStrategy() {
		IStrategyLocator label = fake(IStrategyLocator.class, "name", "label", "findByType", FindByType.xpath, "findByValue", "//label",
				"preceding", true);
		IStrategyLocator tab = fake(IStrategyLocator.class, "name", "tab", "findByType", FindByType.css, "findByValue", "a.tab",
				"appliesIfFindByType", FindByType.id, "appliesIfFindByValue", "panel");
		IStrategyLocator content = fake(IStrategyLocator.class, "name", "content", "findByType", FindByType.name, "findByValue", "body");
		// The strategy type is read through this single-method lambda, and its string becomes the
		// converted type.
		IPageStrategyType type = () -> "tabbedBlock";
		// One proxy implements the three strategy interfaces at once, so a single core object
		// carries block, label and tab locator lists together.
		IPageStrategy strategy = (IPageStrategy) fake(new Class<?>[] {IActivableBlockLocatorStrategy.class, ILabelLocatorStrategy.class,
				ITabLocatorStrategy.class}, "id", id("s1"), "title", "Tabs", "name", "tabs", "priority", 5, "strategyType", type,
				"blockName", "Details", "labelLocators", Arrays.asList(label), "controlLocators", Arrays.asList(content),
				"contentLocators", Arrays.asList(content, label), "headerLocators", Arrays.asList(tab),
				"activatorLocators", Arrays.asList(tab, label));

		LocatorStrategy result = new LocatorStrategy(strategy);

		assertEquals("s1", result.getId());
		assertEquals("Tabs", result.getTitle());
		assertEquals("tabs", result.getName());
		assertEquals(5, result.getPriority());
		assertEquals("tabbedBlock", result.getType());
		assertEquals("Details", result.getBlockName());
		// Each converted list keeps the core order, and locator objects are shared across lists,
		// so label shows up in the label, content and activator output alike.
		assertEquals("label:xpath=//label preceding;", describe(result.getLabelLocators()));
		assertEquals("content:name=body;", describe(result.getControlLocators()));
		assertEquals("content:name=body;label:xpath=//label preceding;", describe(result.getContentLocators()));
		assertEquals("tab:css=a.tab;", describe(result.getHeaderLocators()));
		assertEquals("tab:css=a.tab if id=panel;label:xpath=//label preceding;", describe(result.getActivatorLocators()));

		// A strategy that implements only IPageStrategy still converts. Its block name is null,
		// and its content, activator and header lists come out empty rather than null.
		LocatorStrategy plain = new LocatorStrategy(fake(IPageStrategy.class, "id", id("s2"), "strategyType", type,
				"labelLocators", Arrays.asList(label)));
		assertNull(plain.getBlockName());
		assertEquals("", describe(plain.getContentLocators()) + describe(plain.getActivatorLocators()) + describe(plain.getHeaderLocators()));
	}

	@Test
	public void testPageControlFromCoreControl() {
		// A test method named set with one value parameter becomes the control's single
		// interaction.
		ITestMethod set = fake(ITestMethod.class, "name", "set", "title", "Set value", "parameters",
				Arrays.asList(fake(IParameter.class, "name", "value", "title", "Value")));
		IPageControl control = fake(IPageControl.class, "id", id("pc.datePicker"), "title", "Date picker", "html", "<input>",
				"javascript", "pick()", "matchXPath", "//input[@type='date']", "webElementValueAccessorName", "DateValue",
				"webElementAttributeAccessorName", "DateAttribute", "testMethods", Arrays.asList(set));

		PageControl result = new PageControl(control);

		assertEquals("pc.datePicker", result.getId());
		assertEquals("Date picker", result.getTitle());
		assertEquals("<input>", result.getHtml());
		assertEquals("pick()", result.getJavascript());
		assertEquals("//input[@type='date']", result.getMatchXPath());
		assertEquals("DateValue", result.getWebElementValueAccessorName());
		assertEquals("DateAttribute", result.getWebElementAttributeAccessorName());
		// interactions is read directly as a field. Each test method's name becomes an interaction
		// id, and each parameter name becomes a parameter id.
		PageControlInteraction interaction = result.interactions.get(0);
		assertEquals("set", interaction.getId());
		assertEquals("Set value", interaction.getTitle());
		assertEquals("value", interaction.getParameters().get(0).getId());
		assertEquals("Value", interaction.getParameters().get(0).getTitle());
	}

	@Test
	public void testValueTypeToAndFromCore() {
		// Constraints are added min first, then max, so index 1 of the converted list is max.
		IValueType numeric = new NumericValueType();
		numeric.addValueTypeConstraint("min", "0");
		numeric.addValueTypeConstraint("max", "9");

		ValueType valueType = new ValueType(numeric);
		assertEquals("numeric", valueType.getId());
		assertEquals("max", valueType.getValueTypeConstraints().get(1).getId());
		assertEquals("9", valueType.getValueTypeConstraints().get(1).getValue());

		// Converting back yields the concrete NumericValueType class again, with both constraints
		// in their original order.
		IValueType back = valueType.toValueType();
		assertEquals(NumericValueType.class, back.getClass());
		List<String> constraints = new ArrayList<>();
		for (IValueTypeConstraint constraint : back.getValueTypeConstraints()) {
			constraints.add(constraint.getId() + "=" + constraint.getValue());
		}
		assertEquals(Arrays.asList("min=0", "max=9"), constraints);

		// Ids map to classes pairwise by index. The match is case-sensitive, so Boolean falls back
		// to TextValueType, as does a null id. The id is the assertion message, so a failure names
		// its case.
		String[] ids = {"boolean", "button", "link", "choice", "date", "dateTime", "Boolean", null};
		Class<?>[] types = {BooleanValueType.class, ButtonValueType.class, LinkValueType.class, ChoiceValueType.class,
				DateValueType.class, DateTimeValueType.class, TextValueType.class, TextValueType.class};
		for (int i = 0; i < ids.length; i++) {
			ValueType byId = new ValueType(ids[i], null);
			assertEquals(ids[i], types[i], byId.toValueType().getClass());
		}
	}

	@Test
	public void testFieldBuildsPlatformLocator() {
		List<NameAndValue> properties = Arrays.asList(new NameAndValue("tag", "input"));
		// The arguments in order are id, type, text, find-by type, label type, label key, locator,
		// properties, device and locator type. The device string keys the platform locator built
		// from the rest.
		Field field = new Field("f1", Field.FieldType.WebElement, "acctName", "xpath", "fieldLabel", "Account_Name", "//input",
				properties, "ANDROID", FieldLocatorType.Custom);

		assertEquals("f1", field.getId());
		// Without a model binding, the id is returned as is.
		assertEquals("f1", field.getIdWithModelBinding());
		assertEquals("WebElement", field.getType());
		assertEquals("acctName", field.getText());
		assertEquals("Account_Name", field.getFindByLabelKey());
		PlatformElementLocator platform = field.getPlatformElementLocatorForDevice("ANDROID");
		assertEquals("fieldLabel", platform.getFindByLabelType());
		assertEquals("Account_Name", platform.getFindByLabelKey());
		assertEquals("xpath", platform.getElementLocator().getFindByType());
		assertEquals("//input", platform.getElementLocator().getFindByLocator());
		assertEquals(properties, platform.getElementLocator().getFindByProperties());
		assertEquals("Custom", platform.getElementLocator().getLocatorType());

		// This shorter constructor joins the label and the name into the text, Account (acctName),
		// and joins the binding onto the id as f2|Account.Name. It files its id locator under
		// DESKTOP only, so an ANDROID lookup returns null.
		Field labelled = new Field("f2", Field.FieldType.WebElement, "acctName", "Account", "Account.Name", "id", "acct");
		assertEquals("Account (acctName)", labelled.getText());
		assertEquals("f2|Account.Name", labelled.getIdWithModelBinding());
		assertEquals("acct", labelled.getPlatformElementLocatorForDevice("DESKTOP").getElementLocator().getFindByLocator());
		assertNull(labelled.getPlatformElementLocatorForDevice("ANDROID"));
	}

	@Test
	public void testPageItemDefinitionCopyKeepsProperties() {
		PageItemDefinition definition = new PageItemDefinition();
		definition.setItemName("acctName");
		definition.setProperties(Arrays.asList(new NameAndValue("tag", "input")));
		// The copy must keep both the item name and the properties, which getPropertyMap turns
		// into a map from each name to its value.
		PageItemDefinition copy = new PageItemDefinition(definition);
		assertEquals("acctName", copy.getItemName());
		assertEquals("input", copy.getPropertyMap().get("tag"));
	}
}
