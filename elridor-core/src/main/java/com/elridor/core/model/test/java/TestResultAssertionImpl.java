/*
 * Holds one assertion on a step's result and reads or writes it as attributes through the portable
 * serializer. The title and the case-insensitive and regex flags are inherited fields of
 * ComparisonOptionsBase. The actual value is kept as resultExpression under the attribute name
 * "actual". Both it and the expected value go through ValueSupport, so text containing a brace
 * becomes an expression.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.java.ComparisonType;
import com.elridor.core.model.test.api.ITestResultAssertion;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

/**
 * Compares a result of a step with an expected value. The actual value comes from the result
 * expression, or else from the result field named by the result name.
 */
public class TestResultAssertionImpl extends ComparisonOptionsBase implements ITestResultAssertion, IPortable {
	private String resultName;
	private IValue resultExpression;
	private IValue expectedValue;
	/**
	 * Defaults to EqualTo, the same value fromPortable falls back to when the comparison attribute
	 * is absent.
	 */
	private ComparisonType comparisonType = ComparisonType.EqualTo;
	private boolean negative;

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		title = serializer.getString(1, "title", FieldPlacement.AsAttribute, null);
		resultName = serializer.getString(2, "resultName", FieldPlacement.AsAttribute, null);
		resultExpression = ValueSupport.parseValue(serializer.getString(3, "actual", FieldPlacement.AsAttribute, null));
		expectedValue = ValueSupport.parseValue(serializer.getString(4, "expected", FieldPlacement.AsAttribute, null));
		// Comparison text that is not exactly a ComparisonType constant name makes valueOf throw
		// IllegalArgumentException out of fromPortable.
		comparisonType = ComparisonType.valueOf(serializer.getString(5, "comparison", FieldPlacement.AsAttribute, ComparisonType.EqualTo.name()));
		negative = serializer.getBoolean(6, "negative", FieldPlacement.AsAttribute, false);
		caseInsensitive = serializer.getBoolean(7, "caseInsensitive", FieldPlacement.AsAttribute, false);
		regex = serializer.getBoolean(8, "regex", FieldPlacement.AsAttribute, false);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(title, 1, "title", FieldPlacement.AsAttribute, null);
		serializer.put(resultName, 2, "resultName", FieldPlacement.AsAttribute, null);
		serializer.put(ValueSupport.formatValue(resultExpression), 3, "actual", FieldPlacement.AsAttribute, null);
		serializer.put(ValueSupport.formatValue(expectedValue), 4, "expected", FieldPlacement.AsAttribute, null);
		serializer.put(comparisonType, 5, "comparison", FieldPlacement.AsAttribute, ComparisonType.EqualTo);
		serializer.put(negative, 6, "negative", FieldPlacement.AsAttribute, false);
		serializer.put(caseInsensitive, 7, "caseInsensitive", FieldPlacement.AsAttribute, false);
		serializer.put(regex, 8, "regex", FieldPlacement.AsAttribute, false);
	}

	@Override
	public String getResultName() {
		return resultName;
	}

	@Override
	public IValue getResultExpression() {
		return resultExpression;
	}

	@Override
	public IValue getExpectedValue() {
		return expectedValue;
	}

	@Override
	public ComparisonType getComparisonType() {
		return comparisonType;
	}

	@Override
	public boolean getNegative() {
		return negative;
	}

	/**
	 * Both time-precision options are fixed at false and have no attribute, so a file cannot
	 * switch them on.
	 */
	@Override
	public boolean getIgnoreSeconds() {
		return false;
	}

	@Override
	public boolean getIgnoreMilliseconds() {
		return false;
	}
}
