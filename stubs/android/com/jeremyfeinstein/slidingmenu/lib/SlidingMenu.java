/*
 * Stand-in for the SlidingMenu library's SlidingMenu (not served): a ViewGroup that holds the
 * activity's content and a behind view (the menu). Showing the menu slides the content aside by
 * the menu's width (its own width less the behind offset) to uncover the behind view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int DURATION_MS = 250;

    private View content;
    private View behind;
    private int mode = LEFT;
    private int behindOffset;
    private float fadeDegree;
    private float behindScrollScale;
    private Drawable shadow;
    private int shadowWidth;
    private final Paint fadePaint = new Paint();

    private boolean menuShowing;
    // 0 while the content covers the menu, 1 while the menu is fully shown.
    private float openFraction;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        // Drawn after the behind view, so it lies on top.
        addView(view);
    }

    public View getContent() {
        return content;
    }

    public void setMenu(View view) {
        if (behind != null) {
            removeView(behind);
        }
        behind = view;
        addView(view, 0);
        applyOpenFraction(openFraction);
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    /** The content is never dragged open here, so every mode acts as TOUCHMODE_NONE. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setBehindOffset(int px) {
        behindOffset = px;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        invalidate();
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
        applyOpenFraction(openFraction);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        slide(false, animate);
    }

    public void toggle() {
        slide(!menuShowing, true);
    }

    private void slide(boolean show, boolean animate) {
        menuShowing = show;
        if (animator != null) {
            animator.cancel();
        }
        float target = show ? 1f : 0f;
        if (!animate || getWidth() == 0) {
            applyOpenFraction(target);
            return;
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOpenFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private int menuWidth() {
        return Math.max(0, getMeasuredWidth() - behindOffset);
    }

    /** Moves the content (and the behind view, by the scroll scale) to the given open fraction. */
    private void applyOpenFraction(float fraction) {
        openFraction = fraction;
        int travel = menuWidth();
        // The way the content moves to uncover the menu: left for a menu at the right.
        int side = mode == RIGHT ? -1 : 1;
        if (content != null) {
            content.setTranslationX(side * fraction * travel);
        }
        if (behind != null) {
            behind.setTranslationX(-side * (1f - fraction) * travel * behindScrollScale);
            behind.setVisibility(fraction > 0f ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (behind != null) {
            behind.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (behind != null) {
            int left = mode == RIGHT ? width - menuWidth() : 0;
            behind.layout(left, 0, left + menuWidth(), height);
        }
        applyOpenFraction(openFraction);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        // The behind view is darkened by the fade degree while it is covered, less as it opens.
        if (child == behind && fadeDegree > 0f) {
            fadePaint.setColor(Color.argb((int) (255 * fadeDegree * (1f - openFraction)), 0, 0, 0));
            canvas.drawRect(behind.getLeft(), 0, behind.getRight(), getHeight(), fadePaint);
        }
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow lies outside the content's edge that faces the menu.
        if (shadow != null && content != null && openFraction > 0f) {
            int left;
            if (mode == RIGHT) {
                left = (int) (content.getRight() + content.getTranslationX());
            }
            else {
                left = (int) (content.getLeft() + content.getTranslationX()) - shadowWidth;
            }
            shadow.setBounds(left, 0, left + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }

    /** While the menu shows, a tap on the uncovered strip of content closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return menuShowing && isOnContent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing && event.getAction() == MotionEvent.ACTION_UP && isOnContent(event)) {
            showContent();
        }
        return menuShowing;
    }

    private boolean isOnContent(MotionEvent event) {
        if (content == null) {
            return false;
        }
        float x = event.getX() - content.getTranslationX();
        return x >= content.getLeft() && x < content.getRight();
    }
}
