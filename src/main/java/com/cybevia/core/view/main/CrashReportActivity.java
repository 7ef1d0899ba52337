/*
 * Shows a crash screen with the device info passed in through the launch intent, and lets the user
 * either send a report or skip it. Reporting sends the device info and stack trace, separated by a
 * blank line, through the API; the progress dialog spans the request. Whether the report succeeds,
 * fails or is skipped, done() clears the current Appy and leaves the screen.
 */
package com.cybevia.core.view.main;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.model.Appy;
import com.cybevia.core.view.group.GroupSearchActivity;
import com.cybevia.core.view.search.SearchActivity;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPProgressDialog;

/**
 * This Activity is launched when an uncaught exception occurs.
 */
public class CrashReportActivity extends FragmentActivity implements API.SubmitCrashReportListener {
	
	private TPProgressDialog loadingDialog;
	private String stackTrace;
	private String deviceInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (DeviceHelper.isPhone()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
	    setContentView(R.layout.a_crash_report);

	    // Retrieve stack trace and device info.
	    Bundle extras = getIntent().getExtras();
	    deviceInfo = extras.getString("CrashReportDeviceInfo");
	    stackTrace = extras.getString("CrashReportStackTrace");

	    // Display device info on TextView.
	    TextView crashDataTextView = (TextView)findViewById(R.id.acr_report);
	    // Only the device info is shown; the stack trace is kept for the report body.
	    crashDataTextView.setText(deviceInfo);
	}
	
	@Override
	public void onBegin() {
		loadingDialog = TPProgressDialog.show(getSupportFragmentManager(), StringHelper.get(R.string.m_connecting), null);
	}
	
	@Override
	public void onFinish(boolean result) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Runs whatever the result, so a failed submission still leaves this screen.
		done();		
	}
	
	public void onCancel(View v) {
		done();
	}
	
	public void onReport(View v) {
		API.submitCrashReport(deviceInfo + "\n\n" + stackTrace, this);
	}
	
	private void done() {
		Appy appy = Appy.current();
		// Only a stored Appy is deleted; a new, unsaved one is just unset.
		if(appy.isNewObject() == false) {
			appy.delete();
		}
		Appy.unsetCurrent();
		
		if (AppManager.getAppSetting().isSingleApp()) {
			// Single-app builds have no search screen, so the process exits.
			System.exit(0);
		} else if (AppManager.getAppSetting().isGroupApp()) {
			GroupSearchActivity.launch(this, true);
		} else {
			SearchActivity.launch(this, true);
		}
	}
}
