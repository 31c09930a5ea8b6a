/*
 * Collects shared constants for the weather widget: string names for intent actions and
 * broadcasts, small result codes, integer message codes and the app key that marks locations from
 * the location service. TodayCondition and WeatherModel both compare WeatherLocation.getApp()
 * against APP_LOCATION_SERVICE, so that string must match the key stored with those location
 * records.
 */
package com.htc.WeatherWidget;

public class WeatherIntent {

    /**
     * Weather app action strings; receivers must match them exactly, since intent actions are
     * compared as plain strings.
     */
    public static final String ACTION_INTENT_MAIN   = "com.htc.Weather.intent.action.MAIN";
    public static final String ACTION_INTENT_LOCATE = "com.htc.Weather.intent.action.LOCATE";
    public static final String ACTION_INTENT_SEARCH = "com.htc.Weather.intent.action.SEARCH";

    /**
     * Widget-side action and status names, each qualified with the widget package name as Android
     * does for custom actions.
     */
    public static final String ACTION_ADD_WHEREIAM = "com.htc.WeatherWidget.add_whereIam";
    public static final String ACTION_RETRIVE_WHEREIAM = "com.htc.WeatherWidget.retrive_whereIam";
    public static final String RESULT_STATUS_WHEREIAM = "com.htc.WeatherWidget.where_I_am";
    public static final String REFRESH_DATA = "com.htc.WeatherWidget.refresh_data";
    public static final String UPDATE_ANIMATION = "com.htc.WeatherWidget.update_animation";
    public static final String RETRIEVE_CACHE_DATA = "com.htc.WeatherWidget.retrive_cache_data";
    public static final String STOP_LOADING_THREAD = "com.htc.WeatherWidget.stop_loading_thread";
    public static final String LOADED_ANIMATION = "com.htc.WeatherWidget.loaded_animation";
    public static final String PLAY_ANIMATION = "com.htc.WeatherWidget.play_animation";

    /**
     * Names for change notifications about the city list, the current location, the temperature
     * scale, settings and refresh, plus a key for the total city count.
     */
    public static final String CURRENT_INDEX_CHANGED = "com.htc.Weather.current_index_changed";
    public static final String CURRENT_LOCATION_DELETED = "com.htc.Weather.delete_current_location";
    public static final String ADD_LOCATION_CHANGED = "com.htc.Weather.add_location_changed";
    public static final String REARRANGE_LIST_CHANGED = "com.htc.Weather.rearrange_list_changed";
    public static final String DELETE_LOCATION_CHANGED = "com.htc.Weather.delete_location_changed";
    public static final String TEMPERATURE_SCALE_CHANGED = "com.htc.Weather.temperature_scale_changed";
    public static final String SETTING_CHANGED = "com.htc.Weather.setting_changed";
    public static final String REFRESH_DATA_CHANGED = "com.htc.Weather.refresh_data_changed";
    public static final String TOTAL_CITIES = "com.htc.Weather.total";


    /**
     * Distinct positive codes 1 to 5; code that matches a returned code against them depends on
     * their staying distinct.
     */
    public static final int RET_ADD_LOCATION = 1;
    public static final int RET_FIND_ME = 2;
    public static final int RET_SETTING = 3;
    public static final int RET_WEATHER_APP = 4;
    public static final int RET_WIFISETTING = 5;

    /**
     * Integer message codes; a handler that switches on them can tell messages apart only by
     * value, so any new code needs a value not already used in this class.
     */
    public static final int MSG_NETWORK_ERROR = -268435455;
    public static final int MSG_NETWORK_ROAMING = 251658242;
    public static final int MSG_REFRESH_3HR = -268435437;
    public static final int MSG_REFRESH_DATA = -268435453;
    public static final int MSG_RETRIEVE_DATA = -268435452;
    public static final int MSG_REFETCH_CACHEDATA = -268435451;
    public static final int MSG_UPDATE_ANIMATING = -268435450;
    public static final int MSG_ORIENTATION_CHANGED = -268435449;
    public static final int MSG_UPDATE_FINISHED = -268435448;
    public static final int MSG_SWITCHER_IN_ANIMATION_END = -268435439;
    public static final int MSG_SWITCHER_OUT_ANIMATION_END = -268435438;
    public static final int MSG_SWITCHER_TIMEOUT_END = 251658256;

    public static final int MSG_SWITCHER_PAUSE_ANIMATION = -268435446;
    public static final int MSG_SWITCHER_PLAY_TRANSITION = -268435447;
    public static final int MSG_SWITCHER_RESUME_ANIMATION = -268435445;
    public static final int MSG_SWITCHER_STOPANIMATION = -268435444;
    public static final int MSG_INIT_SETTING = -268435200;
    public static final int MSG_REFRESH_3HR_SINGLE = -268435436;

    public static final int MSG_FETCH_SINGLE_CITY = -268435424;
    public static final int MSG_FETCH_SINGLE_CITY_REFRESH = -268435425;
    public static final int MSG_RETRY_REFETCHDATA = -268435432;
    public static final int MSG_FETCH_NON_CURRENT_CITIES = -268435433;
    public static final int MSG_FETCH_NON_CURRENT_CITIES_GESTURE = -268435426;
    public static final int MSG_REFETCH_CACHEDATA_SINGLE = -268435427;
    public static final int MSG_FETCH_CURRENT_CITIES = -268435430;
    public static final int MSG_REFETCH_ALL_CITIES = -268435429;
    public static final int MSG_RETRY_REFETCHDATA_ALL = -268435428;


    public static final int MSG_ENABLE_CACHE_ALL = -268435435;
    public static final int MSG_DISABLE_CACHE_ALL = -268435434;

    public static final int MSG_BROADCAST_REFETCH = -268431352;
    public static final int MSG_UPDATE_FOOTBAR_STATUS = -268434943;

    public static final int MSG_REDO_DCS_READY = -268434943;
    public static final int MSG_CHECK_DEFAULT_LOCATION = -268434944;
    public static final int MSG_MODEL_INITIALIZED = -268435431;

    public static final int MSG_ENABLE_GL = -268431359;
    public static final int MSG_DISABLE_GL = -268431358;
    public static final int MSG_INIT_FIRSTTIME = -268431360;

    public static final int MSG_UPDATE_TEMPERATURE_SCALE = -268431357;
    public static final int MSG_UPDATE_UI = -268431356;
    public static final int MSG_WIDGET_DESTROY = -268431355;
    public static final int MSG_WIDGET_UNSCHEDULE = -268431354;
    public static final int MSG_UPDATE_TIME_FORMAT = -268431353;
    public static final int MSG_LOADING_TIMEOUT = -268431351;
    public static final int MSG_REFRESH_CITYVIEW = -268431350;
    public static final int MSG_READ_SETTING_FROM_FIRST_INIT = -268431349;
    public static final int MSG_SHOW_MESSAGE_DIALOG = -268431348;
    public static final int MSG_INIT_DCS = -268431347;
    public static final int MSG_REFRESH_UI = -268431345;

    /**
     * A getApp() match marks a location as coming from the location service. When that location
     * comes first, WeatherModel allows one extra slot in its city cap, and TodayCondition labels
     * geocoded locations from it with the "current" strings.
     */
    public static final String APP_LOCATION_SERVICE = "com.htc.htclocationservice";
}
