/*
 * Stand-in for Google Play services' maps Marker (not served): the marker GoogleMap.addMarker
 * placed, made from its options.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
