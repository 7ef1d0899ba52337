package com.cybevia.core.view.directory;

import com.cybevia.appycore.R;

/**
 * Supplies the t1_f_directory layout; all other behaviour comes from DirectoryFragment.
 */
public class T1DirectoryFragment extends DirectoryFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_directory;
    }
}
