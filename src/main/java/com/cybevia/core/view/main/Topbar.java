/*
 * Top bar of the main screen. init requests weather for the app's location, using coordinates when
 * known and otherwise city and country. On tablets it also fills the address and starts a clock
 * that a Handler refreshes every minute until the view is detached. Weather results arrive in
 * onFinish and are shown only on non-phone devices, and tapping the weather label requests them
 * again.
 */
package com.cybevia.core.view.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Detail;
import com.cybevia.core.model.Geography;
import com.cybevia.core.model.WeatherForecast;
import com.cybevia.core.view.custom.APRelativeLayout;
import com.dravotra.helper.DeviceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Top bar of the main screen
 */
public
class Topbar extends APRelativeLayout implements API.UpdateWeatherListener, View.OnClickListener
{
    //--------------------------------------------------------------------------------
    // Variables
    //--------------------------------------------------------------------------------

    //Control
    private TextView clockLabel;
    private TextView weatherLabel;

    //Local
    private Handler  handler           = new Handler();
    /**
     * The runnable reposts itself every 60,000 ms. Its first run comes from handler.post in
     * initTablet, which updates the clock right away.
     */
    private Runnable updateTimeRunable = new Runnable()
    {
        @Override
        public void
        run()
        {
            updateTimeLabel();

            //Next update
            handler.postDelayed(this, 60 * 1000);
        }
    };

    //--------------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------------

    public
    Topbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public void
    init()
    {
        // Weather is requested on every device, but onFinish draws it only when the device is not
        // a phone.
        this.updateWeather();

        if ( DeviceHelper.isTablet() )
        {
            // clockLabel and weatherLabel are assigned only here, so they stay null on phones.
            initTablet();
        }
    }

    public void
    initTablet()
    {
        //Find subviews
        TextView addressLabel    = (TextView) this.findViewById(R.id.lt_address);
                 this.clockLabel = (TextView) this.findViewById(R.id.lt_clock);
                 this.weatherLabel = (TextView) this.findViewById(R.id.lt_weather);

        this.weatherLabel.setOnClickListener(this);

        //Set address from Appy detail
        addressLabel.setText(Detail.current().getFullAddress(true));

        //Start updating the time
        handler.post(updateTimeRunable);
    }

    @Override
    protected void
    onDetachedFromWindow()
    {
        // The clock stops with the screen that shows it.
        handler.removeCallbacks(updateTimeRunable);
        super.onDetachedFromWindow();
    }

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------

    private void
    updateTimeLabel()
    {
        try
        {
            // The calendar is fixed to GMT and the venue's zone and DST offsets (in seconds) are
            // added to the current time, so the fields read the venue's local time whatever the
            // device's zone. For example, an offset of 28800 turns 01:30 GMT into 09:30. Any
            // exception leaves the label unchanged.
            Calendar calendar     = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            Geography geography    = Appy.current().getGeography();
            int        tsecOffset   = geography.getTimeZoneOffset() + geography.getDSTOffset();
            long       currentTime  = System.currentTimeMillis() + (tsecOffset * 1000);

            calendar.setTimeInMillis(currentTime);

            this.clockLabel.setText(String.format("%02d:%02d",
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)));
        }
        catch ( Exception e )
        {
        }
    }

    private void
    updateWeather()
    {
        Appy       appy = Appy.current();
        Geography geo   = appy.getGeography();

        String location1;
        String location2;

        // Coordinates are preferred. City and country are the fallback.
        if ( geo.hasLocation() )
        {
            location1 = geo.getLatitudeString();
            location2 = geo.getLongtitudeString();
        }
        else
        {
            location1 = geo.getCity();
            location2 = geo.getCountry();
        }

        // This view is the listener, so results come back through onBegin and onFinish.
        API.getWeather(location1, location2, this);
    }

    //--------------------------------------------------------------------------------
    // Delegates
    //--------------------------------------------------------------------------------

    @Override
    public void
    onBegin()
    {
    }

    @Override
    public void
    onFinish(boolean success, ArrayList<WeatherForecast> forecast)
    {
        if ( !DeviceHelper.isPhone() && success )
        {
            int       iconId   = WeatherForecast.getCurrentIconDrawable();
            Drawable icon     = getResources().getDrawable(iconId);
            // The icon is 80% of the label height, for example 40px for a 50px label. setBounds is
            // needed because setCompoundDrawables uses the drawable's bounds as given.
            int      iconSize = (int) (weatherLabel.getHeight() * 0.8);

            icon.setBounds(0, 0, iconSize, iconSize);
            weatherLabel.setCompoundDrawables(icon, null, null, null);
            weatherLabel.setText(String.format("%s ˚C / %s ˚F", WeatherForecast.getCurrentTempC(),
                    WeatherForecast.getCurrentTempF()));
        }
    }

    @Override
    public void
    onClick(View v)
    {
        // Tapping the weather label runs the same request as init.
        updateWeather();
    }
}
