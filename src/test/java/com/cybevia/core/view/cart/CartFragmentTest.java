/*
 * Tests of the shopping cart. shop() registers a user, opens Room Service, adds both the page and
 * its first item (so the badge reads 2) and opens the cart. The checkout test edits a quantity,
 * checks the totals, deletes the second row, submits with a phone number and waits for the order
 * at the server and for the cart to close. The cancel test voids an edited cart and waits for the
 * void record, which the data timer sends once the app is back in the foreground.
 */
package com.cybevia.core.view.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.share.ConciergeFragment;
import com.cybevia.core.view.sidebar.Sidebar;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CartFragmentTest {
    @After
    public void end() {
        Sidebar.end();
    }

    /** A guest buys the room service page and its first item, then opens the cart. */
    private static T1MainActivity shop() throws Exception {
        T1MainActivity main = Sidebar.open();
        Sidebar.register();
        Sidebar.click(main.getWindow().getDecorView(), "Room Service");
        // Two cart actions, one for the page and one for its first item, which is why the badge is
        // expected to read "2".
        main.findViewById(R.id.fp_cart_action).performClick();
        ((ViewGroup) main.findViewById(R.id.fp_item_container)).getChildAt(0).findViewById(R.id.fpip_cart_action).performClick();
        Wait.idleFor(500);
        assertEquals("2", ((TextView) main.findViewById(R.id.lt_cart_badge)).getText().toString());
        main.findViewById(R.id.lt_cart_button).performClick();
        Wait.idleFor(1000);
        return main;
    }

    /**
     * Row i of the cart's item list, counted from 0.
     */
    private static View item(T1MainActivity main, int i) {
        return ((ViewGroup) main.findViewById(R.id.fc_item_container)).getChildAt(i);
    }

    @Test
    public void checkoutSendsTheOrder() throws Exception {
        T1MainActivity main = shop();
        // Each row reads title, currency, unit price, ×, quantity and Remove.
        assertEquals(List.of("Room Service", "AUD", "38", "×", "1", "Remove"), Sidebar.texts(item(main, 0)));
        ((EditText) item(main, 0).findViewById(R.id.fci_quantity)).setText("3");
        Wait.idleFor(100);
        // With quantity 3 the first row costs 3 × 38 = 114, so the second row adds 138.5 − 114 =
        // 24.5; deleting that row below leaves exactly 114.
        assertEquals(List.of("Total", "AUD", "138.5"), Sidebar.texts(main.findViewById(R.id.lctp_container)));

        item(main, 1).findViewById(R.id.fci_delete).performClick();
        Wait.idleFor(500);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fc_item_container)).getChildCount());
        assertEquals("114", ((TextView) main.findViewById(R.id.lctp_value)).getText().toString());
        Sidebar.leaveAndReturn();

        Sidebar.type(main, R.id.lcf_phone, "0400 000 000");
        main.findViewById(R.id.lcf_submit).performClick();
        Wait.until("order at the server", () -> Sidebar.stored("orders", "\"phone\":\"0400 000 000\""));
        // The cart must also close after the order is stored, which is checked through
        // ConciergeFragment having no instance.
        Wait.until("cart closed", () -> !ConciergeFragment.hasInstance());
    }

    @Test
    public void cancelVoidsTheCart() throws Exception {
        T1MainActivity main = shop();
        ((EditText) item(main, 0).findViewById(R.id.fci_quantity)).setText("7");
        // Cancel keeps the edited quantity: the void record awaited below carries quantity 7.
        Sidebar.touch(main, main.getString(R.string.b_cancel));
        assertFalse(ConciergeFragment.hasInstance());
        // After the cart is voided the badge is hidden and not just set to zero.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lt_cart_badge).getVisibility());
        // The data timer sends voided carts 1 s after the app comes to the foreground.
        Sidebar.leaveAndReturn();
        Wait.until("void at the server", () -> Sidebar.stored("orders", "\"order_action\":\"void\"")
                && Sidebar.stored("orders", "\"title\":\"Room Service\",\"quantity\":7"));
    }
}
