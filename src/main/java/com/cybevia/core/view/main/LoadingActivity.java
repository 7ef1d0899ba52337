package com.cybevia.core.view.main;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;

/**
 * This <code>Activity</code> is shown while all the data for the selected content
 * is getting ready.
 * 
 */
public class LoadingActivity extends FragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Phones are locked to portrait and everything else to landscape, matching the other
		// activities.
		if (DeviceHelper.isPhone()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// In this Activity, we need to setup the views manually.
		setContentView(R.layout.t1_a_loading);
		
		// Setup loading image.
		ImageView backgroundView = (ImageView)findViewById(R.id.al_image);
		backgroundView.setImageResource(R.drawable.background);
		
		// Setup app version.
		TextView versionTextView = (TextView)findViewById(R.id.al_version);
		versionTextView.setText(StringHelper.get(R.string.l_version, AppManager.getAppSetting().getApplicationVersion()));
	}
	
	/**
	 * Back is swallowed, so this screen goes away only through the next launch its caller makes.
	 */
	@Override
	public void onBackPressed() {
		// Intentionally do nothing to avoid user's going back to previous Activity.
	}
}
