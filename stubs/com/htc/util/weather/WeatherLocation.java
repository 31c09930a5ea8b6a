/*
 * Replacement for the weather app's location record (the weather app is not part of this
 * project): one row of its location list.
 */
package com.htc.util.weather;

public class WeatherLocation {
    private String mApp;
    private String mCode;
    private String mName;
    private String mState;
    private String mCountry;
    private String mTimezone;
    private String mTimezoneId;
    private String mLatitude;
    private String mLongitude;

    public String getApp() { return mApp; }
    public void setApp(String app) { mApp = app; }
    public String getCode() { return mCode; }
    public void setCode(String code) { mCode = code; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getState() { return mState; }
    public void setState(String state) { mState = state; }
    public String getCountry() { return mCountry; }
    public void setCountry(String country) { mCountry = country; }
    public String getTimezone() { return mTimezone; }
    public void setTimezone(String timezone) { mTimezone = timezone; }
    public String getTimezoneId() { return mTimezoneId; }
    public void setTimezoneId(String timezoneId) { mTimezoneId = timezoneId; }
    public String getLatitude() { return mLatitude; }
    public void setLatitude(String latitude) { mLatitude = latitude; }
    public String getLongitude() { return mLongitude; }
    public void setLongitude(String longitude) { mLongitude = longitude; }
}
