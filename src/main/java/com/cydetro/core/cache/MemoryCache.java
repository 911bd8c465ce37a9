/*
 * Holds values in a map that keeps insertion order, so every lookup returns matches in the order
 * they were put, not in key order. Each method that touches the map is synchronized on the cache,
 * so readers and writers share one lock. Values are looked up either by key prefix or by comparing
 * bean properties as strings, and in both cases only values whose class is that of the given
 * example, or a subclass of it, are returned. The example must not be null; only its runtime class
 * is used.
 */
package com.cydetro.core.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 内存缓存，按放入顺序保存键值
 */
public class MemoryCache {

	private final Map<String, Object> entries = new LinkedHashMap<String, Object>();

	public synchronized void clear() {
		entries.clear();
	}

	public synchronized void put(String key, Object value) {
		entries.put(key, value);
	}

	/**
	 * 键以keyPrefix开头且与example同类型的值
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> list(T example, String keyPrefix) {
		List<T> result = new ArrayList<T>();
		for (Map.Entry<String, Object> entry : entries.entrySet()) {
			// This is a plain string prefix test, so the prefix "DICT-CCSEX" also matches the key
			// "DICT-CCSEXX-DC1"; end the prefix with a separator to stop that.
			if (entry.getKey().startsWith(keyPrefix) && example.getClass().isInstance(entry.getValue())) {
				result.add((T) entry.getValue());
			}
		}
		return result;
	}

	/**
	 * 与example同类型、且各属性fields[i]等于values[i]的值
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> list(T example, String[] fields, String[] values) {
		List<T> result = new ArrayList<T>();
		for (Object value : entries.values()) {
			// With empty fields every value of the example's type matches.
			if (example.getClass().isInstance(value) && matches(value, fields, values)) {
				result.add((T) value);
			}
		}
		return result;
	}

	/**
	 * 同list，返回第一个，无则返回null
	 */
	public <T> T get(T example, String[] fields, String[] values) {
		// Not synchronized itself, but list takes the cache's lock, so the first element is still
		// in insertion order.
		List<T> result = list(example, fields, values);
		return result.isEmpty() ? null : result.get(0);
	}

	private boolean matches(Object value, String[] fields, String[] values) {
		try {
			for (int i = 0; i < fields.length; i++) {
				// Properties are read through bean getters and compared by their string form, so
				// an int property 1 matches the value "1".
				if (!String.valueOf(PropertyUtils.getProperty(value, fields[i])).equals(values[i])) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			// A missing property, or values shorter than fields, throws here and counts as no
			// match rather than failing the lookup.
			return false;
		}
	}
}
