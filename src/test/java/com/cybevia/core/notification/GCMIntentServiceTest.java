/*
 * Delivers push messages to app 1111111 through Push and checks where they surface. A message that
 * arrives while the main screen is stopped becomes a notification, and opening the app shows it in
 * a dialog. A message that arrives while the screen is in front goes straight to a dialog. Each
 * test uses its own message ids, so notifications from different tests do not collide.
 */
package com.cybevia.core.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.ViewGroup;

import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.helper.API;
import com.cybevia.core.object.User;
import com.cybevia.core.view.main.T1MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class GCMIntentServiceTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    @Test
    public void messageInBackgroundIsNotifiedAndOpensOnIt() throws Exception {
        // Pausing and stopping the main screen puts the app in the background before the message
        // arrives.
        ActivityController<T1MainActivity> left = Push.openMain().pause().stop();
        Push.deliver("all", "7", "all", "Spa", "Half price today");

        // The notification's id is the message id, 7.
        Notification n = Push.notifications().getNotification(7);
        assertEquals("Spa", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Mark as read is action 0 and Dismiss is action 1. The mark-as-read test below relies on
        // these indexes.
        assertEquals("Mark as read", n.actions[0].title);
        assertEquals("Dismiss", n.actions[1].title);

        // Sending the content intent stands for tapping the notification. Idling runs what it
        // posts, and the activity it starts is then captured.
        n.contentIntent.send();
        Wait.idleFor(0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The old main screen is destroyed before the one built from the captured intent is
        // opened.
        left.destroy();
        Robolectric.buildActivity(T1MainActivity.class, next).setup();
        assertEquals("Spa: Half price today [Close]", Push.dialog());
        // Opening the message through the notification also cancels notification 7.
        assertNull(Push.notifications().getNotification(7));
    }

    @Test
    public void messageInFrontShowsInADialog() throws Exception {
        Push.openMain();
        // The valid value "1111111" matches the viewed app, so the message is shown while that app
        // is in front.
        Push.deliver("all", "8", "1111111", "Pool", "Open late");
        assertEquals("Pool: Open late [Close]", Push.dialog());
        assertEquals(0, Push.notifications().size());
    }

    @Test
    public void unreadMessagesShowOneAfterAnotherWithNext() throws Exception {
        ActivityController<T1MainActivity> main = Push.openMain().pause().stop();
        Push.deliver("all", "9", "all", "Bar", "Happy hour");
        Thread.sleep(1000); // received_at keeps whole seconds of the real clock
        Push.deliver("all", "10", "all", "Gym", "New classes");
        main.start().resume();
        // The newest message comes first, with a Next button because an older unread one is
        // waiting.
        assertEquals("Gym: New classes [Next,Close]", Push.dialog());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.tp.library.android.R.id.dialogButtonContainer))
                .getChildAt(0).performClick();
        // After Next (button 0) is clicked, idling runs the work it posted. The older message then
        // shows with Close only, since none remains after it.
        Wait.idleFor(0);
        assertEquals("Bar: Happy hour [Close]", Push.dialog());
    }

    @Test
    public void markAsReadAndDismissCloseTheNotification() throws Exception {
        ActivityController<T1MainActivity> main = Push.openMain().pause().stop();
        Push.deliver("all", "20", "all", "Bar", "Happy hour");
        Push.deliver("all", "21", "all", "Gym", "New classes");
        // Action 0 marks message 20 as read, and action 1 dismisses message 21. Both remove their
        // notifications.
        Push.notifications().getNotification(20).actions[0].actionIntent.send();
        Push.notifications().getNotification(21).actions[1].actionIntent.send();
        Wait.idleFor(0);
        assertEquals(0, Push.notifications().size());
        main.start().resume();
        // Only the dismissed message 21 still shows on resume. The message marked as read does
        // not.
        assertEquals("Gym: New classes [Close]", Push.dialog());
    }

    @Test
    public void messageForOtherGuestsOrAnotherAppShowsNothing() throws Exception {
        ActivityController<T1MainActivity> main = Push.openMain();
        // The guest signs up as RegisterActivity does it.
        final User guest = new User();
        // A random address makes each run's sign-up a new guest, even though the copied server
        // data keeps guests across the run.
        guest.setEmail("push-" + java.util.UUID.randomUUID() + "@example.com");
        guest.setPassword("secret");
        final JSONObject[] body = new JSONObject[1];
        API.registerUser(guest, new API.BasicFormListener() {
            public void onBegin() {}
            public void onFinish(boolean success, JSONObject json) { body[0] = json; }
        });
        Wait.until("sign-up", () -> body[0] != null);
        // The guest id from the sign-up answer is what later messages are addressed to.
        guest.setUid(body[0].getJSONObject("guest").getString("guest_id"));
        User.setCurrentUser(guest);
        main.pause().stop();

        // The recipient list "1,2" leaves out this guest, and valid "3333333" names another app.
        // Neither message produces a notification.
        Push.deliver("1,2", "11", "all", "Suite", "Members only");
        Push.deliver("all", "12", "3333333", "Beach", "Another resort");
        assertEquals(0, Push.notifications().size());
        // Adding the guest's id to the recipients yields exactly one notification.
        Push.deliver("1," + guest.getUid(), "13", "all", "Suite", "For you");
        assertEquals(1, Push.notifications().size());
        User.unsetCurrentUser();
    }
}
