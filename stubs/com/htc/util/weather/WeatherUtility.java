/*
 * Replacement for the weather app's location and settings helper (the weather app is not part of
 * this project). It reaches WeatherProvider through the ContentResolver that the caller passes.
 */
package com.htc.util.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.htc.consts.WeatherConsts.LOCATION_LIST_COLUMN_NAME;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class WeatherUtility {
    static final String SYNC_PROVIDER = "com.htc.sync.provider.weather";
    static final Uri LOCATIONS = Uri.parse("content://" + SYNC_PROVIDER + "/" + WeatherProvider.LOCATIONS);
    static final Uri SETTINGS = Uri.parse("content://" + SYNC_PROVIDER + "/" + WeatherProvider.SETTINGS);
    private static final String SETTING_SELECTION = "app = ? AND setting = ?";

    public enum SEARCH_TYPE {
        MATCH_IGONE_CASE
    }

    public static class SearchCondition {
        final String mValue;
        final String mColumn;
        final SEARCH_TYPE mType;

        public SearchCondition(String value, String column, SEARCH_TYPE type) {
            mValue = value;
            mColumn = column;
            mType = type;
        }
    }

    /** The value stored under key for the package app, or null. */
    public static String loadSetting(ContentResolver cr, String app, String key) {
        Cursor c = cr.query(SETTINGS, new String[] { "value" }, SETTING_SELECTION, new String[] { app, key }, null);
        if (c == null) return null;
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static void insertOrUpdateSetting(ContentResolver cr, String app, String key, String value) {
        ContentValues v = new ContentValues();
        v.put("value", value);
        if (cr.update(SETTINGS, v, SETTING_SELECTION, new String[] { app, key }) == 0) {
            v.put("app", app);
            v.put("setting", key);
            cr.insert(SETTINGS, v);
        }
    }

    /** The system's temperature unit, "c" or "f", or null when unset. */
    public static String getTemperatureUnit(ContentResolver cr) {
        return loadSetting(cr, SYNC_PROVIDER, "temperatureunit");
    }

    public static WeatherLocation[] loadLocations(ContentResolver cr, String app) {
        return toLocations(cr.query(LOCATIONS, null, "app = ?", new String[] { app }, "_id"));
    }

    /** The locations of all the given apps, in the order they were saved. */
    public static WeatherLocation[] loadMultiAppLocations(ContentResolver cr, String[] apps) {
        String marks = "?" + ", ?".repeat(apps.length - 1);
        return toLocations(cr.query(LOCATIONS, null, "app IN (" + marks + ")", apps, "_id"));
    }

    /** The locations of each given app in turn, the first app's first. */
    public static WeatherLocation[] loadMultiAppLocationsFilterByApp(ContentResolver cr, String[] apps) {
        List<WeatherLocation> all = new ArrayList<WeatherLocation>();
        for (String app : apps) {
            Collections.addAll(all, loadLocations(cr, app));
        }
        return all.toArray(new WeatherLocation[0]);
    }

    public static void deleteLocation(ContentResolver cr, String app, String name, String state, String country) {
        cr.delete(LOCATIONS, "app = ? AND name = ? AND state = ? AND country = ?",
                new String[] { app, name, state, country });
    }

    /** The locations that meet every condition, sorted by sortColumn. */
    public static Cursor getLocationListBySearchCondition(ContentResolver cr, String sortColumn,
            SearchCondition[] conditions) {
        String[] where = new String[conditions.length];
        String[] args = new String[conditions.length];
        for (int i = 0; i < conditions.length; i++) {
            where[i] = conditions[i].mColumn + " = ?"
                    + (conditions[i].mType == SEARCH_TYPE.MATCH_IGONE_CASE ? " COLLATE NOCASE" : "");
            args[i] = conditions[i].mValue;
        }
        return cr.query(LOCATIONS, null, String.join(" AND ", Arrays.asList(where)), args, sortColumn);
    }

    public static WeatherLocation CursorToWeatherLocation(Cursor c) {
        return toLocation(column -> c.getString(c.getColumnIndexOrThrow(column.name())));
    }

    /** A location whose columns have the values that value gives. */
    static WeatherLocation toLocation(Function<LOCATION_LIST_COLUMN_NAME, String> value) {
        WeatherLocation loc = new WeatherLocation();
        loc.setApp(value.apply(LOCATION_LIST_COLUMN_NAME.app));
        loc.setCode(value.apply(LOCATION_LIST_COLUMN_NAME.code));
        loc.setName(value.apply(LOCATION_LIST_COLUMN_NAME.name));
        loc.setState(value.apply(LOCATION_LIST_COLUMN_NAME.state));
        loc.setCountry(value.apply(LOCATION_LIST_COLUMN_NAME.country));
        loc.setTimezone(value.apply(LOCATION_LIST_COLUMN_NAME.timezone));
        loc.setTimezoneId(value.apply(LOCATION_LIST_COLUMN_NAME.timezoneId));
        loc.setLatitude(value.apply(LOCATION_LIST_COLUMN_NAME.latitude));
        loc.setLongitude(value.apply(LOCATION_LIST_COLUMN_NAME.longitude));
        return loc;
    }

    private static WeatherLocation[] toLocations(Cursor c) {
        if (c == null) return new WeatherLocation[0];
        try {
            WeatherLocation[] locs = new WeatherLocation[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                locs[i] = CursorToWeatherLocation(c);
            }
            return locs;
        } finally {
            c.close();
        }
    }
}
