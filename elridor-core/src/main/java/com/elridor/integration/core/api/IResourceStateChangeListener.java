package com.elridor.integration.core.api;

/**
 * Told when the change status of a resource node was set.
 */
public interface IResourceStateChangeListener {
	void resourceStateChanged(IResourceNode resourceNode, IResource resource);
}
