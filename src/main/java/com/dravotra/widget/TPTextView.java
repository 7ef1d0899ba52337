/*
 * A TextView whose font setup runs through FontHelper. Outside the layout editor, the constructor
 * builds FontAttributes from the XML attributes, gives them a default font file name, and passes
 * them to FontHelper.setFont with this view as the CustomFontWidget.
 */
package com.dravotra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravotra.helper.FontHelper;

// Custom TextView widget
public class TPTextView extends TextView implements FontHelper.CustomFontWidget {

    public TPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Layout editor previews skip font lookup and show the platform font.
        if (isInEditMode() == false) {
            init(context, attrs);
        }
    }

    public void init(Context context, AttributeSet attrs) {
        FontHelper.FontAttributes fontAttributes = new FontHelper.FontAttributes(context, attrs);
        fontAttributes.setDefaultFont(getDefaultFont());

        FontHelper.setFont(this, fontAttributes);
    }

    @Override
    public void setCustomTypeface(Typeface tf) {
        // Every typeface this hook receives is applied at NORMAL style.
        setTypeface(tf, Typeface.NORMAL);
    }

    public String getDefaultFont() {
        return "Roboto-Regular.ttf";
    }

}
