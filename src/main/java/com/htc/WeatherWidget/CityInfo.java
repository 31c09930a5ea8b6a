package com.htc.WeatherWidget;

import android.content.Context;

import com.htc.WeatherWidget.util.RefreshUtil;
import com.htc.util.weather.WSPData;
import com.htc.util.weather.WSPRequest;
import com.htc.util.weather.WSPUtility;
import com.htc.util.weather.WeatherLocation;

/**
 * One city of a widget: its location, how its weather is asked for, and the weather it holds.
 */
public class CityInfo {
    /** 1-based position in the model's list. */
    public int index;
    public QUERY_TYPE type_;
    /** True while the city holds at least one forecast day. */
    public boolean hasWeatherData;
    public String cityName;

    private WeatherLocation mLocation;
    private City mCity = new City();
    private WSPData mBundle;
    /** -1 while no result is held, 0 once one is. */
    private int mState = -1;

    public WeatherLocation getLocationInfo() {
        return mLocation;
    }

    /** Also takes the location's name as the city name. */
    public void setLocationInfo(WeatherLocation loc) {
        mLocation = loc;
        cityName = loc == null ? null : loc.getName();
    }

    public String getCityName() {
        return cityName;
    }

    public String getDisplayName() {
        return cityName == null ? "" : cityName;
    }

    public City getCity() {
        return mCity;
    }

    public void setCity(City city) {
        mCity = city == null ? new City() : city;
        hasWeatherData = mCity.current.size() > 0;
    }

    public void removeCity() {
        setCity(null);
    }

    /**
     * The category of the sync service's results for this city: the request that the widgets
     * build for it (location service, then code, then coordinates), or "" when none applies.
     */
    public String genCode() {
        WSPRequest req = null;
        if (mLocation != null) {
            if (WeatherIntent.APP_LOCATION_SERVICE.equals(mLocation.getApp())) {
                req = WSPUtility.generateWSPReqestForCurrentLocation();
            } else if (mLocation.getCode() != null && mLocation.getCode().length() > 0) {
                req = WSPUtility.generateWSPRequestForLocCode(mLocation.getCode());
            } else if (mLocation.getLatitude() != null && mLocation.getLatitude().length() > 0) {
                req = WSPUtility.generateWSPRequestForLatitude(mLocation.getLatitude(), mLocation.getLongitude());
            }
        }
        return req == null ? "" : req.toString();
    }

    public WSPData getBundle() {
        return mBundle;
    }

    public void setBundle(WSPData bundle) {
        mBundle = bundle;
        mState = bundle == null ? -1 : 0;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    /** Takes the location that a result is for: the current location, or a saved city. */
    public void setLocation(boolean isCurLocation, WSPData data) {
        WeatherLocation loc = new WeatherLocation();
        loc.setApp(isCurLocation ? WeatherIntent.APP_LOCATION_SERVICE : Constants.WEATHER_PROVIDER_KEYNAME);
        loc.setCode("");
        loc.setName(data.getCurLocName());
        loc.setState(data.getCurLocState());
        loc.setCountry(data.getCurLocCountry());
        loc.setTimezone("");
        loc.setTimezoneId(data.getCurLocTimezoneId());
        loc.setLatitude(data.getCurLocLat());
        loc.setLongitude(data.getCurLocLng());
        setLocationInfo(loc);
    }

    /**
     * Recomputes which forecast entry is today, as CityView.adjustForecastIndex does: overdue data
     * moves it by the days that the first entry lies before today in the city's time zone, at
     * most 4. Returns true when it changed.
     */
    public boolean changeOffsetOfToday(Context context) {
        if (mCity.current.size() == 0) return false;
        int offset = 0;
        if (RefreshUtil.isOverdue(context, mCity.update_time)) {
            String tzId = mLocation == null ? null : mLocation.getTimezoneId();
            offset = Math.min(City.beforeToday(mCity.current.get(0).getDate(), tzId), 4);
        }
        boolean changed = offset != mCity.todayIndex;
        mCity.todayIndex = offset;
        return changed;
    }
}
