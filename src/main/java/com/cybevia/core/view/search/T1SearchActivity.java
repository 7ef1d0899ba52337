/*
 * Builds the concrete search screen on top of the base tabs by adding a third "view demo" tab. A
 * click handler on that tab's indicator requests a fixed Appy id through the shared SearchActivity
 * listener. Tab styling is refreshed once at creation and again on every tab change.
 */
package com.cybevia.core.view.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.model.Appy;
import com.cybevia.core.view.custom.APFragmentTab;
import com.dravotra.helper.StringHelper;

public class T1SearchActivity extends SearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final APFragmentTab tab = (APFragmentTab) findViewById(R.id.as_tab);

        Appy appy = Appy.current();
        // Both branches add the same demo tab, so it appears under the same condition the base
        // class uses for the query tab.
        if (appy.isNewObject()) {
            TabHost.TabSpec demoTab;
            demoTab = tab.newTabSpec("2").setIndicator(StringHelper.get(this, R.string.b_view_demo));
            // No fragment class is given here. A tap on this tab is handled by the click listener
            // attached below.
            tab.addTab(demoTab, null, null);
        }
        else if (appy.getPlan().isEnableQuerySearch()) {
            TabHost.TabSpec demoTab;
            demoTab = tab.newTabSpec("2").setIndicator(StringHelper.get(this, R.string.b_view_demo));
            tab.addTab(demoTab, null, null);
        }

        // Finds the demo tab by comparing each indicator's title with the demo label text, so that
        // label must differ from the other tab labels.
        for (int i = 0; i < tab.getTabWidget().getChildCount(); i++) {
            final View v = tab.getTabWidget().getChildAt(i);
            TextView textView = (TextView) v.findViewById(android.R.id.title);
            if (textView.getText().equals(StringHelper.get(this, R.string.b_view_demo))) {
                // A tap requests the fixed Appy id, and the result arrives in
                // SearchActivity.onFinish.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        API.getApp("1111111", SearchActivity.getInstance());
                    }
                });
            }
        }

        // Called here for the initial tabs and again from the change listener whenever the
        // selected tab changes.
        tab.updateTabUI(false);

        tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                tab.updateTabUI(false);
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.t1_a_search;
    }
}
