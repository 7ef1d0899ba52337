package com.dravotra.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose swiping can be turned off and whose page scroll can be slowed down.
 */
public class TPPager extends ViewPager {

    private boolean swipeEnable = true;
    private ScaledScroller scroller;

    public TPPager(Context context) {
        super(context);
    }

    public TPPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When false, touches don't change the page; setCurrentItem still does.
     */
    public void setSwipeEnable(boolean enable) {
        swipeEnable = enable;
    }

    /**
     * Multiplies the duration of every page scroll by the factor.
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller == null) {
            // ViewPager keeps its Scroller and interpolator in private fields.
            try {
                Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
                interpolator.setAccessible(true);
                ScaledScroller scaled = new ScaledScroller(getContext(), (Interpolator) interpolator.get(null));
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(this, scaled);
                scroller = scaled;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        scroller.factor = factor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnable && super.onTouchEvent(ev);
    }

    private static class ScaledScroller extends Scroller {

        private double factor = 1.0;

        public ScaledScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }

}
