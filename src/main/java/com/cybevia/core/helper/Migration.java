/*
 * Runs one-time data migrations at startup, each marked as done in its own private preferences
 * file so it never repeats. Version 1 deletes an old database and copies the saved "viewing_ahid"
 * into the app id in UserData.
 */
package com.cybevia.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybevia.core.AppManager;
import com.cybevia.core.AppManager.UserData;

public class Migration {
	private static final String MIGRATION_DATA_FILE = "migration.xml";
	public static final Integer[] MIGRATION_LIST = { 1 };

	public static void init(Context context) {
		for ( Integer migrationVersion : MIGRATION_LIST ) {
			Migration.run(context, migrationVersion);
		}
	};

	private static void run(Context context, int versionCode) {
		// One flag per version, so adding a number to MIGRATION_LIST runs just that step once.
		String key = "Migration Version : " + versionCode;
		SharedPreferences preference = context.getSharedPreferences(MIGRATION_DATA_FILE, Context.MODE_PRIVATE);

		boolean didRunMigration = preference.getBoolean(key, false);
		if ( !didRunMigration ) {
			try {
				switch (versionCode) {
				case 1:
					context.deleteDatabase("alrovex.db");
					SharedPreferences oldDataFile = context.getSharedPreferences("user_data.xml", Context.MODE_PRIVATE);
					if ( oldDataFile != null ) {
						UserData newDataFile = AppManager.getUserData();
						String viewingId = oldDataFile.getString("viewing_ahid", "");
						newDataFile.setAppId(viewingId);
					}
					break;

				case 2:
					context.deleteDatabase("AppyCore.db");
					break;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// The flag is written in finally, so a step that throws is still marked done and
				// is not retried on a later start.
				preference.edit().putBoolean(key, true).commit();
			}
		}
	}
}
