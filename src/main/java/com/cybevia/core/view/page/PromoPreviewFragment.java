/*
 * Factory for promo previews that returns a T1PromoPreviewFragment whose page and menu ids init
 * has already set.
 */
package com.cybevia.core.view.page;

import com.cybevia.core.model.Menu;
import com.cybevia.core.model.Page;

public abstract class PromoPreviewFragment extends ContentPreviewFragment {

    public static final PromoPreviewFragment newInstance(Page page, Menu menu) {
        PromoPreviewFragment ppf = new T1PromoPreviewFragment();

        ppf.init(page, menu);
        return ppf;
    }
}
