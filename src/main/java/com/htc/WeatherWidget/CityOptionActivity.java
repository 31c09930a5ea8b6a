/*
 * Loads the location service's and the weather provider's locations once in onCreate and shows one
 * label per location in a list. Row positions and mLocations share indices, so a tap picks its
 * location directly. The tap copies every field of that location into the result extras and then
 * finishes.
 */
package com.htc.WeatherWidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;

/**
 * The city option screen that WeatherWidgetGroup.onSelectedAt opens: it lists the current
 * location and the saved cities, and returns the chosen one in the extras that
 * WeatherWidgetView.onLayoutInflated reads. Back returns RESULT_CANCELED.
 */
public class CityOptionActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Filled in onCreate and read in onItemClick; row i of the list shows entry i.
     */
    private WeatherLocation[] mLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        String[] apps = { WeatherIntent.APP_LOCATION_SERVICE, Constants.WEATHER_PROVIDER_KEYNAME };
        // The array's order becomes the list's order, because the labels below are built index by
        // index from it.
        mLocations = WeatherUtility.loadMultiAppLocations(getContentResolver(), apps);
        String[] names = new String[mLocations.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getLabel(mLocations[i]);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.city_list_item, R.id.item_text, names));
        list.setOnItemClickListener(this);
    }

    /** The current location reads "<name> (Current)", or "Current location" without a name. */
    private String getLabel(WeatherLocation loc) {
        String name = loc.getName();
        // Only the location service's entry gets a label of its own; every other location shows
        // its name unchanged.
        if (!WeatherIntent.APP_LOCATION_SERVICE.equals(loc.getApp())) {
            return name;
        }
        return name == null || name.length() == 0 ? getString(R.string.current_location)
                : name + " (" + getString(R.string.current) + ")";
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WeatherLocation loc = mLocations[position];
        Intent data = new Intent();
        // Each extra key carries one location field, and the reading side looks each one up by
        // these exact names.
        data.putExtra("name_", loc.getName());
        data.putExtra("app_", loc.getApp());
        data.putExtra("code_", loc.getCode());
        data.putExtra("state_", loc.getState());
        data.putExtra("country_", loc.getCountry());
        data.putExtra("timezone_", loc.getTimezone());
        data.putExtra("timezoneid_", loc.getTimezoneId());
        data.putExtra("latitude_", loc.getLatitude());
        data.putExtra("longitude_", loc.getLongitude());
        // setResult has to come before finish so that the extras go back with the finished
        // activity.
        setResult(RESULT_OK, data);
        finish();
    }
}
