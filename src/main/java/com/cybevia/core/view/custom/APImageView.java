/*
 * An image view built on TPImageView that is themed by ThemeHelper from its XML attributes and can
 * be tinted through CustomImageTintColor.
 */
package com.cybevia.core.view.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.cybevia.core.helper.ThemeHelper;
import com.dravotra.widget.TPImageView;

public class APImageView extends TPImageView implements ThemeHelper.CustomImageTintColor {

    public APImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Theming runs once the TPImageView constructor has finished.
        ThemeHelper.setTheme(this, new ThemeHelper.ThemeAttributes(context, attrs));
    }

    @Override
    public void setImageTintColor(int color) {
        // SRC_ATOP draws the colour only where the image has pixels, so transparent areas stay
        // transparent.
        this.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
