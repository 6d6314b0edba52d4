package com.branetix.bluetooth.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON parsers.
 */
public abstract class BaseParser<T> {

	public abstract T parseJSON(String json) throws JSONException;

	/** Returns the text when it is a JSON object, else null. */
	public String checkResponse(String json) {
		try {
			new JSONObject(json);
			return json;
		} catch (Exception e) {
			return null;
		}
	}
}
