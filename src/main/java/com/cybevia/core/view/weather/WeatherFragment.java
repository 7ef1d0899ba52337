/*
 * Builds the weather screen. onCreateView inflates the subclass's layout and, on a fresh start,
 * adds one forecast child fragment per entry of WeatherForecast.getForecasts into its container;
 * newInstance returns the T1WeatherFragment variant.
 */
package com.cybevia.core.view.weather;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevia.appycore.R;
import com.cybevia.core.model.WeatherForecast;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.share.ConciergeFragment;

public abstract class WeatherFragment extends ConciergeFragment
        implements SkinnableFragment
{
    // onEvents
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutResId(), null, false);
        // The children are added only on a fresh start, because after recreation the child
        // fragment manager restores the earlier ones and adding them again would duplicate each
        // forecast. All adds share one commit, and an empty forecast list commits an empty
        // transaction.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (WeatherForecast weatherForecast : WeatherForecast.getForecasts()) {
                WeatherForecastFragment wfv = WeatherForecastFragment.newInstance(weatherForecast);
                ft.add(R.id.fwf_container, wfv);
            }
            ft.commit();
        }

        return view;
    }

    // statics, overrides & implements
    public static WeatherFragment newInstance() {
        return new T1WeatherFragment();
    }
}
