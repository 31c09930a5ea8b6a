/*
 * Describes the small weather widget to the home-screen widget interface it implements: each
 * createWidgetView call returns a new WeatherSmallWidgetView, and the icon, label and name are
 * fixed.
 */
package com.htc.WeatherWidget;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class WeatherSmallWidgetItem implements WidgetItemInterface {

	public WidgetViewInterface createWidgetView() {
		return new WeatherSmallWidgetView();
	}

	public int getIconResource() {
		// preview icon
		return R.drawable.weather_small_preview;
	}

	/**
	 * Fixed identifier that differs from WeatherLargeWidgetItem's, so the two items can be told
	 * apart by name.
	 */
	public String getName() {
		return "WeatherSmallWidgetItem";
	}

	public int getTextResource() {
		return R.string.weather_small_item;
	}

	/**
	 * Get extra properties for the widget.
	 */
	public WidgetItemProperties getExtraProperties() {
		return new WidgetItemProperties();
	}
}
