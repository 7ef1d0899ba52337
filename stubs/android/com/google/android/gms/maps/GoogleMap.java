/*
 * Stand-in for Google Play services' GoogleMap (not served; a map renderer is not rebuilt): keeps
 * the markers and the camera it is given and lists them as lines of text in its view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /** The camera's last target, or null before the first move. */
    public LatLng getCameraTarget() {
        return camera == null ? null : camera.getTarget();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            MarkerOptions options = marker.getOptions();
            text.append("Marker: ").append(options.getTitle()).append(" (").append(options.getPosition()).append(")\n");
        }
        if (camera != null) {
            text.append("Camera: ").append(camera).append('\n');
        }
        if (myLocationEnabled) {
            text.append("My location shown\n");
        }
        view.setText(text);
    }
}
