/*
 * Waits until the server's notifications collection holds a record for the push token the app
 * registered when it started. It then checks that record's configuration and accepted content.
 */
package com.cybevia.core.notification;

import static org.junit.Assert.assertEquals;

import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GCMServerRegisterTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    @Test
    public void startRegistersThePushTokenWithTheServer() throws Exception {
        // The app registers as it starts, so the test only polls the server until that record
        // appears.
        Wait.until("registration stored", () -> stored(GCMServerRegister.getRegistrationId()) != null);
        JSONObject r = stored(GCMServerRegister.getRegistrationId());
        assertEquals("1", r.getString("configuration_id"));
        assertEquals("all", r.getString("accepted_content"));
    }

    /**
     * Any error, from an HTTP failure to a record without a token, reads as "not stored yet". The
     * wait then keeps polling until its timeout.
     */
    private static JSONObject stored(String token) {
        try {
            JSONArray all = Backend.records("notifications");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("token").equals(token)) {
                    return all.getJSONObject(i);
                }
            }
        } catch (Exception nothingStoredYet) {
        }
        return null;
    }
}
