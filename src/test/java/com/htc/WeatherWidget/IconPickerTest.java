/*
 * Checks IconPicker's two lookups against the application's resources: a condition code gives its
 * text, and a forecast code gives a drawable by weather group, with out-of-range codes falling
 * back.
 */
package com.htc.WeatherWidget;

import static com.htc.WeatherWidget.IconPicker.*;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconPickerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void conditionTextForKnownCodesOnly() {
        assertEquals("Sunny", getConditionText(ctx, "1"));
        assertEquals("Thunderstorms", getConditionText(ctx, "8"));
        assertEquals("Clear", getConditionText(ctx, "12"));
        // Out-of-range numbers, non-numeric text, the empty string and null each give an empty
        // text; the code is the assertion message, so a failure names it.
        for (String bad : new String[] { "0", "13", "-1", "rain", "", null }) {
            assertEquals(bad, "", getConditionText(ctx, bad));
        }
    }

    @Test
    public void forecastIconsByGroup() {
        // Each pair is a code then its drawable: 1 and 12 share the sunny icon, and 0, 13 and -1
        // all fall back to cloudy.
        int[][] expected = { { 1, R.drawable.weather_sunny }, { 12, R.drawable.weather_sunny },
                { 4, R.drawable.weather_cloudy }, { 7, R.drawable.weather_rain },
                { 8, R.drawable.weather_storm }, { 10, R.drawable.weather_snow },
                { 0, R.drawable.weather_cloudy }, { 13, R.drawable.weather_cloudy }, { -1, R.drawable.weather_cloudy } };
        for (int[] e : expected) {
            assertEquals("code " + e[0], e[1], getForecastIconId(ctx, e[0]));
        }
    }
}
