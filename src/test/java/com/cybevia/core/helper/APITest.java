/*
 * Sends four API requests to the server at once: app lookup, search, session submission and
 * weather. It waits for the three that have listeners to answer. The submitted session is then
 * checked in the server's stored records, since submit is given no listener.
 */
package com.cybevia.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.SearchResult;
import com.cybevia.core.model.Session;
import com.cybevia.core.model.WeatherForecast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class APITest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    @Test
    public void appSearchSubmissionAndWeatherReachTheServer() throws Exception {
        final List<Object> got = new ArrayList<>();
        API.getApp("2222222", new API.GetAppyListener() {
            public void onBegin() {}
            // A failed call adds null instead of an id, so a failure shows up in the comparison
            // rather than leaving the wait hanging.
            public void onFinish(boolean success, Appy appy) { got.add(success ? appy.getAppyId() : null); }
        });
        API.search(" bellerive ", new API.SearchAppyListener() {
            public void onBegin() {}
            // The padded query must still return exactly one result, with id 2222222.
            public void onFinish(boolean success, ArrayList<SearchResult> r) { got.add(success && r.size() == 1 ? r.get(0).getAppyId() : null); }
        });
        // Date(0) to Date(90000) spans 90 000 ms, which the server is expected to store as 90
        // seconds.
        API.submit(Session.create("3333333", new Date(0), new Date(90000)), null);
        API.getWeather("46.2", "6.1", new API.UpdateWeatherListener() {
            public void onBegin() {}
            public void onFinish(boolean success, ArrayList<WeatherForecast> f) { got.add(success ? f.size() : null); }
        });
        // The wait counts three answers because submit reports none.
        Wait.until("answers", () -> got.size() == 3);
        // The list is compared in order: the app id, the search result's id, then 5 forecasts.
        assertEquals(List.of("2222222", "2222222", 5), got);

        JSONArray sessions = Backend.records("sessions");
        boolean stored = false;
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            // OR-ing the matches means any one matching record passes, whatever other sessions the
            // server holds.
            stored |= s.getString("appy_id").equals("3333333") && s.getString("start").equals("1970-01-01 00:00:00")
                    && s.getLong("seconds") == 90;
        }
        assertTrue(stored);
    }
}
