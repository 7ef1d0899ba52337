/*
 * Applies theme styling declared in XML to a view. ThemeAttributes reads the APColorTheme
 * attributes once, and setTheme applies image tint, text color, background, image and border in
 * that order, with each step gated by its own attributes. Most color attributes are small codes
 * that getThemeColor resolves against the current Theme with an alpha; an unknown code or a
 * missing theme gives transparent. Views take tint and text color only if they implement
 * CustomImageTintColor or CustomTextColor.
 */
package com.cybevia.core.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Theme;
import com.cybevia.core.view.custom.APImageView;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.ViewHelper;

public class ThemeHelper {

    /**
     * The border step comes last because it reads the background color that the background step
     * may just have set.
     */
    public static void setTheme (final View view, ThemeAttributes attrs) {
        if (attrs.shouldTintImage() && view instanceof CustomImageTintColor)
            ((CustomImageTintColor) view).setImageTintColor(getThemeColor(attrs.imageTintColor, attrs.imageTintAlpha));

        // Text color is always resolved at full alpha.
        if (attrs.shouldSetTextColor() && view instanceof CustomTextColor)
            ((CustomTextColor) view).setCustomTextColor(getThemeColor(attrs.textColor, 1));

        if (attrs.shouldSetBackground())
            view.setBackgroundColor(getThemeColor(attrs.backgroundColor, attrs.backgroundAlpha));

        if (attrs.shouldSetImage() && view instanceof APImageView) {
            final APImageView imageView = (APImageView) view;
            Appy appy = Appy.current();
            // When the current Appy is a new object, the image is left as it is.
            if (!appy.isNewObject())
                switch (attrs.image) {
                    // Codes 1 and 2 use bundled drawables, 3 and 4 load the theme's logo and large
                    // image, and 5 sets the image when the blurred loading image is ready; any
                    // other code does nothing.
                    case 1:
                        imageView.setImageResource(R.drawable.banner);
                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.background);
                        break;
                    case 3:
                        imageView.loadImage(appy.getTheme().getLogo(), null);
                        break;
                    case 4:
                        imageView.loadImage(appy.getTheme().getImage().getLarge(), null);
                        break;
                    case 5:
                        AppManager.getBlurredLoadingImage(false, new AppManager.GenerateBlurLoadingImageListener() {
                            @Override
                            public void onFinished(boolean success, Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                        break;
                }
        }


        if (attrs.shouldSetBorder()) {
            int backgroundColor = 0;
            // A missing background or one that is not a ColorDrawable throws here and is caught,
            // so the fill stays 0, which is Color.TRANSPARENT.
            try {
                ColorDrawable color = (ColorDrawable) view.getBackground();
                backgroundColor = color.getColor();
            } catch (Exception e) {
            }
            ViewHelper.setBackgroundWithBorder(view, backgroundColor, attrs.getBorderColor(), attrs.borderWidth);
        }
    }

    /**
     * Maps code 1, 2 or 3 to the theme's background, highlight or content color with the given
     * alpha. For example, (2, 0.5f) returns theme.getHighlightColor(0.5f), and code 7 returns
     * TRANSPARENT.
     */
    private static int getThemeColor (int themeColor, float alpha) {
        int color = Color.TRANSPARENT;
        Theme theme = Theme.current();

        if (theme != null)
            switch (themeColor) {
                case 1:
                    color = theme.getBackgroundColor(alpha);
                    break;
                case 2:
                    color = theme.getHighlightColor(alpha);
                    break;
                case 3:
                    color = theme.getContentColor(alpha);
                    break;
            }

        return color;
    }

    public static interface CustomImageTintColor {
        public void setImageTintColor (int color);
    }
    public static interface CustomTextColor {
        public void setCustomTextColor (int color);
    }

    /**
     * Raw attribute values; 0 in a code field means unset and turns that step off.
     */
    public static class ThemeAttributes {
        float imageTintAlpha;
        int imageTintColor;
        int textColor;
        float backgroundAlpha;
        int backgroundColor;
        int borderColor;
        int themeBorderColor;
        int borderWidth;
        int image;

        public ThemeAttributes(Context context, AttributeSet attrs) {
            // The TypedArray is recycled at the end of the constructor, once every value has been
            // copied out.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.APColorTheme);

            imageTintAlpha = a.getFloat(R.styleable.APColorTheme_imageTintAlpha, 1);
            imageTintColor = a.getInt(R.styleable.APColorTheme_imageTintColor, 0);
            textColor = a.getInt(R.styleable.APColorTheme_textColor, 0);
            backgroundAlpha = a.getFloat(R.styleable.APColorTheme_backgroundAlpha, 1);
            backgroundColor = a.getInt(R.styleable.APColorTheme_backgroundColor, 0);
            // borderColor is a literal color, read with getColor, unlike the theme codes read with
            // getInt.
            borderColor = a.getColor(R.styleable.APColorTheme_borderColor, 0);
            themeBorderColor = a.getInt(R.styleable.APColorTheme_themeBorderColor, 0);
            // The default width is one pixel scaled by the display density, for example 3 at a
            // density of 3.0.
            borderWidth = a.getInt(R.styleable.APColorTheme_borderWidth, (int) (1 * DeviceHelper.getDisplayDensity()));
            image = a.getInt(R.styleable.APColorTheme_image, 0);

            a.recycle();
        }

        protected boolean shouldTintImage() {
            // An alpha of 0 or below skips tinting even when a color code is set.
            return imageTintColor != 0 && imageTintAlpha > 0;
        }

        protected boolean shouldSetTextColor() {
            return textColor != 0;
        }

        protected boolean shouldSetBackground() {
            return backgroundColor != 0 && backgroundAlpha > 0;
        }

        private boolean shouldSetImage() {
            return image != 0;
        }

        protected boolean shouldSetBorder() {
            // A border needs a color from either source and a positive width.
            return (borderColor != 0 || themeBorderColor != 0) && borderWidth > 0;
        }

        protected int getBorderColor() {
            // A theme border code takes priority over a literal borderColor when both are set.
            return themeBorderColor != 0 ? getThemeColor(themeBorderColor, 1) : borderColor;
        }
    }
}
