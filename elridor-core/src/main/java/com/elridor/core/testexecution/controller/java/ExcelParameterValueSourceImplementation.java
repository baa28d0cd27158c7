/*
 * Fills the row list from an Excel workbook with Apache POI. ExcelUrl splits the source URL string
 * into a file path and an optional sheet name. The first row read supplies the column names, and
 * each later row becomes a map from those names to cell text, which is handed to makeRow.
 */
package com.elridor.core.testexecution.controller.java;

import com.elridor.core.connection.excel.ExcelUrl;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.test.api.IParameterValueSource;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.testexecution.common.java.TestExecutionContextImpl;
import com.elridor.core.testexecution.common.java.ValueResolutionContextImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Rows of a sheet whose first row names the columns. Cells are read as the text Excel shows;
 * empty rows are left out.
 */
public class ExcelParameterValueSourceImplementation extends ParameterValueSourceImplementationBase {

	public ExcelParameterValueSourceImplementation(ITestProject testProject, TestExecutionContextImpl testExecutionContext, ValueResolutionContextImpl valueResolutionContext,
			IParameterValueSource parameterValueSource) {
		super(testExecutionContext, parameterValueSource);
	}

	@Override
	protected void readRows(List<IValue> rows) throws Exception {
		String url = parameterValueSource.getSourceUrlString();
		DataFormatter formatter = new DataFormatter();
		// Opens the workbook read-only with no password; try-with-resources closes it.
		try (Workbook workbook = WorkbookFactory.create(getFile(ExcelUrl.getFilePath(url)), null, true)) {
			// Without a sheet name the first sheet is used; getSheet gives null for an unknown
			// name, which the check below turns into an error.
			Sheet sheet = ExcelUrl.getSheetName(url) == null ? workbook.getSheetAt(0) : workbook.getSheet(ExcelUrl.getSheetName(url));
			if (sheet == null) {
				throw new IllegalArgumentException("Sheet not found: " + ExcelUrl.getSheetName(url));
			}
			List<String> columnNames = new ArrayList<String>();
			for (Row row : sheet) {
				// Sheet iteration skips rows that were never created, so the header is the first
				// row present. If that row has no cells, getLastCellNum is -1 and the next row is
				// tried as the header.
				if (columnNames.isEmpty()) {
					for (int cell = 0; cell < row.getLastCellNum(); cell++) {
						columnNames.add(formatter.formatCellValue(row.getCell(cell)).trim());
					}
					continue;
				}
				Map<String, Object> columns = new LinkedHashMap<String, Object>();
				boolean empty = true;
				// Only the named columns are read, so cells beyond them are ignored and a missing
				// cell gives empty text. With duplicate column names, the later cell's text wins.
				for (int cell = 0; cell < columnNames.size(); cell++) {
					String text = formatter.formatCellValue(row.getCell(cell));
					empty = empty && text.isEmpty();
					columns.put(columnNames.get(cell), text);
				}
				if (!empty) {
					rows.add(makeRow(columns));
				}
			}
		}
	}
}
