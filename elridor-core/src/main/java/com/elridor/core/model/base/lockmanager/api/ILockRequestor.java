package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.serialization.api.IPortable;

/**
 * Who asks for a lease: the lock manager, the thread and the request.
 */
public interface ILockRequestor extends IPortable {

	public String getLockManagerId();

	public String getThreadId();

	public String getRequestId();
}
