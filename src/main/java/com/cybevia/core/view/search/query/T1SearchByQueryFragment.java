/*
 * Supplies the concrete query tab's page layout and the result row layout used by the base class.
 */
package com.cybevia.core.view.search.query;

import com.cybevia.appycore.R;

public class T1SearchByQueryFragment extends SearchByQueryFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_search_by_query;
    }

    @Override
    protected int getRowLayoutResId() {
        return R.layout.t1_l_search_result;
    }
}
