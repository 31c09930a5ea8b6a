/*
 * Checks RefreshUtil's age text, its lenient integer parsing and its three-hour overdue rules,
 * with every time given relative to the current clock.
 */
package com.htc.WeatherWidget;

import static com.htc.WeatherWidget.util.RefreshUtil.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.text.format.DateFormat;

import com.htc.util.weather.WeatherUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RefreshUtilTest {
    private static final long MIN = 60000L;
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Turns an age into the timestamp that many milliseconds before now; the 30 s margins used
     * below keep a slow run from crossing a bucket edge.
     */
    private static long ago(long millis) {
        return System.currentTimeMillis() - millis;
    }

    @Test
    public void updateStringTellsTheAgeInBuckets() {
        // Minutes are truncated, so 60 min less 30 s shows 59; a full hour up to just under 24 h
        // shows hours, 24 h up to just under 48 h shows "yesterday", and 48 h or more shows the
        // locale's date.
        assertEquals("Last update: 5 min ago", getUpdateString(ctx, ago(5 * MIN)));
        assertEquals("Last update: 59 min ago", getUpdateString(ctx, ago(60 * MIN - 30000)));
        assertEquals("Last update: 1 hr ago", getUpdateString(ctx, ago(60 * MIN)));
        assertEquals("Last update: 23 hr ago", getUpdateString(ctx, ago(24 * 60 * MIN - 30000)));
        assertEquals("Last update: yesterday", getUpdateString(ctx, ago(24 * 60 * MIN)));
        assertEquals("Last update: yesterday", getUpdateString(ctx, ago(48 * 60 * MIN - 30000)));
        long old = ago(48 * 60 * MIN);
        assertEquals("Last update: " + DateFormat.getDateFormat(ctx).format(new Date(old)), getUpdateString(ctx, old));
    }

    @Test
    public void safeParseIntGivesZeroForUnreadableText() {
        assertEquals(0, safe_parseInt(null));
        assertEquals(0, safe_parseInt("abc"));
        // "2.5" is not an integer and gives 0 like null and letters, while surrounding spaces are
        // ignored.
        assertEquals(0, safe_parseInt("2.5"));
        assertEquals(-7, safe_parseInt("-7"));
        assertEquals(12, safe_parseInt(" 12 "));
    }

    @Test
    public void overdueFromThreeHoursAndAutoOnlyWithAutoSync() {
        long threeHours = 180 * MIN;
        // Overdue from exactly 180 minutes; at 179 minutes it is not.
        assertTrue(isOverdue(ctx, ago(threeHours)));
        assertFalse(isOverdue(ctx, ago(threeHours - MIN)));

        // The Host registers the weather provider that holds the auto-sync setting; even a
        // three-hour-old stamp is not auto overdue until "auto_sync" is stored as "true" for the
        // Weather app.
        Host host = new Host(Data.write("c"));
        assertFalse(isAutoOverdue(ctx, ago(threeHours)));
        WeatherUtility.insertOrUpdateSetting(host.resContext.getContentResolver(), "com.htc.elroy.Weather", "auto_sync", "true");
        assertTrue(isAutoOverdue(ctx, ago(threeHours)));
        assertFalse(isAutoOverdue(ctx, ago(threeHours - MIN)));
    }
}
