/*
 * Replacement for the weather sync service (the weather app is not part of this project). It
 * serves the weather of each request from the data file that the system property weather.data
 * names, read anew for every request, and broadcasts the results of a sync as the service does.
 *
 * The data file is JSON: "settings" maps a package to its settings, and "locations" lists
 * locations with the columns of the location list ("app" defaults to com.htc.elroy.Weather; the
 * current location has com.htc.htclocationservice) and, where the service has weather for it,
 * "weather": {"updatedMinutesAgo", "firstDay" (the first forecast day's offset from today in the
 * location's time zone), "current": {"c", "icon"}, "days": [{"high", "low", "icon"}, ...]}, with
 * temperatures in degrees Celsius and icons as condition codes.
 */
package com.htc.util.weather;

import android.content.Context;
import android.content.Intent;

import com.htc.consts.WeatherConsts.LOCATION_LIST_COLUMN_NAME;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;

public class WSPUtility {
    /** The system property that names the data file. */
    public static final String DATA_FILE_PROPERTY = "weather.data";
    private static final String SYNC_SERVICE_RESULT = "com.htc.sync.provider.weather.result";
    private static final String LOCATION_SERVICE = "com.htc.htclocationservice";
    private static final String WEATHER_APP = "com.htc.elroy.Weather";

    public static WSPRequest generateWSPReqestForCurrentLocation() {
        return new WSPRequest(null, null, null);
    }

    public static WSPRequest generateWSPRequestForLocCode(String code) {
        return new WSPRequest(code, null, null);
    }

    public static WSPRequest generateWSPRequestForLatitude(String latitude, String longitude) {
        return new WSPRequest(null, latitude, longitude);
    }

    public static boolean isTemperatureCelsius(Context context) {
        return "c".equals(WeatherUtility.getTemperatureUnit(context.getContentResolver()));
    }

    public static boolean isSyncAutomatically(Context context) {
        return "true".equals(WeatherUtility.loadSetting(context.getContentResolver(), WEATHER_APP, "auto_sync"));
    }

    /** The service's data for the request, or null when it knows no such location. */
    public static WSPData request(Context context, WSPRequest req) {
        JSONObject file = readDataFile();
        JSONArray locations = file == null ? null : file.optJSONArray("locations");
        for (int i = 0; locations != null && i < locations.length(); i++) {
            JSONObject loc = locations.optJSONObject(i);
            if (matches(req, loc)) {
                return toData(req.isCurrentLocation() ? 1 : 0, loc);
            }
        }
        return null;
    }

    /**
     * Fetches every request anew and broadcasts each result with the request's category, then an
     * end of sync with the tag as its category. Null requests are skipped.
     */
    public static void triggerSyncService(Context context, String tag, WSPRequest[] requests) {
        for (WSPRequest req : requests) {
            if (req == null) continue;
            Intent result = new Intent(SYNC_SERVICE_RESULT);
            result.addCategory(req.toString());
            result.putExtra("data", request(context, req));
            context.sendBroadcast(result);
        }
        Intent end = new Intent(SYNC_SERVICE_RESULT);
        end.addCategory(tag);
        end.putExtra("status", true);
        context.sendBroadcast(end);
    }

    static JSONObject readDataFile() {
        String path = System.getProperty(DATA_FILE_PROPERTY);
        if (path == null) return null;
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    static String field(JSONObject loc, LOCATION_LIST_COLUMN_NAME column) {
        return loc.optString(column.name(), column == LOCATION_LIST_COLUMN_NAME.app ? WEATHER_APP : "");
    }

    private static boolean matches(WSPRequest req, JSONObject loc) {
        if (req.isCurrentLocation()) {
            return LOCATION_SERVICE.equals(field(loc, LOCATION_LIST_COLUMN_NAME.app));
        }
        if (req.mCode != null) {
            return req.mCode.equals(field(loc, LOCATION_LIST_COLUMN_NAME.code));
        }
        // Coordinates match when they agree to about ten metres, as the widgets trim them.
        try {
            return Math.abs(Double.parseDouble(req.mLatitude) - loc.getDouble("latitude")) < 1e-4
                    && Math.abs(Double.parseDouble(req.mLongitude) - loc.getDouble("longitude")) < 1e-4;
        } catch (NumberFormatException | JSONException e) {
            return false;
        }
    }

    private static WSPData toData(int type, JSONObject loc) {
        WeatherLocation where = WeatherUtility.toLocation(column -> field(loc, column));
        JSONObject weather = loc.optJSONObject("weather");
        if (weather == null) {
            return new WSPData(type, where, 0L, new String[3], new String[0][]);
        }
        JSONObject current = weather.optJSONObject("current");
        int currentC = current == null ? 0 : current.optInt("c");
        String[] now = { fahrenheit(currentC), Integer.toString(currentC), current == null ? "" : current.optString("icon") };
        JSONArray days = weather.optJSONArray("days");
        String[][] forecast = new String[days == null ? 0 : days.length()][];
        LocalDate date = LocalDate.now(zone(where.getTimezoneId())).plusDays(weather.optInt("firstDay"));
        for (int i = 0; i < forecast.length; i++, date = date.plusDays(1)) {
            JSONObject day = days.optJSONObject(i);
            int high = day.optInt("high");
            int low = day.optInt("low");
            forecast[i] = new String[] { date.getDayOfWeek().name().substring(0, 3), date.toString(),
                    day.optString("icon"), fahrenheit(high), fahrenheit(low), Integer.toString(high), Integer.toString(low) };
        }
        long updated = System.currentTimeMillis() - weather.optLong("updatedMinutesAgo") * 60000L;
        return new WSPData(type, where, updated, now, forecast);
    }

    private static String fahrenheit(int celsius) {
        return Long.toString(Math.round(celsius * 9 / 5.0 + 32));
    }

    private static ZoneId zone(String id) {
        try {
            return ZoneId.of(id);
        } catch (RuntimeException e) {
            return ZoneId.systemDefault();
        }
    }
}
