package com.jalrarix.core.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * A JSON array read from text, or written from a collection of beans; a thin wrapper of org.json.
 */
public class JSONArray {
	private org.json.JSONArray json;

	public JSONArray(String json) throws JSONException {
		try {
			this.json = new org.json.JSONArray(json);
		} catch (org.json.JSONException e) {
			// org.json errors are rethrown as this package's checked JSONException.
			throw new JSONException(e);
		}
	}

	/**
	 * Each element becomes JSON: strings, numbers and booleans as they are, collections as arrays,
	 * other objects as an object of their fields (null fields left out).
	 */
	public JSONArray(Collection<?> list) {
		// The cast holds because wrap returns an org.json array for any Collection.
		this.json = (org.json.JSONArray) wrap(list);
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}

	private static Object wrap(Object value) {
		if (value == null) {
			// Only elements reach here as null; null fields are skipped before wrap.
			return org.json.JSONObject.NULL;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Collection) {
			org.json.JSONArray array = new org.json.JSONArray();
			for (Object o : (Collection<?>) value) {
				array.put(wrap(o));
			}
			return array;
		}
		org.json.JSONObject object = new org.json.JSONObject();
		try {
			// Walks up to Object so inherited fields are written too. A name declared in both a
			// class and its superclass is written twice, and the superclass value stays.
			for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					// Skips static and transient fields, and synthetic ones such as an inner
					// class's reference to its outer object.
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
						f.setAccessible(true);
						if (f.get(value) != null) {
							object.put(f.getName(), wrap(f.get(value)));
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (org.json.JSONException e) {
			// A NaN or infinite number field makes org.json throw, which surfaces here as
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
		return object;
	}
}
