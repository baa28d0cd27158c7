/*
 * Fills the row list from a CSV file read as UTF-8 with Apache Commons CSV, one row per record.
 * The file comes from the source URL string through the base class's getFile, and makeRow turns
 * each record's column map into a row.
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
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Rows of a CSV file whose first line names the columns.
 */
public class CsvParameterValueSourceImplementation extends ParameterValueSourceImplementationBase {

	public CsvParameterValueSourceImplementation(ITestProject testProject, TestExecutionContextImpl testExecutionContext, ValueResolutionContextImpl valueResolutionContext,
			IParameterValueSource parameterValueSource) {
		super(testExecutionContext, parameterValueSource);
	}

	@Override
	protected void readRows(List<IValue> rows) throws Exception {
		// setHeader() with no names takes the column names from the first record,
		// setSkipHeaderRecord keeps that record out of the rows, and spaces around values are
		// trimmed.
		CSVFormat format = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).setIgnoreSurroundingSpaces(true).build();
		try (Reader reader = Files.newBufferedReader(getFile(parameterValueSource.getSourceUrlString()).toPath(), StandardCharsets.UTF_8);
				CSVParser parser = format.parse(reader)) {
			for (CSVRecord record : parser) {
				// toMap maps each header name to this record's cell in that column.
				rows.add(makeRow(record.toMap()));
			}
		}
	}
}
