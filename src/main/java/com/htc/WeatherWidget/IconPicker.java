package com.htc.WeatherWidget;

import android.content.Context;

import com.htc.WeatherWidget.util.RefreshUtil;

/**
 * Condition texts and forecast icons for the weather data's condition codes, 1 to 12 in the
 * order of R.array.condition_text.
 */
public class IconPicker {
    private static final int SUNNY = R.drawable.weather_sunny;
    private static final int CLOUDY = R.drawable.weather_cloudy;
    private static final int RAIN = R.drawable.weather_rain;
    private static final int STORM = R.drawable.weather_storm;
    private static final int SNOW = R.drawable.weather_snow;
    /** The icon of each code; 0 and unknown codes show as cloudy. */
    private static final int[] FORECAST_ICONS = { CLOUDY, SUNNY, SUNNY, CLOUDY, CLOUDY, CLOUDY, RAIN, RAIN,
            STORM, SNOW, SNOW, CLOUDY, SUNNY };

    private static String[] sConditionTexts;

    /** The condition's text for the data's icon code, or "" for an unknown code. */
    public static String getConditionText(Context context, String iconCode) {
        String[] texts = sConditionTexts;
        if (texts == null) {
            texts = context.getResources().getStringArray(R.array.condition_text);
            sConditionTexts = texts;
        }
        int code = RefreshUtil.safe_parseInt(iconCode);
        return code >= 1 && code <= texts.length ? texts[code - 1] : "";
    }

    public static int getForecastIconId(Context context, int code) {
        return code >= 0 && code < FORECAST_ICONS.length ? FORECAST_ICONS[code] : CLOUDY;
    }

    /** Drops the texts kept since the first lookup. */
    public static void releaseResources() {
        sConditionTexts = null;
    }
}
