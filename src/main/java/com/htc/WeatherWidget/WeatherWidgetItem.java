/*
 * Describes the standard-size weather widget entry: it creates a new WeatherWidgetView on each
 * call and supplies its preview icon, name, label and default item properties.
 */
package com.htc.WeatherWidget;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class WeatherWidgetItem implements WidgetItemInterface{
    public WidgetViewInterface createWidgetView() {
        return new WeatherWidgetView();
    }

    public int getIconResource() {
        return R.drawable.weather_preview;
    }

    public String getName() {
        return "WeatherWidgetItem";
    }

    public int getTextResource() {
        return R.string.weather_big_item;
    }

    public WidgetItemProperties getExtraProperties() {
        return new WidgetItemProperties();
    }
}
