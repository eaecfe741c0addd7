/*
 * Wraps org.json.JSONObject and rethrows org.json.JSONException as this package's JSONException,
 * so callers catch a single type. Each getter throws when the key is missing or its value cannot
 * be turned into the asked type, as org.json does.
 */
package com.jalrarix.core.json;

/**
 * A JSON object read from text; a thin wrapper of org.json.
 */
public class JSONObject {
	private org.json.JSONObject json;

	public JSONObject(String json) throws JSONException {
		try {
			this.json = new org.json.JSONObject(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Package-private, so JSONArray can wrap an element it already holds without parsing it again.
	 */
	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			return json.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return json.getLong(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * The array is wrapped around the same org.json array, so the element lookups of JSONArray
	 * read this object's data.
	 */
	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
