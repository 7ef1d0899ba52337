/*
 * One forecast day shown as a fragment. onCreateView inflates whatever layout getLayoutResId
 * names, and newInstance always builds a T1WeatherForecastFragment and hands the forecast to init.
 */
package com.cybevia.core.view.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevia.core.model.WeatherForecast;
import com.cybevia.core.view.SkinnableFragment;

/**
 * One day of the forecast; the subclass supplies the layout and fills it.
 */
public abstract class WeatherForecastFragment extends Fragment implements SkinnableFragment
{
    // onEvents
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without being attached; the fragment manager adds the
        // view.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    // statics, overrides & implements
    public static WeatherForecastFragment newInstance(WeatherForecast weatherForecast) {
        WeatherForecastFragment wff = new T1WeatherForecastFragment();
        // init runs before the fragment is attached and before its view exists, so a subclass must
        // keep what it needs from the forecast in fields; the base init does nothing.
        wff.init(weatherForecast);
        return wff;
    }

    // internals
    protected void init(WeatherForecast weatherForecast)
    {
    }
}
