/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.bridge;

public interface ReadableArray {
	int size();

	boolean getBoolean(int index);

	double getDouble(int index);

	int getInt(int index);

	String getString(int index);

	ReadableArray getArray(int index);

	ReadableMap getMap(int index);

	ReadableType getType(int index);
}
