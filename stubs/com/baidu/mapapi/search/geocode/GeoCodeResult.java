/*
 * Stand-in for the Baidu map SDK's GeoCodeResult (closed, device-only library). Forward geocoding
 * is not rebuilt, so none is ever made; the type is here for the listener.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
