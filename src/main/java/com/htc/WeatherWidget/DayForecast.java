package com.htc.WeatherWidget;

import com.htc.WeatherWidget.util.RefreshUtil;

/**
 * One forecast day: its condition and icon code, and the current, high and low temperature in
 * both scales.
 */
public class DayForecast {
    private String mCondition;
    private int mForecastIcon;
    private int mCurrent, mHigh, mLow;
    private int mCurrentC, mHighC, mLowC;
    private String mDate;
    private String mWeekDay;

    public String getCondition() { return mCondition; }
    public void setCondition(String condition) { mCondition = condition; }

    public int getForecastIcon() { return mForecastIcon; }

    /** Takes the data's icon code text; text that is not a number gives 0. */
    public void setForecastIcon(String iconCode) { mForecastIcon = RefreshUtil.safe_parseInt(iconCode); }

    public void setCurrent(int fahrenheit) { mCurrent = fahrenheit; }
    public void setHigh(int fahrenheit) { mHigh = fahrenheit; }
    public void setLow(int fahrenheit) { mLow = fahrenheit; }
    public void setCurrentC(int celsius) { mCurrentC = celsius; }
    public void setHighC(int celsius) { mHighC = celsius; }
    public void setLowC(int celsius) { mLowC = celsius; }

    /** Celsius only for _C; any other unit, null included, gives Fahrenheit. */
    public int getCurrent(City.UNIT unit) { return unit == City.UNIT._C ? mCurrentC : mCurrent; }
    public int getHigh(City.UNIT unit) { return unit == City.UNIT._C ? mHighC : mHigh; }
    public int getLow(City.UNIT unit) { return unit == City.UNIT._C ? mLowC : mLow; }

    public String getDate() { return mDate; }
    public void setDate(String date) { mDate = date; }
    public String getWeekDay() { return mWeekDay; }
    public void setWeekDay(String weekDay) { mWeekDay = weekDay; }
}
