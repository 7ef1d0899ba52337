/*
 * Stand-in for Google Play services' maps CameraUpdate (not served): where the camera is asked
 * to go, either a point at a zoom or bounds with a padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final String description;

    CameraUpdate(LatLng target, String description) {
        this.target = target;
        this.description = description;
    }

    public LatLng getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return description;
    }
}
