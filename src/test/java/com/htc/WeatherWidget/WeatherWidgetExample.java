package com.htc.WeatherWidget;

import android.content.Intent;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetViewInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: hosts the three widgets on a data file (-Dweather.data, default the sample in
 * stubs/) and prints what each shows. -Dcity names the city chosen on the city option screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetExample {
    @Test
    public void start() {
        Host host = new Host(System.getProperty("weather.data", "stubs/sample-weather.json"));
        WeatherWidgetGroup group = new WeatherWidgetGroup();
        System.out.println(host.resContext.getString(group.getTextResource()) + ": "
                + group.getExtraProperties().getDescription(0, host.resContext.getResources()));
        WidgetItemInterface[] items = group.listSubItems();
        for (int i = 0; i < items.length; i++) {
            Intent chosen = group.onSelectedAt(i, host.activity) ? host.chooseCity(System.getProperty("city")) : null;
            WidgetViewInterface widget = host.place(items[i], i + 1, chosen);
            host.runUntilShown(host.viewOf(i), 15000);
            System.out.println(items[i].getName() + " (" + host.resContext.getString(items[i].getTextResource())
                    + ", " + widget.getSpanX() + "x" + widget.getSpanY() + "): " + Host.texts(host.viewOf(i)));
        }
    }
}
