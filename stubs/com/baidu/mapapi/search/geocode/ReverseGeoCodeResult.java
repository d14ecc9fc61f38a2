/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult (closed, device-only library): the
 * province and city found for a point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    AddressComponent mAddress;

    public AddressComponent getAddressDetail() {
        return mAddress;
    }

    public static class AddressComponent {
        public String province;
        public String city;
    }
}
