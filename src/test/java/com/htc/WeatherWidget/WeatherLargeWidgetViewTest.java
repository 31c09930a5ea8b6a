/*
 * Drives the 4x4 widget through a Host: each test writes a data file, places the widget, gives its
 * threads 3 s to load, then acts through touches, clicks, broadcasts, syncs and lifecycle calls
 * and reads what the centred city shows. Looper time moves only through Host.run, so every action
 * is followed by a run before its assertions. The helpers read what a user would see: a hidden
 * text view counts as empty, and the city line joins the name with its index parts.
 */
package com.htc.WeatherWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.htc.home.WidgetViewInterface;
import com.htc.util.weather.WSPRequest;
import com.htc.util.weather.WSPUtility;
import com.htc.util.weather.WeatherUtility;
import com.htc.weather.ConditionIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The large (4x4) widget, hosted as the launcher hosts it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherLargeWidgetViewTest {
    /**
     * TAIPEI is a current location, LONDON a saved city with code UK1, and OSLO a city given by
     * coordinates.
     */
    private static final String TAIPEI = Data.current("Taipei",
            Data.weather(25, 0, 21, 3, 24, 18, 3, 22, 17, 7, 20, 16, 6, 23, 17, 2, 25, 18, 1));
    private static final String LONDON = Data.city("UK1", "London", Data.weather(50, 0, 6, 7, 8, 3, 7, 7, 2, 4));
    private static final String OSLO = Data.geo("Oslo", "59.91386543", "10.75224567",
            Data.weather(5, 0, -4, 9, -2, -8, 9));

    private Host mHost;
    private View mView;

    /**
     * Places the widget as id 1 with no chosen-city intent, keeps the first child of the host
     * screen as its root view, and runs 3 s so the first load is drawn before any assertion.
     */
    private WidgetViewInterface place(String... locations) {
        mHost = new Host(Data.write("c", locations));
        WidgetViewInterface widget = mHost.place(new WeatherLargeWidgetItem(), 1, null);
        mView = mHost.viewOf(0);
        mHost.run(3000);
        return widget;
    }

    /**
     * The view switcher's current child holds the centred city's panel.
     */
    private View centre() {
        return ((ViewSwitcher) mView.findViewById(R.id.view_switcher)).getCurrentView();
    }

    private static String text(View parent, int id) {
        // isShown also checks every ancestor, so a text inside a hidden group reads as empty.
        TextView view = parent.findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }

    /** The centred city's name and "i / n" index. */
    private String city() {
        // The name and the three index texts join as in "Taipei (Current) 1 / 3".
        View c = centre();
        return text(c, R.id.city_name) + " " + text(c, R.id.index_text_left) + text(c, R.id.index_text_center)
                + text(c, R.id.index_text_right);
    }

    private int conditionId() {
        // The icon container's first child is a ConditionIcon, whose id is the number the tests
        // compare.
        return ((ConditionIcon) ((ViewGroup) mView.findViewById(R.id.weather_icon)).getChildAt(0)).getConditionId();
    }

    /**
     * Sends a gesture to the weather panel at x 100: down at fromY, two moves through the midpoint
     * when the points differ, and up at toY 60 ms later, so equal points make a tap; 300 ms of
     * looper time then let the switch or click finish.
     */
    private void touch(float fromY, float toY) {
        View panel = mView.findViewById(R.id.weather_panel);
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        if (fromY != toY) {
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, toY, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
        mHost.run(300);
    }

    private void sync(String dataFile, WSPRequest... requests) {
        // The data file is switched before the sync is triggered so that the sync reads the new
        // data; 1 s of looper time then carries the result to the widget.
        System.setProperty(WSPUtility.DATA_FILE_PROPERTY, dataFile);
        WSPUtility.triggerSyncService(mHost.resContext, "test", requests);
        mHost.run(1000);
    }

    @Test
    public void showsTheCurrentLocationFirstWithTodayTheForecastAndTheUpdateTime() {
        // LONDON is written first, yet the current location is centred and counted 1 of 3.
        place(LONDON, TAIPEI, OSLO);
        View c = centre();
        assertEquals("Taipei (Current) 1 / 3", city());
        assertEquals("21\u00B0", text(c, R.id.today_current_temp));
        assertEquals("24\u00B0 / 18\u00B0", text(c, R.id.today_high_temp) + text(c, R.id.today_low_temp));
        assertEquals("Partly cloudy", text(c, R.id.condition_text));
        // Each forecast day shows high and low joined by a slash without spaces, and a non-empty
        // day label.
        int[] days = { R.id.day1, R.id.day2, R.id.day3, R.id.day4 };
        String[] highLow = { "22\u00B0/17\u00B0", "20\u00B0/16\u00B0", "23\u00B0/17\u00B0", "25\u00B0/18\u00B0" };
        for (int i = 0; i < 4; i++) {
            View day = c.findViewById(days[i]);
            assertEquals(highLow[i], text(day, R.id.day_high_temp) + text(day, R.id.day_low_temp));
            assertTrue(text(day, R.id.day_info).length() > 0);
        }
        // The footer text starts with a space.
        assertEquals(" Last update: 25 min ago", text(mView, R.id.footer_text));
        assertEquals(3, conditionId());
    }

    @Test
    public void withoutCitiesTheDataErrorAndRequestShow() {
        place();
        // Without cities the message shows and the footer reads empty, whether hidden or blank.
        assertEquals("No weather data. Add a city in the Weather app", text(mView, R.id.no_city_view));
        assertEquals("", text(mView, R.id.footer_text));
    }

    @Test
    public void verticalSwipesStepThroughTheCitiesAndWrap() {
        place(TAIPEI, LONDON, OSLO);
        // Dragging up from 300 to 150 moves to the next city and wraps from the last to the first;
        // dragging down from the first goes to the last.
        touch(300, 150);
        assertEquals("London 2 / 3", city());
        assertEquals(7, conditionId());
        touch(300, 150);
        assertEquals("Oslo 3 / 3", city());
        assertEquals("-4\u00B0", text(centre(), R.id.today_current_temp));
        touch(300, 150);
        assertEquals("Taipei (Current) 1 / 3", city());
        touch(150, 300);
        assertEquals("Oslo 3 / 3", city());
        assertEquals(9, conditionId());
    }

    @Test
    public void footerTapRefreshesEveryCityWithANetworkOnly() {
        place(TAIPEI, LONDON);
        String fresh = Data.write("c", Data.current("Taipei", Data.weather(0, 0, 30, 1, 31, 25, 1)),
                Data.city("UK1", "London", Data.weather(0, 0, 12, 1, 13, 9, 1)));
        // The fresh data is in place, but with no active network the tap must not refresh, so 2 s
        // later Taipei still shows 21°.
        System.setProperty(WSPUtility.DATA_FILE_PROPERTY, fresh);
        ConnectivityManager cm = (ConnectivityManager) mHost.resContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        View footer = mView.findViewById(R.id.footer_press);
        footer.performClick();
        mHost.run(2000);
        assertEquals("21\u00B0", text(centre(), R.id.today_current_temp));
        shadowOf(cm).setActiveNetworkInfo(connected);
        // With the network back, the footer shows the updating text at once, before any looper
        // time runs.
        footer.performClick();
        assertTrue(text(mView, R.id.footer_text).startsWith(" Updating ."));
        // The sync's end arrives long before the 10 s time-out and ends the loading.
        mHost.run(2000);
        assertEquals("30\u00B0", text(centre(), R.id.today_current_temp));
        // Both cities took the new data: Taipei shows 30° and is 0 min old, and one swipe shows
        // London at 12°.
        assertEquals(" Last update: 0 min ago", text(mView, R.id.footer_text));
        touch(300, 150);
        assertEquals("12\u00B0", text(centre(), R.id.today_current_temp));
    }

    @Test
    public void aCurrentLocationResultInsertsOrRenamesTheFirstCity() {
        // Neither saved city is a current location, so a current-location result adds one in
        // front.
        place(LONDON, OSLO);
        assertEquals("London 1 / 2", city());
        WSPRequest current = WSPUtility.generateWSPReqestForCurrentLocation();
        sync(Data.write("c", TAIPEI, LONDON, OSLO), current);
        assertEquals("Taipei (Current) 1 / 3", city());
        assertEquals("21\u00B0", text(centre(), R.id.today_current_temp));
        // A second current-location result with another name renames the first city instead of
        // adding one, so the count stays 3.
        sync(Data.write("c", Data.current("Hsinchu", Data.weather(0, 0, 19, 6, 20, 15, 6)), LONDON, OSLO), current);
        assertEquals("Hsinchu (Current) 1 / 3", city());
        assertEquals("19\u00B0", text(centre(), R.id.today_current_temp));
        // A result whose category matches no city changes nothing.
        sync(Data.write("c", Data.city("XX", "Nowhere", Data.weather(0, 0, 40, 1, 41, 30, 1))),
                WSPUtility.generateWSPRequestForLocCode("XX"));
        assertEquals("Hsinchu (Current) 1 / 3", city());
    }

    @Test
    public void listChangesReloadTheCities() {
        place(TAIPEI, LONDON);
        String york = Data.city("NY1", "New York", Data.weather(5, 0, -1, 9, 1, -5, 9));
        // The data file gains New York before the row is inserted, so the reload that the
        // broadcast causes finds its weather.
        System.setProperty(WSPUtility.DATA_FILE_PROPERTY, Data.write("c", TAIPEI, LONDON, york));
        ContentValues values = new ContentValues();
        values.put("app", "com.htc.elroy.Weather");
        values.put("code", "NY1");
        values.put("name", "New York");
        // The row goes into the provider's locationlist table for the Weather app, and the add
        // broadcast then makes the widget reload to three cities.
        mHost.resContext.getContentResolver().insert(
                Uri.parse("content://com.htc.sync.provider.weather/locationlist"), values);
        mHost.resContext.sendBroadcast(new Intent("com.htc.Weather.add_location_changed"));
        mHost.run(1000);
        assertEquals("Taipei (Current) 1 / 3", city());
        // Deleting London and broadcasting shrinks the list to two, with Taipei still centred.
        WeatherUtility.deleteLocation(mHost.resContext.getContentResolver(), "com.htc.elroy.Weather", "London", "ST", "CT");
        mHost.resContext.sendBroadcast(new Intent("com.htc.Weather.delete_location_changed"));
        mHost.run(1000);
        assertEquals("Taipei (Current) 1 / 2", city());
        // The index extra counts from zero: 1 with a total of 2 centres the second city, shown as
        // "2 / 2".
        mHost.resContext.sendBroadcast(new Intent("com.htc.Weather.current_index_changed")
                .putExtra("com.htc.Weather.current_index_changed", 1).putExtra("com.htc.Weather.total", 2));
        mHost.run(1000);
        assertEquals("New York 2 / 2", city());
        assertEquals("-1\u00B0", text(centre(), R.id.today_current_temp));
    }

    @Test
    public void theUnitBroadcastRedrawsInFahrenheit() {
        place(TAIPEI);
        // The unit arrives as a settings broadcast with the temperature-unit category and "f" as
        // its data; values round to the nearest degree, so 21°C (69.8°F) shows 70 and 17°C
        // (62.6°F) shows 63.
        Intent unit = new Intent("com.htc.sync.provider.weather.SETTINGS_UPDATED");
        unit.addCategory("com.htc.sync.provider.weather.setting.temperatureunit");
        mHost.resContext.sendBroadcast(unit.putExtra("settingData", "f"));
        mHost.run(500);
        View c = centre();
        assertEquals("70\u00B0", text(c, R.id.today_current_temp));
        assertEquals("75\u00B0 / 64\u00B0", text(c, R.id.today_high_temp) + text(c, R.id.today_low_temp));
        View day = c.findViewById(R.id.day1);
        assertEquals("72\u00B0/63\u00B0", text(day, R.id.day_high_temp) + text(day, R.id.day_low_temp));
    }

    @Test
    public void tapOpensTheWeatherAppOnTheCentredCityAndLongPressGoesToTheHost() {
        place(TAIPEI, LONDON);
        // The swipe centres London, so the tap below should open the app on London.
        touch(300, 150);
        // With activity checking on, a start whose intent resolves to no activity fails, and the
        // widget shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        touch(200, 200);
        assertEquals("The Weather app is not available", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        touch(200, 200);
        // With checking off the start goes through, carrying the LOCATE action and the centred
        // city's name.
        Intent started = shadowOf(mHost.activity).getNextStartedActivity();
        assertEquals("com.htc.Weather.intent.action.LOCATE", started.getAction());
        assertEquals("London", started.getStringExtra("name_"));
        // A long press on the footer hands the whole widget view to the host as the picked-up
        // view.
        mView.findViewById(R.id.footer_press).performLongClick();
        assertEquals(mView, mHost.activity.mPickedUp);
    }

    @Test
    public void pauseDefersTheRedrawOrientationResizesAndDestroyReleases() {
        // Receivers are counted before placing, so that after destroy the count proves each
        // receiver the widget added was removed.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        WidgetViewInterface widget = place(TAIPEI);
        // While the widget is paused the sync's result is not drawn, and Taipei still shows 21°.
        widget.notifyPause(20);
        sync(Data.write("c", Data.current("Taipei", Data.weather(0, 0, 30, 1, 31, 25, 1))),
                WSPUtility.generateWSPReqestForCurrentLocation());
        assertEquals("21\u00B0", text(centre(), R.id.today_current_temp));
        // Resuming draws the deferred result within 2.5 s.
        widget.notifyResume(20);
        mHost.run(2500);
        assertEquals("30\u00B0", text(centre(), R.id.today_current_temp));
        // Orientation true sets the switcher's width to the large background width.
        widget.notifyOrientation(true);
        View switcher = mView.findViewById(R.id.view_switcher);
        assertEquals(mHost.resContext.getResources().getDimensionPixelSize(R.dimen.large_widget_background_width),
                switcher.getLayoutParams().width);
        // Destroy unregisters the widget's receivers and empties its root view.
        widget.onActivityDestroy();
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        assertEquals(0, ((ViewGroup) mView).getChildCount());
    }
}
