/*
 * Groups the three weather widget sizes under one entry and lists them as large, standard and
 * small items. Selecting any position other than 0 starts a city option activity for a result. The
 * group builds no view of its own.
 */
package com.htc.WeatherWidget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class WeatherWidgetGroup implements WidgetGroupItemInterface{
    public static final String TAG="WeatherWidget";
    private WidgetItemInterface[] items = null;
    /**
     * The array is built on the first call and cached, so later calls return the same item
     * instances in the same order.
     */
    public WidgetItemInterface[] listSubItems() {
        if (items == null) {
            items = new WidgetItemInterface[] { new WeatherLargeWidgetItem(), new WeatherWidgetItem(), new WeatherSmallWidgetItem()};
        }
        return items;
    }
    public boolean onSelectedAt(int position, Activity activity) {
        Log.d(TAG,"onSelectedAt - "+ position);
       boolean success=true;

     // Position 0 returns false and starts nothing. Any other position sends the "CityOption"
     // action with the city_option MIME type under request code 1099, and the result comes back to
     // the activity with that code.
     if (position==0){
         success=false;
     }	 else {
            Intent intent = new Intent("CityOption");
            intent.setType("com.htc.WeatherWidget/city_option");
            activity.startActivityForResult(intent, 1099);
            success=true;
     }
      return success;
    }

    public WidgetViewInterface createWidgetView() {
        return null;
    }

    public int getIconResource() {
        return R.drawable.icon;
    }

    public String getName() {
        return "WeatherWidgetGroup";
    }

    public int getTextResource() {
        return R.string.widget_name;
    }

    public WidgetItemProperties getExtraProperties() {
        return new WidgetProperty();
    }
}
