/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain Java map that is readable too, as a map JS hands to native code. Numbers are kept as
 * Double, as on the bridge, so putInt(k, 3) reads back as 3.0 from toHashMap.
 */
public class WritableNativeMap implements WritableMap {

	private final Map<String, Object> mValues = new LinkedHashMap<>();

	@Override
	public boolean hasKey(String name) {
		return mValues.containsKey(name);
	}

	@Override
	public boolean getBoolean(String name) {
		return (Boolean) get(name);
	}

	@Override
	public double getDouble(String name) {
		return (Double) get(name);
	}

	@Override
	public int getInt(String name) {
		return ((Double) get(name)).intValue();
	}

	@Override
	public String getString(String name) {
		return (String) get(name);
	}

	@Override
	public ReadableArray getArray(String name) {
		return (ReadableArray) get(name);
	}

	@Override
	public ReadableMap getMap(String name) {
		return (ReadableMap) get(name);
	}

	/** As on the bridge, reading a key that the map does not hold throws. */
	private Object get(String name) {
		if (!mValues.containsKey(name)) {
			throw new IllegalArgumentException("No such key: " + name);
		}
		return mValues.get(name);
	}

	@Override
	public ReadableType getType(String name) {
		return typeOf(mValues.get(name));
	}

	@Override
	public ReadableMapKeySetIterator keySetIterator() {
		final Iterator<String> keys = mValues.keySet().iterator();
		return new ReadableMapKeySetIterator() {
			@Override
			public boolean hasNextKey() {
				return keys.hasNext();
			}

			@Override
			public String nextKey() {
				return keys.next();
			}
		};
	}

	@Override
	public void putNull(String key) {
		mValues.put(key, null);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		mValues.put(key, value);
	}

	@Override
	public void putDouble(String key, double value) {
		mValues.put(key, value);
	}

	@Override
	public void putInt(String key, int value) {
		mValues.put(key, (double) value);
	}

	@Override
	public void putString(String key, String value) {
		mValues.put(key, value);
	}

	@Override
	public void putArray(String key, WritableArray value) {
		mValues.put(key, value);
	}

	@Override
	public void putMap(String key, WritableMap value) {
		mValues.put(key, value);
	}

	/**
	 * Nested maps and arrays become HashMap and ArrayList.
	 */
	public HashMap<String, Object> toHashMap() {
		HashMap<String, Object> map = new HashMap<>();
		for (Map.Entry<String, Object> entry : mValues.entrySet()) {
			map.put(entry.getKey(), toJava(entry.getValue()));
		}
		return map;
	}

	static Object toJava(Object value) {
		if (value instanceof WritableNativeMap) {
			return ((WritableNativeMap) value).toHashMap();
		}
		if (value instanceof WritableNativeArray) {
			return ((WritableNativeArray) value).toArrayList();
		}
		return value;
	}

	static ReadableType typeOf(Object value) {
		if (value == null) {
			return ReadableType.Null;
		} else if (value instanceof Boolean) {
			return ReadableType.Boolean;
		} else if (value instanceof Number) {
			return ReadableType.Number;
		} else if (value instanceof String) {
			return ReadableType.String;
		} else if (value instanceof ReadableMap) {
			return ReadableType.Map;
		}
		return ReadableType.Array;
	}
}
