/*
 * Gives the widget item a description taken from the app's string resources.
 */
package com.htc.WeatherWidget;

import android.content.res.Resources;

import com.htc.home.WidgetItemProperties;

public class WidgetProperty extends WidgetItemProperties {
    /**
     * The same string is returned for every sizeIndex.
     */
    public String getDescription(int sizeIndex, Resources res) {
        return res.getString(R.string.rosie_widget_description);
    }
}
