/*
 * Holds the shared constants used by the widget: temperature option values, intent actions and
 * extra keys, package and class names of the weather app, and request and result codes.
 */
package com.htc.WeatherWidget;

public class Constants {
    // Temperature options.
    public static final int OPTION_CELSIUS = 1;
    public static final int OPTION_FAHRENHEIT = 2;
    
    /**
     * Action strings and class names are used to start the weather app's screens, so they must
     * match what that app declares.
     */
    public static final String ACTION_INTENT_SETTING = "OpenSettings";
    public static final String ACTION_INTENT_LOCATE = "com.htc.Weather.intent.action.LOCATE";
    public static final String ACTION_INTENT_SEARCH = "com.htc.Weather.intent.action.SEARCH";
    public static final String KEY_SELECT_CITY = "select_city";
    public static final String KEY_TEMPERATURE_OPTION = "temperature_option";
    public static final String WEATHER_PACKAGENAME = "com.htc.Weather";
    public static final String ADDCITY_CLASSNAME = "com.htc.Weather.AddCity";
    public static final String LAUNCHAP_CLASSNAME = "com.htc.Weather.WeatherActivity";
    public static final String SETTING_INTENT_TYPE = "com.htc.WeatherWidget/open_settings";
    
    /**
     * Request and result codes let activity results be matched to the request that started them.
     */
    public static final int RET_UNIT_SETTING = 0x101;
    public static final int REQUEST_ADD_LOCATION = 0x1001;
    public static final int RET_ADD_LOCATION = 1;
	public static final String KEY_CITY_INFO = "city_info";
    public static final String WEATHER_PROVIDER_KEYNAME = "com.htc.elroy.Weather";
}
