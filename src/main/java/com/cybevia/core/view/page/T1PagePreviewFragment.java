package com.cybevia.core.view.page;

import com.cybevia.appycore.R;

/**
 * Template-one page preview; it only supplies its layout.
 */
public class T1PagePreviewFragment extends PagePreviewFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_page_preview;
    }
}
