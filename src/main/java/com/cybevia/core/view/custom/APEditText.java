/*
 * An edit text built on TPEditText that also takes colours from ThemeHelper, using the theme
 * attributes in its layout XML, and accepts a text colour through CustomTextColor.
 */
package com.cybevia.core.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.cybevia.core.helper.ThemeHelper;
import com.dravotra.widget.TPEditText;

public class APEditText extends TPEditText implements ThemeHelper.CustomTextColor {

    public APEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Theming runs here rather than in the constructor, after the superclass's own init.
        ThemeHelper.setTheme(this, new ThemeHelper.ThemeAttributes(context, attrs));
    }

    @Override
    public void setCustomTextColor(int color) {
        // The colour replaces the whole colour state list, so every state shows the same colour.
        this.setTextColor(color);
    }
}
