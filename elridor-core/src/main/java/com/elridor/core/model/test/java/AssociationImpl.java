/*
 * Links a test case to an entity reached through a project connection, read from and written to
 * three attributes. The type and entity key are kept as plain strings. The connection id becomes
 * an identifier and is written back with asString, so it must be set before toPortable.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IAssociation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

/**
 * An association of a test case file, e.g. &lt;association type="ZEPHYR.TEST" connectionId="..." entityKey="PRJ-1"/&gt;.
 */
public class AssociationImpl implements IAssociation, IPortable {
	private String associationType;
	private IIdentifier connectionId;
	private String entityKey;

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// Field numbers and names here must match those in toPortable for a written association to
		// read back the same.
		associationType = serializer.getString(1, "type", FieldPlacement.AsAttribute, null);
		connectionId = BaseModelFactory.makeIdentifier(serializer.getString(2, "connectionId", FieldPlacement.AsAttribute, null));
		entityKey = serializer.getString(3, "entityKey", FieldPlacement.AsAttribute, null);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(associationType, 1, "type", FieldPlacement.AsAttribute, null);
		serializer.put(connectionId.asString(), 2, "connectionId", FieldPlacement.AsAttribute, null);
		serializer.put(entityKey, 3, "entityKey", FieldPlacement.AsAttribute, null);
	}

	@Override
	public String getAssociationType() {
		return associationType;
	}

	@Override
	public IIdentifier getConnectionId() {
		return connectionId;
	}

	@Override
	public String getEntityKey() {
		return entityKey;
	}
}
