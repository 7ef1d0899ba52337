/*
 * Shows one destination on a Google map beside the user's position, and lets subclasses frame the
 * camera or hand off to a directions app. onCreateView fixes the destination from factory extras,
 * saved state or the current Appy's geography, and adds a SupportMapFragment as a child. onStart
 * then polls every 500 ms until that child yields a GoogleMap, adds the destination marker and
 * connects the LocationClient. The connection callback turns on the my-location layer and frames
 * destination and user together, while the failure listener retries and finally asks Play Services
 * for a resolution. onStop cancels pending posts and disconnects, so every start repeats the poll
 * and connect.
 */
package com.cybevia.core.view.map;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Geography;
import com.cybevia.core.view.share.ConciergeFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

public abstract class MapsFragment extends ConciergeFragment {

    /**
     * Extra keys read by newInstance; PageFragment.showMap sends the same literal strings.
     */
    public static final String DESTINATION_TITLE = "DestinationTitle";
    public static final String DESTINATION_LATITUDE = "DestinationLatitude";
    public static final String DESTINATION_LONGITUDE = "DestinationLongitude";

    /*
     * Define a request code to send to Google Play services This code is returned in
     * Activity.onActivityResult
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Child fragment that owns the map view; its GoogleMap is fetched later by the onStart poll.
     */
    private SupportMapFragment mapFragment;
    /**
     * Null until the first successful poll; onConnected and centerCameraWithLocations dereference
     * it, so they rely on the poll having run first.
     */
    private GoogleMap map;
    // Runs the map poll and the connection retries; onStop removes what is still pending.
    private final Handler handler = new Handler();
    private LocationClient locationClient;

    /**
     * Destination position, built once in onCreateView from the destination fields and used for
     * the marker, the camera and navigation.
     */
    private LatLng propertyLatLng;
    /**
     * Counts the retries scheduled by the failure listener; while it is 0 through 4 another retry
     * is allowed.
     */
    private int connectAttempt = 0;

    /**
     * Zero in either coordinate means no destination was given, and onCreateView then falls back
     * to the current Appy.
     */
    private String destinationTitle = "";
    private double destinationLatitude = 0.0d;
    private double destinationLongitude = 0.0d;

    private GooglePlayServicesClient.ConnectionCallbacks connectionCallback = new GooglePlayServicesClient.ConnectionCallbacks() {

        public void onDisconnected() {

        }

        // Runs once the LocationClient connects, after the poll has set map. The my-location dot
        // is shown but its built-in button is hidden, since T1MapsFragment offers its own location
        // icon. If the last known location is null, only the destination is framed, at zoom 16.
        public void onConnected(Bundle bundle) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            centerCameraWithLocations(propertyLatLng, getUserLocation());
        }
    };
    private GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult rs) {

            // Retry a few times before asking for a resolution
            if (connectAttempt < 5) {
                // With the check against 5, the first five failures each schedule a reconnect one
                // second later; the sixth failure reaches the branches below.
                connectAttempt++;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        locationClient.connect();
                    }
                }, 1000);
            }
            else if (rs.hasResolution()) {

                // Reached only after the retries are spent; the resolution activity reports back
                // with CONNECTION_FAILURE_RESOLUTION_REQUEST.
                try {
                    // Start an Activity that tries to resolve the error
                    rs.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // No retry is left and Play Services offers no resolution; the marker is already
                // on the map, only the user location is lost.
                Toast.makeText(getActivity(),
                        "Cannot connect to Google Play Services, unable to get your current location.", Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.t1_f_map, container, false);
        // Saved state takes priority because a fragment the framework recreates starts with
        // default field values, so whatever newInstance set is gone.
        if (savedInstanceState != null) {
            destinationTitle = savedInstanceState.getString("destinationTitle");
            destinationLatitude = savedInstanceState.getDouble("destinationLatitude");
            destinationLongitude = savedInstanceState.getDouble("destinationLongitude");
        }
        // Either coordinate being exactly 0.0 counts as unset: extras with latitude 0.0 and
        // longitude 100.5 are replaced entirely, title included, by the current Appy's title and
        // geography.
        if (destinationLatitude == 0.0d || destinationLongitude == 0.0d) {
            Appy appy = Appy.current();
            Geography geography = appy.getGeography();

            destinationTitle = appy.getTitle();
            destinationLatitude = geography.getLatitude();
            destinationLongitude = geography.getLongtitude();
        }

        // A fresh child map fragment whose GoogleMap is not ready yet, which is why onStart polls
        // for it.
        mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.fm_fragment_container, mapFragment).commit();

        propertyLatLng = new LatLng(destinationLatitude, destinationLongitude);

        // Created here but connected only from the onStart poll, once map exists.
        locationClient = new LocationClient(getActivity(), connectionCallback, connectionFailedListener);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("destinationTitle", destinationTitle);
        outState.putDouble("destinationLatitude", destinationLatitude);
        outState.putDouble("destinationLongitude", destinationLongitude);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code, CONNECTION_FAILURE_RESOLUTION_REQUEST included, falls to default and
        // returns with no further action.
        switch (requestCode) {
            default:
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without Play Services no poll is posted, so map stays null and neither marker nor
        // location appears.
        if (isGooglePlayServicesAvailable()) {
            // Poll until the map is ready
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // getMap returns null until the child map is ready; until then the runnable
                    // posts itself again every 500 ms.
                    GoogleMap readyMap = mapFragment.getMap();
                    if (readyMap == null) {
                        handler.postDelayed(this, 500);
                    }
                    else {
                        // A map that already has its marker (the screen started again) gets no
                        // second one. Connecting only after the marker is added guarantees map is
                        // set before onConnected uses it.
                        if (readyMap != map) {
                            map = readyMap;
                            map.addMarker(new MarkerOptions().position(propertyLatLng).title(destinationTitle));
                        }
                        locationClient.connect();
                    }
                }
            }, 500);
        }
        else {
            Toast.makeText(getActivity(),
                    "Google Play Services is not available, unable to get your current location.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart polls again when the screen comes back.
        handler.removeCallbacksAndMessages(null);
        locationClient.disconnect();
    }

    @Override
    public void onDestroy() {

        destroyMap();
        super.onDestroy();
    }

    /**
     * Always builds a T1MapsFragment. Missing keys default to "" and 0.0, and null extras leave
     * the same defaults; a 0.0 coordinate later makes onCreateView use the current Appy instead.
     */
    public static MapsFragment newInstance(Bundle extras) {
        MapsFragment mf = new T1MapsFragment();
        if (extras != null) {
            mf.destinationTitle = extras.getString(DESTINATION_TITLE, "");
            mf.destinationLatitude = extras.getDouble(DESTINATION_LATITUDE, 0.0d);
            mf.destinationLongitude = extras.getDouble(DESTINATION_LONGITUDE, 0.0d);
        }
        return mf;
    }

    protected LatLng getPropertyLatLng() {
        return propertyLatLng;
    }

    /**
     * Last location known to the LocationClient, or null when it has none; callers pass the null
     * on, and centerCameraWithLocations and launchNavigation both skip null points.
     */
    protected LatLng getUserLocation() {
        Location userLocation = locationClient.getLastLocation();

        return userLocation == null ? null : new LatLng(userLocation.getLatitude(),
                userLocation.getLongitude());
    }

    /**
     * Null entries are dropped first and nothing happens if none remain. One point is shown
     * instantly at zoom 16, while two or more are fitted into bounds and animated; map must
     * already be set.
     */
    protected void centerCameraWithLocations(LatLng... latLngs) {
        if (latLngs == null || latLngs.length == 0)
            return;

        ArrayList<LatLng> locations = new ArrayList<LatLng>();

        for (LatLng latLng : latLngs) {
            if (latLng != null) {
                locations.add(latLng);
            }
        }

        if (locations.size() > 0) {
            if (locations.size() == 1) {

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(locations.get(0), 16));
            }
            else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : locations) {
                    builder.include(latLng);
                }
                // Converts 20 dp to pixels, for example 40 px on a screen with density 2.0.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                        .getDisplayMetrics());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                map.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Opens a directions URL through ACTION_VIEW and does nothing if either point is null.
     * Locale.US keeps the decimal point, and %f prints six decimals, so latitude 1.5 is written
     * 1.500000 and never 1,500000.
     */
    protected void launchNavigation(LatLng sLatLng, LatLng dLatLng, String mode) {
        if (sLatLng != null && dLatLng != null) {
            String uri = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f&mode=%s",
                    sLatLng.latitude, sLatLng.longitude, dLatLng.latitude, dLatLng.longitude, mode);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Only drops this fragment's reference to the child map fragment.
     */
    private void destroyMap() {
        if (mapFragment != null) {
            mapFragment = null;
        }
    }

    private static boolean isGooglePlayServicesAvailable() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppManager.getContext());
        // If Google Play services is available
        return resultCode == ConnectionResult.SUCCESS;
    }

}
