/*
 * Holds one parameter's settings and reads or writes them as attributes through the portable
 * serializer, using the same field numbers and names in both directions so a written parameter
 * reads back as written. The source value travels as text and becomes a value object through
 * ValueSupport. Several interface methods give fixed answers that no field can change. Apart from
 * fromPortable, only the group name and the result-field analyser can be set after construction.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.api.api.ITestApiParameter;
import com.elridor.core.model.base.api.IDocumentation;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.IValueType;
import com.elridor.core.model.base.api.ParameterDirection;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.List;

/**
 * A parameter of a test case or of a test API. An output parameter of a test case takes its value
 * from its source value when the test case ends.
 */
public class TestParameterImpl implements ITestApiParameter, IPortable {
	private String name;
	private String title;
	private String defaultValue;
	private ParameterDirection parameterDirection;
	private String parameterGroupName;
	private boolean mandatory;
	private boolean resultName;
	private String resultFieldAnalyserClass;
	private String resultFieldAnalyserParams;
	private String generatedParameterPrefix;
	private IValue sourceValue;

	/**
	 * Empty instance for the serializer to fill through fromPortable; every field stays null or
	 * false until then.
	 */
	public TestParameterImpl() {
	}

	public TestParameterImpl(String name, ParameterDirection parameterDirection) {
		this.name = name;
		this.parameterDirection = parameterDirection;
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		name = serializer.getString(1, "name", FieldPlacement.AsAttribute, null);
		title = serializer.getString(2, "title", FieldPlacement.AsAttribute, null);
		defaultValue = serializer.getString(3, "default", FieldPlacement.AsAttribute, null);
		String direction = serializer.getString(4, "direction", FieldPlacement.AsAttribute, null);
		// A missing direction stays null; any other text must be exactly the name of a
		// ParameterDirection constant, or valueOf throws IllegalArgumentException out of
		// fromPortable.
		parameterDirection = direction == null ? null : ParameterDirection.valueOf(direction);
		mandatory = serializer.getBoolean(5, "mandatory", FieldPlacement.AsAttribute, false);
		resultName = serializer.getBoolean(6, "resultName", FieldPlacement.AsAttribute, false);
		resultFieldAnalyserClass = serializer.getString(7, "resultFieldAnalyser", FieldPlacement.AsAttribute, null);
		resultFieldAnalyserParams = serializer.getString(8, "resultFieldAnalyserParams", FieldPlacement.AsAttribute, null);
		generatedParameterPrefix = serializer.getString(9, "generatedParameterPrefix", FieldPlacement.AsAttribute, null);
		// Text containing a brace becomes an expression value, other text a plain value, and a
		// missing attribute leaves sourceValue null.
		sourceValue = ValueSupport.parseValue(serializer.getString(10, "value", FieldPlacement.AsAttribute, null));
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(name, 1, "name", FieldPlacement.AsAttribute, null);
		serializer.put(title, 2, "title", FieldPlacement.AsAttribute, null);
		serializer.put(defaultValue, 3, "default", FieldPlacement.AsAttribute, null);
		// fromPortable reads field 4 back as text and passes it to valueOf, so whatever is written
		// here must be the constant's name.
		serializer.put(parameterDirection, 4, "direction", FieldPlacement.AsAttribute, null);
		serializer.put(mandatory, 5, "mandatory", FieldPlacement.AsAttribute, false);
		serializer.put(resultName, 6, "resultName", FieldPlacement.AsAttribute, false);
		serializer.put(resultFieldAnalyserClass, 7, "resultFieldAnalyser", FieldPlacement.AsAttribute, null);
		serializer.put(resultFieldAnalyserParams, 8, "resultFieldAnalyserParams", FieldPlacement.AsAttribute, null);
		serializer.put(generatedParameterPrefix, 9, "generatedParameterPrefix", FieldPlacement.AsAttribute, null);
		// An expression value is written as its expression text and any other value as its string
		// form, so on reading it comes back as an expression only if that text contains a brace.
		serializer.put(ValueSupport.formatValue(sourceValue), 10, "value", FieldPlacement.AsAttribute, null);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTitle() {
		// Falls back to the name when no title was given, so a parameter named "count" with no
		// title shows "count".
		return title == null ? name : title;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public ParameterDirection getParameterDirection() {
		return parameterDirection;
	}

	@Override
	public String getParameterGroupName() {
		return parameterGroupName;
	}

	@Override
	public void setParameterGroupName(String parameterGroupName) {
		this.parameterGroupName = parameterGroupName;
	}

	@Override
	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * The overrides from here give fixed answers: never internal, a password or manually resolved,
	 * and null for summary and remarks.
	 */
	@Override
	public boolean isInternal() {
		return false;
	}

	@Override
	public boolean isPassword() {
		return false;
	}

	@Override
	public IDocumentation getSummary() {
		return null;
	}

	@Override
	public IDocumentation getRemarks() {
		return null;
	}

	@Override
	public List<IValueType> getValueTypes() {
		// Returns null, not an empty list, so callers must check before iterating.
		return null;
	}

	@Override
	public IValue getSourceValue() {
		return sourceValue;
	}

	@Override
	public boolean isManuallyResolved() {
		return false;
	}

	@Override
	public boolean isResultNameParameter() {
		return resultName;
	}

	/**
	 * Makes this the parameter that names the result, with the analyser that names its fields.
	 */
	public void setResultFieldAnalyser(String resultFieldAnalyserClass, String resultFieldAnalyserParams) {
		// Setting an analyser also marks this as the result-name parameter; apart from reading a
		// new state through fromPortable, nothing clears that flag.
		this.resultName = true;
		this.resultFieldAnalyserClass = resultFieldAnalyserClass;
		this.resultFieldAnalyserParams = resultFieldAnalyserParams;
	}

	@Override
	public String getResultFieldAnalyserClass() {
		return resultFieldAnalyserClass;
	}

	@Override
	public String getResultFieldAnalyserParams() {
		return resultFieldAnalyserParams;
	}

	@Override
	public String getGeneratedParameterPrefix() {
		return generatedParameterPrefix;
	}
}
