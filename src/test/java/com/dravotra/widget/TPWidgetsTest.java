/*
 * Checks two custom widgets in a Robolectric activity: that a text view inflated from an app
 * layout carries the asset font family, and that a TPPager with swiping off stays on its page
 * under a drag yet still pages when setCurrentItem is called.
 */
package com.dravotra.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class TPWidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void textWidgetFromAnAppLayoutGetsTheAssetFont() {
        View row = LayoutInflater.from(activity).inflate(R.layout.l_user_activity, null);
        TextView title = row.findViewById(R.id.lua_title);
        assertEquals("Roboto-Regular.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void pagerWithSwipeOffIgnoresDragsButPagesBySetCurrentItem() {
        TPPager pager = new TPPager(activity);
        // A minimal adapter of three plain views, so pages 0 to 2 exist.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            public Object instantiateItem(ViewGroup c, int i) {
                View v = new View(c.getContext());
                c.addView(v);
                return v;
            }

            public void destroyItem(ViewGroup c, int i, Object o) {
                c.removeView((View) o);
            }
        });
        pager.setScrollDurationFactor(1.5);
        pager.setSwipeEnable(false);
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Sends a right-to-left drag: DOWN at x=300, MOVE every 50 px down to x=50, then UP at
        // x=0, with event times rising by 50 ms from t to t+300.
        for (int x = 300, a = MotionEvent.ACTION_DOWN; x >= 0; x -= 50, a = x > 0 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, a, x, 100, 0));
        }
        // The drag moved no page.
        assertEquals(0, pager.getCurrentItem());
        // Paging in code still works, here to the last of the three pages.
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }
}
