/*
 * Describes the large weather widget to the home-screen widget interface it implements: each
 * createWidgetView call returns a new WeatherLargeWidgetView, and the icon, label and name are
 * fixed.
 */
package com.htc.WeatherWidget;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class WeatherLargeWidgetItem implements WidgetItemInterface {

	public WidgetViewInterface createWidgetView() {
		return new WeatherLargeWidgetView();
	}

	public int getIconResource() {
		// preview icon
		return R.drawable.weather_large_preview;
	}

	/**
	 * Fixed identifier that differs from WeatherSmallWidgetItem's, so the two items can be told
	 * apart by name.
	 */
	public String getName() {
		return "WeatherLargeWidgetItem";
	}

	public int getTextResource() {
		return R.string.weather_large_item;
	}

	/**
	 * Get extra properties for the widget.
	 */
	public WidgetItemProperties getExtraProperties() {
		return new WidgetItemProperties();
	}
}
