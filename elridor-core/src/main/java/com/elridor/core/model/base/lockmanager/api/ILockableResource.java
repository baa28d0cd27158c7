package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.serialization.api.IPortable;

public interface ILockableResource extends IPortable {

	public ILockingDomain getDomain();

	/**
	 * The path relative to the domain's location.
	 */
	public String getResourcePath();
}
