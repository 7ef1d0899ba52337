/*
 * Parses a weather JSON response into a static list of daily forecasts plus static
 * current-temperature and current-condition values, and maps numeric weather codes to icon and
 * string resources. updateForecasts fills all of the static state; getForecasts, getCurrentTempC,
 * getCurrentTempF and getCurrentIconDrawable only read what the last call left there. Each
 * forecast turns its raw code into one of the condition constants once, at parse time, and the
 * icon and description lookups then switch on that constant. The date helpers build a Calendar in
 * the default time zone and use it to pick day-of-week and month string resources.
 */
package com.cybevia.core.model;

import com.cybevia.appycore.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherForecast {

    /**
     * Condition categories produced by getWeatherCondition; UNKNOWN is the fallback and has no
     * icon or description resource, so lookups on it return 0.
     */
    public static final int UNKNOWN = 1000;
    public static final int SUNNY = 1001;
    public static final int PARTLY_CLOUDY = 1002;
    public static final int CLOUDY = 1003;
    public static final int FOGGY = 1004;
    public static final int SNOW = 1005;
    public static final int SLEET = 1006;
    public static final int RAINY = 1007;
    public static final int LIGHT_RAINY = 1008;
    public static final int STORM = 1009;

    /**
     * This one list object is shared by every caller: updateForecasts clears and refills it in
     * place, so a reference obtained from getForecasts changes under its holder on the next
     * update.
     */
    private static ArrayList<WeatherForecast> weatherForecasts = new ArrayList<>();
    private static String currentTempC;
    private static String currentTempF;
    /**
     * Holds a condition constant, not the raw code; the mapping is done when the value is stored.
     */
    private static int currentWeatherCode;

    private Date date;
    private String maxTempC;
    private String minTempC;
    private String maxTempF;
    private String minTempF;
    private String description;
    /**
     * Category derived from weatherCode in newInstance and kept alongside it, so the resource
     * lookups never parse the code again.
     */
    private int condition;
    private String weatherCode;

    public static ArrayList<WeatherForecast> updateForecasts(JSONObject weatherData) throws Exception {
        // Clearing first means a parse failure partway through leaves only the days parsed before
        // it, while the current-condition fields keep their values from the previous call.
        weatherForecasts.clear();

        // Expects a 'weather' array and a non-empty 'current_condition' array; any parse error
        // propagates to the caller as the declared Exception.
        JSONArray forecastData = weatherData.optJSONArray("weather");
        for (int i = 0; i < forecastData.length(); i++) {
            weatherForecasts.add(newInstance(forecastData.optJSONObject(i)));
        }

        JSONObject currentCondition = (JSONObject) weatherData.optJSONArray("current_condition").get(0);
        currentTempC = currentCondition.optString("temp_C");
        currentTempF = currentCondition.optString("temp_F");
        // For example, a weatherCode of "116" is stored as PARTLY_CLOUDY, so
        // getCurrentIconDrawable later returns the partly cloudy drawable.
        currentWeatherCode = getWeatherCondition(currentCondition.optString("weatherCode"));

        return weatherForecasts;
    }

    private static WeatherForecast newInstance(JSONObject data) throws Exception {
        WeatherForecast wf = new WeatherForecast();

        // Parsing uses the default time zone and gives local midnight of the given day.
        // getCalendar reads it back in that same zone, so the weekday and month match the date
        // string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // parse throws ParseException rather than returning null, so every instance built here has
        // a date.
        wf.date = formatter.parse(data.optString("date"));

        wf.maxTempC = data.optString("tempMaxC");
        wf.minTempC = data.optString("tempMinC");
        wf.maxTempF = data.optString("tempMaxF");
        wf.minTempF = data.optString("tempMinF");
        wf.weatherCode = data.optString("weatherCode");
        // Only the first entry of weatherDesc is read. getJSONArray throws if the key is missing,
        // unlike the opt calls around it.
        wf.description = data.getJSONArray("weatherDesc").optJSONObject(0).optString("value");
        wf.condition = getWeatherCondition(wf.weatherCode);

        return wf;
    }

    public static ArrayList<WeatherForecast> getForecasts() {
        return weatherForecasts;
    }

    public static String getCurrentTempC() {
        return currentTempC;
    }

    public static String getCurrentTempF() {
        return currentTempF;
    }

    public static int getCurrentIconDrawable() {
        return getDrawableByCondition(currentWeatherCode);
    }

    public Date getDate() {
        return date;
    }

    public String getMaxTempC() {
        return maxTempC;
    }

    public String getMinTempC() {
        return minTempC;
    }

    public String getMaxTempF() {
        return maxTempF;
    }

    public String getMinTempF() {
        return minTempF;
    }

    public String getDescription() {
        return description;
    }

    public int getIconDrawable() {
        return getDrawableByCondition(condition);
    }

    /**
     * Returns null only when date is unset, which does not happen for instances built by
     * newInstance.
     */
    public Calendar getCalendar() {
        Calendar c = null;
        if (date != null) {
            TimeZone timeZone = TimeZone.getDefault();
            c = Calendar.getInstance(timeZone);
            c.setTime(date);
        }

        return c;
    }

    /**
     * Two-digit day of the month in the default time zone; the fifth of a month gives "05".
     */
    public String getDay() {
        return new SimpleDateFormat("dd", Locale.US).format(date);
    }

    /**
     * Here true selects the long name. A forecast falling on a Sunday with isLong false gives the
     * short Sunday string.
     */
    public int getDayOfWeekResId(boolean isLong) {
        Calendar cal = getCalendar();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        int res = 0;

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                res = isLong ? R.string.l_day_of_week_long_sunday : R.string.l_day_of_week_short_sunday;
                break;

            case Calendar.MONDAY:
                res = isLong ? R.string.l_day_of_week_long_monday : R.string.l_day_of_week_short_monday;
                break;

            case Calendar.TUESDAY:
                res = isLong ? R.string.l_day_of_week_long_tuesday : R.string.l_day_of_week_short_tuesday;
                break;

            case Calendar.WEDNESDAY:
                res = isLong ? R.string.l_day_of_week_long_wednesday : R.string.l_day_of_week_short_wednesday;
                break;

            case Calendar.THURSDAY:
                res = isLong ? R.string.l_day_of_week_long_thursday : R.string.l_day_of_week_short_thursday;
                break;

            case Calendar.FRIDAY:
                res = isLong ? R.string.l_day_of_week_long_friday : R.string.l_day_of_week_short_friday;
                break;

            case Calendar.SATURDAY:
                res = isLong ? R.string.l_day_of_week_long_saturday : R.string.l_day_of_week_short_saturday;
                break;
        }

        return res;
    }

    /**
     * The flag has the opposite sense to getDayOfWeekResId: true selects the short month name and
     * false the long one.
     */
    public int getMonthResId(boolean isShort) {
        Calendar cal = getCalendar();
        int month = cal.get(Calendar.MONTH);

        int res = 0;

        switch (month) {
            case Calendar.JANUARY:
                res = isShort ? R.string.l_month_short_january : R.string.l_month_long_january;
                break;

            case Calendar.FEBRUARY:
                res = isShort ? R.string.l_month_short_february : R.string.l_month_long_february;
                break;

            case Calendar.MARCH:
                res = isShort ? R.string.l_month_short_march : R.string.l_month_long_march;
                break;

            case Calendar.APRIL:
                res = isShort ? R.string.l_month_short_april : R.string.l_month_long_april;
                break;

            case Calendar.MAY:
                res = isShort ? R.string.l_month_short_may : R.string.l_month_long_may;
                break;

            case Calendar.JUNE:
                res = isShort ? R.string.l_month_short_june : R.string.l_month_long_june;
                break;

            case Calendar.JULY:
                res = isShort ? R.string.l_month_short_july : R.string.l_month_long_july;
                break;

            case Calendar.AUGUST:
                res = isShort ? R.string.l_month_short_august : R.string.l_month_long_august;
                break;

            case Calendar.SEPTEMBER:
                res = isShort ? R.string.l_month_short_september : R.string.l_month_long_september;
                break;

            case Calendar.OCTOBER:
                res = isShort ? R.string.l_month_short_october : R.string.l_month_long_october;
                break;

            case Calendar.NOVEMBER:
                res = isShort ? R.string.l_month_short_november : R.string.l_month_long_november;
                break;

            case Calendar.DECEMBER:
                res = isShort ? R.string.l_month_short_december : R.string.l_month_long_december;
                break;
        }

        return res;
    }

    /**
     * Groups many numeric codes into the ten constants. The string must hold a plain integer, or
     * Integer.parseInt throws NumberFormatException, which reaches the caller of updateForecasts.
     * A code found in no case, such as "100", becomes UNKNOWN.
     */
    private static int getWeatherCondition(String code) {

        int condition;
        switch (Integer.parseInt(code)) {
            case 113:
                condition = SUNNY;
                break;

            case 116:
                condition = PARTLY_CLOUDY;
                break;

            case 119:
            case 122:
                condition = CLOUDY;
                break;

            case 143:
            case 248:
            case 260:
                condition = FOGGY;
                break;

            case 179:
            case 182:
            case 185:
            case 281:
            case 284:
            case 311:
            case 314:
            case 317:
            case 350:
            case 362:
            case 365:
            case 374:
            case 377:
                condition = SNOW;
                break;

            case 227:
            case 230:
            case 320:
            case 323:
            case 326:
            case 329:
            case 332:
            case 335:
            case 338:
            case 368:
            case 371:
            case 395:
                condition = SLEET;
                break;

            case 176:
            case 263:
            case 266:
            case 293:
            case 296:
            case 353:
                condition = LIGHT_RAINY;
                break;

            case 299:
            case 302:
            case 305:
            case 308:
            case 356:
            case 359:
                condition = RAINY;
                break;

            case 392:
                condition = STORM;
                break;

            default:
                condition = UNKNOWN;
                break;
        }

        return condition;
    }

    /**
     * Gives the localised category label, which is separate from the free-text description taken
     * from the JSON. Returns 0 for UNKNOWN, so a caller has to check the result before using it as
     * a resource id.
     */
    public int getDescriptionResId() {
        int res;
        switch (condition) {
            case SUNNY:
                res = R.string.l_weather_sunny;
                break;

            case PARTLY_CLOUDY:
                res = R.string.l_weather_partly_cloudy;
                break;

            case CLOUDY:
                res = R.string.l_weather_cloudy;
                break;

            case FOGGY:
                res = R.string.l_weather_foggy;
                break;

            case SNOW:
                res = R.string.l_weather_snow;
                break;

            case SLEET:
                res = R.string.l_weather_sleet;
                break;

            case RAINY:
                res = R.string.l_weather_rainy;
                break;

            case LIGHT_RAINY:
                res = R.string.l_weather_light_rain;
                break;

            case STORM:
                res = R.string.l_weather_storm;
                break;

            default:
                res = 0;
                break;
        }

        return res;
    }

    /**
     * Used by both the per-day and the current icon getters, and each passes an already mapped
     * condition. CLOUDY returns the cloudy drawable; UNKNOWN returns 0.
     */
    private static int getDrawableByCondition(int condition) {
        int res;
        switch (condition) {
            case SUNNY:
                res = R.drawable.t1_weather_icon_sunny;
                break;

            case PARTLY_CLOUDY:
                res = R.drawable.t1_weather_icon_partly_cloudy;
                break;

            case CLOUDY:
                res = R.drawable.t1_weather_icon_cloudy;
                break;

            case FOGGY:
                res = R.drawable.t1_weather_icon_foggy;
                break;

            case SNOW:
                res = R.drawable.t1_weather_icon_snow;
                break;

            case SLEET:
                res = R.drawable.t1_weather_icon_sleet;
                break;

            case RAINY:
                res = R.drawable.t1_weather_icon_rain;
                break;

            case LIGHT_RAINY:
                res = R.drawable.t1_weather_icon_light_rain;
                break;

            case STORM:
                res = R.drawable.t1_weather_icon_storm;
                break;

            default:
                res = 0;
        }

        return res;
    }
}
