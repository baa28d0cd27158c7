package com.elridor.core.connection.jdbc;

/**
 * An SQL query source: a JDBC URL, then "#" and the query, such as
 * "jdbc:h2:mem:test#SELECT name, amount FROM orders".
 */
public class SqlQuerySupport {

	public static boolean testUrl(String urlString) {
		return urlString != null && urlString.trim().startsWith("jdbc:") && urlString.indexOf('#') > 0;
	}

	public static String getJdbcUrl(String urlString) {
		return urlString.substring(0, urlString.indexOf('#')).trim();
	}

	public static String getQuery(String urlString) {
		return urlString.substring(urlString.indexOf('#') + 1).trim();
	}
}
