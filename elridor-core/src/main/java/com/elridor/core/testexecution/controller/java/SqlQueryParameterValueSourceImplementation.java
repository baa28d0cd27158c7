/*
 * Runs an SQL query over JDBC and makes each result row a row of named values, named by column
 * label. SqlQuerySupport splits the source string into the JDBC URL and the query, and the base
 * class caches the rows after the first read.
 */
package com.elridor.core.testexecution.controller.java;

import com.elridor.core.connection.jdbc.SqlQuerySupport;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.test.api.IParameterValueSource;
import com.elridor.core.testapi.IConnectionDetailsProvider;
import com.elridor.core.testexecution.common.java.TestExecutionContextImpl;
import com.elridor.core.testexecution.common.java.ValueResolutionContextImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of an SQL query, with the column labels as names.
 */
public class SqlQueryParameterValueSourceImplementation extends ParameterValueSourceImplementationBase {

	/**
	 * Only the execution context and the source reach the base class; the other arguments are not
	 * kept.
	 */
	public SqlQueryParameterValueSourceImplementation(TestExecutionContextImpl testExecutionContext, IConnectionDetailsProvider connectionDetailsProvider,
			ValueResolutionContextImpl valueResolutionContext, IParameterValueSource parameterValueSource, boolean designTime) {
		super(testExecutionContext, parameterValueSource);
	}

	@Override
	public String getSourceDescription() {
		// Describes the source by the JDBC URL derived from the source string, which is what the
		// base class's read-failure message shows.
		return SqlQuerySupport.getJdbcUrl(parameterValueSource.getSourceUrlString());
	}

	@Override
	protected void readRows(List<IValue> rows) throws Exception {
		String url = parameterValueSource.getSourceUrlString();
		// try-with-resources closes the result set, statement and connection, in that order, even
		// when reading fails.
		try (Connection connection = DriverManager.getConnection(SqlQuerySupport.getJdbcUrl(url));
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(SqlQuerySupport.getQuery(url))) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				Map<String, Object> columns = new LinkedHashMap<String, Object>();
				// JDBC columns count from 1, so a three-column result reads columns 1 to 3.
				for (int column = 1; column <= metaData.getColumnCount(); column++) {
					// A label honours an AS alias. With two columns of the same label, the later
					// value replaces the earlier one but keeps its position. SQL NULL arrives as
					// null.
					columns.put(metaData.getColumnLabel(column), resultSet.getObject(column));
				}
				rows.add(makeRow(columns));
			}
		}
	}
}
