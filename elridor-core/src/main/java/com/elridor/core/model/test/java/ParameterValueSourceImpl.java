/*
 * Names a source of rows, the variable each row is bound to, that variable's scope and an optional
 * title for each iteration, and stores all four as attributes. The scope defaults to Test on both
 * the read and the write side, so an element without a scope attribute yields Test.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.test.api.IParameterValueSource;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

/**
 * The URL of a source (a CSV, Excel or JSON file relative to the project, or an SQL query) and
 * where its rows go.
 */
public class ParameterValueSourceImpl implements IParameterValueSource, IPortable {
	private String sourceUrlString;
	private String variableName;
	/**
	 * Stays Test when neither set nor read, matching the default name given to getString in
	 * fromPortable.
	 */
	private ValueScope valueScope = ValueScope.Test;
	private IValue iterationTitle;

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		sourceUrlString = serializer.getString(1, "url", FieldPlacement.AsAttribute, null);
		variableName = serializer.getString(2, "variable", FieldPlacement.AsAttribute, null);
		valueScope = ValueScope.valueOf(serializer.getString(3, "scope", FieldPlacement.AsAttribute, ValueScope.Test.name()));
		// The title is an IValue. It is parsed from its string form with ValueSupport and written
		// back with formatValue.
		iterationTitle = ValueSupport.parseValue(serializer.getString(4, "iterationTitle", FieldPlacement.AsAttribute, null));
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(sourceUrlString, 1, "url", FieldPlacement.AsAttribute, null);
		serializer.put(variableName, 2, "variable", FieldPlacement.AsAttribute, null);
		serializer.put(valueScope, 3, "scope", FieldPlacement.AsAttribute, ValueScope.Test);
		serializer.put(ValueSupport.formatValue(iterationTitle), 4, "iterationTitle", FieldPlacement.AsAttribute, null);
	}

	@Override
	public String getSourceUrlString() {
		return sourceUrlString;
	}

	@Override
	public IValue getSourceValue() {
		return null;
	}

	@Override
	public String getVariableName() {
		return variableName;
	}

	@Override
	public ValueScope getValueScope() {
		return valueScope;
	}

	@Override
	public IValue getIterationTitle() {
		return iterationTitle;
	}
}
