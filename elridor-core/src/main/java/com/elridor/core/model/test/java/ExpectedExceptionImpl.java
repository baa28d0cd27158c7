/*
 * Holds what a test step expects to be thrown: the exception type, which part of the exception is
 * checked, how it is compared and against what value, and whether the step fails when nothing is
 * thrown. fromPortable and toPortable use the same eight attribute fields under matching numbers
 * and names. Numbers 1, 7 and 8 fill title, caseInsensitive and regex, which come from the base
 * class.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.java.ComparisonType;
import com.elridor.core.model.test.api.IExpectedException;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

public class ExpectedExceptionImpl extends ComparisonOptionsBase implements IExpectedException, IPortable {
	private String exceptionType;
	/**
	 * These initial values match the defaults passed to the serializer, so an element without the
	 * attribute reads back as a freshly built object would be.
	 */
	private AssertionTarget assertionTarget = AssertionTarget.ExceptionClass;
	private ComparisonType assertionType = ComparisonType.EqualTo;
	private IValue assertionValue;
	private boolean failIfNotThrown;

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		title = serializer.getString(1, "title", FieldPlacement.AsAttribute, null);
		exceptionType = serializer.getString(2, "exceptionType", FieldPlacement.AsAttribute, null);
		// The enum is stored by its constant name. Enum.valueOf throws IllegalArgumentException
		// for a name that is not a constant, and the default name is used when the attribute is
		// absent.
		assertionTarget = AssertionTarget.valueOf(serializer.getString(3, "target", FieldPlacement.AsAttribute, AssertionTarget.ExceptionClass.name()));
		assertionType = ComparisonType.valueOf(serializer.getString(4, "comparison", FieldPlacement.AsAttribute, ComparisonType.EqualTo.name()));
		assertionValue = ValueSupport.parseValue(serializer.getString(5, "value", FieldPlacement.AsAttribute, null));
		failIfNotThrown = serializer.getBoolean(6, "failIfNotThrown", FieldPlacement.AsAttribute, false);
		caseInsensitive = serializer.getBoolean(7, "caseInsensitive", FieldPlacement.AsAttribute, false);
		regex = serializer.getBoolean(8, "regex", FieldPlacement.AsAttribute, false);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(title, 1, "title", FieldPlacement.AsAttribute, null);
		serializer.put(exceptionType, 2, "exceptionType", FieldPlacement.AsAttribute, null);
		serializer.put(assertionTarget, 3, "target", FieldPlacement.AsAttribute, AssertionTarget.ExceptionClass);
		serializer.put(assertionType, 4, "comparison", FieldPlacement.AsAttribute, ComparisonType.EqualTo);
		// The value goes out through ValueSupport.formatValue and comes back through
		// ValueSupport.parseValue, so a round trip depends on the two staying inverse.
		serializer.put(ValueSupport.formatValue(assertionValue), 5, "value", FieldPlacement.AsAttribute, null);
		serializer.put(failIfNotThrown, 6, "failIfNotThrown", FieldPlacement.AsAttribute, false);
		serializer.put(caseInsensitive, 7, "caseInsensitive", FieldPlacement.AsAttribute, false);
		serializer.put(regex, 8, "regex", FieldPlacement.AsAttribute, false);
	}

	@Override
	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public AssertionTarget getAssertionTarget() {
		return assertionTarget;
	}

	@Override
	public ComparisonType getAssertionType() {
		return assertionType;
	}

	@Override
	public IValue getAssertionValue() {
		return assertionValue;
	}

	@Override
	public boolean getFailIfNotThrown() {
		return failIfNotThrown;
	}
}
