/*
 * Names a canceled lease by its lease id and its lock manager's id.
 */
package com.elridor.core.model.base.lockmanager.api;

public interface ICanceledResourceLease {

	public String getLeaseId();

	public String getLockManagerId();
}
