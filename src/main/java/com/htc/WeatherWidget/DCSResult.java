/*
 * Wraps one WSPData result and passes each read straight to it. The two current temperatures go
 * through safe_parseInt, so text that is not a whole number reads as 0. Forecast values come back
 * unparsed, for the caller to convert.
 */
package com.htc.WeatherWidget;

import com.htc.WeatherWidget.util.RefreshUtil;
import com.htc.util.weather.WSPData;

/**
 * Reads a weather service result: the current temperatures as numbers, everything else as the
 * service's text.
 */
public class DCSResult {
    /**
     * Taken as given by the constructor, and every getter dereferences it.
     */
    private final WSPData mData;

    public DCSResult(WSPData data) {
        mData = data;
    }

    public long getUpdateTime() { return mData.getLastUpdate(); }
    public int getTotalForecast() { return mData.getForecastCount(); }
    public int getCurrentTempInt() { return RefreshUtil.safe_parseInt(mData.getCurrent(WSPData.CUR_TEMP_F)); }
    public int getCurrentTempCInt() { return RefreshUtil.safe_parseInt(mData.getCurrent(WSPData.CUR_TEMP_C)); }
    public String getCurrentIcon() { return mData.getCurrent(WSPData.CUR_ICON); }
    public String getForecastHighTemp(int day) { return mData.getForecast(day, WSPData.DAY_HIGH_F); }
    public String getForecastLowTemp(int day) { return mData.getForecast(day, WSPData.DAY_LOW_F); }
    public String getForecastHighTempC(int day) { return mData.getForecast(day, WSPData.DAY_HIGH_C); }
    public String getForecastLowTempC(int day) { return mData.getForecast(day, WSPData.DAY_LOW_C); }
    public String getForecastIcon(int day) { return mData.getForecast(day, WSPData.DAY_ICON); }
    public String getForecastDate(int day) { return mData.getForecast(day, WSPData.DAY_DATE); }
    /** The day's three-letter English name, such as "MON". */
    public String getForecastName(int day) { return mData.getForecast(day, WSPData.DAY_NAME); }
}
