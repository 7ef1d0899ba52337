/*
 * Weather screen that differs from WeatherFragment only in its t1_f_weather layout.
 */
package com.cybevia.core.view.weather;

import com.cybevia.appycore.R;

public class T1WeatherFragment extends WeatherFragment
{
    // statics, overrides & implements
    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_weather;
    }
}
