/*
 * A button built on the TPButton widget that applies theme attributes after base initialisation
 * and exposes text and compound-drawable recolouring through ThemeHelper's CustomTextColor and
 * CustomImageTintColor interfaces.
 */
package com.cybevia.core.view.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.cybevia.core.helper.ThemeHelper;
import com.dravotra.widget.TPButton;

public class APButton extends TPButton implements ThemeHelper.CustomTextColor, ThemeHelper.CustomImageTintColor {

    public APButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Runs after super.init, so the theme attributes read from the same AttributeSet are
        // applied over whatever the base widget set up.
        ThemeHelper.setTheme(this, new ThemeHelper.ThemeAttributes(context, attrs));
    }

    @Override
    public String getDefaultFont() {
        return "Roboto-Regular.ttf";
    }

    @Override
    //implements CustomTextColor
    public void setCustomTextColor(int color) {

        this.setTextColor(color);

    }

    @Override
    public void setImageTintColor(int color) {
        for (Drawable drawable : this.getCompoundDrawables()){
            // unset compound drawable slots are null
            if (drawable != null) {
                // SRC_ATOP keeps each drawable's alpha shape but replaces its colour with the
                // tint.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
