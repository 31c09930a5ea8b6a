/*
 * Stand-in for the weather app's shared constants (the weather app is not part of this project):
 * the columns of its location list.
 */
package com.htc.consts;

public class WeatherConsts {
    public enum LOCATION_LIST_COLUMN_NAME {
        app, code, name, state, country, timezone, timezoneId, latitude, longitude
    }
}
