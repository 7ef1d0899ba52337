package com.cybevia.core.view.page;

import com.cybevia.appycore.R;

public class T1ItemPreviewFragment extends ItemPreviewFragment {

    /**
     * Protected, so only package code such as ItemPreviewFragment.newInstance creates it.
     */
    protected T1ItemPreviewFragment() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_item_preview;
    }
}
