/*
 * Shows one city's current, high and low temperatures, condition text, name and an "index / total"
 * label inside a RelativeLayout that inflates its own children. Callers supply data through
 * updateData, which stores the CityInfo only when it has weather data and then lets updateUI
 * choose among three display states. unitConversion changes the unit on that stored city and
 * redraws it. hideView blanks only the weather values and leaves the name and index in place.
 * onResize reapplies margins from dimension resources and picks text gravity from the screen
 * orientation.
 */
package com.htc.WeatherWidget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*
 *  Major Class for create today widget.
 *  This class suppose to save one city only.
 */
public class TodayCondition extends RelativeLayout {

    private static final String TAG = "Today_Condition";
    private static final boolean localLOG = false;

    private Context mContext;
    /**
     * Null until the data constructor or an accepted updateData call sets it; updateUI and
     * unitConversion read this field rather than a parameter.
     */
    private CityInfo mCityInfo;

    private LinearLayout mInfoArea;
    private LinearLayout mHighLowTemp;
    private TextView mDayCurrentTemperature;
    private TextView mDayTemperatureHigh;
    private TextView mDayTemperatureLow;
    private TextView mCityIndexLeft;
    private TextView mCityIndexCenter;
    private TextView mCityIndexRight;
    private TextView mCityName;
    private TextView mCurrentCondition;
    private ImageView mArrow;
    private LinearLayout mLayoutIndex;
    private ImageView mDivider;

    private boolean mDisplayCurrent = false;
    /**
     * Right-hand number of the index label in updateUI's no-weather branch; setCityIndex fills it
     * only while it is still 0.
     */
    private int mTotalCities;

    /**
     * Inflation constructor: it starts with no city and a total of 0, so updateUI would take the
     * empty branch until updateData supplies data.
     */
    public TodayCondition(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCityInfo = null;
        mTotalCities = 0;
        initView();
    }

    public TodayCondition(Context context, CityInfo data,  int total_cities) {
        super(context);
        mContext = context;
        mCityInfo = data;
        mTotalCities = total_cities;
        initView();
    }
    
    /**
     * Attaching to this view makes the layout's views children of this object, which is what lets
     * initView find them with findViewById.
     */
    private void inflateLayout(int resLayout) {
		LayoutInflater.from(mContext).inflate(resLayout, this, true);
	}

    /**
     * Must run in each constructor before anything else, since every view field is looked up here;
     * an id missing from the layout leaves its field null, which onResize tolerates but updateUI
     * and hideView do not.
     */
    private void initView() {
    	inflateLayout(R.layout.today_condition);
    	mDayCurrentTemperature = (TextView) findViewById(R.id.today_current_temp);
        mDayTemperatureHigh = (TextView) findViewById(R.id.today_high_temp);
        mDayTemperatureLow = (TextView) findViewById(R.id.today_low_temp);
        mCityIndexLeft = (TextView) findViewById(R.id.index_text_left);
        mCityIndexCenter = (TextView) findViewById(R.id.index_text_center);
        mCityIndexRight = (TextView) findViewById(R.id.index_text_right);
        mCityName = (TextView) findViewById(R.id.city_name);
        mCurrentCondition = (TextView) findViewById(R.id.condition_text);
        mInfoArea = (LinearLayout) findViewById(R.id.info_area);
        mHighLowTemp = (LinearLayout) findViewById(R.id.layoutHighLowTemp);
        mArrow = (ImageView)findViewById(R.id.arrow);
        mLayoutIndex = (LinearLayout)findViewById(R.id.index_text);
        mDivider = (ImageView)findViewById(R.id.indicator);
    }

    /**
     * Picks one of three states. With no city it clears the index and hides the name and weather
     * values. With today's forecast it shows and fills every value. Without that forecast it shows
     * the name and index and hides the weather values.
     */
    private void updateUI() {
        if (mCityInfo == null) {
            mCityIndexLeft.setText("");
            mCityIndexCenter.setText("");
            mCityIndexRight.setText("");
            mCityName.setVisibility(View.INVISIBLE);
            hideView();
        } else if (mCityInfo.hasWeatherData && mCityInfo.getCity().current.today() != null) {
            City forecast = mCityInfo.getCity();
            mCityName.setVisibility(View.VISIBLE);
            mDayCurrentTemperature.setVisibility(View.VISIBLE);
            mDayTemperatureHigh.setVisibility(View.VISIBLE);
            mDayTemperatureLow.setVisibility(View.VISIBLE);
            mCurrentCondition.setVisibility(View.VISIBLE);
            DayForecast df = forecast.current.today();
            if (df != null) {
                Log.d(TAG, "Current temperature: " + df.getCurrent(forecast.unit));
                // Each reading is converted with forecast.unit, so after unitConversion the same
                // forecast prints in the new scale; for current 21, high 25 and low 14 the views
                // read "21°", "25°" and " / 14°".
                mDayCurrentTemperature.setText(Integer.toString(df.getCurrent(forecast.unit)) + "°");
                mDayTemperatureHigh.setText(Integer.toString(df.getHigh(forecast.unit)) + "°");
                mDayTemperatureLow.setText(" / "
                        + Integer.toString(df.getLow(forecast.unit)) + "°");
                mCurrentCondition.setText(df.getCondition());
            }
        } else {
            // If there is no current data for this city
            mCityName.setText(getCityNameForGeocode(mCityInfo));
            // For index 2 of 5 cities the label reads "2", " / ", "5"; a total that was never set
            // shows as "0".
            mCityIndexLeft.setText(Integer.toString(mCityInfo.index));
            mCityIndexCenter.setText(" / ");
            mCityIndexRight.setText(Integer.toString(mTotalCities));
            mCityName.setVisibility(View.VISIBLE);

            hideView();
        }
    }

    /**
     * Null data, or data without weather, only hides the weather values; mCityInfo and the name on
     * screen keep what they had before. Accepted data is stored before updateUI runs because
     * updateUI renders from the field.
     */
    public void updateData(CityInfo data) {
        if (data == null) {
            Log.d(TAG, "Display No data message");
            hideView();
            return;
        }

        if (data.hasWeatherData) {
            mCityInfo = data;
            mCityName.setText(getCityNameForGeocode(mCityInfo));
            mCityName.setVisibility(View.VISIBLE);
            updateUI();
        } else {
            Log.d(TAG, "Display No data message");
            hideView();
        }
    }

    /**
     * Requires mCityInfo to be non-null, so call it only after data was supplied; without weather
     * data the unit is left as is and nothing is redrawn.
     */
    public void unitConversion(City.UNIT unit) {
        if (mCityInfo.hasWeatherData) {
            mCityInfo.getCity().unit = unit;
            updateUI();
        }
    }

    public void setCurrentStatus(String string) {
        mCurrentCondition.setText(string);
    }

    public void setCityName(String city) {
        mCityName.setText(city);
    }

    /**
     * Integer.valueOf throws NumberFormatException when total is not a decimal number and the
     * stored total is still 0; once the total is nonzero, later calls update the label but not
     * mTotalCities.
     */
    public void setCityIndex(String index, String total) {
        mCityIndexLeft.setText(index);
        mCityIndexCenter.setText(" / ");
        mCityIndexRight.setText(total);
        if (mTotalCities == 0) mTotalCities = Integer.valueOf(total);
    }

    /**
     * INVISIBLE keeps each view's space, so the layout does not shift when the values disappear.
     */
    public void hideView() {
        mDayCurrentTemperature.setVisibility(View.INVISIBLE);
        mDayTemperatureHigh.setVisibility(View.INVISIBLE);
        mDayTemperatureLow.setVisibility(View.INVISIBLE);
        mCurrentCondition.setVisibility(View.INVISIBLE);
    }

    /**
     * A geocoded entry whose location came from the location-service app shows its name followed
     * by the "current" string in parentheses, or the current_location string when the name is null
     * or empty; every other entry uses getDisplayName(). Callers pass mCityInfo, so data and the
     * field are the same entry.
     */
    private String getCityNameForGeocode(CityInfo data) {
        String loc_display_name;

        if (data.type_ == QUERY_TYPE.GOOGLE_GEOCODE) {
            if (WeatherIntent.APP_LOCATION_SERVICE.equals(mCityInfo.getLocationInfo().getApp())) {
                if (mCityInfo.getLocationInfo().getName() != null && mCityInfo.getLocationInfo().getName().length() != 0) {
                    loc_display_name = mCityInfo.getLocationInfo().getName()
                            + " (" + mContext.getResources().getString(R.string.current) + ")";
                } else {
                    loc_display_name = mContext.getResources().getString(R.string.current_location);
                }
            } else {
                loc_display_name = data.getDisplayName();
            }
        } else {
            loc_display_name = data.getDisplayName();
        }
        return loc_display_name;
    }

    /**
     * Each block checks its views for null first. It then replaces their layout params with new
     * ones that hold only left and top margins from dimension resources, which drops any layout
     * rules set by the inflated XML.
     */
    public void onResize() {
    	Resources res = mContext.getResources();
    	Configuration config = res.getConfiguration();
    	int mar_left;
    	int mar_top;
    	
    	if (mDayCurrentTemperature != null) {
    		mar_left = res.getDimensionPixelSize(R.dimen.large_widget_current_temp_margin_left);
    		mar_top = res.getDimensionPixelSize(R.dimen.large_widget_current_temp_margin_top);
    		
    		LayoutParams params  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		params.setMargins(mar_left, mar_top, 0, 0);
    		mDayCurrentTemperature.setLayoutParams(params);
    	}
    	
    	if (mHighLowTemp != null) {
    		mar_left = res.getDimensionPixelSize(R.dimen.large_widget_current_high_low_temp_margin_left);
    		mar_top = res.getDimensionPixelSize(R.dimen.large_widget_current_high_low_temp_margin_top);
    		
    		LayoutParams params  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		params.setMargins(mar_left, mar_top, 0, 0);
    		mHighLowTemp.setLayoutParams(params);
    	}
    	
    	if (mInfoArea != null && mCityName != null && mCurrentCondition != null && mDivider != null) {
			mar_left = res.getDimensionPixelSize(R.dimen.large_widget_info_area_margin_left);
			mar_top = res.getDimensionPixelSize(R.dimen.large_widget_info_area_margin_top);

			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(mar_left, mar_top, 0, 0);
			mInfoArea.setLayoutParams(params);

			mar_top = res.getDimensionPixelSize(R.dimen.large_widget_condition_text_margin_top);

			// The condition text gets LinearLayout params with only a top margin.
			LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params_2.setMargins(0, mar_top, 0, 0);
			mCurrentCondition.setLayoutParams(params_2);

			// mInfoArea gravity depends on orientation
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mInfoArea.setGravity(Gravity.LEFT);
				mCityName.setGravity(Gravity.LEFT);
				mCurrentCondition.setGravity(Gravity.LEFT);
			} else {
				mInfoArea.setGravity(Gravity.CENTER_HORIZONTAL);
				mCityName.setGravity(Gravity.CENTER_HORIZONTAL);
				mCurrentCondition.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			// Decoded again on each call; when getBitmap returns null the divider shows no image.
			mDivider.setImageBitmap(getBitmap(res, R.drawable.weather_p_divider));
		}
    	
    	if (mArrow != null) {
    		mar_left = res.getDimensionPixelSize(R.dimen.large_widget_arrow_margin_left);
    		mar_top = res.getDimensionPixelSize(R.dimen.large_widget_arrow_margin_top);
    		
    		LayoutParams params  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		params.setMargins(mar_left, mar_top, 0, 0);
    		mArrow.setLayoutParams(params);
    	}
    	
    	if (mLayoutIndex != null) {
    		mar_left = res.getDimensionPixelSize(R.dimen.large_widget_index_text_margin_left);
    		mar_top = res.getDimensionPixelSize(R.dimen.large_widget_index_text_margin_top);
    		
    		LayoutParams params  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		params.setMargins(mar_left, mar_top, 0, 0);
    		mLayoutIndex.setLayoutParams(params);
    	}
    	
    	if(mCityIndexLeft != null && mCityIndexCenter != null && mCityIndexRight != null){
    		int index_color = res.getColor(R.color.widget_index_color);
    		mCityIndexLeft.setTextColor(index_color);
    		mCityIndexCenter.setTextColor(index_color);
    		mCityIndexRight.setTextColor(index_color);

    	}
    }
    
    /**
     * Any exception or OutOfMemoryError during decoding is swallowed and null is returned, so
     * callers must accept a null bitmap.
     */
    public static Bitmap getBitmap(Resources res, int resID){
		Bitmap ret = null;
		try{
			ret = BitmapFactory.decodeResource(res, resID);
		}catch(OutOfMemoryError e){
		}catch(Exception e){
		}
		return ret;
	}
}
