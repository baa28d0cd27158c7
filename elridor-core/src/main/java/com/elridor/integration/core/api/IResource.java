package com.elridor.integration.core.api;

/**
 * A local or remote resource that is compared with its counterpart.
 */
public interface IResource {
}
