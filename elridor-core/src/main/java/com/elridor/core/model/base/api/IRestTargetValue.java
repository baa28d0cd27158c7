package com.elridor.core.model.base.api;

/**
 * A value naming the REST target of a request, e.g. "rest:POST;bodyStyle=Multipart".
 */
public interface IRestTargetValue extends IValue {
	String getUriString();
}
