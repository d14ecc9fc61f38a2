/*
 * Converts React Native bridge arrays and maps into plain Java ArrayList and HashMap values.
 * toArray and toMap call each other for nested values, so nesting of any depth is converted. Every
 * Number becomes a Double because both methods read numbers with getDouble.
 */
package com.syritia.erxi.module.react.utils;

import android.os.Bundle;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;

import java.util.ArrayList;
import java.util.Map;

public class RNData {
    public static ArrayList<Object> toArray(ReadableArray readableArray) {

        ArrayList<Object> ar = new ArrayList<>();
        // A null array gives an empty list, never null.
        if (readableArray != null) {
            for (int i = 0; i < readableArray.size(); i++) {
                ReadableType type = readableArray.getType(i);
                switch (type) {
                    // Null entries are skipped, so later items shift down: [1, null, 2] becomes
                    // [1.0, 2.0].
                    case Null:
                        break;
                    case Boolean:
                        ar.add(readableArray.getBoolean(i));
                        break;
                    case Number:
                        // Integers are widened too, so 3 arrives as 3.0.
                        ar.add(readableArray.getDouble(i));
                        break;
                    case String:
                        ar.add(readableArray.getString(i));
                        break;
                    case Map:
                        ar.add(RNData.toMap(readableArray.getMap(i)));
                        break;
                    case Array:
                        ar.add(RNData.toArray(readableArray.getArray(i)));
                        break;
                    default:
                        // Runs only for a type not listed above, and the message names the failing
                        // index.
                        throw new IllegalArgumentException("Could not convert object with key: " + i + ".");
                }

            }
        }
        return ar;
    }

    public static Map<?, ?> toMap(ReadableMap readableMap) {
        Map<String, Object> map = MapBuilder.newHashMap();
        // A null map gives an empty map, never null.
        if (readableMap != null) {
            ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
            if (iterator.hasNextKey()) {
                // Null values are written only to this local bundle, which is not returned, so
                // keys holding null are left out: { a: null, b: 1 } gives { b=1.0 }.
                Bundle bundle = new Bundle();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    ReadableType readableType = readableMap.getType(key);
                    switch (readableType) {
                        case Null:
                            bundle.putString(key, null);
                            break;
                        case Boolean:
                            map.put(key, readableMap.getBoolean(key));
                            break;
                        case Number:
                            map.put(key, readableMap.getDouble(key));
                            break;
                        case String:
                            map.put(key, readableMap.getString(key));
                            break;
                        case Map:
                            map.put(key, RNData.toMap(readableMap.getMap(key)));
                            break;
                        case Array:
                            map.put(key, RNData.toArray(readableMap.getArray(key)));
                            break;
                        default:
                            // The message names the key whose type could not be converted.
                            throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
                    }

                }
            }
        }
        return map;
    }
}
