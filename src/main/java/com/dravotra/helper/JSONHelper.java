package com.dravotra.helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class JSONHelper {

	/**
	 * Reads the whole stream as UTF-8 text and parses it as one JSON object.
	 */
	public static JSONObject jsonObjectFromInputStream(InputStream in) throws IOException, JSONException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int n;
		try {
			while ((n = reader.read(buffer)) != -1) {
				text.append(buffer, 0, n);
			}
		} finally {
			reader.close();
		}
		return new JSONObject(text.toString());
	}

}
