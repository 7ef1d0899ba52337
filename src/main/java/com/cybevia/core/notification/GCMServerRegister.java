/*
 * Obtains a push registration id and caches it in private shared preferences, tied to the app's
 * version code. init must run first, because every other method reads the static context,
 * preferences and messaging instance it sets. register answers from the cache when it can;
 * otherwise it runs a background registration, stores the new id on success and forwards the
 * outcome to the listener.
 */
package com.cybevia.core.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMServerRegister {
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static Context context;
    private static String projectNumber;
    private static GoogleCloudMessaging gcm;

    private static SharedPreferences preferences;

    public static void init(Context _context, String _projectNumber) {
        context = _context;
        projectNumber = _projectNumber;

        preferences = context.getSharedPreferences("gcm_server_register.xml", Context.MODE_PRIVATE);
        gcm = GoogleCloudMessaging.getInstance(context);
    }

    public static void register(final GCMRegisterListener listener) {
        String regId = getRegistrationId();
        // A cached id reaches the listener synchronously on the caller's thread. The background
        // path below reports on the main thread from onPostExecute.
        if (!regId.isEmpty()) {
            if (listener != null) {
                listener.onFinish(true, regId);
            }
        }
        else if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            RegisterWithGoogleServer registerWithGoogle = new RegisterWithGoogleServer(
                    projectNumber, new GCMRegisterListener() {
                @Override
                public void onFinish(boolean success, String newRegisterId) {
                    if (success) {
                        // The id is saved before the caller is told, so a hasRegistrationId check
                        // made inside the listener already sees it.
                        storeRegistrationId(newRegisterId);
                    }

                    if (listener != null) {
                        listener.onFinish(success, newRegisterId);
                    }
                }
            });

            registerWithGoogle.execute();
        }
        else if (listener != null) {
            // Without Play Services the listener gets failure and an empty id, and nothing is
            // stored.
            listener.onFinish(false, "");
        }
    }

    public static String getRegistrationId() {
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            registrationId = "";
        }
        else {
            // Using Integer.MIN_VALUE as the default makes a missing version count as a mismatch.
            // After an upgrade the stored version differs from the current version code, so the
            // cached id is treated as absent and register requests a new one.
            int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);

            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    public static void storeRegistrationId(String regId) {
        int appVersion = getAppVersion(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the id is on disk by the time this method returns.
        editor.commit();
    }

    public static boolean hasRegistrationId() {
        return !getRegistrationId().isEmpty();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // A failure to look up the app's own package is rethrown as an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static class RegisterWithGoogleServer extends AsyncTask<Void, Void, Boolean> {

        private String newRegisterId;

        private String projectNumber;
        private GCMRegisterListener listener;

        public RegisterWithGoogleServer(String projectNumber, GCMRegisterListener listener) {
            this.projectNumber = projectNumber;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Boolean b;
            try {
                // This is a blocking network call, run here off the main thread. An IOException, a
                // null id or an empty id all count as failure.
                newRegisterId = gcm.register(projectNumber);
                b = newRegisterId != null && !newRegisterId.isEmpty();
            }
            catch (IOException e) {
                b = false;
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                // On failure the listener gets an empty string, never a partial id.
                listener.onFinish(result, result ? newRegisterId : "");
            }
        }
    }

    public interface GCMRegisterListener {
        void onFinish(boolean success, String registerId);
    }
}
