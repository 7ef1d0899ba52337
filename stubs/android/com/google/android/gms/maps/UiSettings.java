/*
 * Stand-in for Google Play services' maps UiSettings (not served): the map's control switches.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /** The stand-in map shows no buttons, so this changes nothing. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
