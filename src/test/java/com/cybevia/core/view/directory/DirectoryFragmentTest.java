/*
 * Tests of the hotel directory. Contacts are listed under single-letter headers, each entry giving
 * its name, number, a note and a call label, and tapping Front Desk starts an ACTION_DIAL intent
 * whose data is a tel: URI.
 */
package com.cybevia.core.view.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.sidebar.Sidebar;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DirectoryFragmentTest {
    @After
    public void end() {
        Sidebar.end();
    }

    @Test
    public void contactsUnderLetterHeadersDialOnTap() throws Exception {
        T1MainActivity main = Sidebar.open();
        Sidebar.tap(main, "Hotel directory");
        List<String> texts = Sidebar.texts(main.findViewById(R.id.fd_scrollview_container));
        // The first seven texts are header A, the four texts of Airport Shuttle, header C and then
        // Concierge.
        assertEquals(List.of("A", "Airport Shuttle", "02", "Every hour from 5am", "Call 5550 0103", "C", "Concierge"), texts.subList(0, 7));
        // Index 15 holds header H, so the C entries and any headers between them fill indexes 5 to
        // 14.
        assertEquals("H", texts.get(15));

        Sidebar.click(main.findViewById(R.id.fd_scrollview_container), "Front Desk");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550 0101", dial.getDataString());
    }
}
