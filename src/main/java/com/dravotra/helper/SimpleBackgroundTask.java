/*
 * Runs a listener's onExecute on an AsyncTask worker thread and then its onPostExecute on the main
 * thread, with no result passed between them.
 */
package com.dravotra.helper;

import android.os.AsyncTask;

public class SimpleBackgroundTask {

	public static void createTask(BackgroundTaskListener listener) {
		// A null listener starts no task at all.
		if (listener != null)
			new BackgroundTask(listener).execute();
	}
	
	public interface BackgroundTaskListener {
		public void onExecute();
		public void onPostExecute();
	}
	
	private static class BackgroundTask extends AsyncTask<Void, Void, Void> {
		
		BackgroundTaskListener listener;
		
		public BackgroundTask(BackgroundTaskListener _listener) {
			listener = _listener;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			listener.onExecute();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			listener.onPostExecute();
		}
	}
	
}
