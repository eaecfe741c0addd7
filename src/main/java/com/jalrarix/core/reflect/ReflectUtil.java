/*
 * Turns JSON into objects by reflection. copy parses the wrapper's text into an org.json object
 * and hands it to fill, which makes an instance through the no-argument constructor (private
 * allowed) and walks the class and each superclass field by field. value converts one JSON value
 * to a field's type and calls fill again for nested objects. toList does the same for each
 * element, using the list's declared type argument.
 */
package com.jalrarix.core.reflect;

import com.jalrarix.core.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtil {
	/**
	 * Builds a new object of clazz and fills each of its fields (those of its superclasses too)
	 * from the JSON value of the same name. Strings take any value as text (an object or array as
	 * its JSON text), lists are filled element by element, other objects field by field. Keys the
	 * class lacks and null values are skipped.
	 */
	public static <T> T copy(Class<T> clazz, JSONObject json) throws ReflectException {
		try {
			// Any exception from construction or conversion, checked or not, comes out as
			// ReflectException.
			return fill(clazz, new org.json.JSONObject(json.toString()));
		} catch (Exception e) {
			throw new ReflectException(e);
		}
	}

	private static <T> T fill(Class<T> clazz, org.json.JSONObject json) throws Exception {
		Constructor<T> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		T object = constructor.newInstance();
		for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Static and final fields are skipped. An absent key or a JSON null keeps whatever
				// value the constructor gave the field.
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0 || !json.has(f.getName()) || json.isNull(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				if (List.class.isAssignableFrom(f.getType())) {
					org.json.JSONArray array = json.optJSONArray(f.getName());
					// A list field whose JSON value is not an array keeps its current value.
					if (array != null) {
						f.set(object, toList(f.getGenericType(), array));
					}
				} else {
					f.set(object, value(f.getType(), json.get(f.getName())));
				}
			}
		}
		return object;
	}

	private static List<Object> toList(Type type, org.json.JSONArray array) throws Exception {
		Class<?> element = Object.class;
		// Without a concrete class argument (a raw List, or one typed by a type variable), the
		// elements stay as org.json gives them.
		if (type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
			element = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.isNull(i) ? null : value(element, array.get(i)));
		}
		return list;
	}

	private static Object value(Class<?> type, Object value) throws Exception {
		if (type == String.class) {
			return value.toString();
		} else if (type == int.class || type == Integer.class) {
			// Numbers are narrowed; text is trimmed and parsed. " 42 " gives 42, while "4.5" makes
			// parseInt throw and the whole copy fail.
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(Integer.parseInt(value.toString().trim()));
		} else if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(Long.parseLong(value.toString().trim()));
		} else if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
		} else if (type == float.class || type == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
		} else if (type == boolean.class || type == Boolean.class) {
			// "1" and "true" in any case give true; anything else, "0" and "yes" included, gives
			// false.
			return value instanceof Boolean ? value : Boolean.valueOf("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
		} else if (value instanceof org.json.JSONObject && type != Object.class) {
			return fill(type, (org.json.JSONObject) value);
		}
		// Other types get the org.json value as it is, and Field.set throws
		// IllegalArgumentException when it does not fit the field.
		return value;
	}
}
