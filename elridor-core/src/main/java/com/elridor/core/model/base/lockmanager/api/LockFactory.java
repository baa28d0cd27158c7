package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.model.base.lockmanager.java.FolderLockingDomain;
import com.elridor.core.model.base.lockmanager.java.LockOptionsImpl;
import com.elridor.core.model.base.lockmanager.java.LockRequestorImpl;

import java.io.File;
import java.io.IOException;

public class LockFactory {

	/**
	 * Not forced, not reentrant, no timeouts. Use force() for a forced copy.
	 */
	public static final ILockOptions EXCLUSIVE = new LockOptionsImpl(LockMode.EXCLUSIVE, 0L, 0L, false, false);

	public static final ILockOptions SHARED = new LockOptionsImpl(LockMode.SHARED, 0L, 0L, false, false);

	/**
	 * @throws IllegalArgumentException when the folder's canonical path cannot be found
	 */
	public static ILockingDomain makeLockDomain(File folder) {
		try {
			return new FolderLockingDomain(folder.getCanonicalPath());
		}
		catch (IOException ioEx) {
			throw new IllegalArgumentException("Invalid locking domain folder: " + folder + ".  Cause: " + ioEx.getMessage(), ioEx);
		}
	}

	/**
	 * A requestor for the calling thread with a new request id of the lock manager.
	 */
	public static ILockRequestor makeLockRequestor(ILockManager lockManager) {
		return new LockRequestorImpl(lockManager.getLockManagerId(), Thread.currentThread().getName(), lockManager.allocateRequestId());
	}
}
