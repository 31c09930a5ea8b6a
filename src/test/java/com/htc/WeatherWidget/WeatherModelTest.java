/*
 * Checks how WeatherModel loads cities from the provider a Host sets up: the current location goes
 * first and saved cities are capped, geocode coordinates are cut to six decimals, a reload keeps
 * the old list when nothing is left, and a code lookup needs exactly one match.
 */
package com.htc.WeatherWidget;

import static org.junit.Assert.*;

import android.content.ContentResolver;

import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherModelTest {
    private static final String SAVED = "com.htc.elroy.Weather";

    /**
     * Each load builds a new Host, so each call reads a provider over its own data file, then
     * fills the model through initialModel.
     */
    private static WeatherModel load(String... locations) {
        WeatherModel model = new WeatherModel(new Host(Data.write("c", locations)).resContext, 15);
        model.initialModel();
        return model;
    }

    /**
     * Saved cities C1 to Cn named City1 to Cityn, with no weather.
     */
    private static List<String> saved(int count) {
        List<String> cities = new ArrayList<String>();
        for (int i = 1; i <= count; i++) cities.add(Data.city("C" + i, "City" + i, null));
        return cities;
    }

    @Test
    public void loadsTheCurrentLocationFirstAndAtMostFifteenCities() {
        // The current location is written after 17 saved cities, yet loads at position 0.
        List<String> all = saved(17);
        all.add(Data.current("Here", null));
        WeatherModel model = load(all.toArray(new String[0]));
        // 15 saved cities plus the current location make 16, so City16 and City17 are dropped;
        // indexes start at 1 with the current location, so City1 at position 1 has index 2.
        assertEquals(16, model.size());
        assertEquals(WeatherIntent.APP_LOCATION_SERVICE, model.get(0).getLocationInfo().getApp());
        assertEquals("Here", model.get(0).getCityName());
        for (int i = 1; i < 16; i++) {
            assertEquals(i + 1, model.get(i).index);
            assertEquals("City" + i, model.get(i).getCityName());
        }

        model = load(saved(17).toArray(new String[0]));
        // Without a current location the cap is still 15 saved cities, and City15 at position 14
        // has index 15.
        assertEquals(15, model.size());
        assertEquals("City15", model.get(14).getCityName());
        assertEquals(15, model.get(14).index);
    }

    @Test
    public void geocodeEntriesGetTrimmedCoordinates() {
        WeatherModel model = load(Data.geo("Geo", "37.42199987", "-122.08405750", null),
                Data.city("K1", "Coded", null));
        WeatherLocation geo = model.get(0).getLocationInfo();
        assertEquals(QUERY_TYPE.GOOGLE_GEOCODE, model.get(0).type_);
        // Coordinates are cut, not rounded: "37.42199987" becomes "37.421999", and "-122.08405750"
        // becomes "-122.084057" where rounding would give 058.
        assertEquals("37.421999", geo.getLatitude());
        assertEquals("-122.084057", geo.getLongitude());
        // A coded city queries by its code and keeps its latitude as stored.
        assertEquals(QUERY_TYPE.QUERY_CODE_ACCU_WEATHER, model.get(1).type_);
        assertEquals("1.5", model.get(1).getLocationInfo().getLatitude());
    }

    @Test
    public void reloadKeepsTheOldListWhenNoLocationIsLeft() {
        Host host = new Host(Data.write("c", Data.city("A1", "Aa", null), Data.city("B1", "Bb", null)));
        ContentResolver cr = host.resContext.getContentResolver();
        WeatherModel model = new WeatherModel(host.resContext, 15);
        model.initialModel();
        WeatherUtility.deleteLocation(cr, SAVED, "Aa", "ST", "CT");
        // After Aa is deleted, the reload keeps Bb alone and renumbers it to index 1.
        model.ReinitialModel();
        assertEquals(1, model.size());
        assertEquals("Bb", model.get(0).getCityName());
        assertEquals(1, model.get(0).index);
        WeatherUtility.deleteLocation(cr, SAVED, "Bb", "ST", "CT");
        // With the last city deleted the reload finds nothing and keeps the previous list.
        model.ReinitialModel();
        assertEquals(1, model.size());
        assertEquals("Bb", model.get(0).getCityName());
    }

    @Test
    public void queryLocationInfoNeedsExactlyOneMatch() {
        Host host = new Host(Data.write("c", Data.city("Abc1", "One", null), Data.city("D2", "Two", null),
                Data.city("D2", "Twin", null)));
        // The code match ignores case, so "ABC1" finds "Abc1"; no match, or the two D2 entries,
        // give null.
        assertEquals("One", WeatherModel.queryLocationInfo(host.resContext, "ABC1").getName());
        assertNull(WeatherModel.queryLocationInfo(host.resContext, "Z9"));
        assertNull(WeatherModel.queryLocationInfo(host.resContext, "D2"));
    }
}
