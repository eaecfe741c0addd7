package com.jalrarix.core.util.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's preferences: plain values, serialised objects, and lists of DTOs kept as JSON arrays.
 */
public class SharedPreferencesUtil {
	private SharedPreferences prefs;

	public SharedPreferencesUtil(Context context) {
		// The application context keeps these preferences from holding on to an activity.
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public SharedPreferences getSharedPreferences() {
		return prefs;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes to disk before it returns.
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void clean(String key) {
		prefs.edit().remove(key).commit();
	}

	/** Removes every key that contains part. */
	public void cleanContain(String part) {
		SharedPreferences.Editor editor = prefs.edit();
		// Every removal goes through one editor, so all of them land together at commit.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			if (entry.getKey().contains(part)) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}

	/** The list kept under key; an empty one if there is none. */
	public JSONArray getList(String key) throws JSONException {
		// A missing key reads as an empty list.
		return new JSONArray(prefs.getString(key, "[]"));
	}

	/** The list kept under key, each entry read into a new object of template's class. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getListWithCast(T template, String key) throws ReflectException, JSONException {
		JSONArray array = getList(key);
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// template only supplies the class; each entry becomes a new object of its runtime
			// class.
			list.add((T) ReflectUtil.copy(template.getClass(), array.getJSONObject(i)));
		}
		return list;
	}

	public <T extends SharedPreferencesDTO<T>> boolean hasListItem(String key, T item) {
		return indexOf(readList(key, item), item) >= 0;
	}

	public <T extends SharedPreferencesDTO<T>> void removeListItem(String key, T item) {
		List<T> list = readList(key, item);
		int index;
		// Removes every matching entry, not just the first.
		while ((index = indexOf(list, item)) >= 0) {
			list.remove(index);
		}
		prefs.edit().putString(key, new JSONArray(list).toString()).commit();
	}

	/** Appends item to the list kept under key. */
	public <T extends SharedPreferencesDTO<T>> void addListItem(String key, T item) {
		List<T> list = readList(key, item);
		// Duplicates are not checked; hasListItem can be called first.
		list.add(item);
		prefs.edit().putString(key, new JSONArray(list).toString()).commit();
	}

	/** The stored list, or an empty one when what is stored cannot be read. */
	private <T> List<T> readList(String key, T template) {
		try {
			return getListWithCast(template, key);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			return new ArrayList<T>();
		}
	}

	private <T extends SharedPreferencesDTO<T>> int indexOf(List<T> list, T item) {
		for (int i = 0; i < list.size(); i++) {
			// isSame is called on the given item, with the stored entry as the argument.
			if (item.isSame(list.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Keeps a Serializable object under key; null removes it. */
	public void putObject(String key, Object value) {
		if (value == null) {
			clean(key);
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// NO_WRAP gives a single line, and getObject decodes it with the same flag.
			putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (IOException e) {
			// IOException is unchecked here; it is usually a field that is not Serializable.
			throw new IllegalArgumentException("not serializable: " + value.getClass().getName(), e);
		}
	}

	/** The object kept under key, or null if there is none. */
	public Object getObject(String key, Class<?> clazz) throws SharedPreferenceException {
		String text = prefs.getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			try {
				// A stored object of another type fails the cast, and that failure is wrapped
				// below.
				return clazz.cast(in.readObject());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Bad Base64, an unknown class and a wrong type all end up here.
			throw new SharedPreferenceException(e);
		}
	}
}
