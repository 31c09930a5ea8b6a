package com.htc.WeatherWidget;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Writes the data files that the tests run on, in the format that WSPUtility describes. */
final class Data {
    static final String LOCATION_SERVICE = "com.htc.htclocationservice";

    /** A saved city asked for by its code. */
    static String city(String code, String name, String weather) {
        return "{\"code\":\"" + code + "\",\"name\":\"" + name + "\",\"state\":\"ST\",\"country\":\"CT\","
                + "\"timezoneId\":\"UTC\",\"latitude\":\"1.5\",\"longitude\":\"2.5\"" + with(weather) + "}";
    }

    /** A saved city without a code, asked for by its coordinates. */
    static String geo(String name, String latitude, String longitude, String weather) {
        return "{\"name\":\"" + name + "\",\"state\":\"\",\"country\":\"CT\",\"timezoneId\":\"UTC\","
                + "\"latitude\":\"" + latitude + "\",\"longitude\":\"" + longitude + "\"" + with(weather) + "}";
    }

    /** The current location, kept by the location service. */
    static String current(String name, String weather) {
        return "{\"app\":\"" + LOCATION_SERVICE + "\",\"name\":\"" + name + "\",\"state\":\"\",\"country\":\"TW\","
                + "\"timezoneId\":\"UTC\",\"latitude\":\"25.03\",\"longitude\":\"121.56\"" + with(weather) + "}";
    }

    /** Weather updated minutesAgo, its first day firstDay from today; days are high, low, icon. */
    static String weather(int minutesAgo, int firstDay, int currentC, int icon, int... days) {
        StringBuilder s = new StringBuilder("{\"updatedMinutesAgo\":" + minutesAgo + ",\"firstDay\":" + firstDay
                + ",\"current\":{\"c\":" + currentC + ",\"icon\":" + icon + "},\"days\":[");
        for (int i = 0; i < days.length; i += 3) {
            s.append(i == 0 ? "" : ",").append("{\"high\":").append(days[i]).append(",\"low\":").append(days[i + 1])
                    .append(",\"icon\":").append(days[i + 2]).append("}");
        }
        return s.append("]}").toString();
    }

    /** A data file with the temperature unit ("c" or "f") and the locations; returns its path. */
    static String write(String unit, String... locations) {
        String json = "{\"settings\":{\"com.htc.sync.provider.weather\":{\"temperatureunit\":\"" + unit + "\"}},"
                + "\"locations\":[" + String.join(",", locations) + "]}";
        try {
            File file = File.createTempFile("weather", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            return file.getPath();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String with(String weather) {
        return weather == null ? "" : ",\"weather\":" + weather;
    }
}
