/*
 * Checks the search screen that picks which app to open: by its seven-digit code, by name, from
 * the demo tab, and an app with two languages that asks which one to use. Before each test the
 * launch screen is set up, then AppFlow opens the search activity. enterCode presses one keypad
 * key per digit, then submit. showTab clicks a tab by index, and the opened app is checked through
 * its welcome text once the main screen opens.
 */
package com.cybevia.core.view.search;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.model.Detail;
import com.cybevia.core.view.AppFlow;
import com.cybevia.core.view.LaunchActivity;
import com.cybevia.core.view.custom.APFragmentTab;
import com.cybevia.core.view.main.T1MainActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final AppFlow app = new AppFlow();

    private T1SearchActivity search;

    @Before
    public void launch() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Each test gets its own search activity from this setup.
        search = AppFlow.open(T1SearchActivity.class);
    }

    private void enterCode(String code) {
        for (char digit : code.toCharArray()) {
            // Each key is found by a tag equal to its digit, so "1234567" clicks the keys tagged
            // "1" to "7" in order; a digit with no key leaves null and throws
            // NullPointerException.
            search.findViewById(R.id.as_tab_fragment_container).findViewWithTag(String.valueOf(digit)).performClick();
        }
        search.findViewById(R.id.lnb_submit).performClick();
    }

    private void showTab(int index) {
        ((APFragmentTab) search.findViewById(R.id.as_tab)).getTabWidget().getChildAt(index).performClick();
        Wait.idleFor(10);
    }

    @Test
    public void appOpensByItsSevenDigitCode() throws Exception {
        enterCode("1234567");
        // An unknown code shows the "Could not save this Hotel." toast and opens nothing.
        Wait.until("the error toast", () -> "Could not save this Hotel.".equals(ShadowToast.getTextOfLatestToast()));

        // The entered digits are cleared first, so the second code is entered alone.
        search.findViewById(R.id.lnb_clear).performClick();
        enterCode("3333333");
        AppFlow.open(T1MainActivity.class);
        // Welcome text 0 of the current detail tells which app was opened.
        assertEquals("Welcome to Sunset Beach Resort", Detail.current().getWelcome(0));
    }

    @Test
    public void appsAreFoundByNameAndOpened() throws Exception {
        // Tab 1 is the name search.
        showTab(1);
        EditText query = (EditText) search.findViewById(R.id.lsqb_query);
        query.setText("nothing like it");
        search.findViewById(R.id.lsqb_submit).performClick();
        Wait.until("the no-match message", () -> "No results found.".equals(ShadowToast.getTextOfLatestToast()));

        query.setText("harbour");
        // The second search goes through the keyboard's search action instead of the button, so
        // both ways are checked.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.fsq_list);
        Wait.until("one result", () -> list.getAdapter().getCount() == 1);
        // getView with a null convertView builds a new row, only to read its title and location.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Harbour View Hotel", ((TextView) row.findViewById(R.id.lsr_title)).getText().toString());
        assertEquals("Australia", ((TextView) row.findViewById(R.id.lsr_location)).getText().toString());

        // Clicking the row opens the app it shows.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        AppFlow.open(T1MainActivity.class);
        assertEquals("Welcome to Harbour View Hotel", Detail.current().getWelcome(0));
    }

    @Test
    public void demoTabOpensTheDemoApp() throws Exception {
        // Tab 2 is the demo tab, which opens the same app as the "harbour" search.
        showTab(2);
        AppFlow.open(T1MainActivity.class);
        assertEquals("Welcome to Harbour View Hotel", Detail.current().getWelcome(0));
    }

    @Test
    public void appWithTwoLanguagesAsksForOneAndShowsItsContent() throws Exception {
        enterCode("2222222");
        Dialog languages = AppFlow.dialog(null);
        // The language dialog lists French as its second button, and pressing index 1 chooses it.
        assertEquals("French", ((TextView) AppFlow.buttons(languages).getChildAt(1)).getText().toString());
        AppFlow.press(languages, 1);
        T1MainActivity main = AppFlow.open(T1MainActivity.class);
        assertEquals("Bienvenue à l'Hôtel Bellerive",
                ((TextView) main.findViewById(R.id.fwe_welcome_first)).getText().toString());
        // Choosing French changes the default locale of the whole process, not just the app.
        assertEquals("fr", Locale.getDefault().getLanguage());
    }
}
