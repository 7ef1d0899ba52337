package com.cybevia.core.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cybevia.core.helper.ThemeHelper;

public class APRelativeLayout extends RelativeLayout {

    public APRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeHelper.setTheme(this, new ThemeHelper.ThemeAttributes(context, attrs));
    }

    /**
     * Layout params must already exist. The value is truncated to whole pixels.
     */
    public void setHeight(double height) {
        getLayoutParams().height = (int) height;
        requestLayout();
    }
}
