/*
 * Walks the profile screen of a logged-in guest. The test refreshes it and checks the shown
 * fields, posts a redemption from outside the app and refreshes again. It then opens the history,
 * edits the profile through the mandatory, optional and check-in screens, and finally logs out.
 * text reads a TextView's string by id.
 */
package com.cybevia.core.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.model.Reward;
import com.cybevia.core.object.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ProfileTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileRefreshesShowsHistoryEditsAndLogsOut() throws Exception {
        String email = Ui.signUp();
        Activity main = Ui.openApp();
        // The check-in screen that login leads to is finished, so the main screen's account button
        // comes next.
        Ui.logIn(Ui.next(RegisterActivity.class), email).finish();
        main.findViewById(R.id.ls_account).performClick();
        ProfileActivity profile = Ui.next(ProfileActivity.class);
        Wait.until("refresh", () -> Ui.string(R.string.m_user_refresh_success).equals(ShadowToast.getTextOfLatestToast()));
        String uid = User.current().getUid();
        // Uid, status, full name and the three point fields are joined with spaces, so a signed-up
        // guest shows Bronze, Bo and 100 in each point field.
        assertEquals("User ID: " + uid + " Bronze Bo 100 100 100", String.join(" ", text(profile, R.id.ap_user_uid),
                text(profile, R.id.ap_user_status), text(profile, R.id.ap_user_fullname), text(profile, R.id.ap_point_available),
                text(profile, R.id.ap_point_earned), text(profile, R.id.ap_point_to_promote)));

        // The redemption is posted straight to the server, so only the refresh tap can bring it
        // into the app.
        Ui.post("redeems", "guest_id", uid, "base_content_id", "11031", "quantity", "1");
        Ui.tap(profile, R.string.b_refresh);
        // Available points fall from 100 to 50, and the history row below spends 50 points on one
        // Free Breakfast.
        Wait.until("the redemption made elsewhere", () -> text(profile, R.id.ap_point_available).equals("50"));
        assertNotNull(Reward.findActiveReward("11031", "1111111", uid));
        Ui.tap(profile, R.string.form_view_history);
        UserHistoryActivity history = Ui.next(UserHistoryActivity.class);
        ListView list = history.findViewById(R.id.auh_list);
        // The adapter builds the first row directly, so the list needs no layout pass.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.lua_description);
        assertEquals("Spent 50 points to redeem 1 x Free Breakfast", row.getText().toString());
        Ui.back(history);

        Ui.tap(profile, R.string.form_edit_profile);
        EditMandatoryProfileActivity mandatory = Ui.next(EditMandatoryProfileActivity.class);
        Ui.type(mandatory, R.id.aemp_lastname, "Ray");
        Ui.pickDate(mandatory, R.id.aemp_birthdate, 1985, 1, 2);
        Ui.tap(mandatory, R.string.b_next);
        Ui.tap(Ui.next(EditOptionalProfileActivity.class), R.string.b_next);
        Ui.tap(Ui.next(CheckInActivity.class), R.string.b_next);
        Ui.answer(R.string.b_close);
        // The edit flow ends with the new last name shown on the profile screen that is still
        // open.
        assertEquals("Bo Ray 100", text(profile, R.id.ap_user_fullname) + " " + text(profile, R.id.ap_point_available));

        Ui.tap(profile, R.string.form_log_out);
        Ui.answer(R.string.b_yes);
        Wait.until("log out", profile::isFinishing);
        assertNull(User.current());
        // Logging out finishes the screen, clears the current user and puts log_out first in the
        // guest's activities on the server.
        assertEquals("log_out", Ui.guest(email).getJSONArray("activities").getJSONObject(0).getString("activity_name"));
    }
}
