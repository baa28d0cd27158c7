package com.elridor.core.connection.csv;

/**
 * A CSV file, given by a path ending in .csv, relative to the test project or absolute.
 */
public class CsvUrl {

	public static boolean testUrlString(String urlString) {
		return urlString != null && urlString.trim().toLowerCase().endsWith(".csv");
	}
}
