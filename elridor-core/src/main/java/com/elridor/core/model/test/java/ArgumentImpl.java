/*
 * Binds a value to a parameter by id, as stored in a test file. Both are attributes, and
 * ValueSupport converts the value to and from text.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

public class ArgumentImpl implements IArgument, IPortable {
	private IIdentifier parameterId;
	private IValue value;

	/**
	 * Leaves both fields null until fromPortable runs; toPortable needs parameterId to be set.
	 */
	public ArgumentImpl() {
	}

	/**
	 * The id string goes through makeIdentifier, as in fromPortable, so both paths store the same
	 * kind of identifier.
	 */
	public ArgumentImpl(String parameterId, IValue value) {
		this.parameterId = BaseModelFactory.makeIdentifier(parameterId);
		this.value = value;
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		parameterId = BaseModelFactory.makeIdentifier(serializer.getString(1, "id", FieldPlacement.AsAttribute, null));
		value = ValueSupport.parseValue(serializer.getString(2, "value", FieldPlacement.AsAttribute, null));
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(parameterId.asString(), 1, "id", FieldPlacement.AsAttribute, null);
		serializer.put(ValueSupport.formatValue(value), 2, "value", FieldPlacement.AsAttribute, null);
	}

	@Override
	public IIdentifier getParameterId() {
		return parameterId;
	}

	@Override
	public IValue getValue() {
		return value;
	}
}
