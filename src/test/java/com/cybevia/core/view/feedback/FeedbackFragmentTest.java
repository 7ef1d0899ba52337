/*
 * Tests of the feedback form. Nobody is logged in, so No on the login question still opens the
 * form. The test picks the problem type, checks that its box draws differently from the idea box,
 * and triggers the too-short and invalid-email messages in that order. A valid submit then shows
 * thanks and closes the form, and the stored feedback reaches the server after the app comes back
 * to the foreground.
 */
package com.cybevia.core.view.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.share.ConciergeFragment;
import com.cybevia.core.view.sidebar.Sidebar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FeedbackFragmentTest {
    @After
    public void end() {
        Sidebar.end();
    }

    /** What the checkbox under this type's word draws. */
    private static Bitmap box(T1MainActivity main, int type) {
        // getCompoundDrawables returns left, top, right and bottom, so index 3 is the drawable
        // under the word. It is drawn into a bitmap the size of its bounds.
        Drawable box = ((TextView) main.findViewById(type)).getCompoundDrawables()[3];
        Bitmap drawn = Bitmap.createBitmap(box.getBounds().width(), box.getBounds().height(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackIsCheckedStoredAndSentInTheBackground() throws Exception {
        T1MainActivity main = Sidebar.open();
        Sidebar.tap(main, "Feedback");
        // No one is logged in: the app asks first, and No opens the feedback anyway.
        Sidebar.press(main.getString(R.string.b_no));
        Sidebar.touch(main, main.getString(R.string.form_feedback_problem));
        assertFalse(box(main, R.id.lff_problem).sameAs(box(main, R.id.lff_idea)));
        Sidebar.type(main, R.id.lff_name, "Ann");
        Sidebar.type(main, R.id.lff_email, "ann@example");
        Sidebar.type(main, R.id.lff_comment, "Too loud");
        main.findViewById(R.id.lff_submit).performClick();
        // With both the comment and the email bad, the length message comes first, so the comment
        // is checked before the email.
        assertEquals(main.getString(R.string.e_too_short_feedback), ShadowToast.getTextOfLatestToast());
        Sidebar.type(main, R.id.lff_comment, "The bar upstairs is too loud at night");
        main.findViewById(R.id.lff_submit).performClick();
        assertEquals(main.getString(R.string.e_invalid_email), ShadowToast.getTextOfLatestToast());

        Sidebar.type(main, R.id.lff_email, "ann@example.com");
        main.findViewById(R.id.lff_submit).performClick();
        assertEquals(main.getString(R.string.m_thanks_for_feedback), ShadowToast.getTextOfLatestToast());
        Wait.idleFor(1000);
        // After thanks and a one-second idle, the feedback form no longer exists.
        assertFalse(ConciergeFragment.hasInstance());
        // The data timer sends stored feedback 1 s after the app comes to the foreground.
        Sidebar.leaveAndReturn();
        // The stored record must end the comment text and then carry type "problem", matching the
        // choice made above.
        Wait.until("feedback at the server", () -> Sidebar.stored("feedbacks", "too loud at night\",\"type\":\"problem\""));
    }
}
