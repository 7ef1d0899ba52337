/*
 * Factory for page previews that returns a T1PagePreviewFragment whose page and menu ids init has
 * already set.
 */
package com.cybevia.core.view.page;

import com.cybevia.core.model.Menu;
import com.cybevia.core.model.Page;

public abstract class PagePreviewFragment extends ContentPreviewFragment {

    public static final PagePreviewFragment newInstance(Page page, Menu menu) {
        PagePreviewFragment ppf = new T1PagePreviewFragment();

        ppf.init(page, menu);
        return ppf;
    }
}
