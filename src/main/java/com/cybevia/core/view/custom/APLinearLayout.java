/*
 * A LinearLayout that ThemeHelper themes from its XML attributes when it is constructed; it adds
 * nothing else.
 */
package com.cybevia.core.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cybevia.core.helper.ThemeHelper;

public class APLinearLayout extends LinearLayout {

    public APLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeHelper.setTheme(this, new ThemeHelper.ThemeAttributes(context, attrs));
    }
}
