package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IParameter;

public interface ITestApiParameter extends IParameter {
	boolean isResultNameParameter();

	/**
	 * The class that names the fields of the result this parameter names, or null.
	 */
	String getResultFieldAnalyserClass();

	String getResultFieldAnalyserParams();

	String getGeneratedParameterPrefix();
}
