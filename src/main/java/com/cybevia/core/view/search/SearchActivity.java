/*
 * Shows the search screen as tabs. The code-entry tab is always added, and the query tab is added
 * only for a new Appy or a plan that allows query search. The activity is also the
 * API.GetAppyListener that both fragments pass to API.getApp: onBegin shows a progress dialog, and
 * onFinish either opens the Appy screen or shows an error toast. Fragments reach it through the
 * static instance stored by setInstance, and launch always starts the T1SearchActivity subclass.
 */
package com.cybevia.core.view.search;

import android.content.Context;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.model.Appy;
import com.cybevia.core.view.APAbstractActivity;
import com.cybevia.core.view.SkinnableActivity;
import com.cybevia.core.view.custom.APFragmentTab;
import com.cybevia.core.view.search.id.SearchByIdFragment;
import com.cybevia.core.view.search.query.SearchByQueryFragment;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPProgressDialog;

public abstract class SearchActivity extends APAbstractActivity implements API.GetAppyListener, SkinnableActivity {

    /**
     * Read by the fragments through getInstance. It holds whatever was last passed to setInstance
     * and stays null until then.
     */
    private static SearchActivity instance;

    public static SearchActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // as_tab must exist in the layout from getLayoutResId, because the cast result is used
        // right away.
        APFragmentTab tab = (APFragmentTab) findViewById(R.id.as_tab);
        tab.setup(this, getSupportFragmentManager(), R.id.as_tab_fragment_container);

        // add tab View By Code
        TabHost.TabSpec idTab;
        // Tags "0" and "1" here and "2" in the subclass keep the tab ids distinct. This tab is
        // added first, so it comes before the others.
        idTab = tab.newTabSpec("0").setIndicator(StringHelper.get(this, R.string.b_search_by_code));
        tab.addTab(idTab, SearchByIdFragment.getClassByTemplate(), null);

        Appy appy = Appy.current();
        // isNewObject is checked first, so getPlan is not consulted for a new Appy.
        if (appy.isNewObject() || appy.getPlan().isEnableQuerySearch()) {
            // add tab View By Query
            TabHost.TabSpec queryTab;
            queryTab = tab.newTabSpec("1").setIndicator(StringHelper.get(this, R.string.b_search_by_query));
            tab.addTab(queryTab, SearchByQueryFragment.getClassByTemplate(), null);
        }
    }

    @Override
    public void setInstance(APAbstractActivity newInstance) {
        instance = (SearchActivity) newInstance;
    }

    @Override
    public void onBegin() {
        // loadingDialog is declared outside this class. onFinish dismisses it when the request
        // completes.
        loadingDialog = TPProgressDialog.show(getSupportFragmentManager(), StringHelper.get(R.string.m_connecting), null);
    }

    @Override
    public void onFinish(boolean result, Appy appy) {
        // The null check covers onFinish arriving without an earlier onBegin.
        if (loadingDialog != null)
            loadingDialog.dismiss();

        if (result) {
            AppManager.launchAppyActivity(getSupportFragmentManager(), appy);
        } else {
            Toast.makeText(this, StringHelper.get(R.string.e_save_failed, StringHelper.get(R.string.l_hotel)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The concrete subclass started when this screen is launched by class.
     */
    public static Class<?> getClassByTemplate() {
        return T1SearchActivity.class;
    }

    public static void launch(Context context, boolean clear) {
        // clear is passed unchanged to AppManager.launchActivity.
        AppManager.launchActivity(context, getClassByTemplate(), null, clear);
    }
}
