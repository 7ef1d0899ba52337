/*
 * An ImageView that can force its measured size to a fixed ratio and can load an image from a URL.
 * Ratios come from LayoutRatio XML attributes or the setters; onMeasure lets ImageView measure
 * first, then recomputes one side from the other. Image loading goes through ImageHelper, sets the
 * bitmap on success, and forwards the result to an optional listener.
 */
package com.dravotra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tp.library.android.R;
import com.dravotra.helper.ImageHelper;
import com.dravotra.helper.Validator;

public class TPImageView extends ImageView {

    /**
     * Zero means no ratio; when both are non-zero, widthByHeight takes priority in onMeasure.
     */
    private float heightByWidth;
    private float widthByHeight;

    public TPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        heightByWidth = 0f;
        widthByHeight = 0f;

        // parse custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutRatio);

        // Only attributes present in the XML are visited. widthByHeight and heightByWidth read a
        // float ratio, while squareByWidth and squareByHeight force a 1:1 ratio on one side.
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.LayoutRatio_widthByHeight:
                    widthByHeight = a.getFloat(attr, 0.0f);
                    break;
                case R.styleable.LayoutRatio_heightByWidth:
                    heightByWidth = a.getFloat(attr, 0.0f);
                    break;
                case R.styleable.LayoutRatio_squareByWidth:
                    // If both heightByWidth and squareByWidth are present, whichever is visited
                    // later sets the value.
                    heightByWidth = 1f;
                    break;
                case R.styleable.LayoutRatio_squareByHeight:
                    widthByHeight = 1f;
                    break;
            }
        }

        a.recycle();
    }

    public void setWidth(double width) {
        // Needs existing layout params, and the double is truncated, e.g. 12.9 becomes 12.
        getLayoutParams().width = (int) width;
    }

    public void setHeight(double height) {
        getLayoutParams().height = (int) height;
    }

    public void setSize(double width, double height) {
        getLayoutParams().width = (int) width;
        getLayoutParams().height = (int) height;
    }

    public void loadImage(String url, final ImageHelper.ImageDownloaderListener listener) {
        // A URL that Validator rejects reports failure at once, with id 0 and no bitmap, and no
        // download starts.
        if (!Validator.isValid(url)) {
            if (listener != null) {
                listener.onDone(false, 0, null);
            }
        } else {
            final TPImageView view = this;
            ImageHelper.loadImage(url, new ImageHelper.ImageDownloaderListener() {
                @Override
                public void onDone(boolean success, int id, Bitmap bitmap) {

                    // Failed or empty results keep the current image; the caller's listener still
                    // hears every outcome.
                    if (success && bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }

                    if (listener != null) {
                        listener.onDone(success, id, bitmap);
                    }
                }
            });
        }
    }

    public void loadImageWithProgressBar(String url, final ProgressBar downloadIndicator) {
        downloadIndicator.setVisibility(View.VISIBLE);
        loadImage(url, new ImageHelper.ImageDownloaderListener() {
            @Override
            public void onDone(boolean success, int id, Bitmap bitmap) {
                // Hidden on both success and failure, including a rejected URL, which hides it
                // right after it was shown.
                downloadIndicator.setVisibility(View.GONE);
            }
        });
    }

    public void setHeightByWidth(float hw) {
        heightByWidth = hw;
    }

    public void setWidthByHeight(float wh) {
        widthByHeight = wh;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // start from the measured size, then apply the ratio
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: measured height 200 with widthByHeight 1.5 gives width 300; measured width 400
        // with heightByWidth 0.5 gives height 200. The int cast truncates fractions.
        if (widthByHeight != 0) {
            width = (int) (height * widthByHeight);
        } else if (heightByWidth != 0) {
            height = (int) (width * heightByWidth);
        }

        setMeasuredDimension(width, height);
    }

}
