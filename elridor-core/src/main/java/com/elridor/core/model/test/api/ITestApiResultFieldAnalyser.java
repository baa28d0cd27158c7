package com.elridor.core.model.test.api;

import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.base.api.IParameter;

import java.util.List;

/**
 * Names the fields of the result a test API call produces, so assertions can refer to them.
 */
public interface ITestApiResultFieldAnalyser {
	List<IParameter> getResultFields(ITestProject testProject, ITestApi testApi, IApiCall apiCall, String analyserParams);
}
