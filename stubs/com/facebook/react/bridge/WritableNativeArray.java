/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain Java list that is readable too, as an array JS hands to native code.
 */
public class WritableNativeArray implements WritableArray {

	private final List<Object> mValues = new ArrayList<>();

	@Override
	public int size() {
		return mValues.size();
	}

	@Override
	public boolean getBoolean(int index) {
		return (Boolean) mValues.get(index);
	}

	@Override
	public double getDouble(int index) {
		return ((Number) mValues.get(index)).doubleValue();
	}

	@Override
	public int getInt(int index) {
		return ((Number) mValues.get(index)).intValue();
	}

	@Override
	public String getString(int index) {
		return (String) mValues.get(index);
	}

	@Override
	public ReadableArray getArray(int index) {
		return (ReadableArray) mValues.get(index);
	}

	@Override
	public ReadableMap getMap(int index) {
		return (ReadableMap) mValues.get(index);
	}

	@Override
	public ReadableType getType(int index) {
		return WritableNativeMap.typeOf(mValues.get(index));
	}

	@Override
	public void pushNull() {
		mValues.add(null);
	}

	@Override
	public void pushBoolean(boolean value) {
		mValues.add(value);
	}

	@Override
	public void pushDouble(double value) {
		mValues.add(value);
	}

	@Override
	public void pushInt(int value) {
		mValues.add((double) value);
	}

	@Override
	public void pushString(String value) {
		mValues.add(value);
	}

	@Override
	public void pushArray(WritableArray array) {
		mValues.add(array);
	}

	@Override
	public void pushMap(WritableMap map) {
		mValues.add(map);
	}

	public ArrayList<Object> toArrayList() {
		ArrayList<Object> list = new ArrayList<>();
		for (Object value : mValues) {
			list.add(WritableNativeMap.toJava(value));
		}
		return list;
	}
}
