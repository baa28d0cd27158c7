package com.elridor.core.connection.excel;

/**
 * A sheet of an Excel workbook: "path.xlsx" for the first sheet or "path.xlsx#Sheet" for a named
 * one.
 */
public class ExcelUrl {

	public static boolean testUrlString(String urlString) {
		if (urlString == null) {
			return false;
		}
		String path = getFilePath(urlString).toLowerCase();
		return path.endsWith(".xlsx") || path.endsWith(".xls");
	}

	public static String getFilePath(String urlString) {
		int hashPos = urlString.indexOf('#');
		return (hashPos < 0 ? urlString : urlString.substring(0, hashPos)).trim();
	}

	public static String getSheetName(String urlString) {
		int hashPos = urlString.indexOf('#');
		return hashPos < 0 ? null : urlString.substring(hashPos + 1).trim();
	}
}
