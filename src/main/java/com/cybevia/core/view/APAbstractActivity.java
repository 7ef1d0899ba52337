/*
 * Base activity that fixes screen orientation by device type and applies shared transition
 * animations when an activity opens and when back is pressed. Subclasses must implement
 * setInstance, which receives the activity on resume and null on pause, and may override the four
 * animation getters to change the defaults.
 */
package com.cybevia.core.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cybevia.appycore.R;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.widget.TPProgressDialog;

public abstract class APAbstractActivity extends FragmentActivity {

    protected TPProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We only allow phone to have portrait orientation
        if (DeviceHelper.isPhone()) {
            // Phones are locked to portrait and every other device to landscape, before any layout
            // is shown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Default animation
        overridePendingTransition(enterTransitionAnimation(), fadeOutAnimation());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Default animation
        overridePendingTransition(fadeInAnimation(), exitTransitionAnimation());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again in onPause, so a subclass holds the activity only while it is in the
        // foreground.
        setInstance(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        setInstance(null);
    }

    public abstract void setInstance(APAbstractActivity instance);

    // Default animation
    public int enterTransitionAnimation() {
        return R.anim.activity_enter;
    }

    public int exitTransitionAnimation() {
        return R.anim.activity_exit;
    }

    public int fadeInAnimation() {
        return R.anim.activity_fadein;
    }

    public int fadeOutAnimation() {
        return R.anim.activity_fadeout;
    }

}
