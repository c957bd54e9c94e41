package com.resources.data;

import java.util.HashMap;

/**
 * 한 행의 이름 붙은 값들을 담는다.
 * 숫자는 저장한 형과 다른 getter로도 읽을 수 있다 (putInt 로 넣고 getLong 으로 읽는 등).
 */
public class Info {
	/**
	 * A later set on the same name replaces the earlier value, whatever its type.
	 */
	private HashMap<String, Object> values = new HashMap<String, Object>();

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public void putString(String name, String value) {
		setString(name, value);
	}

	public void setInt(String name, int value) {
		values.put(name, Integer.valueOf(value));
	}

	public void putInt(String name, int value) {
		setInt(name, value);
	}

	public void setLong(String name, long value) {
		values.put(name, Long.valueOf(value));
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	public int getInt(String name) {
		// Values outside the int range wrap: a stored 4294967297 reads as 1.
		return (int) getLong(name);
	}

	public long getLong(String name) {
		Object value = values.get(name);
		if (value instanceof Number) return ((Number) value).longValue();
		// Text is trimmed before parsing. A missing name throws NullPointerException, and
		// non-numeric text throws NumberFormatException.
		return Long.parseLong(((String) value).trim());
	}
}
