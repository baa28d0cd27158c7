package com.elridor.integration.core.api;

/**
 * A node that shows how a resource compares with its counterpart.
 */
public interface IResourceNode {
	void setResourceChangeStatus(ResourceChangeStatus resourceChangeStatus);
}
