/*
 * Turns the analyser parameter string into result fields: each comma-separated name becomes an
 * output parameter. The project, API and call arguments are not consulted.
 */
package com.elridor.core.model.test.analysers;

import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.ParameterDirection;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.ITestApiResultFieldAnalyser;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.java.TestParameterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The result fields are those its parameters list, separated by commas, such as "first,second".
 */
public class ListedFieldsAnalyser implements ITestApiResultFieldAnalyser {

	@Override
	public List<IParameter> getResultFields(ITestProject testProject, ITestApi testApi, IApiCall apiCall, String analyserParams) {
		List<IParameter> fields = new ArrayList<IParameter>();
		if (analyserParams != null) {
			// Surrounding spaces are trimmed and blank pieces are skipped, so " a, ,b" yields
			// fields a and b. A null string yields an empty list.
			for (String field : analyserParams.split(",")) {
				if (!field.trim().isEmpty()) {
					fields.add(new TestParameterImpl(field.trim(), ParameterDirection.Out));
				}
			}
		}
		return fields;
	}
}
