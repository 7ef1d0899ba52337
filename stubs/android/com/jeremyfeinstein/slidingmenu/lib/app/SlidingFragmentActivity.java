/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served): a FragmentActivity
 * whose window content is a SlidingMenu. setContentView fills the menu's content slot and
 * setBehindContentView its behind view.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    /** Looks in the content view first, then in the rest of the window, behind view included. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View content = slidingMenu == null ? null : slidingMenu.getContent();
        View view = content == null ? null : content.findViewById(id);
        if (view == null) {
            view = super.findViewById(id);
        }
        return (T) view;
    }
}
