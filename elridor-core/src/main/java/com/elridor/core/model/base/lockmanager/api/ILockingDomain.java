package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.serialization.api.IPortable;

/**
 * A folder whose files can be locked; its lock state files live in it. Domains are equal when
 * their locations are.
 */
public interface ILockingDomain extends IPortable {

	/**
	 * @param resource a File inside the domain; anything else is refused with
	 *        IllegalArgumentException.
	 */
	public ILockableResource getResource(Object resource);

	/**
	 * The canonical path of the folder.
	 */
	public String getLocation();
}
