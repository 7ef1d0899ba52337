/*
 * Tests that the cart, a page's cart action and a booking service each ask for login. No dismisses
 * the question, shows a login-required toast and opens no fragment. Yes on the booking question
 * starts the register screen. Pausing the main screen, registering and resuming it then leaves a
 * CartFragment open.
 */
package com.cybevia.core.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.view.cart.CartFragment;
import com.cybevia.core.view.share.ConciergeFragment;
import com.cybevia.core.view.sidebar.Sidebar;
import com.cybevia.core.view.user.RegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginGateTest {
    @After
    public void end() {
        Sidebar.end();
    }

    /**
     * Idling first lets the dialog appear before the latest dialog's message is read.
     */
    private static String message() {
        Wait.idleFor(100);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.tp.library.android.R.id.dialogMessage)).getText().toString();
    }

    @Test
    public void cartBookingAndRedeemRequireLogin() throws Exception {
        T1MainActivity main = Sidebar.open();
        main.findViewById(R.id.lt_cart_button).performClick();
        assertEquals(main.getString(R.string.m_login_required), message());
        Sidebar.press(main.getString(R.string.b_no));
        assertEquals(main.getString(R.string.e_login_required), ShadowToast.getTextOfLatestToast());
        assertFalse(ConciergeFragment.hasInstance());

        Sidebar.click(main.getWindow().getDecorView(), "Free Breakfast");
        main.findViewById(R.id.fp_cart_action).performClick();
        assertEquals(main.getString(R.string.m_login_required), message());
        Sidebar.press(main.getString(R.string.b_no));

        main.findViewById(R.id.lt_sidebar_button).performClick();
        Sidebar.click(main.findViewById(R.id.ls_tab), main.getString(R.string.b_booking));
        Sidebar.tap(main, R.id.fsb_menu_list, "Dining");
        Sidebar.tap(main, R.id.fsb_menu_list, "Harbour Spa");
        assertEquals(main.getString(R.string.m_login_required), message());
        Sidebar.press(main.getString(R.string.b_yes));
        assertEquals(RegisterActivity.class.getName(), Sidebar.next().getComponent().getClassName());
        // Pause, register, resume mimics coming back from the register screen, and on resume the
        // pending booking opens as a cart.
        Sidebar.controller().pause();
        Sidebar.register();
        Sidebar.controller().resume();
        assertTrue(ConciergeFragment.getInstance() instanceof CartFragment);
    }
}
