/*
 * Drives a home-screen weather widget for one location. It picks that location from the launch
 * intent, from stored properties or from the current-location record, fetches weather data and
 * draws today's temperatures, icon, condition text and alerts. Work passes between three handlers:
 * a per-widget background DataHandler for setup and incoming result broadcasts, a UI handler whose
 * messages are dropped unless the widget is resumed, and mHandler for delayed resume work. The
 * first resume runs MSG_CHECKCACHE_DATA, MSG_INIT_SETTING, MSG_INIT_FIRSTTIME and MSG_INIT_DCS,
 * then fetches data and ends in WEATHER_UPDATE_DATA_BY_BUNDLE and MSG_REFRESH_CITYVIEW. Flags such
 * as mBoolAppResume, mBoolFirstResume and mBoolAppDestroy decide which messages are sent or
 * handled, and pending-work flags replay updates that were missed while paused. clear() undoes all
 * of this when the layout is removed or the activity is destroyed.
 */
package com.htc.WeatherWidget;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.WeatherWidget.util.RefreshUtil;
import com.htc.home.AbstractWidgetView;
import com.htc.util.weather.WSPData;
import com.htc.util.weather.WSPRequest;
import com.htc.util.weather.WSPUtility;
import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;
import com.htc.weather.StateResources;

import java.util.Properties;
import java.util.Set;

public class WeatherWidgetView extends AbstractWidgetView implements View.OnClickListener
{
	public static final String PREFIX = "[TestWeatherAgent] ";
	public static final String TAG = "WeatherWidget";
	private final static boolean localLOGV = false;

	/** For refresh **/
	private static final int 	MSG_CHECKCACHE_DATA				= 1;

	/**
	 * Handled by handleUiMessage, where it sets the condition text again from today's forecast
	 * once mCity holds at least one day.
	 */
	private static final int 	MSG_UPDATE_CONDITON 			= 5;
	private static final int 	MSG_UPDATE_CITY_NAME 			= 6;
	/**
	 * UI message that applies the bundle last stored in mCityInfo. It is sent when data arrives
	 * while resumed, and it is replayed from WHAT_ON_RESUME_DELAY when
	 * mGetDataFromServerButNotUpdate is set.
	 */
	private static final int 	WEATHER_UPDATE_DATA_BY_BUNDLE 	= 7;
	/** For refresh **/

	private static final  int   MSG_INIT_DCS 					= 11;
	/**
	 * UI message that shows the data-error alert unless mCityInfo already has weather data, and
	 * then refreshes the city name.
	 */
	private static final  int   MSG_NO_DATA 					= 12;
	/**
	 * Sent to DataHandler by the result receiver with the received Intent in msg.obj. DataHandler
	 * decodes it before checking mBoolAppResume, so results that arrive while paused are still
	 * stored.
	 */
	private final static int	WEATHER_GET_INTENT_FROM_SERVER 	= 8 ;
	private final static int 	MSG_RESOLVE_INTENT 				= 13 ;

	/**
	 * Posted to mHandler by the later-resume branch of MSG_CHECKCACHE_DATA and removed again when
	 * the widget pauses.
	 */
	private final static int 	WHAT_ON_RESUME_DELAY	= 17;

	public int getSpanX() { return 2; }
	public int getSpanY() { return 2; }
	public int getLayoutResource() { return R.layout.weather_view; }

    /**
     * Delegates to IconPicker using the static mViewContext. updateUIByServiceResult calls it to
     * label each forecast day.
     */
    public String getConditionText(String iconName) {
        return IconPicker.getConditionText(mViewContext, iconName); 
    }
	
    /**
     * Static, so every instance shares it, and each onLayoutInflated overwrites it with that
     * instance's mResContext.
     */
    protected static Context mViewContext;
	protected View uiView;
	protected TextView cityView;					// City name
	private TextView cityViewShadow;
	protected TextView alertView;					// Alert message
	private TextView conditionInfoText;				// condition Due: " Partly cloudy"  Hi now
	protected ViewGroup weather_view_root = null;			// root layout id : weather_view_root
	protected LinearLayout temp_block = null;			//Today
	protected LinearLayout temparature_linearlayout = null;
	protected TextView temparature;
	private RelativeLayout today_condition_view = null;
	private TextView conditioninfo_text = null;  		//Due: Partly Cloudy , Hi now
	protected ImageView divider = null;					//a line shows between current temp and high low temp
	
	protected ImageView imgToday;
	private City  mCity = null;
	private CityInfo mCityInfo;

	/**
	 * True when the widget follows the current location instead of a fixed city. It selects the
	 * request in makeRequest and the filter category in initWSPReceiver, and it decides whether
	 * mLocReceiver is created and registered.
	 */
	private boolean mIsCurLocation = false;
	/**
	 * Set when the current location is wanted but getDefaultLocation finds no usable record. It is
	 * reset on inflate and in clear.
	 */
	private boolean mBoolLostLocation = false;
	private boolean mBoolAppResume = false;  		// true if host is active, false when host is inactive or paused
	private boolean mBoolAppDestroy = false;  		// true if widget is not active
	private boolean mBoolServiceBinded = false;     // widget call bind service to get weather provider data
	/**
	 * Pending city-view refresh. WHAT_ON_RESUME_DELAY replays it as MSG_REFRESH_CITYVIEW, and that
	 * handler clears it.
	 */
	private boolean mBoolUpdataUI = false;
	private boolean mGetDataFromServerButNotUpdate = false;    // true, if widget receive data while refresh is off
	private boolean mBoolReceiverRegistered = false;
	private boolean mBoolWSPReceiverRegistered = false;  // true, when widget receive data from weather service provider
	private boolean mBoolLocReceiverRegistered = false;
	/**
	 * Set by the settings receiver when the unit changes and read through isDataChanged. It is
	 * cleared once MSG_UPDATE_TEMPERATURE_SCALE redraws, and also by firstTimeInit.
	 */
	private boolean mBoolRefreshUnit = false;
	/**
	 * True from inflate until firstTimeInit runs. While it is true, handleUiMessage accepts only
	 * MSG_INIT_FIRSTTIME, and MSG_CHECKCACHE_DATA restarts the settings chain instead of
	 * scheduling WHAT_ON_RESUME_DELAY.
	 */
	private boolean mBoolFirstResume = false;
	/**
	 * Taken from the platform setting in initSetting and changed by the settings broadcast.
	 * updateData passes it to the DayForecast getters to choose which set of temperatures to show.
	 */
	private City.UNIT mUnit;
	protected StateResources mStateRes = null;

	/**
	 * Reset to -1 on inflate and set by setTodayImage(int) to the resource it decoded.
	 */
	private int mTodayImageID;

	/**
	 * Holds the uptime at pause. MSG_CHECKCACHE_DATA then adds the resume delay, so the check in
	 * WHAT_ON_RESUME_DELAY compares how long the widget was paused, not how long ago the message
	 * was posted.
	 */
	private long latest_pause_time = 0;   // use to calculate how long paused.

	private BroadcastReceiver mReceiver = null;
	private BroadcastReceiver mLocReceiver = null;
	private BroadcastReceiver mWeatherDataReceiver = null;
	/**
	 * Handler on a background HandlerThread named after the widget id. It is created in
	 * onLayoutInflated, and its looper is quit in clear.
	 */
	private Handler mDataHandler;
	private final static String DEGREE = "\u00B0";  
	/**
	 * Copied from mCity.update_time by updateData and reset to 0 by clear.
	 */
	private long lastUpdateTime;
	public int getNotifyType() {
		return 20;
	}

	/**
	 * Opens the weather app's launch activity on the locate action. It passes the city name and
	 * location app under the same keys that onLayoutInflated reads back, so the app can open on
	 * this city. NEW_TASK is needed because the intent may start outside the host's task. If the
	 * activity is missing, a toast is shown instead.
	 */
	public void onClick(View v)
	{
		Intent intent = new Intent(WeatherIntent.ACTION_INTENT_LOCATE);
		if (intent != null)
		{
			intent.setClassName(Constants.WEATHER_PACKAGENAME, Constants.LAUNCHAP_CLASSNAME);
			if(mCityInfo != null) {
				intent.putExtra("name_", mCityInfo.getCityName());
				if(mCityInfo.getLocationInfo() != null) 
					intent.putExtra("app_", mCityInfo.getLocationInfo().getApp());
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				mHostActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mViewContext,
						R.string.weather_activity_not_ready, 
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onActivityDestroy()
	{
		// Tears down this widget's state before the superclass handles the destroy.
		clear();
		super.onActivityDestroy();
	}

	private void clear() {

		stopTodayAnimation();
		// Set first so that the receivers, DataHandler and init_process, which all check it, stop
		// acting during and after teardown.
		mBoolAppDestroy = true;
		mBoolLostLocation = false;

		if (mDataHandler != null)
		{
			// Quitting the looper ends the background thread. The field is nulled so the result
			// receiver stops forwarding intents to it.
			Looper loop = mDataHandler.getLooper();
			if (null != loop)  loop.quit();
			mDataHandler = null;
		}

		// Each unregister is guarded by its flag, because Context.unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (mBoolReceiverRegistered)
		{
			mResContext.unregisterReceiver(mReceiver);
			mReceiver = null;
			mBoolReceiverRegistered = false;
		}

		if (mBoolLocReceiverRegistered)
		{
			mResContext.unregisterReceiver(mLocReceiver);
			mLocReceiver = null;
			mBoolLocReceiverRegistered = false;
		}

		if (null != mHostView) {
			mHostView.destroyDrawingCache();
		}
		
		if (mBoolWSPReceiverRegistered && (mWeatherDataReceiver != null))
		{
			mResContext.unregisterReceiver(mWeatherDataReceiver);
			mWeatherDataReceiver = null;
			mBoolWSPReceiverRegistered = false;
		}
		mTodayAnimation = null;

		if (null != imgToday) {
			imgToday.setVisibility(View.GONE);
			imgToday = null;
		}

		// The image view is hidden and dropped first, then the last decoded bitmap is recycled to
		// free its pixels.
		if (null != mTodayBmp) {
			mTodayBmp.recycle();
			mTodayBmp = null;
		}
		
		mCity = null;
		mCityInfo = null;
		uiView = null;
		alertView = null;
		lastUpdateTime = 0;
		// onLayoutInflated creates a new StateResources when this is null, so a later inflate
		// reloads it.
		if (mStateRes != null) {
			mStateRes.clear();
			mStateRes = null;
		}
	}

	private void initService()
	{
		/** Enable refresh and service **/
		new init_process().start();
		mBoolServiceBinded = true;
	}

	public void onLayoutRemoved() {

		// Runs the superclass removal first, then the same teardown as onActivityDestroy.
		super.onLayoutRemoved();
		clear();
	}

	/** This method will be called when Home-app finish inflate weather widget layout file. 
	 * @param view  is the inflated view of widget weather aledy.
	 * @param intent is used to pass the bundle from locaiton manager to weather widget
	 */
	public void onLayoutInflated(View view , int widgetId , Intent intent)
	{
		super.onLayoutInflated(view, widgetId, intent);

		// Created lazily, because a later inflate after clear() finds it null and needs icons
		// again.
		if (mStateRes == null && mResContext != null) {
			mStateRes = new StateResources();
			mStateRes.init(mResContext);
		}

		mViewContext = mResContext;
		 
		mIsCurLocation = false;
		mBoolLostLocation = false;
		mBoolAppDestroy = false;
 
		// Opens the first-resume gate; firstTimeInit closes it.
		mBoolFirstResume = true;
		if (mCity == null)  mCity = new City();

		if(intent != null) {
			String app = null;
			String name = intent.getStringExtra("name_");
			app = intent.getStringExtra("app_");
			// A name whose app is missing or is not the location service means a fixed city, built
			// from every extra. Anything else, including a missing name, means the current
			// location.
			if((name != null) && (app ==null || !app.equals(WeatherIntent.APP_LOCATION_SERVICE) ) ){
				//not current location. 
				CityInfo ci = new CityInfo();
				WeatherLocation loc = new WeatherLocation();
				
				String code = intent.getStringExtra("code_");
				loc.setCode(code);
				
				loc.setName(intent.getStringExtra("name_"));
				loc.setState(intent.getStringExtra("state_"));
				loc.setCountry(intent.getStringExtra("country_"));
				loc.setApp(intent.getStringExtra("app_"));
				loc.setTimezone(intent.getStringExtra("timezone_"));
				loc.setTimezoneId(intent.getStringExtra("timezoneid_"));
				loc.setLatitude(intent.getStringExtra("latitude_"));
				loc.setLongitude(intent.getStringExtra("longitude_"));
				ci.setLocationInfo(loc);
				
				// An empty or missing code selects geocoding. For example, code "" gives
				// GOOGLE_GEOCODE, and any non-empty code gives QUERY_CODE_ACCU_WEATHER.
				ci.type_ = (code == null || code.length() == 0) ? QUERY_TYPE.GOOGLE_GEOCODE : QUERY_TYPE.QUERY_CODE_ACCU_WEATHER;
				// A fixed city from the intent is always persisted. saveThread writes it on a
				// background thread, so onLayoutInflated does not wait for storage.
				saveInitProps(ci);	
				
				mCityInfo = ci;

			}else {
				mIsCurLocation = true;
				if (!getDefaultLocation()) {
					mBoolLostLocation = true;
				}
			}
		}else {
			// Properties written earlier by saveThread under the same keys. Timezone fields are
			// not stored, so they stay unset on this path.
			Properties p = mHost.load();
			if (p != null)
			{
				CityInfo ci = new CityInfo();
				WeatherLocation loc = new WeatherLocation();
				String code = p.getProperty("code_");
				if (code != null)
					loc.setCode(code);
				loc.setName(p.getProperty("name_"));
				loc.setState(p.getProperty("state_"));
				loc.setCountry(p.getProperty("country_")); 
				loc.setApp(p.getProperty("app_"));
				loc.setLatitude(p.getProperty("latitude_"));
				loc.setLongitude(p.getProperty("longitude_"));
				ci.setLocationInfo(loc);
				ci.type_ = (code == null || code.length() == 0) ? QUERY_TYPE.GOOGLE_GEOCODE : QUERY_TYPE.QUERY_CODE_ACCU_WEATHER;
				// Only code-based locations are saved again, since saveThread uses the code to
				// refresh them from WeatherModel.
				if (ci.type_ == QUERY_TYPE.QUERY_CODE_ACCU_WEATHER)
					saveInitProps(ci); 
				
				mCityInfo = ci;
				
			}else {
				//No previous location information we have to send intent to ask WSP for data.
				mIsCurLocation = true;
				if (!getDefaultLocation()) {
					mBoolLostLocation = true;
				}
			}
		}

		if (null != mCityInfo) {
		}
		
		uiView = view; 
		mTodayImageID = -1;
		
		mHostView.setDrawingCacheEnabled(true);
		View floatView = view.findViewById(R.id.floatView);
		floatView.setOnClickListener(this);
		// A long press is handed to the host activity, cast to View.OnLongClickListener, with
		// uiView. Returning false reports the event as not consumed. OutOfMemoryError from the
		// host is caught so it does not crash the widget.
		floatView.setOnLongClickListener(new  View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				if (null != uiView && null != mHostActivity) {
					try {
						((View.OnLongClickListener)mHostActivity).onLongClick(uiView);
					}
					catch (java.lang.OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});

			// Must follow the uiView assignment, because initUI looks up every child view from it.
			initUI();
		// Created once per inflate at background priority. A handler left from an earlier inflate
		// is kept.
		if (mDataHandler == null)
		{
			HandlerThread thread = new HandlerThread("WeatherDataHandler" + mWidgetId , Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			mDataHandler = new DataHandler(thread.getLooper());
		}
	}

	/**
	 * Looks up the child views once. conditionInfoText and conditioninfo_text refer to the same
	 * view: the first is used for text and the second for layout in onResize.
	 */
	private void initUI() {

		//create and add title 
		cityView = (TextView) uiView.findViewById(R.id.cityname);
		cityViewShadow = (TextView) uiView.findViewById(R.id.cityname_shadow);
		conditionInfoText = (TextView) uiView.findViewById(R.id.conditioninfo_text);
		//img of today
		imgToday = (ImageView) uiView.findViewById(R.id.sun);
		alertView = (TextView) uiView.findViewById(R.id.alert_msg);
		
		//create and add temp block
		weather_view_root = (ViewGroup) uiView.findViewById(R.id.weather_view_root);
		temp_block = (LinearLayout ) uiView.findViewById(R.id.temp_block);
		temparature= (TextView) uiView.findViewById(R.id.temparature);
		temparature_linearlayout = (LinearLayout) uiView.findViewById(R.id.temparature_linearlayout);
		today_condition_view = (RelativeLayout) uiView.findViewById(R.id.today_condition_view);
		conditioninfo_text = (TextView) uiView.findViewById(R.id.conditioninfo_text);
		divider = (ImageView) uiView.findViewById(R.id.divider);
	}

	/**
	 * Only the first location returned for the location-service app is considered. An empty name
	 * is replaced by the localized current_location string. The method returns true only when that
	 * record yields a city name. With no records or a different app, it stores a CityInfo with a
	 * null name. When the name is still null, it leaves mCityInfo as it was.
	 */
	private boolean getDefaultLocation()
	{
		if (mResContext == null) return false;
		 
		WeatherLocation[] locs = WeatherUtility.loadLocations(mResContext.getContentResolver() , WeatherIntent.APP_LOCATION_SERVICE);
		CityInfo ci_no = new CityInfo();
		ci_no.cityName = null;
		
		if (locs.length == 0) {
			   mCityInfo = ci_no;
			   return false;
		} else if ((locs[0].getApp() != null ) && (locs[0].getApp().equals(WeatherIntent.APP_LOCATION_SERVICE))  ) {
			CityInfo ci = new CityInfo(); 
			if (locs[0].getName() == null || locs[0].getName().length() == 0)
			    locs[0].setName(mResContext.getResources().getString(R.string.current_location)); 
			ci.setLocationInfo(locs[0]);
			ci.type_ = QUERY_TYPE.GOOGLE_GEOCODE;
			// we have cityt in DB so we take that one.
			if (ci.getCityName() != null) {
				mCityInfo = ci;
				return true;
			}else {
				Log.e(TAG, "current location info is not correct");
				return false;
			}
		}else {
			    mCityInfo = ci_no;
			   return false;
		}
	}

	private void saveInitProps(CityInfo ci) {
		// A null CityInfo is ignored. Each call starts its own thread.
		if (ci != null) {
			new saveThread(ci).start();
		}
	}

	/**
	 * For code-based locations, it first swaps in the database record for that code, and lookup
	 * errors keep the given location. It then writes seven properties only when a city name
	 * exists. A full database is caught on its own so the failed store is logged, not thrown.
	 */
	private class saveThread extends Thread {
		CityInfo ci;
		public saveThread(CityInfo cityInfo) {
			ci = cityInfo;
		}

		public void run() 
		{
			WeatherLocation loc =  ci.getLocationInfo();
			if (loc != null) {
				if (ci.type_ == QUERY_TYPE.QUERY_CODE_ACCU_WEATHER) {
					try {
						WeatherLocation dbloc = WeatherModel.queryLocationInfo(mResContext, loc.getCode() );
						if (dbloc != null) { 
							loc = dbloc;
							ci.setLocationInfo(loc);
						}
					}
					catch (Exception e) {
					}
				}
		    	
				try{
				    Properties p = new Properties();
				    if(ci.getCityName() != null)
					{
						p.setProperty("name_", safeString( loc.getName()));
						p.setProperty("state_", safeString( loc.getState()));
						p.setProperty("country_", safeString( loc.getCountry()));
						p.setProperty("code_",safeString(loc.getCode()));
						p.setProperty("latitude_",safeString(loc.getLatitude()));
						p.setProperty("longitude_",safeString(loc.getLongitude()));
						p.setProperty("app_",safeString(loc.getApp()));
						try {
							mHost.store(p);
						}
						catch (SQLiteFullException e) {
							e.printStackTrace();
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Drops the reference once the work is done. The thread keeps no state after run.
				ci = null;
			}
		}
	}

	private String safeString(String str) {
		// Properties.setProperty throws NullPointerException for a null value, so null and "" both
		// become "".
		return (str == null || str.length() == 0) ? "" : str;
	}
	
    private void setCityName(String name) { 
        // The shadow view gets the same text so the two layers stay aligned.
        cityView.setText(name);
        cityViewShadow.setText(name); 
    }

    void setCondition(String condition) { 
		// Writes only while resumed. MSG_UPDATE_CONDITON or a later updateData sets the text again
		// after a pause.
		if (mBoolAppResume && null != conditionInfoText) {
			conditionInfoText.setText(condition);
			conditionInfoText.setVisibility(View.VISIBLE);
		}
	}

	private Bitmap mTodayBmp;

	/**
	 * Decodes the resource, shows it with dithering turned off, and records both the bitmap, for
	 * recycling in clear, and its id. Nothing changes if the view or context is gone or decoding
	 * returns null.
	 */
	void setTodayImage(int resid)
	{
		if (null != imgToday) 
		{
			if (null != mResContext) {
				Bitmap btm = BitmapFactory.decodeResource(mResContext.getResources(), resid);
				if (null != btm)
				{ 
					imgToday.setImageBitmap(btm);
					// setImageBitmap installs a BitmapDrawable, so this cast holds for the
					// drawable it just set.
					BitmapDrawable dw = (BitmapDrawable) imgToday.getDrawable();
					if (null != dw) {
						dw.setDither(false);
					}

					mTodayBmp = btm;
					mTodayImageID = resid;
				}
			}
		}
	}

	/**
	 * Used by updateData with a bitmap from StateResources. A null bitmap leaves the current image
	 * unchanged.
	 */
	void setTodayImage(Bitmap bitmap)
	{
		if (null != bitmap)
		{ 
			imgToday.setImageBitmap(bitmap);
			BitmapDrawable dw = (BitmapDrawable) imgToday.getDrawable();
			if (null != dw) {
				dw.setDither(false);
			}

			mTodayBmp = bitmap;
		}
	}

	private Animation mTodayAnimation;

	/**
	 * Fades from full to 30% opacity over 600 ms, then plays back once in reverse, for about 1200
	 * ms in total. The animation is created once and reused.
	 */
	void initAnimation()
	{
		if (mTodayAnimation == null)
		{
			AlphaAnimation alpha_anim = new AlphaAnimation(1.0f, 0.3f);
			alpha_anim.setInterpolator(mResContext, android.R.anim.decelerate_interpolator);
			alpha_anim.setDuration(600);
			alpha_anim.setRepeatCount(1);
			alpha_anim.setRepeatMode(Animation.REVERSE);
			mTodayAnimation = alpha_anim;
		}
	}

	void startTodayAnimation()
	{
		if (null != imgToday && null != mTodayAnimation)
			imgToday.startAnimation(mTodayAnimation);
	}

	void stopTodayAnimation() {
		// Clears only when an animation is attached.
		if (null != imgToday && null != imgToday.getAnimation()) {
			imgToday.clearAnimation();
		}
	}

	void updateCachedBitmap() {
		// Destroying the cache forces the next drawing-cache request to render the current view
		// again.
		if (null != mHostView) {
			mHostView.setDrawingCacheEnabled(true);
			mHostView.destroyDrawingCache();
		}
	}

	/**
	 * Runs on the data thread for MSG_INIT_SETTING. It reads the temperature unit, creates the
	 * receivers, registers each one once, and then starts firstTimeInit on the UI handler.
	 */
	private void initSetting()
	{
		if (uiView != null) {
			mUnit = WSPUtility.isTemperatureCelsius(uiView.getContext()) ? City.UNIT._C : City.UNIT._F;
		}

		initAppReceiver();

		if (( ! mBoolReceiverRegistered) && (mReceiver != null))
		{
			// A broadcast matches when its action is this one and each of its categories is in the
			// filter, so the temperature-unit category is accepted.
			IntentFilter f = new IntentFilter("com.htc.sync.provider.weather.SETTINGS_UPDATED");
			f.addCategory("com.htc.sync.provider.weather.setting.temperatureunit");
			mResContext.registerReceiver(mReceiver, f);
			mBoolReceiverRegistered = true;
		}

		// mLocReceiver exists only for current-location widgets (see initAppReceiver), hence the
		// null check.
		if (mIsCurLocation && !mBoolLocReceiverRegistered && mLocReceiver != null) {
			IntentFilter f = new IntentFilter(WeatherIntent.CURRENT_LOCATION_DELETED);
			mResContext.registerReceiver(mLocReceiver, f);
			mBoolLocReceiverRegistered = true;
		}

		sendUiMessageDelayed(WeatherIntent.MSG_INIT_FIRSTTIME, 0);
	}

	// Runs once on the first resume, after the settings have been initialized
	private void firstTimeInit()
	{
		mBoolAppResume = true;
		mBoolFirstResume = false;
		mBoolRefreshUnit = false;

		// If no data has arrived after 10 s, the MSG_LOADING_TIMEOUT handler shows the data error
		// alert. Later success cancels it in updateUIByServiceResult.
		sendUiMessageDelayed(WeatherIntent.MSG_LOADING_TIMEOUT, 10000);
		// Runs initService on the data thread. pause() removes this message if the widget pauses
		// first.
		sendDataMessageDelayed(MSG_INIT_DCS, 0);
	}

	private boolean isDataChanged()
	{
		return mBoolRefreshUnit;
	}

	protected void onNotifyWidgetPause(int whatToNotify)
	{
		mBoolAppResume = false;
		// Cancels delayed resume work and pending city refreshes. mBoolUpdataUI still replays the
		// refresh on the next resume.
		removeNonUiMessages(WHAT_ON_RESUME_DELAY);
		removeUiMessages(WeatherIntent.MSG_REFRESH_CITYVIEW);

		// For 10 the pending MSG_UPDATE_TIME_FORMAT refresh is kept and pause() is skipped. For any
		// other value it is cancelled and the pause time is recorded.
		if (whatToNotify != 10)
		{
			removeUiMessages(WeatherIntent.MSG_UPDATE_TIME_FORMAT);
			pause();
		}
	}

	public void handleMessage(Message msg) {

		switch (msg.what)
		{ 

		case MSG_CHECKCACHE_DATA:
		{
			// Delays in ms. On the first resume, arg1 20 waits 800 before MSG_INIT_SETTING and any
			// other value sends it at once.
			long delay_sec = 200;
			if (mBoolFirstResume) {
				if (msg.arg1 == 20) {
					delay_sec = 800;
				} else {
					delay_sec = 0;
				}
					// mBoolAppResume must be true before this send, or sendDataMessageDelayed
					// would drop MSG_INIT_SETTING and the first-resume chain would never start.
					mBoolAppResume = true;
					sendDataMessageDelayed(WeatherIntent.MSG_INIT_SETTING, delay_sec);
			}
			else {
				// On later resumes: arg1 20 waits 800 when data is pending, else 1500; arg1 30
				// waits 0 when data is pending, else 300; any other value waits 200.
				long delayTime = delay_sec;
				if (msg.arg1 == 20) {
					delayTime = mGetDataFromServerButNotUpdate ? 800 :1500;
				} else if (msg.arg1 == 30) {
					delayTime = mGetDataFromServerButNotUpdate ? 0:300;
				}

				// Example: paused at uptime 10000, resumed at 10030 with arg1 30 and nothing
				// pending. The delay is 300, so latest_pause_time becomes 10300 and the message
				// fires near 10330.
				latest_pause_time = latest_pause_time + delayTime;
				sendNonUiMessageDelayed(WHAT_ON_RESUME_DELAY, delayTime);
			}
			break;
		}

		case WHAT_ON_RESUME_DELAY:
		{
			mBoolAppResume = true;

			// If the first-resume chain never started the service, it starts here. Otherwise
			// pending work is replayed.
			if (!mBoolServiceBinded) initService();
			else {

				if (mBoolUpdataUI) sendUiMessageDelayed(WeatherIntent.MSG_REFRESH_CITYVIEW, 0);

				// A unit change redraws everything, so it takes precedence over the pending bundle
				// and the time-format refresh.
				if (isDataChanged())
				{
					sendUiMessageDelayed(WeatherIntent.MSG_UPDATE_TEMPERATURE_SCALE, 0);
				}
				else
				{
					if (mGetDataFromServerButNotUpdate) {
						sendUiMessageDelayed(WEATHER_UPDATE_DATA_BY_BUNDLE, 0);
					}

					// Continuing the example, 10330 - 10300 = 30, which is under 50 ms, so a 30 ms
					// pause skips the time-format refresh.
					if ((SystemClock.uptimeMillis() - latest_pause_time) >= 50)
						sendUiMessageDelayed(WeatherIntent.MSG_UPDATE_TIME_FORMAT, 0);
				}
			}
			break;
		}
		}
	}

	private void pause()
	{
		// If this runs before firstTimeInit, mBoolFirstResume stays true, so the next
		// MSG_CHECKCACHE_DATA restarts the whole first-resume chain.
		mBoolAppResume = false;
		removeUiMessages(WeatherIntent.MSG_INIT_FIRSTTIME);
		removeDataMessages(WeatherIntent.MSG_INIT_SETTING);
		removeDataMessages(MSG_INIT_DCS);
		// The MSG_CHECKCACHE_DATA branch later adds its delay to this value.
		latest_pause_time = SystemClock.uptimeMillis();
		removeUiMessages(WeatherIntent.MSG_LOADING_TIMEOUT);
	}

	/**
	 * UI messages are dropped unless the widget is resumed and not destroyed. Until the first
	 * resume finishes, only MSG_INIT_FIRSTTIME gets through, and it runs firstTimeInit, which
	 * clears mBoolFirstResume and opens the gate for the rest.
	 */
	public void handleUiMessage(Message msg) {
		if ((!mBoolAppDestroy) && mBoolAppResume)
		{
			if ((!mBoolFirstResume) || (msg.what == WeatherIntent.MSG_INIT_FIRSTTIME))
			{ 
					switch (msg.what)
					{
					case WeatherIntent.MSG_INIT_FIRSTTIME:	
						firstTimeInit();
						break;			

					case WeatherIntent.MSG_UPDATE_TEMPERATURE_SCALE:
						// Checked again because the flag may have been cleared after the message
						// was queued.
						if (mBoolAppResume && mBoolRefreshUnit)
						{
							updateData();	
							mBoolRefreshUnit = false;
						}
						break;
	
					case WeatherIntent.MSG_UPDATE_TIME_FORMAT:  
						// When changeOffsetOfToday returns true the view is redrawn. Otherwise the
						// error shows only if no weather data exists yet.
						if (mCityInfo == null || !mCityInfo.changeOffsetOfToday(mResContext)) {
							if (mCityInfo == null || !mCityInfo.hasWeatherData) {
								showAlertMsg(true, mResContext.getString(R.string.data_error));
								checkCityName();
							}
						}
						else {
							updateData();
						}
						break;
	
					case WeatherIntent.MSG_LOADING_TIMEOUT:
						// Removes any duplicate timeout still queued so the alert is not shown
						// twice.
						removeUiMessages(WeatherIntent.MSG_LOADING_TIMEOUT);
						checkCityName();
						// With a known location, the error shows only while no data has arrived.
						// Without one, the request hint is added to the error text.
						if (mCityInfo != null && mCityInfo.getLocationInfo() != null) {
							if (!mCityInfo.hasWeatherData) {
								showAlertMsg(true, mResContext.getString(R.string.data_error));
							}
						} else {
							showAlertMsg(true, mViewContext.getString(R.string.data_error) + ". "
								+ mViewContext.getString(R.string.data_request)); 
						}
						break;

                    case MSG_UPDATE_CONDITON:
                        if (mCity != null && mCity.current != null
                                && mCity.current.today() != null && mCity.current.size() > 0) {
                            setCondition(mCity.current.today().getCondition());
                        }
                        break;
					
					case WeatherIntent.MSG_REFRESH_CITYVIEW:
						updateData();	
						mBoolUpdataUI = false;
						break; 
					case MSG_CHECKCACHE_DATA:
						// Calls WSPUtility.request directly from this handler and passes the
						// result, possibly null, to updateUIByServiceResult.
						getDatafromCacheDatabase();
						break;
						
					case WEATHER_UPDATE_DATA_BY_BUNDLE:
							// updateUIByServiceResult sets state 0 after a successful build, and
							// -1 sends the widget to the no-data path.
							if (mCityInfo != null && mCityInfo.getState() != -1) {
								updateUIByServiceResult(mCityInfo.getBundle());
							}
							else {
								sendUiMessageDelayed(MSG_NO_DATA, 0);
							}
							// Cleared on both branches so the same bundle is not replayed on the
							// next resume.
							mGetDataFromServerButNotUpdate = false;
						break;

					case MSG_NO_DATA:
						if (mCityInfo == null || !mCityInfo.hasWeatherData) {
							showAlertMsg(true, mResContext.getString(R.string.data_error));
						}
						checkCityName();
						break;
	
					default:
						break;
					}
			}
		}
	}

	/**
	 * Messages sent while paused are dropped, not queued. That is why callers also set
	 * mBoolUpdataUI, mBoolRefreshUnit or mGetDataFromServerButNotUpdate, so the work can be
	 * replayed from WHAT_ON_RESUME_DELAY.
	 */
	private void sendUiMessageDelayed(int what, long delayMillis)
	{
		if (mBoolAppResume && mUiHandler != null)
	{
		// A delay of 0 or less sends at once.
		if (delayMillis > 0) {
			mUiHandler.sendEmptyMessageDelayed(what, delayMillis);
		} else {
			mUiHandler.sendEmptyMessage(what);
		}
	}
	}

	private void removeUiMessages(int what)
	{
		if (mUiHandler != null) mUiHandler.removeMessages(what);
	}

	/**
	 * Unlike the UI and data senders, this one does not check mBoolAppResume, so
	 * WHAT_ON_RESUME_DELAY can be posted before the widget is marked resumed.
	 */
	private void sendNonUiMessageDelayed(int what, long delayMillis)
	{	if (mHandler != null)
		{
			if (delayMillis > 0) {
				mHandler.sendEmptyMessageDelayed(what, delayMillis);
			} else {
				mHandler.sendEmptyMessage(what);
			}
		}
	}

	private void removeNonUiMessages(int what)
	{
		if (mHandler != null) mHandler.removeMessages(what);
	}


	/**
	 * Dropped while paused, which is why MSG_CHECKCACHE_DATA sets mBoolAppResume before it sends
	 * MSG_INIT_SETTING.
	 */
	private void sendDataMessageDelayed(int what, long delayMillis)
	{
		if (mBoolAppResume) {
	    if (mDataHandler != null)
	        {
	            if (delayMillis > 0) {
	                mDataHandler.sendEmptyMessageDelayed(what, delayMillis);
	            } else {
	                mDataHandler.sendEmptyMessage(what);
	            }
	        }
		}
	}

	private void removeDataMessages(int what)
	{
		if (mDataHandler != null) mDataHandler.removeMessages(what);
	}

	/**
	 * Skips the work if teardown began before the thread ran.
	 */
	private class init_process extends Thread
	{
		public init_process() { }

		public void run() {
			if ((!mBoolAppDestroy)&&(mResContext !=null) )  {
					initWSPReceiver();
			}
		}
	}
	
	 /**
	  * Returns false and does nothing when no request can be built, for example when mCityInfo is
	  * null.
	  */
	 private boolean getDatafromCacheDatabase() {
		 WSPRequest req = makeRequest(mCityInfo);
		 if (req != null && mResContext != null) {
			 updateUIByServiceResult(WSPUtility.request(mResContext, req));
			 return true;
		 }else {
			 return false;
		 }
	 }

	/**
	 * Called when an alert is shown, so the alert replaces the temperature block, condition text
	 * and icon. updateData makes them visible again.
	 */
	private void hideUI()
	{
		View view = uiView.findViewById(R.id.temp_block); 
		view.setVisibility(View.INVISIBLE);
		if(conditionInfoText != null)
		    conditionInfoText.setVisibility(View.INVISIBLE);
		
		if (null != imgToday)
			imgToday.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears any alert and sets the city name, then fills the temperatures for mUnit. For example,
	 * current 21, high 25 and low 14 show "21°", "25° / " and "14°". A missing today sends
	 * MSG_NO_DATA instead.
	 */
	private void updateData()
	{
		showAlertMsg(false, "");
		checkCityName();
		DayForecast df = mCity.current.today();
		if (df == null)
		{
			sendUiMessageDelayed(MSG_NO_DATA, 0);
		}
		else
		{        	
			TextView temp = (TextView)uiView.findViewById(R.id.temparature);
			temp.setText(Integer.toString(df.getCurrent(mUnit)) + DEGREE);
			TextView highTemp = (TextView)uiView.findViewById(R.id.high_temparature);
			highTemp.setText(Integer.toString(df.getHigh(mUnit)) + DEGREE + " / ");
			TextView lowTemp = (TextView)uiView.findViewById(R.id.low_temparature);
			lowTemp.setText(Integer.toString(df.getLow(mUnit)) + DEGREE);
			View view = uiView.findViewById(R.id.temp_block); 
			view.setVisibility(View.VISIBLE);

			setTodayImage(getImageFromStateResources(df.getForecastIcon())); 
			
			lastUpdateTime = mCity.update_time;
			setCondition(df.getCondition());

			if (null != imgToday)
				imgToday.setVisibility(View.VISIBLE);
		}
	}

	protected Bitmap getImageFromStateResources(int iconID) {
		// Takes the large condition icon for the forecast icon id from StateResources.
		return mStateRes.getLargeConditionIconBitmap(iconID);
	}
	
	/**
	 * Resource-id form, used by updateUIByServiceResult with 0 only to hide the alert. Showing an
	 * alert hides the data views, but hiding one leaves them as they are.
	 */
	private void showAlertMsg(boolean bShow, int resid)
	{
		if (null != alertView) 
		{
			if (bShow)
			{
				alertView.setText(resid);
				alertView.setVisibility(View.VISIBLE);
				hideUI();			}
			else
				alertView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Text form of the same behaviour.
	 */
	private void showAlertMsg(boolean bShow, String msg) {
		if (null != alertView) {
			if (bShow) {
				alertView.setText(msg);
				alertView.setVisibility(View.VISIBLE);
				hideUI();
			} else {
				alertView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Runs on the per-widget background thread. After teardown every message gets default handling
	 * only. Result intents are decoded whatever the resume state, while setup messages are acted
	 * on only while resumed.
	 */
	private class DataHandler extends Handler {

		public DataHandler(Looper looper){
			super(looper);
		}

		public void handleMessage(Message msg){

			if (mBoolAppDestroy) {
				super.handleMessage(msg);
				return;
			}

			if (msg.what == WEATHER_GET_INTENT_FROM_SERVER) {
				decodeReciver((Intent)msg.obj);
			}
			if(mBoolAppResume) {
					switch (msg.what)
					{                           
				    case MSG_RESOLVE_INTENT:
					    break;
					case WeatherIntent.MSG_INIT_SETTING:
						initSetting();
						break;
                    case MSG_INIT_DCS:
						initService();
                        break;
					default:
						super.handleMessage(msg);
						break;
					}
			}
		}
	}

	private void initAppReceiver()
	{ 
		// Creates the receivers lazily. The location-deleted receiver is created only for
		// current-location widgets.
		if (mReceiver == null || mLocReceiver == null)
		{
			if (mReceiver == null)
			{
				mReceiver = new BroadcastReceiver()
				{
					public void onReceive(Context context, Intent intent)
					{
						if (!mBoolAppDestroy) {
							if (intent.getAction().equals("com.htc.sync.provider.weather.SETTINGS_UPDATED"))
							{
								// A non-empty "c" selects Celsius, and any other non-empty value,
								// for example "f", selects Fahrenheit. Empty or missing values are
								// ignored. The flag makes the change replay on resume if the UI
								// message is dropped while paused.
								String temperatureUnit = intent.getStringExtra("settingData");
								if (temperatureUnit != null && temperatureUnit.length() != 0)
								{ 
									if (temperatureUnit == null || temperatureUnit.equals("c")) {
										mUnit = City.UNIT._C;
									} else {
										mUnit = City.UNIT._F;
									} 
									mBoolRefreshUnit = true;
									sendUiMessageDelayed(WeatherIntent.MSG_UPDATE_TEMPERATURE_SCALE, 0);
								}
							}
						}
					}
				}; 
			}

			if (mIsCurLocation && mLocReceiver == null)
			{
				mLocReceiver = new BroadcastReceiver()
				{
					public void onReceive(Context context, Intent intent)
					{
						if (!mBoolAppDestroy) {
							if (intent.getAction().equals(WeatherIntent.CURRENT_LOCATION_DELETED)) {
								if (mIsCurLocation) { 
									// Forgets the location and resets mCity. The refresh then
									// falls back to the current_location label through
									// checkCityName, and the flag replays it if paused.
									clearCurrentLocation();
									mBoolUpdataUI = true;
									sendUiMessageDelayed(WeatherIntent.MSG_REFRESH_CITYVIEW, 0);
								}
							}
						}
					}
				}; 
			}
		}
	}

	/**
	 * The filter takes the result action plus one category: the current-location request string,
	 * or the city's code. A fixed city without info returns before registering and fetching.
	 * Otherwise the fetch runs even when the receiver was already registered.
	 */
	private void initWSPReceiver()
	{
		if ((!mBoolWSPReceiverRegistered) && (mResContext != null))
		{
			if ((!mIsCurLocation) && mCityInfo == null) return;

			IntentFilter statusIntentFilter = new IntentFilter();
			statusIntentFilter.addAction("com.htc.sync.provider.weather.result");

			if (mIsCurLocation) {
				statusIntentFilter.addCategory(WSPUtility.generateWSPReqestForCurrentLocation().toString());
			}else if (mCityInfo != null) {
				statusIntentFilter.addCategory(mCityInfo.genCode());
			}

			if (mWeatherDataReceiver == null)
			{
				// Forwards each result to DataHandler so decoding runs on the background thread.
				mWeatherDataReceiver = new BroadcastReceiver()
				{
					public void onReceive(Context context, Intent intent)
					{
						if(mDataHandler!=null){
							mDataHandler.sendMessage(mDataHandler.obtainMessage(WEATHER_GET_INTENT_FROM_SERVER,intent));
						}
					}
				};
			}
			mResContext.registerReceiver(mWeatherDataReceiver, statusIntentFilter);
			mBoolWSPReceiverRegistered = true;
		}
		getDataWhenConnectedService();
	}

	/** data type 1 == current location */
	private void decodeReciver(Intent i) {
		// Only intents with exactly one category are decoded. The category's value is checked only
		// for being non-null.
		Set<String> categories = i.getCategories();
		if (categories.size() == 1)
		{
			String cat = null;
			for (String category : categories) {
				cat = category;
			}

			if (cat != null) {
				WSPData data = (WSPData) i.getParcelableExtra("data");
				if (data != null) {
					// Type 1 updates the current-location name first. If that result has no
					// weather data, an empty City replaces the old forecasts and the no-data alert
					// is queued.
					if (data.getType() == 1)
					{
						updateCurrentLocationName(data);

						if (!data.hasWeatherData())
						{
							Log.d(TAG, "curloc change but no weather data");

							if (mCityInfo != null) {
								mCity = new City();  
								mCityInfo.setCity(mCity);
							}

							mBoolUpdataUI = true;
							sendUiMessageDelayed(MSG_NO_DATA, 0);
							return;
						}
					}

					if (mCityInfo != null) {
						// The bundle is stored and flagged even when paused, so
						// WHAT_ON_RESUME_DELAY can apply it later. WEATHER_UPDATE_DATA_BY_BUNDLE
						// clears the flag.
						mGetDataFromServerButNotUpdate = true;
						mCityInfo.setBundle(data);
						if (mBoolAppResume) {
							sendUiMessageDelayed(WEATHER_UPDATE_DATA_BY_BUNDLE, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Chooses in this order: current-location flag, location-service app, non-empty code, then
	 * latitude with longitude. For example, code "" with latitude "12.5" gives a latitude request.
	 * With no city info, or none of these fields, it returns null.
	 */
	private WSPRequest makeRequest(CityInfo cityinfo) {
		WSPRequest request = null;
		if (null != cityinfo) { 

			if(mIsCurLocation) {
				request = WSPUtility.generateWSPReqestForCurrentLocation();
			}else {
				WeatherLocation loc =  cityinfo.getLocationInfo();
				if (loc != null) { 
					if (loc.getApp() != null && loc.getApp().equals(WeatherIntent.APP_LOCATION_SERVICE) ) {
						// current location 
						request = WSPUtility.generateWSPReqestForCurrentLocation();
					}else if (loc.getCode() != null && loc.getCode().length() > 0) {
						request = WSPUtility.generateWSPRequestForLocCode(loc.getCode());
					}else if (loc.getLatitude() != null && loc.getLatitude().length() > 0) {  
						request = WSPUtility.generateWSPRequestForLatitude(loc.getLatitude(),loc.getLongitude());
					}
				}
			}
		}
		return request;
	}

	/**
	 * Fetches directly with WSPUtility.request on the calling thread, which is init_process. It
	 * fills the location from the data if none is set. Exceptions are ignored, so a failed fetch
	 * leaves the loading timeout to show the error.
	 */
	private void getDataWhenConnectedService() {
		WSPRequest req = makeRequest(mCityInfo);
		if (req != null) {
			try {
				WSPData data = WSPUtility.request(mResContext, req);
				if (data != null) {
					mCityInfo.setBundle(data);
					if(mCityInfo.getLocationInfo() == null)  {
						mCityInfo.setLocation(mIsCurLocation, data);
					}

					if (!mBoolAppResume) {
						mGetDataFromServerButNotUpdate = true; 
					} else {
						sendUiMessageDelayed(WEATHER_UPDATE_DATA_BY_BUNDLE, 0);
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	private void updateUIByServiceResult(WSPData data) {
		// When paused, only the flag is set. The resume replay then applies the bundle held in
		// mCityInfo, not this data.
		if (!mBoolAppResume) {
			mGetDataFromServerButNotUpdate = true;
		} else if (data == null || !data.hasWeatherData() || mCity == null) {
			updateCurrentLocationName(data);
			sendUiMessageDelayed(MSG_NO_DATA, 0);
		} else {
			// Removes the loading timeout so its error alert cannot replace fresh data.
			removeUiMessages(WeatherIntent.MSG_LOADING_TIMEOUT);
			DCSResult ret = new DCSResult(data);
			mCity.update_time = ret.getUpdateTime();
			mCity.unit = mUnit;
			
			showAlertMsg(false, 0);
			DayForecast forecast;
			// Old days are dropped before the list is rebuilt from the result.
			mCity.current.reset();
			int count = ret.getTotalForecast();
			for (int i = 0; i < count; i++) {
				forecast = new DayForecast();
				int nCurTemp, nHiTemp, nLoTemp;
				if (i == 0) {
					nCurTemp = ret.getCurrentTempInt();
					nHiTemp = RefreshUtil.safe_parseInt(ret.getForecastHighTemp(i));
					nLoTemp = RefreshUtil.safe_parseInt(ret.getForecastLowTemp(i));
					forecast.setCondition(getConditionText(ret.getCurrentIcon()));
					
					forecast.setForecastIcon(ret.getCurrentIcon());
					forecast.setCurrent(nCurTemp);
					// today's high and low are widened to include the current temperature
					forecast.setHigh( nCurTemp > nHiTemp ? nCurTemp : nHiTemp );
					forecast.setLow(nCurTemp < nLoTemp ? nCurTemp : nLoTemp);

					nCurTemp = ret.getCurrentTempCInt();
					nHiTemp = RefreshUtil.safe_parseInt(ret.getForecastHighTempC(i));
					nLoTemp = RefreshUtil.safe_parseInt(ret.getForecastLowTempC(i));
					forecast.setCurrentC(nCurTemp);
					forecast.setHighC( nCurTemp > nHiTemp ? nCurTemp : nHiTemp );
					forecast.setLowC(  nCurTemp < nLoTemp ? nCurTemp : nLoTemp );
			 	}else {
					nHiTemp = RefreshUtil.safe_parseInt(ret.getForecastHighTemp(i));
					nLoTemp = RefreshUtil.safe_parseInt(ret.getForecastLowTemp(i));
					// Other days store the midpoint as current, using integer division that
					// truncates toward zero. High 25 and low 16 give 20, and -3 and -8 give -5.
					nCurTemp = ( nHiTemp + nLoTemp ) / 2;
					forecast.setCondition(getConditionText(ret.getForecastIcon(i)));
					forecast.setForecastIcon(ret.getForecastIcon(i));
					forecast.setCurrent(nCurTemp);
					forecast.setHigh(nHiTemp);
					forecast.setLow(nLoTemp);

					nHiTemp = RefreshUtil.safe_parseInt(ret.getForecastHighTempC(i));
					nLoTemp = RefreshUtil.safe_parseInt(ret.getForecastLowTempC(i));
					nCurTemp = ( nHiTemp + nLoTemp ) / 2;
					forecast.setCurrentC(nCurTemp);
					forecast.setHighC(nHiTemp);
					forecast.setLowC(nLoTemp);
				}

				forecast.setDate(ret.getForecastDate(i));
				mCity.current.add(forecast);

			}
			
			// State 0 marks the bundle as applied, which WEATHER_UPDATE_DATA_BY_BUNDLE checks
			// against -1.
			mCityInfo.setState(0);
			mCityInfo.setCity(mCity);
			mCityInfo.changeOffsetOfToday(mResContext);
			// Set before the send so the refresh replays on resume if the message is dropped.
			mBoolUpdataUI = true;
			if (mIsCurLocation && mCityInfo.getLocationInfo() != null) {
				updateCurrentLocationName(data);
			}

			sendUiMessageDelayed(WeatherIntent.MSG_REFRESH_CITYVIEW, 0);
		}
	}

	/**
	 * Acts only for type-1 data, creating mCityInfo if needed. The empty code and the
	 * location-service app make makeRequest choose the current-location request. Returns true when
	 * the location was replaced.
	 */
	private boolean updateCurrentLocationName(WSPData data) {
		if (data != null) {
			if (data.getType() == 1) {
				if (mCityInfo == null)  mCityInfo = new CityInfo();
				
				CityInfo ci = mCityInfo;
				
				WeatherLocation loc = new  WeatherLocation();
				loc.setCode("");
				loc.setName(data.getCurLocName());
				loc.setState(data.getCurLocState());
				loc.setCountry(data.getCurLocCountry());
				loc.setApp(WeatherIntent.APP_LOCATION_SERVICE);
				loc.setTimezone("");
				loc.setTimezoneId(data.getCurLocTimezoneId());
				loc.setLatitude(data.getCurLocLat());
				loc.setLongitude(data.getCurLocLng());

				ci.setLocationInfo(loc); 
				ci.type_ = QUERY_TYPE.GOOGLE_GEOCODE;
				Log.d(TAG, "updateCurLocationName - " + ci.getDisplayName());
				return true;
			}
		}
		return false;
	}

    private void clearCurrentLocation() {
        // Resets the city to a new City so later updates have somewhere to write.
        mCityInfo = null;
        mCity = new City();
    }

	private void checkCityName()
	{
		if (null != mCityInfo) {
		    if ((mCityInfo.getLocationInfo() != null)
                    && (mCityInfo.getLocationInfo().getName() != null)
		            && mCityInfo.getLocationInfo().getName().length() > 0) {
			    setCityName(mCityInfo.getLocationInfo().getName());
		    } else {
		        setCityName(mResContext.getResources().getString(R.string.current_location));
		    }
		}else {
			setCityName(mResContext.getResources().getString(R.string.current_location));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void onResize() {

		if (mResContext != null)
		{
			Resources res = mResContext.getResources();

			if (null != weather_view_root) {
				int left 	= res.getDimensionPixelSize(R.dimen.med_widget_padding_left);
				int top 	= res.getDimensionPixelSize(R.dimen.med_widget_padding_top);;
				int right 	= res.getDimensionPixelSize(R.dimen.med_widget_padding_right);;
				int bottom 	= res.getDimensionPixelSize(R.dimen.med_widget_padding_bottom);;
				weather_view_root.setPadding(left, top, right, bottom);
			}

			if (null != temp_block) {
				int mar_left = res.getDimensionPixelSize(R.dimen.med_widget_today_view_margin_left);
				int mar_top = res.getDimensionPixelSize(R.dimen.med_widget_today_view_margin_top);
				LayoutParams params  =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
				params.setMargins(mar_left, mar_top, 0, 0);
				temp_block.setLayoutParams(params); 
			}

			if (null != temparature_linearlayout) {
				int mar_left = res.getDimensionPixelSize(R.dimen.med_widget_today_view_high_low_temp_margin_left);
				LinearLayout.LayoutParams params  =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
				params.setMargins(mar_left, 0, 0, 0);
				temparature_linearlayout.setLayoutParams(params); 
			}

			if (null != today_condition_view) {
				int mar_top = res.getDimensionPixelSize(R.dimen.med_widget_todayinfo_margin_top);
				int mar_left = res.getDimensionPixelSize(R.dimen.med_widget_todayinfo_margin_left);
				LayoutParams params  =new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
				params.setMargins(mar_left, mar_top, 0, 0);
				today_condition_view.setLayoutParams(params); 
			}

			if (null != divider) {
				int w= res.getDimensionPixelSize(R.dimen.med_widget_todayinfo_divider_width);
				int mar_top = res.getDimensionPixelSize(R.dimen.med_widget_todayinfo_divider_margin_top);
				int mar_left =res.getDimensionPixelSize(R.dimen.med_widget_todayinfo_divider_margin_left);
				LayoutParams params  =new LayoutParams(w,LayoutParams.WRAP_CONTENT); 
				params.setMargins(mar_left, mar_top, 0, 1);
				divider.setLayoutParams(params);

			}

			if (null != conditioninfo_text) {
				int mar_top = res.getDimensionPixelSize(R.dimen.med_widget_condition_info_margin_top);
				LayoutParams params  =new LayoutParams(LayoutParams.MATCH_PARENT,18); 
				params.setMargins(0, mar_top, 0, 0);
				conditioninfo_text.setLayoutParams(params); 
			}
			
			if (null != imgToday) {
				int h= res.getDimensionPixelSize(R.dimen.med_widget_image_height);
				int mar_left = res.getDimensionPixelSize(R.dimen.med_widget_image_margin_left);
				int mar_top = res.getDimensionPixelSize(R.dimen.med_widget_image_margin_top);
				LayoutParams params  =new LayoutParams(184,h); 
				params.setMargins(mar_left, mar_top, 0, 0);
				imgToday.setLayoutParams(params);  
			}
			
			if (null != alertView) {
				int h= res.getDimensionPixelSize(R.dimen.med_widget_today_view_alert_msg_height);
				LayoutParams params  =new LayoutParams(LayoutParams.MATCH_PARENT,h); 
				alertView.setLayoutParams(params); 
			}
		}
	}

	protected void onLandscape() { 
		// Both orientations apply the same layout through onResize.
		onResize();  
 	} 

	protected void onPortrait() {
		onResize();
	}
}
