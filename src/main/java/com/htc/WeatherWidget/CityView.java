/*
 * Shows one city's weather as a today panel plus up to four forecast cells, switching between
 * initial, no-data, normal and retrieve-failed layouts through setCityViewMode. updataData stores
 * the CityInfo, picks a mode from hasWeatherData, labels the city and, in normal mode, fills the
 * children through updateChild, which first shifts the forecast indices with adjustForecastIndex.
 * The retrieve-failed mode sets a flag that blocks every other mode until a Timer task posts a
 * message to mHandler five seconds later. That handler clears the flag and falls back to no-data
 * or normal mode, so mCityInfo must be set before the failed mode is entered.
 */
package com.htc.WeatherWidget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.WeatherWidget.util.RefreshUtil;
import com.htc.util.weather.WeatherUtility;

import java.util.Timer;
import java.util.TimerTask;

public class CityView extends RelativeLayout{

	public final static int NORMAL_MODE = 3;
	public final static int NO_DATA_MODE = 1;
	public final static int RETRIEVE_DATA_FAILD_MODE = 2;
	public final static int INITIAL_MODE = 0;

	private final static int FORECAST_NODATA = -1;
	private final static int FORECAST_TODAY = 0;
	private final static int FORECAST_DAY1 = 1;
	private final static int FORECAST_DAY2 = 2;
	private final static int FORECAST_DAY3 = 3;
	private final static int FORECAST_DAY4 = 4;

	private final static int FORECAST_SIZE = 4;

	private final static String TAG = "CityView";

	private final static boolean localLOG = false;

	private Context mContext;

	private TodayCondition mTodayCondition;
	private ViewGroup mFourDays;
	private TextView mNoDataTextView;
	private TextView mCannotRetrieveDataView;
	private boolean DEBUG = false;
	private boolean mDisplayCurrent = false;
	private ForecastDetail[] mDay = new ForecastDetail[FORECAST_SIZE];
	/**
	 * Maps each forecast cell to a position in the city's forecast list; position 0 is today, and
	 * FORECAST_NODATA hides the cell.
	 */
	private int[] mForecastIndex = {FORECAST_DAY1,FORECAST_DAY2,FORECAST_DAY3,FORECAST_DAY4};
	public CityInfo mCityInfo;
	private int mTotalCities = 0;
	private long mHeapUsage = 0;
	private long mRamUsage = 0;
	private int mCityViewMode;
	private Timer mTimer = new Timer();
	private TimerTask mTimerTast;
	private int TIME_OUT = 5000;// 5S
	
    private boolean isShowRetrieveDataFailed = false;
	private static final int RETRIEVE_FAILED_TIME_OUT = 1;
	/**
	 * Runs on the thread that created the view, so the Timer thread never touches views directly;
	 * it only posts RETRIEVE_FAILED_TIME_OUT here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == RETRIEVE_FAILED_TIME_OUT){
				// The flag must be cleared first, otherwise setCityViewMode would ignore both of
				// the modes chosen below.
				isShowRetrieveDataFailed = false;
				if(!mCityInfo.hasWeatherData)
				{
				   setCityViewMode(NO_DATA_MODE);
				}
				else
				{
				   setCityViewMode(NORMAL_MODE);
				}
			}
		}
		
	};

	public CityView(Context context,int totalCities,CityInfo cityInfo) {
		super(context);
		this.mContext = context;
		this.mCityInfo = cityInfo;
		this.mTotalCities = totalCities;
		initView();
	}

	public CityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mCityInfo = null;		
		this.mTotalCities = 0;
		initView();
	}

	public CityView(Context context) {
		super(context);
		this.mContext = context;
		this.mCityInfo = null;
		this.mTotalCities = 0;
		initView();
	}

	public void setTotalCities(int totalCities)
	{
		this.mTotalCities = totalCities;
	}
	
	private void inflateLayout(int layoutId) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(layoutId, this, true);
	}

	public String getCityName(){
		return mCityInfo.getDisplayName();
	}

	public int getCityId(){
		return mCityInfo.index;
	}
	
	public int getCityViewMode()
	{
		return mCityViewMode;
	}
	
	public long getCityUpdateTime() {
		return mCityInfo.getCity().update_time;
	}
	
	public void setCityInfo( CityInfo cityInfo)
	{
		this.mCityInfo = cityInfo;
	}

	public void setCityIndex(int totalCities)
	{
		this.mTotalCities = totalCities;
		// Location-service entries are labelled with the located name plus the "current" string,
		// or the generic current-location string when no name is known.
		if (mCityInfo.type_ == QUERY_TYPE.GOOGLE_GEOCODE
				&& mCityInfo.getLocationInfo().getApp().equals(WeatherIntent.APP_LOCATION_SERVICE))
		{
			if ((mCityInfo.getLocationInfo().getName()!= null) 
					&& (mCityInfo.getLocationInfo().getName().length() != 0)) {
				mTodayCondition.setCityName(mCityInfo.getLocationInfo().getName()+" ("+ mContext.getString(R.string.current)+")");
			}else
				mTodayCondition.setCityName(mContext.getString(R.string.current_location));
		} else
			mTodayCondition.setCityName(getCityName());
		// Shows the stored index as is, while the three-argument overload below shows index+1.
		mTodayCondition.setCityIndex(Integer.toString(mCityInfo.index),Integer.toString(this.mTotalCities));
	}
	
	public void setCityIndex(String cityName,int cityId,int totalCities)
	{
		this.mCityInfo.index = cityId;
		this.mTotalCities = totalCities;
		this.mTodayCondition.setCityName(getCityName());
		this.mTodayCondition.setCityIndex(Integer.toString(this.mCityInfo.index+1),Integer.toString(this.mTotalCities));
	}
	
	/**
	 * A stored value of "c" gives Celsius; a null context, a null value or any other string gives
	 * Fahrenheit.
	 */
	public static City.UNIT getDefaultTemperatureUnit(Context context) {
		City.UNIT defaultUnit;
		if(context != null)
		{
			String obj_unit = WeatherUtility
					.getTemperatureUnit(context.getContentResolver());
			if(obj_unit == null){
				defaultUnit = City.UNIT._F;
			}else if (obj_unit.equals("c")) {
				defaultUnit = City.UNIT._C;
			} else {
				defaultUnit = City.UNIT._F;
			}
		}else
		{
		    defaultUnit = City.UNIT._F;
		}
		return defaultUnit;
	}

	private void initView() {
		inflateLayout(R.layout.city_view);

		mTodayCondition = (TodayCondition) findViewById(R.id.today_condition);
		mFourDays = (ViewGroup)findViewById(R.id.four_days);
		mDay[0] = (ForecastDetail) findViewById(R.id.day1);
		mDay[1] = (ForecastDetail) findViewById(R.id.day2);
		mDay[2] = (ForecastDetail) findViewById(R.id.day3);
		mDay[3] = (ForecastDetail) findViewById(R.id.day4);
		mCannotRetrieveDataView = (TextView)findViewById(R.id.cannot_retrieve_data_view);
		mNoDataTextView = (TextView) findViewById(R.id.no_weather_data_view);	
		// Runs after every child lookup, because this mode switch hides children through the
		// fields found above.
		setCityViewMode(INITIAL_MODE);
	}

	private void updateChild(CityInfo cityInfo) {
		mTodayCondition.updateData(cityInfo);
		// When there is no data, the today panel is updated with null and the forecast row is
		// hidden.
		if ( (cityInfo.hasWeatherData) && ( cityInfo.getCity().current.size() != 0) )
		{
        	// judge whether the first weather forecast is current weather information
			adjustForecastIndex ();
			mTodayCondition.updateData(mCityInfo);
			int forecastSize = cityInfo.getCity().current.size();
			int visibility = View.INVISIBLE;
			for(int i = 0; i < FORECAST_SIZE; i++){
				visibility = View.INVISIBLE;
				// A cell is shown only if its index exists in the list; with four entries and
				// indices {1,2,3,4}, cells 0 to 2 are shown and cell 3 is hidden.
				if(mForecastIndex[i] != FORECAST_NODATA && forecastSize > mForecastIndex[i]){
					visibility = View.VISIBLE;
				}
				if(visibility == View.VISIBLE){
					mDay[i].updateData(cityInfo,cityInfo.getCity().unit,mForecastIndex[i]);
				}
				mDay[i].setVisibility(visibility);
			}
		}else{
			this.mFourDays.setVisibility(View.INVISIBLE);
			mTodayCondition.updateData(null);
		}
	}

	/**
	 * Callers should expect the layout to stay in the failed mode while isShowRetrieveDataFailed
	 * is set: setCityViewMode then ignores NORMAL_MODE, getCityViewMode still returns the earlier
	 * mode, and updateChild is skipped.
	 */
	public void updataData(CityInfo cityInfo) {
		mCityInfo = cityInfo;
		if(cityInfo == null)
		{
			setCityViewMode(NO_DATA_MODE);
		}else{
			if (!cityInfo.hasWeatherData) {
				setCityViewMode(NO_DATA_MODE);
				Log.v(TAG, "updateData(" + cityInfo.getCityName()
						+ "), but " + cityInfo.getCityName()
						+ " has no weather data");
			} else {
				setCityViewMode(NORMAL_MODE);
			}			
			// Hidden first, then shown again below only when the mode really became NORMAL_MODE.
			mTodayCondition.hideView();
			if (cityInfo.type_ == QUERY_TYPE.GOOGLE_GEOCODE
					&& cityInfo.getLocationInfo().getApp()
							.equals(WeatherIntent.APP_LOCATION_SERVICE)) {
				if ((mCityInfo.getLocationInfo().getName() != null)
						&& (mCityInfo.getLocationInfo().getName().length() != 0)) {
					mTodayCondition.setCityName(mCityInfo.getLocationInfo()
							.getName()
							+ " ("
							+ mContext.getResources().getString(R.string.current)
							+ ")");
				} else {
					mTodayCondition.setCityName(mContext.getResources()
							.getString(R.string.current_location));
				}
			} else
				mTodayCondition.setCityName(cityInfo.getDisplayName());
			mTodayCondition.setCityIndex(Integer.toString(cityInfo.index), Integer.toString(mTotalCities));
			if(getCityViewMode() == NORMAL_MODE)
			{
				mTodayCondition.setVisibility(View.VISIBLE);
				updateChild(cityInfo);
				// Set again because updateChild refreshes the today panel, which may overwrite the
				// index set above.
				mTodayCondition.setCityIndex(Integer.toString(cityInfo.index), Integer.toString(mTotalCities));
			}
		}
	}

	//set the temperature unit(Celsius or Fahrenheit)
	public void unitConversion(City.UNIT unit) {
		// The list holds today plus the forecast days, so a size of n converts today and the first
		// n-1 cells; for example a size of 3 converts today, mDay[0] and mDay[1].
		int forecastSize = this.mCityInfo.getCity().current.size() ;
		if(forecastSize > 0){
			mTodayCondition.unitConversion(unit);
		}
		if(forecastSize > 1){
			mDay[FORECAST_SIZE-4].unitConversion(unit);
		}
		if(forecastSize > 2){
			mDay[FORECAST_SIZE-3].unitConversion(unit);
		}
		if(forecastSize > 3){
			mDay[FORECAST_SIZE-2].unitConversion(unit);
		}
		if(forecastSize > 4){
			mDay[FORECAST_SIZE-1].unitConversion(unit);
		}
	}

	public void setCityViewMode(int mode)//CityViewMode
	{
		switch(mode){
		   case NORMAL_MODE:
			   // Normal, no-data and initial modes are skipped while a retrieve failure is being
			   // shown, so mCityViewMode keeps its earlier value until the timeout handler clears
			   // the flag.
			   if(!isShowRetrieveDataFailed)
			   {
				   mFourDays.setVisibility(View.VISIBLE);
				   mCannotRetrieveDataView.setVisibility(View.GONE);
				   mNoDataTextView.setVisibility(View.GONE);
				   mCityViewMode = mode;
			   }
			   break;
		   case NO_DATA_MODE:
			   if(!isShowRetrieveDataFailed)
			   {
				   mCannotRetrieveDataView.setVisibility(View.GONE);
				   mFourDays.setVisibility(View.GONE);
				   String warningText = mContext.getString(R.string.data_error);
				   mNoDataTextView.setText(warningText);
				   mNoDataTextView.setVisibility(View.VISIBLE);	
				   mCityViewMode = mode;
				   mTodayCondition.hideView();
			   }
			   break;
		   case RETRIEVE_DATA_FAILD_MODE:			   
			  mFourDays.setVisibility(View.GONE);
			  mCannotRetrieveDataView.setVisibility(View.VISIBLE);
			  mNoDataTextView.setVisibility(View.GONE);
			  isShowRetrieveDataFailed = true;
			  mTodayCondition.hideView();
			  // Cancelling the pending task restarts the five-second window, so only the most
			  // recent failure decides when the view falls back.
			  if(mTimerTast != null){
		            mTimerTast.cancel();
		      }
			  mTimerTast = new RetrieveFailedTimeOutTask();
			  mTimer.schedule(mTimerTast, TIME_OUT);

			  mCityViewMode = mode;
			  break;
		   case INITIAL_MODE:
			   if(!isShowRetrieveDataFailed)
			   {
				   mFourDays.setVisibility(View.GONE);
				   mCannotRetrieveDataView.setVisibility(View.GONE);
				   mNoDataTextView.setVisibility(View.GONE);
				   mCityViewMode = mode;
				   mTodayCondition.hideView();
			   }
			   break;
		   default:
			   break;
		}	
	}

	/**
	 * Posts a message rather than changing views, because TimerTask.run executes on the Timer's
	 * own thread.
	 */
	private class RetrieveFailedTimeOutTask extends TimerTask
    {
		@Override
		public void run() {
			mHandler.sendMessage(mHandler.obtainMessage(RETRIEVE_FAILED_TIME_OUT));		
		
		}
		@Override
		public boolean cancel(){
			 return super.cancel();
		}
	}

	/**
	 * Sets the flag without scheduling a timeout, so a true value stays until something resets it
	 * or the failed mode's timer fires.
	 */
	public void setRetrieveStatus(boolean isShowRetrieveDataFailed)
	{
      
		this.isShowRetrieveDataFailed = isShowRetrieveDataFailed;
	}

	/**
	 * Left empty so the pressed state of this layout is not passed on to the child views.
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {
	}

	/**
	 * Shifts the forecast cells when the first stored day is already in the past, so that cells
	 * start from tomorrow.
	 */
	private void adjustForecastIndex(){
		City city;
		DayForecast df;
		int nOffset = 0;
		if(	( mCityInfo == null) || ( (city=mCityInfo.getCity()) == null)){
			return;
		}
		df = city.current.get(FORECAST_TODAY);
		
		int forecastSize = city.current.size();
		if (df != null) {
			// The offset is computed only when RefreshUtil reports the update time overdue;
			// otherwise nOffset stays 0 and the cells map to {1,2,3,4}.
			if ( RefreshUtil.isOverdue(mContext, city.update_time) ) {
				String tzID = mCityInfo.getLocationInfo().getTimezoneId();
				nOffset = City.beforeToday(df.getDate(),tzID );
				// Capped at four, so every index after the shift goes past FORECAST_SIZE and is
				// marked FORECAST_NODATA.
				nOffset = Math.min(nOffset, mForecastIndex.length);
			}
			// Records where today sits in the list for other code that reads the City.
			mCityInfo.getCity().todayIndex = FORECAST_TODAY+nOffset;
			if(nOffset != 0)
				Log.d(TAG, "1st date is "+df.getDate()+", offset="+nOffset);
			for (int i=0;i<mForecastIndex.length ;i++ ) {
				 // With nOffset 1 the cells get 2, 3 and 4, and the fourth gets 5, which is out of
				 // range and becomes FORECAST_NODATA.
				 int newValue = i + FORECAST_DAY1 + nOffset;
				 if(newValue>=0 && newValue<=FORECAST_SIZE)
					mForecastIndex[i] = newValue;
				 else
					mForecastIndex[i] = FORECAST_NODATA;
			}
		}
	}
	
	/**
	 * Rebuilds the layout parameters from dimension resources, so it should be called again
	 * whenever those resources change size.
	 */
	public void onResize() {
		Resources r = mContext.getResources();
		if (mTodayCondition != null) {
			mTodayCondition.onResize();
		}

		RelativeLayout.LayoutParams params;
		if (mFourDays != null) {
			int fourDays_height = r
					.getDimensionPixelSize(R.dimen.large_widget_forecast_height);
			int fourDays_mar = r
					.getDimensionPixelSize(R.dimen.large_widget_forecast_margin_top);
			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, fourDays_height);
			params.setMargins(1, fourDays_mar, 1, 0);
			mFourDays.setLayoutParams(params);
		}
		for (int i = 0; i < FORECAST_SIZE; i++) {
			if (mDay[i] != null) {
				int left_border = 1;
				int forecast_width = r
						.getDimensionPixelSize(R.dimen.large_widget_forecast_detail_width);
				params = new RelativeLayout.LayoutParams(forecast_width,
						LayoutParams.MATCH_PARENT);
				// Cells are placed side by side with a one-pixel gap; with a width of 100 the left
				// margins are 0, 101, 202 and 303.
				params.setMargins((forecast_width + left_border) * i, 1, 0, 0);
				mDay[i].setLayoutParams(params);
				mDay[i].onResize();
			}
		}
		if (mNoDataTextView != null) {
			int nowdv_height = r
					.getDimensionPixelSize(R.dimen.large_widget_no_weather_data_height);
			int nowdv_mar = r
					.getDimensionPixelSize(R.dimen.no_weather_data_view_margin_top);
			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, nowdv_height);
			params.setMargins(0, nowdv_mar, 0, 0);
			mNoDataTextView.setLayoutParams(params);
		}
	}
	
}
