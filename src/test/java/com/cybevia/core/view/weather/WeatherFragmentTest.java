/*
 * Checks the weather shown in the app against the replacement server. One test fetches the first
 * forecast day straight from the weather endpoint, waits until the app holds five days whose first
 * matches it, then opens the Weather page and compares the first day's texts and image. The other
 * test uses the large layout and checks the current temperature in the top bar.
 */
package com.cybevia.core.view.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.model.WeatherForecast;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.sidebar.Sidebar;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class WeatherFragmentTest {
    @After
    public void end() {
        Sidebar.end();
    }

    @Test
    public void forecastDaysFromTheWeatherService() throws Exception {
        // The default zone is saved first, so the finally block can put it back for later tests.
        TimeZone zone = TimeZone.getDefault();
        // A guest's phone at the venue, east of UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        try {
            T1MainActivity main = Sidebar.open();
            // The same Sydney forecast is fetched the way the app fetches it, so the expected
            // values come from the server rather than being fixed here.
            JSONObject first = new JSONObject(new String(new URL(Backend.BASE
                    + "/free/v1/weather.ashx?key=k&q=-33.8688,151.2093").openStream().readAllBytes(), "UTF-8"))
                    .getJSONObject("data").getJSONArray("weather").getJSONObject(0);
            // The user looks at the weather once the app has fetched it for the venue.
            Wait.until("forecast", () -> WeatherForecast.getForecasts().size() == 5
                    && WeatherForecast.getForecasts().get(0).getMinTempC().equals(first.getString("tempMinC"))
                    && WeatherForecast.getForecasts().get(0).getMaxTempC().equals(first.getString("tempMaxC")));
            Sidebar.tap(main, "Weather");
            ViewGroup days = (ViewGroup) main.findViewById(R.id.fwf_container);
            assertEquals(5, days.getChildCount());
            // The date string is parsed with LocalDate.parse, so day and month names come from it
            // in English, for example a first day of 2031-01-03 gives Friday, 03 and January.
            LocalDate date = LocalDate.parse(first.getString("date"));
            // Each Celsius and Fahrenheit range joins min and max with an en dash, and the order
            // of the list must match the order of the child texts.
            assertEquals(List.of(date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    String.format("%02d", date.getDayOfMonth()), date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    first.getJSONArray("weatherDesc").getJSONObject(0).getString("value"),
                    first.getString("tempMinC") + "–" + first.getString("tempMaxC") + " °C",
                    first.getString("tempMinF") + "–" + first.getString("tempMaxF") + " °F"), Sidebar.texts(days.getChildAt(0)));
            assertNotNull(((ImageView) days.getChildAt(0).findViewById(R.id.fwf_image)).getDrawable());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletTopBarShowsCurrentWeather() throws Exception {
        T1MainActivity main = Sidebar.open();
        TextView weather = (TextView) main.findViewById(R.id.lt_weather);
        // Temperatures may be negative, and the label uses the ring sign rather than the degree
        // sign.
        Wait.until("current weather", () -> weather.getText().toString().matches("-?\\d+ ˚C / -?\\d+ ˚F"));
        assertNotNull(weather.getCompoundDrawables()[0]);
    }
}
