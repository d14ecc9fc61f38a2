/*
 * Stand-in for the Baidu map SDK's GeoCoder. The SDK asks Baidu's servers and ships as a closed,
 * device-only library, so reverse geocoding is rebuilt small: the nearest city of cities.txt
 * (next to this file) within 50 km, else RESULT_NOT_FOUND. As with the SDK, the answer comes on
 * the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class GeoCoder {
    private static final double MAX_KM = 50;
    private static final double EARTH_KM = 6371;

    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        double best = MAX_KM;
        // Unlike the SDK, which sends the query to Baidu's servers, this stub reads and scans
        // cities.txt on the caller's thread on every call; only the delivery of the result is
        // posted to the main thread.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GeoCoder.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                // latitude,longitude,province,city
                String[] f = line.split(",");
                double km = distance(option.mLocation.latitude, option.mLocation.longitude,
                        Double.parseDouble(f[0]), Double.parseDouble(f[1]));
                if (km <= best) {
                    best = km;
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                    result.mAddress = new ReverseGeoCodeResult.AddressComponent();
                    result.mAddress.province = f[2];
                    result.mAddress.city = f[3];
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final OnGetGeoCoderResultListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    /** Great-circle distance in km (haversine). */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_KM * Math.asin(Math.sqrt(a));
    }
}
