/*
 * Drives the survey screen reached from the sidebar: a submission with nothing filled in is
 * refused, a filled one is sent and stored, and leaving with answers asks before quitting.
 * openSurvey opens the main screen, taps the Survey entry and presses No on what follows, and
 * score clicks one face inside the given child of the question container. Sidebar.end runs after
 * each test.
 */
package com.cybevia.core.view.survey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.share.ConciergeFragment;
import com.cybevia.core.view.sidebar.Sidebar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SurveyFragmentTest {
    @After
    public void end() {
        Sidebar.end();
    }

    private static T1MainActivity openSurvey() throws Exception {
        T1MainActivity main = Sidebar.open();
        Sidebar.tap(main, "Survey");
        Sidebar.press("No");
        return main;
    }

    /** Taps this face (lsi_very_unhappy .. lsi_very_happy) of question i. */
    private static void score(T1MainActivity main, int i, int face) {
        ((ViewGroup) main.findViewById(R.id.fs_question_container)).getChildAt(i).findViewById(face).performClick();
    }

    @Test
    public void surveyWithAScorePerQuestionIsSent() throws Exception {
        T1MainActivity main = openSurvey();
        // Nothing is typed or scored yet, so this submit must end in the failure toast.
        main.findViewById(R.id.fs_submit).performClick();
        Wait.until("refusal", () -> main.getString(R.string.e_submit_survey_fail).equals(ShadowToast.getTextOfLatestToast()));

        Sidebar.type(main, R.id.fs_name, "Ann");
        Sidebar.type(main, R.id.fs_email, "ann@example.com");
        score(main, 0, R.id.lsi_very_happy);
        score(main, 1, R.id.lsi_neutral);
        score(main, 2, R.id.lsi_unhappy);
        main.findViewById(R.id.fs_submit).performClick();
        Wait.until("sent", () -> main.getString(R.string.m_survey_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Question index 1 is the room question, so the neutral face is stored as score 3.
        assertTrue(Sidebar.stored("surveys", "\"question_id\":\"1902\",\"question\":\"How clean was your room?\",\"score\":3"));
        // A second of idling gives the fragment time to close once sending has succeeded.
        Wait.idleFor(1000);
        assertFalse(ConciergeFragment.hasInstance());
    }

    @Test
    public void leavingWithAnswersAsksFirst() throws Exception {
        T1MainActivity main = openSurvey();
        score(main, 1, R.id.lsi_very_unhappy);
        // Back with an answer given opens a confirmation, and Cancel leaves the survey in place.
        main.onBackPressed();
        Sidebar.press(main.getString(R.string.b_cancel));
        assertTrue(ConciergeFragment.hasInstance());

        main.onBackPressed();
        Sidebar.press(main.getString(R.string.b_submit_and_quit));
        // Very unhappy on the room question is stored as score 1, which sets the low end of the
        // scale beside neutral's 3.
        Wait.until("sent", () -> Sidebar.stored("surveys", "room?\",\"score\":1"));
        Wait.until("survey closed", () -> !ConciergeFragment.hasInstance());
    }
}
