/*
 * Keeps the weather app's settings (auto sync, auto update, initialized flag, Celsius, sort by
 * country and total city count) as cached fields. The fields are loaded from WeatherUtility's
 * store, keyed by the provider name. The getters return these cached values, while each enable,
 * disable or set call changes the field and writes "true" or "false" back at once. Missing values
 * fall back to system settings or defaults. Turning auto sync on or off turns auto update the same
 * way.
 */
package com.htc.WeatherWidget.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.htc.WeatherWidget.Constants;
import com.htc.util.weather.WeatherUtility;

public class SettingHelper {
    private static final String TAG = "SettingHelper";

    private static final String AUTO_SYNC_DATA = "auto_sync";
    private static final String AUTO_UPDATE_DATA = "auto_update";
    private static final String HAS_INITIALIZED = "has_initial";
    private static final String TEMPERATURE_SCALE = "temperature_scale";
    private static final String SORTING_CONDITION = "sort_condition";
    private static final String TOTAL_CITY_COUNT = "total_city_count";

    private boolean mBoolAutoSync = false;
    private boolean mBoolAutoUpdate = false;
    private boolean mBoolInitialized = false;
    private boolean mBoolTemperatureC = false;
    private boolean mBoolSortingByCountry = false;
    /**
     * Used as the total city count whenever none is stored.
     */
    private static final int MAXIMUM_CITY_COUNT = 15;
    private int mTotalCityCount = 0;
    private ContentResolver cr;
    private String pkgname;


    public SettingHelper(Context c) {
        cr = c.getContentResolver();
        pkgname = Constants.WEATHER_PROVIDER_KEYNAME;
        // Reading in the constructor makes every getter valid right away, and readSettings can be
        // called again to pick up values written elsewhere.
        readSettings();
    }

    public void readSettings() {
        String auto_sync, temper_scale, auto_update, has_initial, sort_condition, total_city_count;
        auto_sync = WeatherUtility.loadSetting(cr, pkgname, AUTO_SYNC_DATA);
        temper_scale = WeatherUtility.loadSetting(cr, pkgname, TEMPERATURE_SCALE);
        auto_update = WeatherUtility.loadSetting(cr, pkgname, AUTO_UPDATE_DATA);
        has_initial = WeatherUtility.loadSetting(cr, pkgname, HAS_INITIALIZED);
        sort_condition = WeatherUtility.loadSetting(cr, pkgname, SORTING_CONDITION);
        total_city_count = WeatherUtility.loadSetting(cr, pkgname, TOTAL_CITY_COUNT);
        //auto sync
        if(!"".equals(auto_sync) && auto_sync != null){
            mBoolAutoSync = "true".equals(auto_sync);
        }
        else{
            // fall back to the system setting
            if(Settings.System.getInt(cr, "auto_sync_check", 1) == 0){
                mBoolAutoSync = false;
            }
            else{
                mBoolAutoSync = true;
            }
        }
        //temperature unit
        if(!"".equals(temper_scale) && temper_scale != null){
            mBoolTemperatureC = "true".equals(temper_scale);
        }
        else{
            // fall back to the system temperature unit
            String temp = WeatherUtility.getTemperatureUnit(cr);
            // Celsius is used unless the system unit is exactly "f". For example, a null unit or
            // "F" both give Celsius.
            if(temp == null || !temp.equals("f")){
                mBoolTemperatureC = true;
            }
            else{
                mBoolTemperatureC = false;
            }
        }
        //auto update
        if (!"".equals(auto_update) && auto_update != null) {
            mBoolAutoUpdate = "true".equals(auto_update);
            // A stored false is overridden while auto sync is on, so auto sync on always yields
            // auto update on.
            if(mBoolAutoSync){
                mBoolAutoUpdate = true;
            }
        } else {
            if(!mBoolAutoSync){
                mBoolAutoUpdate = false;
            }
            else{
                mBoolAutoUpdate = true;
            }
        }
        //has initialized
        if(!"".equals(has_initial) && has_initial != null){
            mBoolInitialized = "true".equals(has_initial);
        }
        else{
            // With no stored flag, the initialized state copies auto sync.
            if(!mBoolAutoSync){
                mBoolInitialized = false;
            }
            else{
                mBoolInitialized = true;
            }
        }
        if(!"".equals(sort_condition) && sort_condition != null){
            mBoolSortingByCountry = "true".equals(sort_condition);
        }
        else{
            mBoolSortingByCountry = false;
        }

        if (!"".equals(total_city_count) && total_city_count != null) {
            // A non-numeric stored value makes Integer.valueOf throw NumberFormatException, which
            // escapes readSettings and the constructor.
            mTotalCityCount = Integer.valueOf(total_city_count);
        } else {
            // The default of 15 is written back, so the next read finds it stored.
            mTotalCityCount = MAXIMUM_CITY_COUNT;
            saveTotalCityCount();
        }
    }


    /**
     * Every write goes through insertOrUpdateSetting under the same provider name that
     * readSettings loads from.
     */
    private void writeSetting(String key, String value){
        WeatherUtility.insertOrUpdateSetting(cr, pkgname, key, value);
    }

    public boolean isAutoSync() {
        return mBoolAutoSync;
    }

    /**
     * Enabling auto update here keeps the rule that readSettings applies, where auto sync on
     * implies auto update on.
     */
    public void enableAutoSync() {
        mBoolAutoSync = true;
        writeSetting(AUTO_SYNC_DATA, "true");
        enableAutoUpdate();
    }

    public void disableAutoSync() {
        mBoolAutoSync = false;
        writeSetting(AUTO_SYNC_DATA, "false");
        disableAutoUpdate();
    }

    /**
     * True means Celsius, the same mapping readSettings uses when it falls back to the system
     * unit.
     */
    public void setTemperatureScale(boolean scale){
        mBoolTemperatureC = scale;
        if(scale){
            writeSetting(TEMPERATURE_SCALE, "true");
        }
        else{
            writeSetting(TEMPERATURE_SCALE, "false");
        }
    }

    public boolean getTemperatureScale(){
        return mBoolTemperatureC;
    }

    public boolean isAutoUpdate() {
        return mBoolAutoUpdate;
    }

    public void enableAutoUpdate() {
        mBoolAutoUpdate = true;
        writeSetting(AUTO_UPDATE_DATA, "true");
    }

    public void disableAutoUpdate() {
        mBoolAutoUpdate = false;
        writeSetting(AUTO_UPDATE_DATA, "false");
    }

    public boolean isInitialized() {
        return mBoolInitialized;
    }

    public void enableInitialized() {
        mBoolInitialized = true;
        writeSetting(HAS_INITIALIZED, "true");
    }

    public void disableInitialized() {
        mBoolInitialized = false;
        writeSetting(HAS_INITIALIZED, "false");
    }

    public boolean isSortByCountry() {
    	return mBoolSortingByCountry;
    }

    public void enableSortByCountry() {
    	mBoolSortingByCountry = true;
    	writeSetting(SORTING_CONDITION, "true");
    }

    public void disableSortByCountry() {
    	mBoolSortingByCountry = false;
    	writeSetting(SORTING_CONDITION, "false");
    }

    public int getTotalCityCount() {
        return mTotalCityCount;
    }

    /**
     * Persists the cached count. Only readSettings assigns mTotalCityCount, so this writes back
     * whatever was last read or defaulted.
     */
    public void saveTotalCityCount() {
        writeSetting(TOTAL_CITY_COUNT, Integer.toString(mTotalCityCount));
    }

}
