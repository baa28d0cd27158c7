/*
 * Holds a project connection's id, name and URL, read from and written to three attributes,
 * together with secure properties that the serializer methods never touch. Those properties stay
 * null until setSecureProperties is called, and the map is kept and returned as given.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.Map;

/**
 * A connection of a test project, read from the project's settings file:
 * &lt;connection id="..." name="..." url="..."/&gt;. Its secrets are kept in the project's secure
 * storage file under the key "&lt;id&gt;/&lt;name&gt;".
 */
public class ConnectionDetailsImpl implements IConnectionDetails, IPortable {
	private IIdentifier id;
	private String name;
	private String urlString;
	private Map<String, String> secureProperties;

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// The id attribute string is turned into an identifier by makeIdentifier; name and url are
		// kept as raw strings.
		id = BaseModelFactory.makeIdentifier(serializer.getString(1, "id", FieldPlacement.AsAttribute, null));
		name = serializer.getString(2, "name", FieldPlacement.AsAttribute, null);
		urlString = serializer.getString(3, "url", FieldPlacement.AsAttribute, null);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		// The id is written through asString, so toPortable needs it set; name and url are put as
		// they are.
		serializer.put(id.asString(), 1, "id", FieldPlacement.AsAttribute, null);
		serializer.put(name, 2, "name", FieldPlacement.AsAttribute, null);
		serializer.put(urlString, 3, "url", FieldPlacement.AsAttribute, null);
	}

	@Override
	public IIdentifier getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUrlString() {
		return urlString;
	}

	@Override
	public Map<String, String> getSecureProperties() {
		return secureProperties;
	}

	public void setSecureProperties(Map<String, String> secureProperties) {
		this.secureProperties = secureProperties;
	}
}
