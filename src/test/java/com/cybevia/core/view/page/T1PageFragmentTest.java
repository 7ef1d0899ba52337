/*
 * Checks the page screen reached from a card in the section pager: its title, description, items,
 * media pager with a video, arrows, back navigation, item prices, the order and booking carts, and
 * a tablet layout. Each test starts from AppFlow.main with app "1111111". openPage taps a title in
 * the section pager and returns the page container. item climbs from an item's title to its
 * preview, where the price and cart action are found.
 */
package com.cybevia.core.view.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Cart;
import com.cybevia.core.view.AppFlow;
import com.cybevia.core.view.main.T1MainActivity;
import com.dravotra.widget.TPPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class T1PageFragmentTest {
    @Rule
    public final AppFlow app = new AppFlow();

    private static String text(View view) {
        // A view that is not a TextView throws ClassCastException, which fails the test at that
        // point.
        return ((TextView) view).getText().toString();
    }

    private static View openPage(T1MainActivity main, String title) {
        AppFlow.tapOn(main.findViewById(R.id.am_section_pager), title);
        return main.findViewById(R.id.am_page_fragment_container);
    }

    /** The preview of the page's item with this title. */
    private static View item(View page, String title) {
        // Climbs exactly two parents from the title's view, so the title must sit two levels
        // inside the item preview for the price and cart lookups to work.
        return (View) AppFlow.find(page, title).getParent().getParent();
    }

    @Test
    public void pageOpensFromItsCardWithMediaItemsAndNavigation() throws Exception {
        T1MainActivity main = AppFlow.main("1111111");
        View page = openPage(main, "Our Story");
        assertEquals("Our Story", text(page.findViewById(R.id.fp_title)));
        assertTrue(text(page.findViewById(R.id.fp_description)).startsWith("Harbour View Hotel opened in 1932 "));
        assertTrue(AppFlow.find(page.findViewById(R.id.fp_item_container), "Harbour Walk Map") != null);

        TPPager media = (TPPager) page.findViewById(R.id.fp_media_pager);
        // Three media entries, plus a visible indicator, make up the gallery of "Our Story".
        assertEquals(3, media.getAdapter().getCount());
        assertTrue(page.findViewById(R.id.fp_media_pager_indicator).isShown());
        ImageView photo = (ImageView) media.findViewById(R.id.fi_image);
        // The first photo must be loaded before the pager moves.
        Wait.until("the first photo", () -> photo.getDrawable() != null);
        media.setCurrentItem(2);
        // The pager can hold several pages as children, so every child with a click listener is
        // tapped, and the next started activity must be the video link of the third entry.
        for (int i = 0; i < media.getChildCount(); i++) {
            if (media.getChildAt(i).hasOnClickListeners()) {
                AppFlow.tap(media.getChildAt(i));
            }
        }
        // The intent is read from the application shadow, not from the activity.
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://www.youtube.com/watch?v=H4rb0urV13w", video.getDataString());

        // The right arrow moves to the next page and the left arrow moves back, both shown in the
        // same title view.
        AppFlow.tap(page.findViewById(R.id.fp_right_arrow));
        assertEquals("Rooftop Pool", text(main.findViewById(R.id.fp_title)));
        AppFlow.tap(main.findViewById(R.id.fp_left_arrow));
        assertEquals("Our Story", text(main.findViewById(R.id.fp_title)));

        main.onBackPressed();
        Wait.idleFor(1000);
        // After back and an idle, fp_title is no longer found, so the page has left the screen.
        assertNull(main.findViewById(R.id.fp_title));
    }

    @Test
    public void itemsShowPricesAndGoToTheOrderAndBookingCarts() throws Exception {
        T1MainActivity main = AppFlow.main("1111111");
        View page = openPage(main, "Room Service");
        View sandwich = item(page, "Club Sandwich");
        assertEquals("AUD 24.5", text(sandwich.findViewById(R.id.fpip_price)));
        AppFlow.tap(sandwich.findViewById(R.id.fpip_cart_action));
        AppFlow.tap(page.findViewById(R.id.fp_cart_action));
        TextView badge = (TextView) main.findViewById(R.id.lt_cart_badge);
        assertTrue(badge.isShown());
        // The item's cart action and the page's own cart action each count, so the badge reads
        // "2".
        assertEquals("2", text(badge));

        main.onBackPressed();
        Wait.idleFor(1000);
        View spa = openPage(main, "Harbour Spa");
        AppFlow.tap(item(spa, "Facial").findViewById(R.id.fpip_cart_action));
        // The spa item goes to the booking cart, which now holds 1 item, while the badge stays at
        // "2", so bookings do not change the badge.
        assertEquals(1, Cart.find(Appy.current(), "booking").getItemCount());
        assertEquals("2", text(badge));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPageHasTitleButtonsAndAnItemsGalleryToggle() throws Exception {
        T1MainActivity main = AppFlow.main("1111111");
        AppFlow.tap(((ViewGroup) main.findViewById(R.id.am_thumbnail_container)).getChildAt(1));
        View pages = openPage(main, "Our Story");
        // On tablets, pages are switched from a list of titles instead of arrows.
        AppFlow.tapOn(pages.findViewById(R.id.fmp_titles_container), "Rooftop Pool");
        assertEquals("Rooftop Pool", text(main.findViewById(R.id.fp_title)));
        AppFlow.tap(main.findViewById(R.id.fp_gallery_button));
        // The gallery and item buttons switch between the media pager and the items scroll view.
        assertTrue(main.findViewById(R.id.fp_media_pager).isShown());
        AppFlow.tap(main.findViewById(R.id.fp_item_button));
        assertTrue(main.findViewById(R.id.fp_item_scrollview).isShown());
    }
}
