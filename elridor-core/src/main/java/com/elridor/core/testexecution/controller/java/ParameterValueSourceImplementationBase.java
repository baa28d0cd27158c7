/*
 * Lazily loads and caches the rows of a parameter value source whose subclass supplies readRows,
 * and answers size, emptiness and iteration from that cache. The first call to isEmpty, size or
 * iterator triggers the read, and later calls reuse the same list.
 */
package com.elridor.core.testexecution.controller.java;

import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.exceptions.TestError;
import com.elridor.core.model.base.java.ValueFactory;
import com.elridor.core.model.test.api.IParameterValueSource;
import com.elridor.core.testexecution.common.java.TestExecutionContextImpl;
import com.elridor.core.testexecution.controller.api.IParameterValueSourceImplementation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads all rows of a source when first asked, each as a list of named values in column order.
 */
abstract class ParameterValueSourceImplementationBase implements IParameterValueSourceImplementation {
	protected final TestExecutionContextImpl testExecutionContext;
	protected final IParameterValueSource parameterValueSource;
	/**
	 * Stays null until a read succeeds, so after a failed read the next call tries again.
	 */
	private List<IValue> rows;

	ParameterValueSourceImplementationBase(TestExecutionContextImpl testExecutionContext, IParameterValueSource parameterValueSource) {
		this.testExecutionContext = testExecutionContext;
		this.parameterValueSource = parameterValueSource;
	}

	/**
	 * Implementations append rows in source order and may throw any exception, which getRows
	 * wraps.
	 */
	protected abstract void readRows(List<IValue> rows) throws Exception;

	private List<IValue> getRows() {
		if (rows == null) {
			// Rows go into a fresh list that is cached only after readRows returns, so a partly
			// read source is never kept.
			List<IValue> readRows = new ArrayList<IValue>();
			try {
				readRows(readRows);
			} catch (Exception ex) {
				// The cause's message fills {2} and may be null when the exception has none.
				throw new TestError(this, "getRows", "readFailed", "Failed to read the Parameter Value Source {1}.  Cause: {2}", getSourceDescription(), ex.getMessage());
			}
			rows = readRows;
		}
		return rows;
	}

	/**
	 * The file of the source; a relative path is taken from the test project folder.
	 */
	protected File getFile(String path) {
		// The path is trimmed before use: " data/rows.json " is relative, so it becomes
		// data/rows.json under the project path.
		File file = new File(path.trim());
		return file.isAbsolute() ? file : new File(testExecutionContext.getProjectPath(), path.trim());
	}

	/**
	 * Column order follows the map's iteration order, and each value, null included, goes through
	 * ValueFactory.makeValue.
	 */
	protected static INamedValueListValue makeRow(Map<String, ?> columns) {
		INamedValueListValue row = ValueFactory.makeNamedValueListValue();
		for (Map.Entry<String, ?> column : columns.entrySet()) {
			row.addNamedValue(ValueFactory.makeNamedValue(column.getKey(), ValueFactory.makeValue(column.getValue())));
		}
		return row;
	}

	@Override
	public String getSourceDescription() {
		return parameterValueSource.getSourceUrlString();
	}

	@Override
	public boolean isSizeKnown() {
		// True because every row is in memory once read.
		return true;
	}

	@Override
	public boolean isEmpty() {
		return getRows().isEmpty();
	}

	@Override
	public int size() {
		return getRows().size();
	}

	@Override
	public Iterator<IValue> iterator() {
		return getRows().iterator();
	}
}
