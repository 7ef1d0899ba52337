/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served): the stand-ins of this
 * folder play the services, so they always answer that they are there.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
