/*
 * Checks NativeNotification.Geocoder, which answers a latitude and longitude with a province and
 * city when the point lies within reach of a city in its table, and with a failure message
 * otherwise. Each call waits for its callback and asserts that exactly one answer arrived.
 */
package com.syritia.erxi.module.react;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.syritia.erxi.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** JS asks NativeNotification.Geocoder for the province and city of a point. */
@RunWith(RobolectricTestRunner.class)
public class GeocoderTest {

    private static ReadableMap geocode(NativeNotification nn, WritableMap params) {
        List<Object> answers = new ArrayList<>();
        // Only the callback's first argument, the result map, is kept.
        nn.Geocoder(params, args -> answers.add(args[0]));
        TestApp.waitFor(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        return (ReadableMap) answers.get(0);
    }

    private static WritableMap at(double latitude, double longitude) {
        // Nests the point under coords, the shape the module reads.
        WritableMap coords = Arguments.createMap();
        coords.putDouble("latitude", latitude);
        coords.putDouble("longitude", longitude);
        WritableMap params = Arguments.createMap();
        params.putMap("coords", coords);
        return params;
    }

    @Test
    public void answersProvinceAndCityNearACityElseNotFoundOrParamError() {
        Activity main = TestApp.startMain().get();
        NativeNotification nn = TestApp.module(main, NativeNotification.class);

        // West Lake, a few km from Hangzhou's centre
        ReadableMap found = geocode(nn, at(30.25, 120.14));
        assertEquals(true, found.getBoolean("success"));
        assertEquals("浙江省", found.getString("province"));
        assertEquals("杭州市", found.getString("city"));

        // about 70 km north of Hangzhou, over 50 km from every city in the table
        ReadableMap far = geocode(nn, at(30.9, 120.16));
        assertEquals(false, far.getBoolean("success"));
        assertEquals("未能找到结果", far.getString("message"));

        // A map without coords gives a parameter error rather than not found.
        ReadableMap noCoords = geocode(nn, Arguments.createMap());
        assertEquals(false, noCoords.getBoolean("success"));
        assertEquals("param error", noCoords.getString("message"));
    }
}
