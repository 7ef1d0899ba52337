/*
 * Shows one day's forecast. init copies the day, date resource ids, icon, description and
 * formatted Celsius and Fahrenheit texts from a WeatherForecast into fields. onCreateView then
 * puts those fields into the labels and image of the view built by the superclass. The fields go
 * into the instance state bundle under fixed keys and are read back in onCreateView on recreation,
 * so the values survive without init running again.
 */
package com.cybevia.core.view.weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.WeatherForecast;
import com.cybevia.core.view.custom.APImageView;
import com.dravotra.helper.StringHelper;

public class T1WeatherForecastFragment extends WeatherForecastFragment
{
    private int icon;
    private String day;
    /**
     * String resource ids for the day-of-week and month names; the default of 0, left when init
     * has not set them, leaves the matching label untouched.
     */
    private int dayOfWeek;
    private int month;
    private String description;
    private String tempC;
    private String tempF;

    // onEvents
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // On recreation the fields are reloaded here, using the same keys that onSaveInstanceState
        // writes; renaming a key on one side only loses that value.
        if (savedInstanceState != null) {
            icon = savedInstanceState.getInt("icon");
            day = savedInstanceState.getString("day");
            dayOfWeek = savedInstanceState.getInt("dayOfWeek");
            month = savedInstanceState.getInt("month");
            description = savedInstanceState.getString("description");
            tempC = savedInstanceState.getString("tempC");
            tempF = savedInstanceState.getString("tempF");
        }

        TextView dayOfWeekLabel = (TextView) view.findViewById(R.id.fwf_day_of_week);
        TextView dayLabel = (TextView) view.findViewById(R.id.fwf_day);
        TextView monthLabel = (TextView) view.findViewById(R.id.fwf_month);
        TextView celciusLabel = (TextView) view.findViewById(R.id.fwf_celcius);
        TextView fahrenheitLabel = (TextView) view.findViewById(R.id.fwf_fahrenheit);
        TextView descriptionLabel = (TextView) view.findViewById(R.id.fwf_description);
        APImageView iconView = (APImageView) view.findViewById(R.id.fwf_image);

        dayLabel.setText(day);
        celciusLabel.setText(tempC);
        fahrenheitLabel.setText(tempF);
        descriptionLabel.setText(description);
        iconView.setImageDrawable(getResources().getDrawable(icon));

        // Resource ids are positive, so only a value above 0 is treated as a real string id;
        // otherwise the label keeps whatever text the layout gives it.
        if (dayOfWeek > 0) {
            dayOfWeekLabel.setText(getResources().getString(dayOfWeek));
        }
        if (month > 0) {
            monthLabel.setText(getResources().getString(month));
        }

        return view;
    }

    // statics, overrides & implements
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("icon", icon);
        outState.putString("day", day);
        outState.putInt("dayOfWeek", dayOfWeek);
        outState.putInt("month", month);
        outState.putString("description", description);
        outState.putString("tempC", tempC);
        outState.putString("tempF", tempF);

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_weather_forecast;
    }

    // internals
    protected void init(WeatherForecast weatherForecast)
    {
        super.init(weatherForecast);

        day = weatherForecast.getDay();
        dayOfWeek = weatherForecast.getDayOfWeekResId(true);
        month = weatherForecast.getMonthResId(false);
        icon = weatherForecast.getIconDrawable();
        description = weatherForecast.getDescription();
        // Each temperature text is built here by filling a string resource with the minimum then
        // the maximum value, so onCreateView only has to set finished strings.
        tempC = StringHelper.get(R.string.l_celcius,
                weatherForecast.getMinTempC(),
                weatherForecast.getMaxTempC());
        tempF = StringHelper.get(R.string.l_fahrenheit,
                weatherForecast.getMinTempF(),
                weatherForecast.getMaxTempF());
    }
}
