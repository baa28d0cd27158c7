/*
 * Holds a domain's state: the ordered list of lock managers, a map from resource path to its
 * leases, and the counter behind lease ids. All methods lock this object, but the lists and map
 * returned are live, not copies. fromPortable and toPortable save and restore all three parts
 * together.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A domain's state, saved in its .lockState file: the lock managers in order (the first is
 * master), the leases of each resource (granted ones first) and the last lease id.
 */
public class LockManagerState implements IPortable {

	/**
	 * Order matters: the first entry is the master.
	 */
	private List<LockManager> lockManagers = new ArrayList<LockManager>();
	/**
	 * LinkedHashMap keeps resources in insertion order, so saving and loading repeat the same
	 * order.
	 */
	private Map<String, List<ResourceLease>> resourceLeaseMap = new LinkedHashMap<String, List<ResourceLease>>();
	/**
	 * Last id handed out; 0 before the first.
	 */
	private long leaseIdSeq;

	/**
	 * Live list, not a copy; changes by the caller show in the state.
	 */
	public synchronized List<LockManager> getLockManagers() {
		return lockManagers;
	}

	/**
	 * Matches by guid, through LockManager.equals.
	 */
	public synchronized boolean hasLockManager(LockManager lockManager) {
		return lockManagers.contains(lockManager);
	}

	public synchronized void addLockManager(LockManager lockManager) {
		lockManagers.add(lockManager);
	}

	public synchronized void removeLockManager(LockManager lockManager) {
		lockManagers.remove(lockManager);
	}

	/**
	 * Returns false when no manager has that guid.
	 */
	public synchronized boolean removeLockManager(String guid) {
		LockManager lockManager = getLockManager(guid);
		return lockManager != null && lockManagers.remove(lockManager);
	}

	public synchronized LockManager getLockManager(String guid) {
		for (LockManager lockManager : lockManagers) {
			// Returns the first manager whose guid matches.
			if (lockManager.getGuid().equals(guid)) {
				return lockManager;
			}
		}
		return null;
	}

	/**
	 * The live map from resource path to its leases.
	 */
	public synchronized Map<String, List<ResourceLease>> getResourceLeaseMap() {
		return resourceLeaseMap;
	}

	/**
	 * The live list, or null when the resource has no lease.
	 */
	public synchronized List<ResourceLease> getResourceLeases(String resourcePath) {
		return resourceLeaseMap.get(resourcePath);
	}

	public synchronized ResourceLease getResourceLease(String leaseId) {
		// Scans every resource's leases in turn, so the cost grows with the total lease count.
		for (List<ResourceLease> leases : resourceLeaseMap.values()) {
			for (ResourceLease lease : leases) {
				if (lease.getLeaseId().equals(leaseId)) {
					return lease;
				}
			}
		}
		return null;
	}

	public synchronized void addResourceLease(String resourcePath, ResourceLease lease) {
		// -1 selects the append branch of the overload.
		addResourceLease(resourcePath, -1, lease);
	}

	/**
	 * A negative index appends.
	 */
	public synchronized void addResourceLease(String resourcePath, int index, ResourceLease lease) {
		List<ResourceLease> leases = resourceLeaseMap.get(resourcePath);
		// The list is created on the first lease for a path.
		if (leases == null) {
			leases = new ArrayList<ResourceLease>();
			resourceLeaseMap.put(resourcePath, leases);
		}
		if (index < 0) {
			leases.add(lease);
		}
		else {
			// ArrayList throws IndexOutOfBoundsException unless 0 <= index <= size.
			leases.add(index, lease);
		}
	}

	/**
	 * A resource left without leases is dropped from the map.
	 */
	public synchronized void removeResourceLease(String resourcePath, ResourceLease lease) {
		List<ResourceLease> leases = resourceLeaseMap.get(resourcePath);
		// The entry is dropped only when the lease was actually in the list and the list is now
		// empty.
		if (leases != null && leases.remove(lease) && leases.isEmpty()) {
			resourceLeaseMap.remove(resourcePath);
		}
	}

	/**
	 * The path must already have a list; a missing one throws NullPointerException. A lease not
	 * yet in the list is simply inserted.
	 */
	public synchronized void moveResourceLease(String resourcePath, int index, ResourceLease lease) {
		List<ResourceLease> leases = resourceLeaseMap.get(resourcePath);
		leases.remove(lease);
		// Clamping keeps a large index valid. For [A,B,C], moving A to 5 removes it to give [B,C],
		// then inserts at min(5,2)=2, giving [B,C,A].
		leases.add(Math.min(index, leases.size()), lease);
	}

	/**
	 * Lease ids count on from the saved state, so they stay unique across elections.
	 */
	public synchronized String allocateLeaseId() {
		// Pre-increment: with the counter at 0 the first id is "1", then "2".
		return Long.toString(++leaseIdSeq);
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized Object fromPortable(IPortableSerializer serializer) {
		// Restores the counter, so new ids go on from the saved value.
		leaseIdSeq = serializer.getLong(1, "leaseIdSeq", FieldPlacement.AsAttribute, 0L);
		List<LockManager> savedLockManagers = (List<LockManager>) serializer.getList(2, "lockManagers", FieldPlacement.AsElement, null);
		if (savedLockManagers != null) {
			// Adds to the current list rather than replacing it, so this expects a freshly built
			// object.
			lockManagers.addAll(savedLockManagers);
		}
		Map<String, Object> savedLeaseMap = (Map<String, Object>) serializer.get(3, "resourceLeases", FieldPlacement.AsElement, null);
		if (savedLeaseMap != null) {
			for (Map.Entry<String, Object> entry : savedLeaseMap.entrySet()) {
				// Copies each list into an ArrayList, so later adds, inserts and removes work
				// whatever list type the serializer returned.
				resourceLeaseMap.put(entry.getKey(), new ArrayList<ResourceLease>((List<ResourceLease>) entry.getValue()));
			}
		}
		return this;
	}

	@Override
	public synchronized void toPortable(IPortableSerializer serializer) {
		serializer.put(Long.valueOf(leaseIdSeq), 1, "leaseIdSeq", FieldPlacement.AsAttribute, Long.valueOf(0L));
		serializer.put(lockManagers, 2, "lockManagers", FieldPlacement.AsElement, null);
		serializer.put(resourceLeaseMap, 3, "resourceLeases", FieldPlacement.AsElement, null);
	}
}
