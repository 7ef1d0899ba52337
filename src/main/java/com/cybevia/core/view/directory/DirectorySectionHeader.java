/*
 * Abstract-style View type whose static newInstance delegates to T1DirectorySectionHeader and
 * returns that inflated header layout.
 */
package com.cybevia.core.view.directory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class DirectorySectionHeader extends View {
    public DirectorySectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static View newInstance(LayoutInflater inflater, String title){
        return T1DirectorySectionHeader.newInstance(inflater, title);
    }
}
