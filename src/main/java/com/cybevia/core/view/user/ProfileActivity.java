/*
 * Shows the current user's badge, id, name, status and point totals, and lets the user refresh
 * them, open the history, edit the profile or log out. onCreate fills the labels from the cached
 * User and then starts a refresh that requests profile, activity and redemption data. The
 * refreshing flag and the spinning reload button keep refreshes to one at a time.
 * onReceivedUserUpdated redraws the labels by reading the same User object again. Logging out asks
 * for confirmation, calls the backend, then clears the current user and closes this screen
 * whatever the result.
 */
package com.cybevia.core.view.user;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.object.User;
import com.cybevia.core.view.APAbstractActivity;
import com.cybevia.core.view.custom.APButton;
import com.cybevia.core.view.custom.APImageView;
import com.cybevia.core.view.custom.APTextView;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;
import com.dravotra.widget.TPProgressDialog;

import org.json.JSONObject;

public class ProfileActivity extends AbstractUserActivity {

    private static ProfileActivity instance;

    /**
     * Kept from creation, so later redraws read this same object after it is updated.
     */
    private User user;

    private APImageView userBadgeImageView;
    private APTextView userIdTextView;
    private APTextView userStatusTextView;
    private APTextView userFullNameTextView;

    private APTextView availablePointsTextView;
    private APTextView pointsEarnedTextView;
    private APTextView pointsToPromoteTextView;

    private APButton reloadButton;
    private ProgressBar downloadIndicator;

    /**
     * True while a refresh is running. Further taps on reload are ignored until the callback
     * clears it.
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_profile);

        this.user = User.current();

        this.reloadButton = (APButton) this.findViewById(R.id.ap_reload);

        this.userBadgeImageView = (APImageView) this.findViewById(R.id.ap_user_badge);
        this.userIdTextView = (APTextView) this.findViewById(R.id.ap_user_uid);
        this.userStatusTextView = (APTextView) this.findViewById(R.id.ap_user_status);
        this.userFullNameTextView = (APTextView) this.findViewById(R.id.ap_user_fullname);

        this.availablePointsTextView = (APTextView) this.findViewById(R.id.ap_point_available);
        this.pointsEarnedTextView = (APTextView) this.findViewById(R.id.ap_point_earned);
        this.pointsToPromoteTextView = (APTextView) this.findViewById(R.id.ap_point_to_promote);

        this.downloadIndicator = (ProgressBar) this.findViewById(R.id.ap_progress);
        this.downloadIndicator.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_IN);

        this.loadUserInfo();
        // Passing null works because refresh never reads its view argument.
        this.refresh(null);
    }

    public void setInstance(APAbstractActivity instance) {
        ProfileActivity.instance = (ProfileActivity) instance;
    }

    /**
     * Overridden with no body, so a submitted update changes nothing on this screen.
     */
    @Override
    protected void onSubmittedUserUpdate() {
    }

    /**
     * Redraws every label from the held User so the screen shows its latest values.
     */
    protected void onReceivedUserUpdated() {
        this.loadUserInfo();
    }

    private void loadUserInfo() {
        // The badge loads from its URL, and downloadIndicator is passed along as its progress bar.
        this.userBadgeImageView.loadImageWithProgressBar(this.user.getBadgeURL(), this.downloadIndicator);
        this.userIdTextView.setText(StringHelper.get(R.string.l_user_id, this.user.getUid()));
        this.userFullNameTextView.setText(this.user.getFullName());
        this.userStatusTextView.setText(this.user.getStatus());
        this.availablePointsTextView.setText(this.user.getAvailablePointsString());
        this.pointsEarnedTextView.setText(this.user.getLifetimePointsString());
        this.pointsToPromoteTextView.setText(this.user.getPointsToPromoteString());
    }

    private void logoutUser() {
        API.logoutUser(this.user, new API.BasicFormListener() {

            public void onBegin() {
                loadingDialog = TPProgressDialog.show(getSupportFragmentManager(), StringHelper.get(R.string.m_logout_in_progress), null);
            }

            public void onFinish(boolean success, JSONObject body) {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }

                // Runs whether the backend call succeeded or not, so the local sign-out always
                // happens once the call finishes.
                User.unsetCurrentUser();

                ProfileActivity.this.finish();
            }

        });
    }

    public void refresh(View v) {
        // A tap during a running refresh does nothing: no second request and no second animation.
        if(!this.refreshing) {
            this.refreshing = true;
            reloadButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise));
            // The three flags choose which parts the refresh requests: profile, activity and
            // redemptions.
            this.user.refresh(new User.UpdateUserListener() {

                public void onFinish(boolean success) {
                    // The animation and flag are cleared before the null check, so reload works
                    // again even when the screen handle is gone.
                    reloadButton.clearAnimation();
                    refreshing = false;
                    if(ProfileActivity.instance != null) {
                        // This callback only reports the result as a toast and does not redraw the
                        // labels itself.
                        int message = success ? R.string.m_user_refresh_success : R.string.m_user_refresh_failed;
                        Toast.makeText(ProfileActivity.instance, message, Toast.LENGTH_SHORT).show();
                    }
                }

            }, User.UPDATE_PROFILE, User.UPDATE_ACTIVITY, User.UPDATE_REDEMPTION);
        }
    }

    public void viewHistory(View view) {
        AppManager.launchActivity(this, UserHistoryActivity.class, null, 0);
    }

    public void editProfile(View view) {
        AppManager.launchActivity(this, EditMandatoryProfileActivity.class, null, 0);
    }

    public void logout(View view) {
        TPChoiceDialog d = new TPChoiceDialog();
        d.setTitle(R.string.a_logout);
        d.setMessage(R.string.m_logout_alert);
        d.setButtons(R.string.b_yes, R.string.b_cancel);
        d.setListener(new TPChoiceDialog.TPChoiceDialogListener() {

            public void onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex) {
                // Index 0 is the first button, "yes". Cancel does nothing.
                if (buttonIndex == 0) {
                    logoutUser();
                }
            }

        });
        d.show(this.getSupportFragmentManager(), null);
    }

}
