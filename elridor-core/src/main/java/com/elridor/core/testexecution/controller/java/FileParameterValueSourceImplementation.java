/*
 * Reads parameter rows from a UTF-8 JSON file whose top level is an array of objects, and makes
 * each object one row through the base class's makeRow. The base class calls readRows once, on
 * first use, and turns any read or parse failure into a TestError.
 */
package com.elridor.core.testexecution.controller.java;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.test.api.IParameterValueSource;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.testexecution.common.java.TestExecutionContextImpl;
import com.elridor.core.testexecution.common.java.ValueResolutionContextImpl;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Rows of a JSON file holding an array of objects. Members that are not plain values are kept as
 * their JSON text.
 */
public class FileParameterValueSourceImplementation extends ParameterValueSourceImplementationBase {

	/**
	 * Only the execution context and the source reach the base class; the project and resolution
	 * context are not kept.
	 */
	public FileParameterValueSourceImplementation(ITestProject testProject, TestExecutionContextImpl testExecutionContext, ValueResolutionContextImpl valueResolutionContext,
			IParameterValueSource parameterValueSource) {
		super(testExecutionContext, parameterValueSource);
	}

	@Override
	protected void readRows(List<IValue> rows) throws Exception {
		JsonArray array;
		// getFile resolves a relative source path against the project folder.
		try (Reader reader = Files.newBufferedReader(getFile(parameterValueSource.getSourceUrlString()).toPath(), StandardCharsets.UTF_8)) {
			// getAsJsonArray throws when the top level is not an array, which the base class
			// reports as a failed read.
			array = JsonParser.parseReader(reader).getAsJsonArray();
		}
		for (JsonElement element : array) {
			Map<String, Object> columns = new LinkedHashMap<String, Object>();
			// getAsJsonObject throws for an element that is not an object, such as a bare number
			// in the array.
			for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
				JsonElement value = member.getValue();
				// For {"a":"x","b":null,"c":[1,2]} the row is a=x without quotes, b=null and
				// c="[1,2]" as JSON text.
				columns.put(member.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
			}
			rows.add(makeRow(columns));
		}
	}
}
