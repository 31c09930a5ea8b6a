/*
 * Replacement for the weather sync service's result (the weather app is not part of this
 * project): the location that the data is for, its last update, the current reading and one row
 * a forecast day, all as the service's text.
 */
package com.htc.util.weather;

import android.os.Parcel;
import android.os.Parcelable;

public class WSPData implements Parcelable {
    /** Fields of the current reading. */
    public static final int CUR_TEMP_F = 0;
    public static final int CUR_TEMP_C = 1;
    public static final int CUR_ICON = 2;
    /** Fields of a forecast day. */
    public static final int DAY_NAME = 0;
    public static final int DAY_DATE = 1;
    public static final int DAY_ICON = 2;
    public static final int DAY_HIGH_F = 3;
    public static final int DAY_LOW_F = 4;
    public static final int DAY_HIGH_C = 5;
    public static final int DAY_LOW_C = 6;

    private static final int LOC_NAME = 0, LOC_STATE = 1, LOC_COUNTRY = 2, LOC_TIMEZONE_ID = 3,
            LOC_LAT = 4, LOC_LNG = 5;

    private final int mType;
    private final String[] mLocation;
    private final long mLastUpdate;
    private final String[] mCurrent;
    private final String[][] mDays;

    WSPData(int type, WeatherLocation loc, long lastUpdate, String[] current, String[][] days) {
        mType = type;
        mLocation = new String[] { loc.getName(), loc.getState(), loc.getCountry(), loc.getTimezoneId(),
                loc.getLatitude(), loc.getLongitude() };
        mLastUpdate = lastUpdate;
        mCurrent = current;
        mDays = days;
    }

    private WSPData(Parcel in) {
        mType = in.readInt();
        mLocation = in.createStringArray();
        mLastUpdate = in.readLong();
        mCurrent = in.createStringArray();
        mDays = new String[in.readInt()][];
        for (int i = 0; i < mDays.length; i++) {
            mDays[i] = in.createStringArray();
        }
    }

    /** 1 for the current location, 0 for a location asked for by code or coordinates. */
    public int getType() { return mType; }
    public String getCurLocName() { return mLocation[LOC_NAME]; }
    public String getCurLocState() { return mLocation[LOC_STATE]; }
    public String getCurLocCountry() { return mLocation[LOC_COUNTRY]; }
    public String getCurLocTimezoneId() { return mLocation[LOC_TIMEZONE_ID]; }
    public String getCurLocLat() { return mLocation[LOC_LAT]; }
    public String getCurLocLng() { return mLocation[LOC_LNG]; }
    public long getLastUpdate() { return mLastUpdate; }

    public boolean hasWeatherData() {
        return mDays.length > 0;
    }

    public String getCurrent(int field) {
        return mCurrent[field];
    }

    public int getForecastCount() {
        return mDays.length;
    }

    public String getForecast(int day, int field) {
        return mDays[day][field];
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mType);
        out.writeStringArray(mLocation);
        out.writeLong(mLastUpdate);
        out.writeStringArray(mCurrent);
        out.writeInt(mDays.length);
        for (String[] day : mDays) {
            out.writeStringArray(day);
        }
    }

    public static final Parcelable.Creator<WSPData> CREATOR = new Parcelable.Creator<WSPData>() {
        public WSPData createFromParcel(Parcel in) {
            return new WSPData(in);
        }

        public WSPData[] newArray(int size) {
            return new WSPData[size];
        }
    };
}
