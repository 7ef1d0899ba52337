/*
 * Concrete map screen that wires two icons in the map layout to choice dialogs. The location
 * icon's dialog reframes the camera on the destination, the user or both through
 * centerCameraWithLocations. The direction icon's dialog hands the user's last location and the
 * destination to launchNavigation in walking or driving mode. Both dialogs are shown in the child
 * fragment manager and report the pressed button by index.
 */
package com.cybevia.core.view.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevia.appycore.R;
import com.cybevia.core.view.custom.APImageView;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;

public class T1MapsFragment extends MapsFragment {

    // Layout
    private APImageView locationIcon;
    private APImageView navigationIcon;

    // Listeners
    private View.OnClickListener onClickNavigationButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TPChoiceDialog d = new TPChoiceDialog();
            d.setTitle(R.string.a_navigation);
            // Button order gives walking 0, driving 1 and cancel 2, and navigationDialogListener
            // switches on exactly these indexes.
            d.setButtons(R.string.b_walking_direction, R.string.b_driving_direction, R.string.b_cancel);
            d.setListener(navigationDialogListener);
            d.show(getChildFragmentManager(), null);
        }
    };

    private View.OnClickListener onClickLocationButtonListenre = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            TPChoiceDialog d = new TPChoiceDialog();
            d.setTitle(R.string.a_location);
            // Button order gives both 0, destination 1, my location 2 and cancel 3;
            // locationDialogListener switches on these indexes, so a reorder here must be mirrored
            // there.
            d.setButtons(R.string.b_both_location, R.string.b_destination, R.string.b_my_location, R.string.b_cancel);
            d.setListener(locationDialogListener);
            d.show(getChildFragmentManager(), null);
        }
    };

    private TPChoiceDialog.TPChoiceDialogListener locationDialogListener = new TPChoiceDialog.TPChoiceDialogListener() {

        @Override
        public void onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex) {
            switch (buttonIndex) {
                case 0:
                    // With no last known user location this frames the destination alone at zoom
                    // 16.
                    centerCameraWithLocations(getPropertyLatLng(), getUserLocation());
                    break;
                case 1:
                    centerCameraWithLocations(getPropertyLatLng());
                    break;
                case 2:
                    // Does nothing when the user location is null, because the null is filtered
                    // out.
                    centerCameraWithLocations(getUserLocation());
                    break;
                // Cancel and any other index leave the camera unchanged.
                default:

                    break;
            }
        }
    };

    private TPChoiceDialog.TPChoiceDialogListener navigationDialogListener = new TPChoiceDialog.TPChoiceDialogListener() {

        @Override
        public void onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex) {
            switch (buttonIndex) {
                case 0:
                    // No directions open while the user location is unknown, since
                    // launchNavigation skips null points.
                    launchNavigation(getUserLocation(), getPropertyLatLng(),
                            "walking");
                    break;
                case 1:
                    launchNavigation(getUserLocation(), getPropertyLatLng(),
                            "driving");
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must contain fm_location and fm_direction, because both are used without a
        // null check.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        locationIcon = (APImageView) view.findViewById(R.id.fm_location);
        navigationIcon = (APImageView) view.findViewById(R.id.fm_direction);
        navigationIcon.setOnClickListener(onClickNavigationButtonListener);
        locationIcon.setOnClickListener(onClickLocationButtonListenre);

        return view;
    }
}
