/*
 * Replacement for the weather app's location and settings provider (the weather app is not part
 * of this project), under the authority com.htc.sync.provider.weather. It keeps a location list
 * (saved cities under com.htc.elroy.Weather, the current location under
 * com.htc.htclocationservice) and settings per package in an in-memory SQLite database, seeded
 * when it is created from the data file that the system property weather.data names.
 */
package com.htc.util.weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.htc.consts.WeatherConsts.LOCATION_LIST_COLUMN_NAME;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class WeatherProvider extends ContentProvider {
    static final String LOCATIONS = "locationlist";
    static final String SETTINGS = "settings";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY");
        for (LOCATION_LIST_COLUMN_NAME column : LOCATION_LIST_COLUMN_NAME.values()) {
            columns.append(", ").append(column.name()).append(" TEXT");
        }
        mDb.execSQL("CREATE TABLE " + LOCATIONS + " (" + columns + ")");
        mDb.execSQL("CREATE TABLE " + SETTINGS + " (_id INTEGER PRIMARY KEY, app TEXT, setting TEXT, value TEXT)");
        seed(WSPUtility.readDataFile());
        return true;
    }

    private void seed(JSONObject file) {
        if (file == null) return;
        JSONArray locations = file.optJSONArray("locations");
        for (int i = 0; locations != null && i < locations.length(); i++) {
            JSONObject loc = locations.optJSONObject(i);
            ContentValues v = new ContentValues();
            for (LOCATION_LIST_COLUMN_NAME column : LOCATION_LIST_COLUMN_NAME.values()) {
                v.put(column.name(), WSPUtility.field(loc, column));
            }
            mDb.insert(LOCATIONS, null, v);
        }
        JSONObject settings = file.optJSONObject("settings");
        if (settings == null) return;
        for (Iterator<String> apps = settings.keys(); apps.hasNext();) {
            String app = apps.next();
            JSONObject values = settings.optJSONObject(app);
            for (Iterator<String> keys = values.keys(); keys.hasNext();) {
                String key = keys.next();
                ContentValues v = new ContentValues();
                v.put("app", app);
                v.put("setting", key);
                v.put("value", values.optString(key));
                mDb.insert(SETTINGS, null, v);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return mDb.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(uri.getLastPathSegment(), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(uri.getLastPathSegment(), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
