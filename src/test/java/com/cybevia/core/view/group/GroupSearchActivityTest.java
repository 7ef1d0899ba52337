/*
 * Tests of a group build. The first test sets the group app id and the group flag on AppManager's
 * settings by reflection, launches, and checks that the group search screen lists two sections,
 * that the filter narrows them to one, and that tapping a tile makes that app current on the main
 * screen. The second test parses a group reply directly and checks that a section without apps and
 * an app without a background still come through.
 */
package com.cybevia.core.view.group;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.SearchResultSection;
import com.cybevia.core.view.AppFlow;
import com.cybevia.core.view.LaunchActivity;
import com.cybevia.core.view.main.T1MainActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class GroupSearchActivityTest {
    @Rule
    public final AppFlow app = new AppFlow();

    @Test
    public void groupBuildListsSectionsFiltersThemAndOpensAnApp() throws Exception {
        // A group build comes only from the group_app_id setting, fixed at build time.
        AppFlow.field(AppManager.AppSetting.class, "groupAppId").set(AppManager.getAppSetting(), "9000001");
        // Both settings are written before LaunchActivity is built, since the launch is what reads
        // them to choose the group screen.
        AppFlow.field(AppManager.AppSetting.class, "groupApp").set(AppManager.getAppSetting(), true);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        T1GroupSearchActivity group = AppFlow.open(T1GroupSearchActivity.class);
        ListView list = (ListView) group.findViewById(R.id.ags_list);
        // The sections arrive asynchronously, so the test polls until the adapter holds two.
        Wait.until("two sections", () -> list.getAdapter().getCount() == 2);
        assertEquals("Beach Resorts", title(list, 1));

        ((EditText) group.findViewById(R.id.lsfb_filter)).setText("sydney");
        group.findViewById(R.id.lsfb_submit).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("City Hotels", title(list, 0));
        ViewGroup left = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.lgs_left_container);
        assertEquals(1, left.getChildCount());
        View tile = left.getChildAt(0);
        assertEquals("Harbour View Hotel", ((TextView) tile.findViewById(R.id.lgr_title)).getText().toString());

        tile.performClick();
        AppFlow.open(T1MainActivity.class);
        // Tapping the tile opens the main screen with 1111111 as the current app.
        assertEquals("1111111", Appy.current().getAppyId());
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.lgs_title)).getText().toString();
    }

    @Test
    public void groupSectionWithoutAppsAndAppWithoutBackgroundAreKept() throws Exception {
        // A group reply whose first section lists no apps and whose app has no background.
        assertEquals(2, SearchResultSection.createNewList(new JSONArray("[{\"title\": \"Lakes\", \"sort_order\": 1},"
                + " {\"title\": \"Cities\", \"sort_order\": 2, \"apps\": [{\"appy_id\": \"1111111\", \"name\": \"Harbour View Hotel\"}]}]")).size());
        // The app given without a background still produces a result carrying its name as the
        // title.
        assertEquals("Harbour View Hotel", SearchResultSection.all(null).get(0).getSearchResults().get(0).getTitle());
    }
}
