package com.cybevia.core.view.page;

import com.cybevia.appycore.R;

public class T1ItemPreviewFragment extends ItemPreviewFragment {

    /**
     * Public, so that the fragment manager can recreate it.
     */
    public T1ItemPreviewFragment() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_item_preview;
    }
}
