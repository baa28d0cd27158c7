/*
 * Carries the answer to a wait on a lease: whether it is now granted or canceled, with a progress
 * task, subtask and work counts. It is portable type 10 in the socket class list. Its seven fields
 * are set in the constructor or fromPortable and serialized under numbers 1 to 7.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.IResourceLeaseWaitResponse;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;

public class ResourceLeaseWaitResponseImpl implements IResourceLeaseWaitResponse {

	/**
	 * Identifies which lease the answer is about.
	 */
	private String leaseId;
	/**
	 * granted and canceled are separate flags, each defaulting to false.
	 */
	private boolean granted;
	private boolean canceled;
	/**
	 * Task and subtask default to null.
	 */
	private String progressTask;
	private String progressSubTask;
	/**
	 * Both counts default to 0.
	 */
	private int progressTotalWork;
	private int progressWorked;

	/**
	 * Used when deserializing; fromPortable fills the fields.
	 */
	public ResourceLeaseWaitResponseImpl() {
	}

	/**
	 * Every value is stored as given; the constructor checks nothing.
	 */
	public ResourceLeaseWaitResponseImpl(String leaseId, boolean granted, boolean canceled, String progressTask, String progressSubTask, 
		int progressTotalWork, int progressWorked) {
		this.leaseId = leaseId;
		this.granted = granted;
		this.canceled = canceled;
		this.progressTask = progressTask;
		this.progressSubTask = progressSubTask;
		this.progressTotalWork = progressTotalWork;
		this.progressWorked = progressWorked;
	}

	@Override
	public String getLeaseId() {
		return leaseId;
	}

	@Override
	public boolean isGranted() {
		// Reports the value at the moment the response was built, not live state.
		return granted;
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public String getProgressTask() {
		return progressTask;
	}

	@Override
	public String getProgressSubTask() {
		return progressSubTask;
	}

	@Override
	public int getProgressTotalWork() {
		// 0 when no total was given.
		return progressTotalWork;
	}

	@Override
	public int getProgressWorked() {
		return progressWorked;
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// Missing attributes read as null, false or 0, matching the defaults toPortable passes.
		leaseId = serializer.getString(1, "leaseId", FieldPlacement.AsAttribute, null);
		granted = serializer.getBoolean(2, "granted", FieldPlacement.AsAttribute, Boolean.FALSE);
		canceled = serializer.getBoolean(3, "canceled", FieldPlacement.AsAttribute, Boolean.FALSE);
		// The two strings are elements; the other five fields are attributes.
		progressTask = serializer.getString(4, "progressTask", FieldPlacement.AsElement, null);
		progressSubTask = serializer.getString(5, "progressSubTask", FieldPlacement.AsElement, null);
		progressTotalWork = serializer.getInt(6, "progressTotalWork", FieldPlacement.AsAttribute, 0);
		progressWorked = serializer.getInt(7, "progressWorked", FieldPlacement.AsAttribute, 0);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		// Numbers and tags must stay in step with fromPortable.
		serializer.put(leaseId, 1, "leaseId", FieldPlacement.AsAttribute, null);
		serializer.put(Boolean.valueOf(granted), 2, "granted", FieldPlacement.AsAttribute, Boolean.FALSE);
		serializer.put(Boolean.valueOf(canceled), 3, "canceled", FieldPlacement.AsAttribute, Boolean.FALSE);
		// Task strings go as elements, like the task fields in ResourceLease.
		serializer.put(progressTask, 4, "progressTask", FieldPlacement.AsElement, null);
		serializer.put(progressSubTask, 5, "progressSubTask", FieldPlacement.AsElement, null);
		serializer.put(Integer.valueOf(progressTotalWork), 6, "progressTotalWork", FieldPlacement.AsAttribute, Integer.valueOf(0));
		serializer.put(Integer.valueOf(progressWorked), 7, "progressWorked", FieldPlacement.AsAttribute, Integer.valueOf(0));
	}

	@Override
	public String toString() {
		// canceled and the total work are not printed.
		return "ResourceLeaseWaitResponseImpl [leaseId=" + leaseId + ", granted=" + granted + ", progressWorked=" + progressWorked + 
			", progressTask=" + progressTask + ", progressSubTask=" + progressSubTask + "]";
	}
}
