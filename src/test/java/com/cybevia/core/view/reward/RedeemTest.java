/*
 * Checks redeeming the free breakfast reward with points. redeemScreen logs a newly signed-up
 * guest in, opens Rewards, then the reward, then its redeem screen. The tests read the screen's
 * four counters: current points, amount, points required and remaining points. One test spends
 * points on the server while the screen is open, and one checks the reward model directly.
 */
package com.cybevia.core.view.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.model.Reward;
import com.cybevia.core.object.User;
import com.cybevia.core.view.user.RegisterActivity;
import com.cybevia.core.view.user.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RedeemTest {
    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The guest with this email logs in and opens the redeem screen of the free breakfast. */
    private static Activity redeemScreen(String email) throws Exception {
        Activity main = Ui.openApp();
        // Login happens on the next register screen, which is then finished, leaving the main
        // screen on top.
        Ui.logIn(Ui.next(RegisterActivity.class), email).finish();
        View root = main.getWindow().getDecorView();
        Ui.tap(root, "Rewards");
        Ui.tap(root, "Free Breakfast");
        Ui.tap(root, main.getString(R.string.b_redeem));
        return main;
    }

    @Test
    public void redeemWithinTheBalanceThenTooFewPointsIsRefused() throws Exception {
        String email = Ui.signUp();
        Activity main = redeemScreen(email);
        View root = main.getWindow().getDecorView();

        main.findViewById(R.id.fr_increase).performClick();
        main.findViewById(R.id.fr_increase).performClick();
        // Two increases make the amount 2; with 100 points at 50 each, the required points are 2 ×
        // 50 = 100 and the remaining points are 100 − 100 = 0.
        assertEquals("100 2 100 0", String.join(" ", text(main, R.id.fr_current_points), text(main, R.id.fr_amount),
                text(main, R.id.fr_point_required), text(main, R.id.fr_remaining_points)));
        main.findViewById(R.id.fr_redeem).performClick();
        // The confirm dialog is answered yes, then the result dialog is closed.
        Ui.answer(R.string.b_yes);
        Ui.answer(R.string.b_close);
        // The server now holds 0 available points for the guest.
        assertEquals(0, Ui.guest(email).getInt("available_points"));
        assertTrue(text(main, R.id.fp_reward_info).startsWith("Redeemed "));

        Ui.tap(root, main.getString(R.string.b_redeem));
        main.findViewById(R.id.fr_redeem).performClick();
        // With 0 points left, a second redeem is refused with the insufficient-points toast
        // instead of a confirm dialog.
        assertEquals(main.getString(R.string.e_redemption_failed_insufficient_points), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redeemScreenFollowsPointsSpentElsewhere() throws Exception {
        Activity main = redeemScreen(Ui.signUp());
        main.findViewById(R.id.fr_increase).performClick();

        User user = User.current();
        // The redemption of quantity 1 is posted straight to the server, outside the screen, and
        // costs 50 of the guest's 100 points.
        Ui.post("redeems", "guest_id", user.getUid(), "base_content_id", "11031", "quantity", "1");
        user.refresh(null, User.UPDATE_PROFILE);
        // The balance text is awaited instead of read once, because the profile refresh updates
        // the screen later.
        Wait.until("the new balance", () -> text(main, R.id.fr_current_points).equals("50"));
        // With 50 points and the one increase, the amount is 1, the required points are 1 × 50 =
        // 50, and the remaining points are 50 − 50 = 0.
        assertEquals("1 50 0", String.join(" ", text(main, R.id.fr_amount), text(main, R.id.fr_point_required),
                text(main, R.id.fr_remaining_points)));
    }

    @Test
    public void rewardPastItsEndDateIsNotActive() throws Exception {
        // A redemption the server lists for the guest, whose end date has passed.
        Reward.create(new JSONObject().put("id", "0000000001").put("appy_id", "1111111").put("base_content_id", "11031")
                .put("redeemed_at", "2020-01-01 10:00:00").put("end_date", "2020-01-31 10:00:00"), "5000001");
        // Its end date has passed, so no active reward is found for that content, app and guest.
        assertNull(Reward.findActiveReward("11031", "1111111", "5000001"));
    }
}
