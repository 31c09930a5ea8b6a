package com.htc.WeatherWidget;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

/**
 * One city's weather: the forecast list, entry 0 being the first day the data gave, and which
 * entry is today.
 */
public class City {
    public enum UNIT { _C, _F }

    public final Forecast current = new Forecast();
    public long update_time;
    /** The entry of current that is today; overdue data moves it past entry 0. */
    public int todayIndex;
    public UNIT unit;
    public boolean overdue;

    public class Forecast extends ArrayList<DayForecast> {
        /** The entry at todayIndex, or null when the list has none there. */
        public DayForecast today() {
            return todayIndex >= 0 && todayIndex < size() ? get(todayIndex) : null;
        }

        public void reset() {
            clear();
            todayIndex = 0;
        }
    }

    /**
     * Whole days that date (yyyy-MM-dd) lies before today in the time zone tzId (the device's when
     * null or unknown); 0 when it does not, or cannot be read.
     */
    public static int beforeToday(String date, String tzId) {
        ZoneId zone;
        try {
            zone = ZoneId.of(tzId);
        } catch (RuntimeException e) {
            zone = ZoneId.systemDefault();
        }
        try {
            long days = ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now(zone));
            return days > 0 ? (int) days : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
