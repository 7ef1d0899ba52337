/*
 * A FragmentTabHost with helpers that set a background drawable either on the tab strip as a whole
 * or on each tab view it currently holds.
 */
package com.dravotra.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class TPFragmentTabHost extends FragmentTabHost {

    public TPFragmentTabHost(Context context) {
        super(context);
    }

    public TPFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabBackground(int resId) {
        getTabWidget().setBackgroundResource(resId);
    }

    public void setWidgetBackground(int resId) {
        // Only tabs already added are changed, so call this after adding tabs.
        for (int i = 0; i < getTabWidget().getChildCount(); ++ i) {
            getTabWidget().getChildAt(i).setBackgroundResource(resId);
        }
    }
}
