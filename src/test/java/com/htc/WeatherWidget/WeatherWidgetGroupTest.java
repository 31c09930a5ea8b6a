/*
 * Checks WeatherWidgetGroup as the host sees it: its label, icon and description, and the three
 * sub-items with their names, texts, icons and spans; which items open the city option screen when
 * chosen; and what CityOptionActivity returns for a saved city, the current location, an unnamed
 * current location and back.
 */
package com.htc.WeatherWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.htc.home.HostActivity;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetViewInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The group as the host lists it, choosing an item, and the city option screen. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetGroupTest {
    @Test
    public void theHostListsTheGroupAndItsThreeSizes() {
        Context context = RuntimeEnvironment.getApplication();
        WeatherWidgetGroup group = new WeatherWidgetGroup();
        assertEquals("Weather", context.getString(group.getTextResource()));
        assertNotNull(context.getDrawable(group.getIconResource()));
        assertEquals(context.getString(R.string.rosie_widget_description),
                group.getExtraProperties().getDescription(0, context.getResources()));
        WidgetItemInterface[] items = group.listSubItems();
        // Items come largest first, 4x4, 2x2 then 2x1, and each created view reports the span its
        // text names.
        String[] names = { "WeatherLargeWidgetItem", "WeatherWidgetItem", "WeatherSmallWidgetItem" };
        String[] texts = { "Weather 4 x 4", "Weather 2 x 2", "Weather 2 x 1" };
        int[][] spans = { { 4, 4 }, { 2, 2 }, { 2, 1 } };
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], items[i].getName());
            assertEquals(texts[i], context.getString(items[i].getTextResource()));
            assertNotNull(context.getDrawable(items[i].getIconResource()));
            WidgetViewInterface view = items[i].createWidgetView();
            assertEquals(spans[i][0], view.getSpanX());
            assertEquals(spans[i][1], view.getSpanY());
        }
        // listSubItems returns the same array on each call.
        assertSame(items, group.listSubItems());
    }

    @Test
    public void onlyTheSmallerSizesOpenTheCityOptionScreen() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        WeatherWidgetGroup group = new WeatherWidgetGroup();
        // Index 0, the large widget, takes no city: selection returns false and starts nothing.
        assertFalse(group.onSelectedAt(0, host));
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        // The smallest item returns true and starts the screen for a result with request code
        // 1099, action "CityOption" and a type that resolves to CityOptionActivity.
        assertTrue(group.onSelectedAt(2, host));
        ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1099, sent.requestCode);
        assertEquals("CityOption", sent.intent.getAction());
        assertEquals("com.htc.WeatherWidget/city_option", sent.intent.getType());
        assertEquals(CityOptionActivity.class.getName(),
                host.getPackageManager().resolveActivity(sent.intent, 0).activityInfo.name);
    }

    @Test
    public void theCityOptionScreenReturnsTheChosenCity() {
        Host host = new Host(Data.write("c", Data.current("Taipei", null), Data.city("UK1", "London", null)));
        // Choosing the 2x2 item starts the screen; chooseCity picks London on it and returns the
        // result intent.
        new WeatherWidgetGroup().onSelectedAt(1, host.activity);
        Intent city = host.chooseCity("London");
        // The result carries the whole location as string extras under keys ending in an
        // underscore, including state, country, time zone and coordinates as stored for London.
        String[] keys = { "name_", "app_", "code_", "state_", "country_", "timezoneid_", "latitude_", "longitude_" };
        String[] values = { "London", "com.htc.elroy.Weather", "UK1", "ST", "CT", "UTC", "1.5", "2.5" };
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values[i], city.getStringExtra(keys[i]));
        }
        new WeatherWidgetGroup().onSelectedAt(1, host.activity);
        // The current location is listed as "Taipei (Current)", yet the result names it plainly
        // "Taipei" under the location service's app.
        Intent current = host.chooseCity("Taipei (Current)");
        assertEquals("Taipei", current.getStringExtra("name_"));
        assertEquals(WeatherIntent.APP_LOCATION_SERVICE, current.getStringExtra("app_"));
    }

    @Test
    public void anUnnamedCurrentLocationIsLabelledAndBackCancels() {
        // The Host is kept for its setup alone: it sets the data file and registers the provider,
        // and the screen is then started directly without an intent.
        new Host(Data.write("c", Data.current("", null)));
        ActivityController<CityOptionActivity> screen = Robolectric.buildActivity(CityOptionActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.list);
        // A current location with an empty name is listed as "Current location".
        assertEquals("Current location", list.getItemAtPosition(0));
        // Back finishes the screen with RESULT_CANCELED and no city.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
    }
}
