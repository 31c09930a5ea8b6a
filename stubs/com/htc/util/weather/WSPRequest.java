/*
 * Replacement for the weather sync service's request (the weather app is not part of this
 * project): the current location, a location code, or a latitude and longitude. Its text is the
 * category that the service's result broadcast carries.
 */
package com.htc.util.weather;

public class WSPRequest {
    static final String CURRENT_LOCATION = "com.htc.sync.provider.weather.current";
    private static final String CODE = "com.htc.sync.provider.weather.code:";
    private static final String GEO = "com.htc.sync.provider.weather.geo:";

    final String mCode;
    final String mLatitude;
    final String mLongitude;
    private final String mCategory;

    WSPRequest(String code, String latitude, String longitude) {
        mCode = code;
        mLatitude = latitude;
        mLongitude = longitude;
        if (code != null) {
            mCategory = CODE + code;
        } else if (latitude != null) {
            mCategory = GEO + latitude + "," + longitude;
        } else {
            mCategory = CURRENT_LOCATION;
        }
    }

    boolean isCurrentLocation() {
        return mCode == null && mLatitude == null;
    }

    @Override
    public String toString() {
        return mCategory;
    }
}
