/*
 * Tests of booking a service from the sidebar's Booking tab. book() opens the main screen,
 * registers a user, opens the sidebar, picks the Booking tab and taps Dining and then Harbour Spa,
 * which leaves the booking cart form on screen. One test checks that the booking cart is still
 * stored after the screen is recreated. The other walks through form validation and the date and
 * time pickers, and checks that the order reaching the server carries the chosen start time in
 * UTC.
 */
package com.cybevia.core.view.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Cart;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.sidebar.Sidebar;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BookingTest {
    @After
    public void end() {
        Sidebar.end();
    }

    private static T1MainActivity book() throws Exception {
        T1MainActivity main = Sidebar.open();
        // Registration comes before the taps; LoginGateTest shows that an unregistered user gets
        // the login prompt at this point instead of the cart.
        Sidebar.register();
        main.findViewById(R.id.lt_sidebar_button).performClick();
        Sidebar.click(main.findViewById(R.id.ls_tab), main.getString(R.string.b_booking));
        Sidebar.tap(main, R.id.fsb_menu_list, "Dining");
        Sidebar.tap(main, R.id.fsb_menu_list, "Harbour Spa");
        return main;
    }

    @Test
    public void bookingCartStaysWhenTheScreenIsRecreated() throws Exception {
        book();
        Sidebar.controller().recreate();
        Wait.idleFor(1000);
        // isNewObject false means the booking cart for the current app was found in storage and
        // not freshly created.
        assertFalse(Cart.find(Appy.current(), "booking").isNewObject());
    }

    @Test
    public void serviceBookedFromTheBookingTab() throws Exception {
        T1MainActivity main = book();
        assertEquals(main.getString(R.string.l_cart_type_booking), ((TextView) main.findViewById(R.id.fc_title)).getText().toString());

        // With both fields cleared the form reports missing information. After that, email "ann@"
        // with the last name still empty gives the invalid-email message.
        Sidebar.type(main, R.id.lcf_last_name, "");
        Sidebar.type(main, R.id.lcf_email, "");
        main.findViewById(R.id.lcf_submit).performClick();
        assertEquals(main.getString(R.string.e_info_missing), ShadowToast.getTextOfLatestToast());
        Sidebar.type(main, R.id.lcf_email, "ann@");
        main.findViewById(R.id.lcf_submit).performClick();
        assertEquals(main.getString(R.string.e_invalid_email), ShadowToast.getTextOfLatestToast());

        Sidebar.type(main, R.id.lcf_email, "ann@example.com");
        // The host's clock starts behind the real one; the picker's earliest date is the real now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        main.findViewById(R.id.lcf_date).performClick();
        Wait.idleFor(100);
        // Three days ahead lies safely after the picker's earliest date. DatePicker months count
        // from zero, hence getMonthValue() - 1; for example March, value 3, is passed as 2.
        LocalDate day = LocalDate.now().plusDays(3);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(com.tp.library.android.R.id.datePicker))
                .updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Done on the date dialog brings up the time dialog, which is why the latest dialog is
        // read again after a short idle.
        Sidebar.press(main.getString(com.tp.library.android.R.string.picker_done));
        Wait.idleFor(100);
        TimePicker time = (TimePicker) ShadowDialog.getLatestDialog().findViewById(com.tp.library.android.R.id.timePicker);
        time.setHour(14);
        time.setMinute(30);
        Sidebar.press(main.getString(com.tp.library.android.R.string.picker_done));
        assertTrue(((TextView) main.findViewById(R.id.lcf_date)).getText().toString().endsWith(", 14:30"));

        main.findViewById(R.id.lcf_submit).performClick();
        // Polls until the server's orders hold a checkout record of type booking.
        Wait.until("booking at the server", () -> Sidebar.stored("orders", "\"type\":\"booking\",\"order_action\":\"checkout\""));
        // The expected start is the chosen local time converted to UTC. In a zone at UTC+10, for
        // example, 14:30 on the chosen day becomes 04:30 UTC on that same day, and is then
        // formatted as yyyy-MM-dd HH:mm.
        ZonedDateTime start = day.atTime(14, 30).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC);
        assertTrue(Sidebar.stored("orders", "\"start_date\":\"" + start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
    }
}
