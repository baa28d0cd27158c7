/*
 * Identifies who asked for a lock: a lock manager id, a thread id and a request id. LockFactory
 * fills these from the lock manager, the current thread's name and a newly allocated request id.
 * The three strings are serialized as attributes 1 to 3.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.ILockRequestor;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;

public class LockRequestorImpl implements ILockRequestor {

	private String lockManagerId;
	/**
	 * Holds what the caller passes; LockFactory passes the thread's name.
	 */
	private String threadId;
	/**
	 * LockFactory takes this from the lock manager's allocateRequestId.
	 */
	private String requestId;

	/**
	 * Used when deserializing; fromPortable fills the fields.
	 */
	public LockRequestorImpl() {
	}

	public LockRequestorImpl(String lockManagerId, String threadId, String requestId) {
		this.lockManagerId = lockManagerId;
		this.threadId = threadId;
		this.requestId = requestId;
	}

	@Override
	public String getLockManagerId() {
		return lockManagerId;
	}

	@Override
	public String getThreadId() {
		return threadId;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// Missing fields read as null.
		lockManagerId = serializer.getString(1, "lockManagerId", FieldPlacement.AsAttribute, null);
		threadId = serializer.getString(2, "threadId", FieldPlacement.AsAttribute, null);
		requestId = serializer.getString(3, "requestId", FieldPlacement.AsAttribute, null);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(lockManagerId, 1, "lockManagerId", FieldPlacement.AsAttribute, null);
		serializer.put(threadId, 2, "threadId", FieldPlacement.AsAttribute, null);
		serializer.put(requestId, 3, "requestId", FieldPlacement.AsAttribute, null);
	}

	@Override
	public String toString() {
		// Prints all three ids.
		return "LockRequestorImpl [lockManagerId=" + lockManagerId + ", threadId=" + threadId + ", requestId=" + requestId + "]";
	}
}
