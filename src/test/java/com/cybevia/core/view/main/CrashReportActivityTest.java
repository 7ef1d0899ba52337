/*
 * Tests of the crash report screen. crashIn opens a stored app's main screen and then starts
 * CrashReportActivity with device-info and stack-trace extras, and checks that the device info is
 * displayed. Report posts the crash to the server's exceptions, starts search and shows a dialog;
 * Cancel starts search without posting. In both cases the app is removed from local storage, and
 * after Cancel the user data's app id is null.
 */
package com.cybevia.core.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.model.Appy;
import com.cybevia.core.view.AppFlow;
import com.cybevia.core.view.search.T1SearchActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class CrashReportActivityTest {
    @Rule
    public final AppFlow app = new AppFlow();

    /** The report screen of a crash in the stored app, opened as the crash handler opens it. */
    private static CrashReportActivity crashIn(String appyId) throws Exception {
        AppFlow.main(appyId);
        // The intent carries the same two extras the crash handler puts in, under AppManager's
        // keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashReportActivity.class)
                .putExtra(AppManager.CRASH_REPORT_DEVICE_INFO, "Appy ID : " + appyId)
                .putExtra(AppManager.CRASH_REPORT_STACK_TRACE, "java.lang.IllegalStateException: test");
        CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
        assertEquals("Appy ID : " + appyId, ((TextView) report.findViewById(R.id.acr_report)).getText().toString());
        return report;
    }

    @Test
    public void reportPostsTheCrashThenDropsTheAppForSearch() throws Exception {
        CrashReportActivity report = crashIn("3333333");
        AppFlow.tapOn(report.getWindow().getDecorView(), "Report");
        assertEquals(T1SearchActivity.class.getName(), AppFlow.next().getComponent().getClassName());
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());

        // Only the last record is read, since earlier tests may already have stored exceptions.
        // Its body is the device info, a blank line and then the stack trace.
        JSONObject sent = Backend.records("exceptions").getJSONObject(Backend.records("exceptions").length() - 1);
        assertEquals("Appy ID : 3333333\n\njava.lang.IllegalStateException: test", sent.getString("body"));
        assertEquals("3333333", sent.getString("appy_id"));
        // isNewObject true means 3333333 is no longer stored locally.
        assertTrue(new Appy().findByAppyId("3333333").isNewObject());
    }

    @Test
    public void cancelDropsTheAppForSearch() throws Exception {
        CrashReportActivity report = crashIn("3333333");
        AppFlow.tapOn(report.getWindow().getDecorView(), "Cancel");
        assertEquals(T1SearchActivity.class.getName(), AppFlow.next().getComponent().getClassName());
        assertTrue(new Appy().findByAppyId("3333333").isNewObject());
        assertEquals(null, AppManager.getUserData().getAppId());
    }
}
