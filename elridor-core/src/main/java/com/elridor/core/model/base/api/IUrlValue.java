package com.elridor.core.model.base.api;

/**
 * A value that refers to content by URL, e.g. a file to upload.
 */
public interface IUrlValue extends IValue {
	String getUrl();
}
