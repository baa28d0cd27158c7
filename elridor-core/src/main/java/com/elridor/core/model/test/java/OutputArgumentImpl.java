/*
 * Binds an output parameter, by id, to the name and scope under which its result is stored. The
 * three fields are read and written as attributes numbered 1 to 3.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IOutputArgument;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

public class OutputArgumentImpl implements IOutputArgument, IPortable {
	private IIdentifier parameterId;
	private IValue resultName;
	private ValueScope resultScope;

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		parameterId = BaseModelFactory.makeIdentifier(serializer.getString(1, "id", FieldPlacement.AsAttribute, null));
		resultName = ValueSupport.parseValue(serializer.getString(2, "resultName", FieldPlacement.AsAttribute, null));
		String scope = serializer.getString(3, "resultScope", FieldPlacement.AsAttribute, null);
		// Enum.valueOf throws on null, so an absent scope is kept as null instead of getting a
		// default. toPortable then passes that null back with a null default.
		resultScope = scope == null ? null : ValueScope.valueOf(scope);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		// parameterId must be set before writing, since asString is called on it directly.
		serializer.put(parameterId.asString(), 1, "id", FieldPlacement.AsAttribute, null);
		serializer.put(ValueSupport.formatValue(resultName), 2, "resultName", FieldPlacement.AsAttribute, null);
		serializer.put(resultScope, 3, "resultScope", FieldPlacement.AsAttribute, null);
	}

	@Override
	public IIdentifier getParameterId() {
		return parameterId;
	}

	@Override
	public IValue getResultName() {
		return resultName;
	}

	@Override
	public ValueScope getResultScope() {
		return resultScope;
	}
}
