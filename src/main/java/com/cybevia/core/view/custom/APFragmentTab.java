/*
 * A tab host whose updateTabUI restyles every tab now in the tab widget. It first picks one border
 * colour plus an active and an inactive background and title colour, either from the current Theme
 * or from fixed resources. It then sets each tab's height, title text size and colours. The tab at
 * getCurrentTab gets the active pair and all others get the inactive pair. The styling is a
 * one-time pass, and nothing here re-runs it when the selection changes.
 */
package com.cybevia.core.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Theme;
import com.dravotra.helper.ViewHelper;
import com.dravotra.widget.TPFragmentTabHost;

public class APFragmentTab extends TPFragmentTabHost {

    public APFragmentTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void updateTabUI(Boolean withTheme) {
        int borderColor, activeBackgroundColor, activeTitleColor, inactiveBackgroundColor, inactiveTitleColor;
        // withTheme is a boxed Boolean, so passing null throws when it is unboxed here.
        if (withTheme) {
            Theme theme = Theme.current();

            borderColor = theme.getBackgroundColor();

            // The float argument gives the active tab (0.7) and inactive tabs (0.4) different
            // variants of the same theme background colour.
            activeBackgroundColor = theme.getBackgroundColor(0.7f);
            activeTitleColor = theme.getHighlightColor();

            inactiveBackgroundColor = theme.getBackgroundColor(0.4f);
            inactiveTitleColor = theme.getContentColor();
        } else {
            borderColor = Color.WHITE;

            activeBackgroundColor = this.getResources().getColor(R.color.tab_active_background);
            activeTitleColor = this.getResources().getColor(R.color.tab_active_title);
            
            inactiveBackgroundColor = this.getResources().getColor(R.color.tab_inactive_background);
            inactiveTitleColor = this.getResources().getColor(R.color.tab_inactive_title);
        }

        int height = this.getResources().getDimensionPixelSize(R.dimen.dp_40);
        // getDimension already converts sp to pixels, so the size is applied below in
        // COMPLEX_UNIT_PX to avoid scaling twice; the int cast drops the fraction.
        int textSize = (int)(this.getResources().getDimension(R.dimen.sp_10));
        for (int i = 0; i < this.getTabWidget().getChildCount(); i++) {
            View tab = this.getTabWidget().getChildAt(i);
            tab.getLayoutParams().height = height;
            // Assumes every tab view holds a TextView with the framework title id; a tab without
            // one would fail on the next line.
            TextView tv = (TextView) tab.findViewById(android.R.id.title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            
            int backgroundColor;
            if (i == this.getCurrentTab()) {
                backgroundColor = activeBackgroundColor;
                tv.setTextColor(activeTitleColor);
            } else {
                backgroundColor = inactiveBackgroundColor;
                tv.setTextColor(inactiveTitleColor);
            }

            ViewHelper.setBackgroundWithBorder(tab, backgroundColor, borderColor, 1);
        }
    }
}
