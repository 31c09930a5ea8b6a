/*
 * Keeps the ordered list of CityInfo entries the widgets render, built from location records that
 * WeatherUtility loads for the location-service app and the weather provider key. initialModel
 * loads through prepareWeatherProvider, which caps the count, fills empty state and country, trims
 * geocode coordinates and then tells the listener. ReinitialModel rebuilds the list without those
 * steps and without the callback. getCityList hands out the live list, so callers and the add,
 * clear and reset methods all act on the same entries.
 */
package com.htc.WeatherWidget;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.htc.consts.WeatherConsts;
import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;

import java.util.ArrayList;

public class WeatherModel {

    private static final String TAG = "WeatherModel";
    private static final String JASON_TAG = "WeatherLargeWidget";
    private static final boolean localLOG = false;

    private Context mContext;
    private ArrayList<CityInfo> mCurrentCityList = new ArrayList<CityInfo>();
    private WeatherModelListener mModelListener;
    private boolean mDataRoamingChecked = false;
    /**
     * Read before and during loading; once true, prepareWeatherProvider returns false early and
     * skips the listener callback.
     */
    private boolean mTerminated = false;
    private int mTotalCityCount = 15;

    public WeatherModel(Context context, int totalcity) {
        mContext = context;
        mTotalCityCount = totalcity;
    }
    
    public void initialModel() {
    	prepareWeatherProvider();
    }
    
    /**
     * Rebuilds from loadMultiAppLocations with no cap, no field clean-up and no listener call; an
     * empty result leaves the old list in place. Indexes are 1-based, so the third location gets
     * index 3.
     */
    public void ReinitialModel(){
    	String[] apps = {WeatherIntent.APP_LOCATION_SERVICE, Constants.WEATHER_PROVIDER_KEYNAME};
    	WeatherLocation [] locs = WeatherUtility.loadMultiAppLocations(mContext.getContentResolver(), apps);
    	if(locs.length > 0){
    		int size = locs.length;
    		mCurrentCityList.clear();
    		for (int i = 0; i < size; i++) {
                CityInfo cityinfo = new CityInfo();
                cityinfo.index = i + 1;
                WeatherLocation loc = locs[i];
                cityinfo.setLocationInfo(loc);
                
                if (cityinfo.getLocationInfo().getCode() != null && !cityinfo.getLocationInfo().getCode().equals("")) {
                	cityinfo.type_ = QUERY_TYPE.QUERY_CODE_ACCU_WEATHER;
                } else {
                	cityinfo.type_ = QUERY_TYPE.GOOGLE_GEOCODE;
                }
                mCurrentCityList.add(cityinfo);
    		}
    	}
    }

    public ArrayList<CityInfo> getCityList() {
        return mCurrentCityList;
    }

    public CityInfo get(int position) {
        if (position >=0 && position<mCurrentCityList.size()) {
            return mCurrentCityList.get(position);
        }
        return null;
    }

    public int size() {
        return mCurrentCityList.size();
    }

    public void clear() {
        mCurrentCityList.clear();
    }

    /**
     * Calls removeCity on each entry but keeps the entries in the list.
     */
    public void reset() {
    	int size = mCurrentCityList.size();
    	for ( int i = 0 ; i <size ; i++){
    		mCurrentCityList.get(i).removeCity();
    	}
    }
    
    /**
     * ArrayList accepts indexes 0 to size(): with 3 entries, index 3 appends and returns 3, while
     * 4 or -1 returns -1 and leaves the list unchanged.
     */
    public int add(int index, CityInfo info) {
    	int ret = index;
        try {
             mCurrentCityList.add(index, info);
        } catch (IndexOutOfBoundsException ae) {
             ret = -1;
        }
        return ret;
    }

    public void add(CityInfo info) {
         mCurrentCityList.add(info);
    }

    private boolean prepareWeatherProvider() {
    	mCurrentCityList.clear();
    	String[] apps = {WeatherIntent.APP_LOCATION_SERVICE, Constants.WEATHER_PROVIDER_KEYNAME};
    	WeatherLocation [] locs = WeatherUtility.loadMultiAppLocationsFilterByApp(mContext.getContentResolver(), apps);
    	if(locs.length > 0 ){
    		int size = locs.length;
    		// the current location entry does not count toward the city limit
    		int extraLoc = 0;
    		if ((locs[0].getApp() != null) && locs[0].getApp().equals(WeatherIntent.APP_LOCATION_SERVICE))
    			extraLoc = 1;
    			
            for (int i = 0; i < size; i++) {
                if (mTerminated) return false;
                if(mCurrentCityList.size() >= (mTotalCityCount + extraLoc)){
                	break;
                }
                CityInfo cityinfo = new CityInfo();
                cityinfo.index = i + 1;
                WeatherLocation loc = locs[i];
                if(loc.getState() == null){
                	loc.setState("");
                }
                if(loc.getCountry()== null){
                	loc.setCountry("");
                }
                if(loc.getCode() != null && loc.getCode().length() != 0){
                	cityinfo.type_ = QUERY_TYPE.QUERY_CODE_ACCU_WEATHER;
                }else {
    				cityinfo.type_ = QUERY_TYPE.GOOGLE_GEOCODE;
    				// correctGeocode calls indexOf on the coordinate strings, so they must be
    				// non-null here.
    				loc.setLatitude(correctGeocode(loc.getLatitude()));
    				loc.setLongitude(correctGeocode(loc.getLongitude()));
    			}
                cityinfo.setLocationInfo(loc);
                mCurrentCityList.add(cityinfo);
            }
            // The listener gets onModelInitialized whether or not any locations were found; only
            // the return value differs.
            if (mModelListener != null) {
                mModelListener.onModelInitialized();
            }
            return true;
    	}else{
    		if (mModelListener != null) {
                mModelListener.onModelInitialized();
            }
    		return false;
    	}
    }

    public void setModelListener(WeatherModelListener modelListener) {
        mModelListener = modelListener;
    }

    /**
     * Runs the load on its own thread, so the listener's onModelInitialized is then called on that
     * thread.
     */
    private class prepareWeatherProvider_thread extends Thread {
        public prepareWeatherProvider_thread() {
        }

        public void run() {
            if (!mTerminated) {
                prepareWeatherProvider();
            }
        }
    }  
    /**
     * Deletes the matching location record for this package through WeatherUtility; the in-memory
     * list is not touched.
     */
    private class RemoveDataThread extends Thread {
        private String mName;
        private String mState;
        private String mCountry;
        public RemoveDataThread(String name, String state, String country) {
            mName = name;
            mState = state;
            mCountry = country;
        }

        public void run() {
            WeatherUtility.deleteLocation(mContext.getContentResolver(), mContext.getPackageName(), mName, mState, mCountry);
        }
    }    
    /**
     * Of these callbacks, this class only calls onModelInitialized.
     */
    public interface WeatherModelListener {

        void onModelInitialized();

        void onNetworkNonActive();

        void onNetworkRoaming();
    }
    
    // Truncates a coordinate to at most six decimal places
    private String correctGeocode(String code) {
	String str = null;
	int pos = code.indexOf(".");
	if (pos > 0 && code.length() > (pos + 7)) {
		str = code.substring(0, (pos + 7));
	} else {
		str = code;
	}
	return str;
    }
    
    
    /**
     * Searches the location list with a case-insensitive match on the code column and returns a
     * record only when exactly one row matches. No match or several matches give null and a log
     * line. The cursor is closed in every case.
     */
    public static WeatherLocation queryLocationInfo(Context context, String code) {
	WeatherUtility.SearchCondition searchCondition = new WeatherUtility.SearchCondition(code,
			WeatherConsts.LOCATION_LIST_COLUMN_NAME.code.name(), WeatherUtility.SEARCH_TYPE.MATCH_IGONE_CASE);

	WeatherLocation wl = null;
	Cursor cursor = null;
	try {
		cursor = WeatherUtility.getLocationListBySearchCondition(context.getContentResolver(),
				WeatherConsts.LOCATION_LIST_COLUMN_NAME.name.name(),
				new WeatherUtility.SearchCondition[] { searchCondition });
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				wl = WeatherUtility.CursorToWeatherLocation(cursor);
			} else {
				Log.w(TAG, cursor.getCount() == 0 ? "no match data" : "data is incorrect");
			}
		} else {
			Log.w(TAG, "******** cursor is null");
		}
	} finally {
		if (cursor != null) {
			cursor.close();
		}
	}

	if (wl == null) {
		Log.e(TAG, "can not find location info of " + code);
	}

	return wl;
}
}
