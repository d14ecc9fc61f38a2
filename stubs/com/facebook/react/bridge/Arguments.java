/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {

	public static WritableMap createMap() {
		return new WritableNativeMap();
	}

	public static WritableArray createArray() {
		return new WritableNativeArray();
	}

	/**
	 * Strings, numbers, booleans, nulls and nested Bundles; numbers become doubles.
	 */
	public static WritableMap fromBundle(Bundle bundle) {
		WritableMap map = createMap();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value == null) {
				map.putNull(key);
			} else if (value instanceof String) {
				map.putString(key, (String) value);
			} else if (value instanceof Number) {
				map.putDouble(key, ((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				map.putBoolean(key, (Boolean) value);
			} else if (value instanceof Bundle) {
				map.putMap(key, fromBundle((Bundle) value));
			} else {
				throw new IllegalArgumentException("Could not convert " + value.getClass());
			}
		}
		return map;
	}
}
