/*
 * Names one resource as a domain plus a path within it, as FolderLockingDomain.getResource builds
 * it. The path is serialized as an attribute. The domain is serialized as a nested element and
 * read back through the "FolderLockingDomain" tag.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.model.base.lockmanager.api.ILockingDomain;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;

public class LockableResourceImpl implements ILockableResource {

	private ILockingDomain domain;
	/**
	 * Relative to the domain folder; FolderLockingDomain.getResource builds it.
	 */
	private String resourcePath;

	/**
	 * Used when deserializing; fromPortable fills both fields.
	 */
	public LockableResourceImpl() {
	}

	public LockableResourceImpl(ILockingDomain domain, String resourcePath) {
		this.domain = domain;
		this.resourcePath = resourcePath;
	}

	@Override
	public ILockingDomain getDomain() {
		return domain;
	}

	@Override
	public String getResourcePath() {
		return resourcePath;
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		resourcePath = serializer.getString(1, "resourcePath", FieldPlacement.AsAttribute, null);
		// The tag "FolderLockingDomain" is how the nested domain is read back.
		domain = (ILockingDomain) serializer.getPortable(2, "domain", "FolderLockingDomain", FieldPlacement.AsElement, null);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(resourcePath, 1, "resourcePath", FieldPlacement.AsAttribute, null);
		// Written as a nested element, so the whole domain travels with the resource.
		serializer.put(domain, 2, "domain", FieldPlacement.AsElement, null);
	}

	@Override
	public String toString() {
		// Only the path is printed, not the domain.
		return "LockableResourceImpl [resourcePath=" + resourcePath + "]";
	}
}
