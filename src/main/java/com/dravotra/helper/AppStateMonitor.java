package com.dravotra.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the whole app comes to the foreground or goes to the background, by counting the
 * started activities: a switch between two activities, or a rotation, reports nothing.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

	public interface AppStateListener {
		public void onBecameForeground();
		public void onBecameBackground();
	}

	private final List<AppStateListener> listeners = new ArrayList<AppStateListener>();
	private int startedCount = 0;
	private boolean changingConfigurations = false;

	public static AppStateMonitor init(Application application) {
		AppStateMonitor monitor = new AppStateMonitor();
		application.registerActivityLifecycleCallbacks(monitor);
		return monitor;
	}

	public void addListener(AppStateListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (++startedCount == 1 && !changingConfigurations) {
			for (AppStateListener l : listeners) {
				l.onBecameForeground();
			}
		}
		changingConfigurations = false;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// An activity stopped to be recreated for a new configuration comes back at once.
		changingConfigurations = activity.isChangingConfigurations();
		if (--startedCount == 0 && !changingConfigurations) {
			for (AppStateListener l : listeners) {
				l.onBecameBackground();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

}
