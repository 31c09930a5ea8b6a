/*
 * Each test writes a weather data file through Data.write, builds a fresh Host on it, places one
 * or both widget sizes and asserts on the text and views that are actually visible. The widgets
 * fetch from the WSPUtility stub, which reads the file named by the weather.data property, so a
 * test changes what a later sync returns by pointing that property at a new file. mHost.run
 * advances the host by the given milliseconds so that queued loads, broadcasts and timers take
 * effect before an assertion. viewOf takes the index of a placement in the order of placement, not
 * the widget id.
 */
package com.htc.WeatherWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.home.WidgetViewInterface;
import com.htc.util.weather.WSPRequest;
import com.htc.util.weather.WSPUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The regular (2x2) and small (2x1) widgets, hosted as the launcher hosts them. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetViewTest {
    /**
     * Location code UK1 is the code that syncLondonAt15C requests, so a sync result's category
     * matches the widget showing this city.
     */
    private static final String LONDON = Data.city("UK1", "London", Data.weather(30, 0, 9, 7, 8, 3, 7, 10, 4, 4));

    /**
     * Assigned anew at the start of every test, so no widget, property or data file carries over
     * between tests.
     */
    private Host mHost;

    private String text(int widget, int id) {
        TextView view = mHost.viewOf(widget).findViewById(id);
        // isShown also checks the ancestors' visibility, so a hidden view and an empty one both
        // read as "", and an assertion of "" covers either case.
        return view.isShown() ? view.getText().toString() : "";
    }

    private WidgetViewInterface placeChosen(WeatherWidgetGroup group, int position, String city, int id) {
        // The group is told of the chosen position before the item is placed, with the host
        // activity that would receive any activity result.
        group.onSelectedAt(position, mHost.activity);
        WidgetViewInterface widget = mHost.place(group.listSubItems()[position], id, mHost.chooseCity(city));
        // Two seconds let the widget's asynchronous load finish, so callers can assert right after
        // placing.
        mHost.run(2000);
        return widget;
    }

    /** The sync service's result for London's request brings new values: 15 \u00B0C, sunny. */
    private void syncLondonAt15C() {
        // Set before the sync is triggered because WSPUtility reads the file again for every
        // request; the sync then broadcasts the UK1 result and the end of sync with the tag "tag"
        // as its category.
        System.setProperty("weather.data", Data.write("c",
                Data.city("UK1", "London", Data.weather(0, 0, 15, 1, 16, 10, 1))));
        WSPUtility.triggerSyncService(mHost.resContext, "tag",
                new WSPRequest[] { WSPUtility.generateWSPRequestForLocCode("UK1") });
    }

    @Test
    public void chosenCityShowsItsWeatherInBothSizesAndIsReadBack() {
        mHost = new Host(Data.write("c", Data.current("Taipei", null), LONDON));
        WeatherWidgetGroup group = new WeatherWidgetGroup();
        // The regular and small items sit at positions 1 and 2 of the group, placed with widget
        // ids 1 and 2 and reached later as view indices 0 and 1.
        placeChosen(group, 1, "London", 1);
        placeChosen(group, 2, "London", 2);
        for (int widget = 0; widget < 2; widget++) {
            assertEquals("London", text(widget, R.id.cityname));
            // Today's high is widened to the current reading: 9 above the forecast's 8.
            assertEquals("9\u00B0", text(widget, R.id.temparature));
            assertEquals("9\u00B0 / ", text(widget, R.id.high_temparature));
            assertEquals("3\u00B0", text(widget, R.id.low_temparature));
            assertEquals("Rain", text(widget, R.id.conditioninfo_text));
            assertNotNull(((ImageView) mHost.viewOf(widget).findViewById(R.id.sun)).getDrawable());
        }
        // Placed again without an intent, the widget reads its city back from the host.
        mHost.place(group.listSubItems()[1], 1, null);
        mHost.run(2000);
        assertEquals("London", text(2, R.id.cityname));
        assertEquals("9\u00B0", text(2, R.id.temparature));
    }

    @Test
    public void currentLocationShowsTheProvidersLocationAndForgetsItWhenDeleted() {
        mHost = new Host(Data.write("c", Data.current("Taipei", Data.weather(10, 0, 21, 3, 24, 18, 3)), LONDON));
        WeatherWidgetGroup group = new WeatherWidgetGroup();
        // With no intent, this placement falls back to the current location, which the data file
        // gives as Taipei.
        mHost.place(group.listSubItems()[1], 1, null);
        placeChosen(group, 2, "Taipei", 2);
        for (int widget = 0; widget < 2; widget++) {
            assertEquals("Taipei", text(widget, R.id.cityname));
            assertEquals("21°", text(widget, R.id.temparature));
        }
        // The delete broadcast goes to both widgets, but only the first, which follows the current
        // location, is checked afterwards.
        mHost.resContext.sendBroadcast(new Intent("com.htc.Weather.delete_current_location"));
        mHost.run(500);
        assertEquals("Current location", text(0, R.id.cityname));
        assertEquals("No weather data", text(0, R.id.alert_msg));
        assertEquals("", text(0, R.id.temparature));
    }

    @Test
    public void withoutLocationTheLabelShowsAndTheAlertAfterTenSeconds() {
        mHost = new Host(Data.write("c", LONDON));
        mHost.place(new WeatherWidgetItem(), 1, null);
        // At 9 seconds the alert must still be empty, and at 11.5 seconds it must show, which
        // places the delay between those two times.
        mHost.run(9000);
        assertEquals("", text(0, R.id.alert_msg));
        mHost.run(2500);
        assertEquals("Current location", text(0, R.id.cityname));
        assertEquals("No weather data. Add a city in the Weather app", text(0, R.id.alert_msg));
    }

    @Test
    public void aLocationWithoutWeatherShowsTheDataError() {
        mHost = new Host(Data.write("c", Data.current("Taipei", null)));
        mHost.place(new WeatherWidgetItem(), 1, null);
        mHost.run(2000);
        assertEquals("Taipei", text(0, R.id.cityname));
        assertEquals("No weather data", text(0, R.id.alert_msg));
    }

    @Test
    public void unitBroadcastRedrawsAndSyncResultsUpdate() {
        mHost = new Host(Data.write("c", LONDON));
        WeatherWidgetGroup group = new WeatherWidgetGroup();
        placeChosen(group, 1, "London", 1);
        Intent unit = new Intent("com.htc.sync.provider.weather.SETTINGS_UPDATED");
        unit.addCategory("com.htc.sync.provider.weather.setting.temperatureunit");
        mHost.resContext.sendBroadcast(unit.putExtra("settingData", "f"));
        mHost.run(500);
        // The Fahrenheit setting turns 9 °C into 48.2 °F and 3 °C into 37.4 °F, both shown rounded
        // down to 48 and 37.
        assertEquals("48\u00B0", text(0, R.id.temparature));
        assertEquals("37\u00B0", text(0, R.id.low_temparature));
        syncLondonAt15C();
        mHost.run(500);
        // The synced 15 °C is shown in the Fahrenheit unit still in force: 15 × 9 / 5 + 32 = 59.
        assertEquals("59\u00B0", text(0, R.id.temparature));
        assertEquals("Sunny", text(0, R.id.conditioninfo_text));
    }

    @Test
    public void overdueDataShowsTheDayThatIsToday() {
        // Updated 25 hours ago, forecast from yesterday: today is the second entry, whose
        // current reading is the midpoint of its high and low.
        mHost = new Host(Data.write("c", Data.city("UK1", "London", Data.weather(1500, -1, 9, 7, 8, 3, 7, 12, 5, 1))));
        placeChosen(new WeatherWidgetGroup(), 1, "London", 1);
        // The widget takes the day that is today from the forecast dates rather than from the
        // first entry.
        assertEquals("8\u00B0", text(0, R.id.temparature));
        assertEquals("12\u00B0 / ", text(0, R.id.high_temparature));
        assertEquals("Sunny", text(0, R.id.conditioninfo_text));
    }

    @Test
    public void tapOpensTheWeatherAppOrToastsAndLongPressGoesToTheHost() {
        mHost = new Host(Data.write("c", LONDON));
        placeChosen(new WeatherWidgetGroup(), 1, "London", 1);
        View floatView = mHost.viewOf(0).findViewById(R.id.floatView);
        // With activity checking on, starting an activity that nothing resolves throws, so the
        // first tap has to take the widget's toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        floatView.performClick();
        assertEquals("The Weather app is not available", ShadowToast.getTextOfLatestToast());
        ComponentName app = new ComponentName("com.htc.Weather", "com.htc.Weather.WeatherActivity");
        shadowOf(mHost.activity.getPackageManager()).addActivityIfNotPresent(app);
        // Once the LOCATE action resolves, the tap starts an activity instead, carrying the city's
        // name in the name_ extra.
        shadowOf(mHost.activity.getPackageManager()).addIntentFilterForActivity(app,
                new IntentFilter("com.htc.Weather.intent.action.LOCATE"));
        floatView.performClick();
        Intent started = shadowOf(mHost.activity).getNextStartedActivity();
        assertEquals("com.htc.Weather.intent.action.LOCATE", started.getAction());
        assertEquals("London", started.getStringExtra("name_"));
        floatView.performLongClick();
        // HostActivity.onLongClick records the view it is given, so this proves the widget hands
        // its long press to the host with its own root view.
        assertEquals(mHost.viewOf(0), mHost.activity.mPickedUp);
    }

    @Test
    public void pauseHoldsResultsUntilResumeAndRemovalReleasesTheReceivers() {
        mHost = new Host(Data.write("c", LONDON));
        // Counted after the Host is built, so only receivers that the widget registers make a
        // difference.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        WidgetViewInterface widget = placeChosen(new WeatherWidgetGroup(), 1, "London", 1);
        widget.notifyPause(20);
        // Lets the pause message reach the widget before the sync result arrives, so the result
        // finds the widget already paused.
        mHost.run(200);
        syncLondonAt15C();
        mHost.run(2000);
        // While paused, the widget still shows the earlier 9 °C even though the sync broadcast has
        // been sent.
        assertEquals("9\u00B0", text(0, R.id.temparature));
        widget.notifyResume(20);
        mHost.run(2000);
        assertEquals("15\u00B0", text(0, R.id.temparature));
        widget.onLayoutRemoved();
        // The count only returns to its earlier value if removing the layout unregisters every
        // receiver that the widget registered.
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void orientationResizesFromTheDimens() {
        mHost = new Host(Data.write("c", LONDON));
        WeatherWidgetGroup group = new WeatherWidgetGroup();
        WidgetViewInterface regular = placeChosen(group, 1, "London", 1);
        WidgetViewInterface small = placeChosen(group, 2, "London", 2);
        // Switching qualifiers changes which dimens the resources return, so the values the
        // widgets read in onLandscape can be compared with the land values.
        RuntimeEnvironment.setQualifiers("land");
        regular.notifyOrientation(true);
        small.notifyOrientation(true);
        Resources res = mHost.resContext.getResources();
        View temp = mHost.viewOf(0).findViewById(R.id.temp_block);
        assertEquals(res.getDimensionPixelSize(R.dimen.med_widget_today_view_margin_top),
                ((ViewGroup.MarginLayoutParams) temp.getLayoutParams()).topMargin);
        View smallTemp = mHost.viewOf(1).findViewById(R.id.temp_block);
        assertEquals(res.getDimensionPixelSize(R.dimen.small_widget_today_view_margin_left),
                ((ViewGroup.MarginLayoutParams) smallTemp.getLayoutParams()).leftMargin);
        // Only the LEFT bit is tested, because the gravity may carry vertical bits as well.
        assertEquals(Gravity.LEFT, ((TextView) mHost.viewOf(1).findViewById(R.id.cityname)).getGravity() & Gravity.LEFT);
        RuntimeEnvironment.setQualifiers("port");
        small.notifyOrientation(false);
        // The horizontal mask keeps the vertical bits out of the comparison.
        assertEquals(Gravity.CENTER_HORIZONTAL,
                ((TextView) mHost.viewOf(1).findViewById(R.id.cityname)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }
}
