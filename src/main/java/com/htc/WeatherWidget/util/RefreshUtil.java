package com.htc.WeatherWidget.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.htc.WeatherWidget.R;
import com.htc.util.weather.WSPUtility;

import java.util.Date;

/**
 * When weather data counts as overdue, and how its age reads in the large widget's footer.
 */
public class RefreshUtil {
    /** The sync service refreshes every three hours (WeatherIntent.MSG_REFRESH_3HR). */
    private static final long OVERDUE_MILLIS = 3 * 60 * 60 * 1000L;
    private static final long MINUTE = 60 * 1000L;

    /** The number in text, or 0 for null or text that is not a whole number. */
    public static int safe_parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** True when the data updated at updateTime (ms) is three hours old or more. */
    public static boolean isOverdue(Context context, long updateTime) {
        return System.currentTimeMillis() - updateTime >= OVERDUE_MILLIS;
    }

    /** Overdue, and the sync service refreshes automatically. */
    public static boolean isAutoOverdue(Context context, long updateTime) {
        return WSPUtility.isSyncAutomatically(context) && isOverdue(context, updateTime);
    }

    /**
     * "Last update:" with the age in minutes under an hour, in hours under a day, "yesterday"
     * under two days, and the date after that.
     */
    public static String getUpdateString(Context context, long time) {
        long minutes = Math.max(0L, (System.currentTimeMillis() - time) / MINUTE);
        String age;
        if (minutes < 60) {
            age = context.getString(R.string.min_ago, minutes);
        } else if (minutes < 24 * 60) {
            age = context.getString(R.string.hour_ago, minutes / 60);
        } else if (minutes < 48 * 60) {
            age = context.getString(R.string.yesterday_ago);
        } else {
            age = DateFormat.getDateFormat(context).format(new Date(time));
        }
        return context.getString(R.string.last_update) + " " + age;
    }
}
