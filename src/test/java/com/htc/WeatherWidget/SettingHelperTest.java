/*
 * Checks SettingHelper's fall-backs when nothing is stored, how those fall-backs follow the system
 * auto-sync flag and the data file's unit, and that stored values are read back by a new helper
 * over the same provider.
 */
package com.htc.WeatherWidget;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.htc.WeatherWidget.util.SettingHelper;
import com.htc.util.weather.WeatherUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingHelperTest {
    private static final String APP = "com.htc.elroy.Weather";

    private static String stored(Context ctx, String key) {
        return WeatherUtility.loadSetting(ctx.getContentResolver(), APP, key);
    }

    @Test
    public void fallBacksWithNothingStored() {
        // A data file that does not exist gives the provider no settings, so every getter falls
        // back.
        Context ctx = new Host("no-such-file.json").resContext;
        SettingHelper s = new SettingHelper(ctx);
        assertTrue(s.isAutoSync());
        assertTrue(s.getTemperatureScale());
        assertTrue(s.isAutoUpdate());
        assertTrue(s.isInitialized());
        assertFalse(s.isSortByCountry());
        // Reading the city count also stores its fall-back, so "15" can be read straight from the
        // provider.
        assertEquals(15, s.getTotalCityCount());
        assertEquals("15", stored(ctx, "total_city_count"));
        // A provider unit of "k" leaves the scale true.
        WeatherUtility.insertOrUpdateSetting(ctx.getContentResolver(), "com.htc.sync.provider.weather", "temperatureunit", "k");
        assertTrue(new SettingHelper(ctx).getTemperatureScale());
    }

    @Test
    public void fallBacksFollowSystemAutoSyncAndUnit() {
        Context ctx = new Host(Data.write("f")).resContext;
        // With the system auto_sync_check at 0, auto sync and auto update fall back to false, and
        // the data file written with "f" makes the scale false.
        Settings.System.putInt(ctx.getContentResolver(), "auto_sync_check", 0);
        SettingHelper s = new SettingHelper(ctx);
        assertFalse(s.isAutoSync());
        assertFalse(s.getTemperatureScale());
        assertFalse(s.isAutoUpdate());
        assertFalse(s.isInitialized());
    }

    @Test
    public void storedValuesWin() {
        Context ctx = new Host(Data.write("c")).resContext;
        ContentResolver cr = ctx.getContentResolver();
        SettingHelper s = new SettingHelper(ctx);
        // Disabling auto sync also turns auto update off on the same helper.
        s.disableAutoSync();
        assertFalse(s.isAutoUpdate());
        s.setTemperatureScale(false);
        s.enableSortByCountry();
        s.enableInitialized();
        WeatherUtility.insertOrUpdateSetting(cr, APP, "total_city_count", "7");
        // A fresh helper reads back every stored value, including a city count written straight to
        // the provider.
        SettingHelper read = new SettingHelper(ctx);
        assertFalse(read.isAutoSync());
        assertFalse(read.isAutoUpdate());
        assertFalse(read.getTemperatureScale());
        assertTrue(read.isSortByCountry());
        assertTrue(read.isInitialized());
        assertEquals(7, read.getTotalCityCount());

        s.enableAutoSync();
        // Enabling auto sync brings auto update back and stores "true" for it.
        assertTrue(s.isAutoUpdate());
        assertEquals("true", stored(ctx, "auto_update"));
        WeatherUtility.insertOrUpdateSetting(cr, "com.htc.sync.provider.weather", "temperatureunit", "f");
        // The app's stored scale wins over the provider unit "f" set just before.
        s.setTemperatureScale(true);
        s.disableInitialized();
        s.disableAutoUpdate();
        read = new SettingHelper(ctx);
        assertTrue(read.isAutoSync());
        // With auto sync on, auto update still reads true after disableAutoUpdate.
        assertTrue(read.isAutoUpdate());
        assertTrue(read.getTemperatureScale());
        assertFalse(read.isInitialized());
    }
}
