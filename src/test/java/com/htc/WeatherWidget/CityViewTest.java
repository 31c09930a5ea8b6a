/*
 * Renders CityView from data files written by Data and checks what it shows. It covers the four
 * forecast slots, temperatures in each unit, today's entry for overdue and fresh data, the no-data
 * text and the five-second failed-retrieval state. fill builds a CityInfo from a sync result the
 * way the large widget does. show constructs a view and pushes the info into it with updataData.
 * Expected slot texts come from DAYS through day, so a change to the slot format must be made in
 * both places.
 */
package com.htc.WeatherWidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.htc.WeatherWidget.util.RefreshUtil;
import com.htc.util.weather.WSPData;
import com.htc.util.weather.WSPUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CityViewTest {
    /**
     * The four forecast slot views, in screen order.
     */
    private static final int[] SLOTS = { R.id.day1, R.id.day2, R.id.day3, R.id.day4 };
    /** Day i: high 20+i, low 10+i (°C), icons sunny, rain, storm, snow, cloudy. */
    private static final int[] DAYS = { 20, 10, 1, 21, 11, 7, 22, 12, 8, 23, 13, 9, 24, 14, 3 };

    private static String weather(int minutesAgo, int firstDay, int count) {
        // Today's current temperature is 15 °C with icon 1, and copyOf to count * 3 keeps whole
        // high, low, icon triples of DAYS.
        return Data.weather(minutesAgo, firstDay, 15, 1, java.util.Arrays.copyOf(DAYS, count * 3));
    }

    /** The city with code, filled from its sync result as the large widget fills it. */
    private static CityInfo fill(Context ctx, String code, City.UNIT unit) {
        // Asks the sync service by code, then copies the result into a City one day at a time.
        WSPData data = WSPUtility.request(ctx, WSPUtility.generateWSPRequestForLocCode(code));
        DCSResult r = new DCSResult(data);
        City city = new City();
        city.update_time = r.getUpdateTime();
        city.unit = unit;
        for (int i = 0; i < r.getTotalForecast(); i++) {
            DayForecast day = new DayForecast();
            int hi = RefreshUtil.safe_parseInt(r.getForecastHighTemp(i)), lo = RefreshUtil.safe_parseInt(r.getForecastLowTemp(i));
            int hiC = RefreshUtil.safe_parseInt(r.getForecastHighTempC(i)), loC = RefreshUtil.safe_parseInt(r.getForecastLowTempC(i));
            // Day 0 takes the current temperature; later days take the integer mean of high and
            // low, so 21 and 11 give 16.
            day.setCurrent(i == 0 ? r.getCurrentTempInt() : (hi + lo) / 2);
            day.setCurrentC(i == 0 ? r.getCurrentTempCInt() : (hiC + loC) / 2);
            day.setHigh(hi);
            day.setLow(lo);
            day.setHighC(hiC);
            day.setLowC(loC);
            // Day 0 uses the current icon and later days their own; the same code text feeds both
            // the condition string and the icon.
            String icon = i == 0 ? r.getCurrentIcon() : r.getForecastIcon(i);
            day.setCondition(IconPicker.getConditionText(ctx, icon));
            day.setForecastIcon(icon);
            day.setDate(r.getForecastDate(i));
            day.setWeekDay(r.getForecastName(i));
            city.current.add(day);
        }
        CityInfo info = new CityInfo();
        info.index = 1;
        info.type_ = QUERY_TYPE.QUERY_CODE_ACCU_WEATHER;
        info.setLocationInfo(WeatherModel.queryLocationInfo(ctx, code));
        info.setBundle(data);
        info.setCity(city);
        return info;
    }

    private static CityView show(Context ctx, CityInfo info) {
        CityView view = new CityView(ctx, 3, info);
        view.updataData(info);
        return view;
    }

    private static String text(View view, int id) {
        return Host.texts(view.findViewById(id));
    }

    /** What slot shows for day i of info: weekday, high and low in °C. */
    private static String day(CityInfo info, int i) {
        // Builds the expected slot text from the week day and DAYS's °C values, so it holds only
        // for °C cities.
        return info.getCity().current.get(i).getWeekDay() + " | " + DAYS[i * 3] + "°/ | " + DAYS[i * 3 + 1] + "°";
    }

    @Test
    public void slotsShowTheForecastDaysThatExist() {
        String[] cities = new String[5];
        // City n has n days, so n = 1 leaves all four slots empty and n = 5 fills them all.
        for (int n = 1; n <= 5; n++) cities[n - 1] = Data.city("N" + n, "City" + n, weather(5, 0, n));
        Context ctx = new Host(Data.write("c", cities)).resContext;
        for (int n = 1; n <= 5; n++) {
            CityInfo info = fill(ctx, "N" + n, City.UNIT._C);
            CityView view = show(ctx, info);
            assertEquals(CityView.NORMAL_MODE, view.getCityViewMode());
            assertEquals("15°", text(view, R.id.today_current_temp));
            assertEquals("Sunny", text(view, R.id.condition_text));
            for (int i = 0; i < 4; i++) {
                // Slot i shows forecast entry i + 1, since entry 0 is today; slots past the last
                // day show nothing.
                assertEquals(n + " days, slot " + i, i + 1 < n ? day(info, i + 1) : "", text(view, SLOTS[i]));
            }
            if (n == 5) {
                // Days 1 to 4 carry codes 7, 8, 9 and 3, which IconPicker maps to rain, storm,
                // snow and cloudy.
                int[] icons = { R.drawable.weather_rain, R.drawable.weather_storm, R.drawable.weather_snow, R.drawable.weather_cloudy };
                for (int i = 0; i < 4; i++) {
                    ImageView icon = view.findViewById(SLOTS[i]).findViewById(R.id.day_condition);
                    assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
                }
            }
        }
    }

    @Test
    public void temperaturesInTheCitysUnit() {
        Context ctx = new Host(Data.write("c", Data.city("U1", "Unit", weather(5, 0, 2)))).resContext;
        CityView view = show(ctx, fill(ctx, "U1", City.UNIT._F));
        // The expected °F values are the °C ones converted and rounded: 15 to 59, 20 to 68, 10 to
        // 50, 21 (69.8) to 70, and 11 (51.8) to 52.
        assertEquals("59°", text(view, R.id.today_current_temp));
        assertEquals("68°", text(view, R.id.today_high_temp));
        assertEquals("/ 50°", text(view, R.id.today_low_temp));
        assertTrue(text(view, R.id.day1).endsWith(" | 70°/ | 52°"));
        view = show(ctx, fill(ctx, "U1", City.UNIT._C));
        assertEquals("15°", text(view, R.id.today_current_temp));
        assertEquals("20°", text(view, R.id.today_high_temp));
        assertTrue(text(view, R.id.day1).endsWith(" | 21°/ | 11°"));
    }

    @Test
    public void overdueDataStartsTodayAtTheRightDay() {
        // Both cities' first day is dated yesterday in UTC; OD is 240 minutes old and overdue,
        // while FR at 30 minutes is not.
        Context ctx = new Host(Data.write("c", Data.city("OD", "Old", weather(240, -1, 5)),
                Data.city("FR", "Fresh", weather(30, -1, 5)))).resContext;
        CityInfo info = fill(ctx, "OD", City.UNIT._C);
        CityView view = show(ctx, info);
        // Today becomes entry 1, which shows its mean (21 + 11) / 2 = 16, its high of 21 and icon
        // 7's text. The slots shift by one, so the fourth has no day.
        assertEquals(1, info.getCity().todayIndex);
        assertEquals("16°", text(view, R.id.today_current_temp));
        assertEquals("21°", text(view, R.id.today_high_temp));
        assertEquals("Rain", text(view, R.id.condition_text));
        assertEquals(day(info, 2), text(view, R.id.day1));
        assertEquals(day(info, 4), text(view, R.id.day3));
        assertEquals("", text(view, R.id.day4));
        // INVISIBLE hides the empty slot while keeping its space in the layout.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.day4).getVisibility());

        info = fill(ctx, "FR", City.UNIT._C);
        view = show(ctx, info);
        // Fresh data keeps entry 0 as today, even though that entry is dated yesterday.
        assertEquals(0, info.getCity().todayIndex);
        assertEquals("15°", text(view, R.id.today_current_temp));
        assertEquals(day(info, 1), text(view, R.id.day1));
    }

    @Test
    public void noWeatherShowsTheDataErrorText() {
        // NW is written with no weather block, while W1 has three days.
        Context ctx = new Host(Data.write("c", Data.city("NW", "None", null), Data.city("W1", "Some", weather(5, 0, 3)))).resContext;
        CityInfo none = fill(ctx, "NW", City.UNIT._C);
        CityView view = show(ctx, none);
        assertEquals(CityView.NO_DATA_MODE, view.getCityViewMode());
        assertEquals(ctx.getString(R.string.data_error), text(view, R.id.no_weather_data_view));
        assertEquals("", text(view, R.id.four_days));
        assertEquals("", text(view, R.id.today_current_temp));

        // One view changes mode on each updataData: arriving data clears the error text, and
        // losing it clears the temperatures again.
        view.updataData(fill(ctx, "W1", City.UNIT._C));
        assertEquals(CityView.NORMAL_MODE, view.getCityViewMode());
        assertEquals("", text(view, R.id.no_weather_data_view));
        assertEquals("15°", text(view, R.id.today_current_temp));
        view.updataData(none);
        assertEquals("", text(view, R.id.today_current_temp));
        assertEquals("", text(view, R.id.four_days));
    }

    @Test
    public void retrieveFailedShowsForFiveSeconds() throws InterruptedException {
        Context ctx = new Host(Data.write("c", Data.city("NW", "None", null), Data.city("W1", "Some", weather(5, 0, 3)))).resContext;
        CityInfo some = fill(ctx, "W1", City.UNIT._C);
        CityView withData = show(ctx, some);
        CityView without = show(ctx, fill(ctx, "NW", City.UNIT._C));
        String failed = ctx.getString(R.string.failed_download);
        for (CityView view : new CityView[] { withData, without }) {
            // Failed mode replaces both the forecast and the no-data text, whether or not the city
            // has weather.
            view.setCityViewMode(CityView.RETRIEVE_DATA_FAILD_MODE);
            assertEquals(failed, text(view, R.id.cannot_retrieve_data_view));
            assertEquals("", text(view, R.id.four_days));
            assertEquals("", text(view, R.id.no_weather_data_view));
        }
        // Asking for another mode right away does not take effect yet; after the main looper runs,
        // both views still report failed mode.
        withData.setCityViewMode(CityView.NORMAL_MODE);
        withData.updataData(some);
        without.setCityViewMode(CityView.NO_DATA_MODE);
        ShadowLooper.idleMainLooper();
        assertEquals(CityView.RETRIEVE_DATA_FAILD_MODE, withData.getCityViewMode());
        assertEquals(failed, text(withData, R.id.cannot_retrieve_data_view));
        assertEquals("", text(withData, R.id.four_days));
        assertEquals(CityView.RETRIEVE_DATA_FAILD_MODE, without.getCityViewMode());

        // Sleeps past the five-second hold; idling the looper then runs the delayed switch, and
        // each view returns to the mode last asked for.
        Thread.sleep(5300);
        ShadowLooper.idleMainLooper();
        assertEquals(CityView.NORMAL_MODE, withData.getCityViewMode());
        assertEquals("", text(withData, R.id.cannot_retrieve_data_view));
        assertNotEquals("", text(withData, R.id.four_days));
        assertEquals(CityView.NO_DATA_MODE, without.getCityViewMode());
        assertEquals("", text(without, R.id.cannot_retrieve_data_view));
        assertEquals(ctx.getString(R.string.data_error), text(without, R.id.no_weather_data_view));
    }
}
