package com.elridor.core.connection.json;

/**
 * A JSON file holding an array of objects, given by a path ending in .json.
 */
public class JsonUrl {

	public static boolean testUrlString(String urlString) {
		return urlString != null && urlString.trim().toLowerCase().endsWith(".json");
	}
}
