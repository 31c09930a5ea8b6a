/*
 * Enumerates two query kinds, QUERY_CODE_ACCU_WEATHER and GOOGLE_GEOCODE, carrying no extra data.
 */
package com.htc.WeatherWidget;

public enum QUERY_TYPE {
    QUERY_CODE_ACCU_WEATHER,
    GOOGLE_GEOCODE
}
