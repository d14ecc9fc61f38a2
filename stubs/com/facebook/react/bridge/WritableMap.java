/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
	void putNull(String key);

	void putBoolean(String key, boolean value);

	void putDouble(String key, double value);

	void putInt(String key, int value);

	void putString(String key, String value);

	void putArray(String key, WritableArray value);

	void putMap(String key, WritableMap value);
}
