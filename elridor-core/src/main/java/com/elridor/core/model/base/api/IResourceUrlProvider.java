package com.elridor.core.model.base.api;

/**
 * Gives the URLs of resources used by a run.
 */
public interface IResourceUrlProvider {
}
