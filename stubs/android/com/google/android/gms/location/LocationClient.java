/*
 * Stand-in for Google Play services' LocationClient (not served): connects at once, reporting on
 * the main thread, and reads the last fix from Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private boolean connected;

    /** The failure listener is never called: this client always connects. */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (connected) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    /** The newer of the GPS and network providers' last fixes; null when none or not connected. */
    public Location getLastLocation() {
        if (!connected) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps == null || (network != null && network.getTime() > gps.getTime())) {
                return network;
            }
            return gps;
        }
        catch (SecurityException e) {
            return null;
        }
    }
}
