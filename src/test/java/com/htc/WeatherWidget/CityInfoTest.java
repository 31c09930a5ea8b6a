/*
 * Checks CityInfo and City.beforeToday under Robolectric. It covers which request genCode yields
 * for each kind of location, how changeOffsetOfToday moves today for fresh and overdue data, and
 * how beforeToday counts days in a zone. It also checks how hasWeatherData and the result state
 * follow the setters.
 */
package com.htc.WeatherWidget;

import static org.junit.Assert.*;

import android.content.Context;

import com.htc.util.weather.WSPData;
import com.htc.util.weather.WSPUtility;
import com.htc.util.weather.WeatherLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class CityInfoTest {
    /**
     * Kiritimati's date can differ from the device's, so dates are built in this zone and given to
     * the city as its zone, the one beforeToday reads.
     */
    private static final String TZ = "Pacific/Kiritimati";
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String daysAgo(int n, String tz) {
        return LocalDate.now(ZoneId.of(tz)).minusDays(n).toString();
    }

    /**
     * Builds a CityInfo from one location and returns its genCode; the longitude is set only when
     * a latitude is.
     */
    private static String code(String app, String code, String lat) {
        WeatherLocation loc = new WeatherLocation();
        loc.setApp(app);
        loc.setCode(code);
        loc.setLatitude(lat);
        loc.setLongitude(lat == null ? null : "2.5");
        CityInfo info = new CityInfo();
        info.setLocationInfo(loc);
        return info.genCode();
    }

    @Test
    public void genCodeIsTheCategoryOfTheWidgetsRequest() {
        String saved = Constants.WEATHER_PROVIDER_KEYNAME;
        assertEquals(WSPUtility.generateWSPReqestForCurrentLocation().toString(),
                code(WeatherIntent.APP_LOCATION_SERVICE, "X1", "1.5"));
        assertEquals(WSPUtility.generateWSPRequestForLocCode("X1").toString(), code(saved, "X1", "1.5"));
        // An empty or null code falls through to the coordinates.
        assertEquals(WSPUtility.generateWSPRequestForLatitude("1.5", "2.5").toString(), code(saved, "", "1.5"));
        assertEquals(WSPUtility.generateWSPRequestForLatitude("1.5", "2.5").toString(), code(saved, null, "1.5"));
        // With no code and no latitude there is no request, and the result is ""; a CityInfo with
        // no location gives "" as well.
        assertEquals("", code(saved, "", ""));
        assertEquals("", code(saved, null, null));
        assertEquals("", new CityInfo().genCode());
    }

    @Test
    public void overdueDataMovesTodayByTheDaysBeforeToday() {
        // Ten minutes is under the three-hour limit, so today resets to entry 0 from 2, and a
        // second call finds nothing to change.
        CityInfo info = info(10, 2, 5);
        info.getCity().todayIndex = 2;
        assertTrue(info.changeOffsetOfToday(ctx));
        assertEquals(0, info.getCity().todayIndex);
        assertFalse(info.changeOffsetOfToday(ctx));

        // 180 minutes is exactly the limit, which counts as overdue; the first entry lies 2 days
        // before today, so today moves to entry 2.
        info = info(180, 2, 5);
        assertTrue(info.changeOffsetOfToday(ctx));
        assertEquals(2, info.getCity().todayIndex);
        assertSame(info.getCity().current.get(2), info.getCity().current.today());
        assertFalse(info.changeOffsetOfToday(ctx));

        // Seven days before today is capped at 4.
        info = info(240, 7, 5);
        assertTrue(info.changeOffsetOfToday(ctx));
        assertEquals(4, info.getCity().todayIndex);
        // Six days before also gives 4, but with only 3 entries index 4 is past the end, so
        // today() returns null.
        info = info(240, 6, 3);
        info.changeOffsetOfToday(ctx);
        assertNull(info.getCity().current.today());
    }

    /** A city in TZ with count days, the first one daysBefore today, updated minutesAgo. */
    private static CityInfo info(int minutesAgo, int daysBefore, int count) {
        WeatherLocation loc = new WeatherLocation();
        loc.setTimezoneId(TZ);
        City city = new City();
        // Day i is dated daysBefore - i days ago in TZ, so entry daysBefore is today.
        city.update_time = System.currentTimeMillis() - minutesAgo * 60000L;
        for (int i = 0; i < count; i++) {
            DayForecast day = new DayForecast();
            day.setDate(daysAgo(daysBefore - i, TZ));
            city.current.add(day);
        }
        CityInfo info = new CityInfo();
        info.setLocationInfo(loc);
        info.setCity(city);
        return info;
    }

    @Test
    public void beforeTodayCountsPastDaysInTheCitysZone() {
        assertEquals(3, City.beforeToday(daysAgo(3, TZ), TZ));
        assertEquals(0, City.beforeToday(daysAgo(0, TZ), TZ));
        // A date after today counts as 0, not a negative number.
        assertEquals(0, City.beforeToday(daysAgo(-2, TZ), TZ));
        assertEquals(0, City.beforeToday("not a date", TZ));
        // A null date fails to parse and gives 0 like any unreadable text.
        assertEquals(0, City.beforeToday(null, TZ));
        // The place furthest ahead is a day or two past the one furthest behind.
        assertTrue(City.beforeToday(daysAgo(0, "Etc/GMT+12"), "Etc/GMT-14") >= 1);
        // A null zone falls back to the device's zone, so this date is built from the device's own
        // date.
        assertEquals(2, City.beforeToday(LocalDate.now().minusDays(2).toString(), null));
    }

    @Test
    public void weatherDataAndResultStateFollowTheSetters() {
        Host host = new Host(Data.write("c", Data.city("K1", "Kay", Data.weather(5, 0, 20, 1, 25, 15, 1))));
        CityInfo info = new CityInfo();
        assertFalse(info.hasWeatherData);
        assertEquals(-1, info.getState());
        WSPData data = WSPUtility.request(host.resContext, WSPUtility.generateWSPRequestForLocCode("K1"));
        // Any non-null bundle sets the state to 0, and null sets it back to -1.
        info.setBundle(data);
        assertEquals(0, info.getState());
        info.setBundle(null);
        assertEquals(-1, info.getState());

        City city = new City();
        info.setCity(city);
        assertFalse(info.hasWeatherData);
        city.current.add(new DayForecast());
        // hasWeatherData is computed only inside setCity, so a day added afterwards shows only
        // after a second setCity.
        info.setCity(city);
        assertTrue(info.hasWeatherData);
        info.removeCity();
        assertFalse(info.hasWeatherData);
        assertEquals(0, info.getCity().current.size());

        // A result taken as a saved city is asked for again by its coordinates.
        info.setLocation(false, data);
        assertEquals("Kay", info.getCityName());
        assertEquals(WSPUtility.generateWSPRequestForLatitude("1.5", "2.5").toString(), info.genCode());
        // setLocation gives an empty code, so a saved city takes the latitude branch; as the
        // current location, the app check wins instead.
        info.setLocation(true, data);
        assertEquals(WSPUtility.generateWSPReqestForCurrentLocation().toString(), info.genCode());
    }
}
