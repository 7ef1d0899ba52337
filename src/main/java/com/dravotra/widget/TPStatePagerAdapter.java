/*
 * A FragmentStatePagerAdapter whose page count is set by the caller and whose pages come from the
 * subclass's createFragment. When the pager hands back a fragment, its private saved-state bundle
 * is reached by reflection and given the class loader that loaded Fragment, so the state it
 * carries can be unpacked.
 */
package com.dravotra.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.reflect.Field;

abstract public class TPStatePagerAdapter extends FragmentStatePagerAdapter {

    //
    // Members
    //
    private int totalSection;

    // ///////////////////////////////////////////////////////////////////////
    // Constructor
    // ///////////////////////////////////////////////////////////////////////
    public TPStatePagerAdapter(FragmentManager fm) {
        super(fm);
        totalSection = 0;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////////////////////////////////
    public void setTotalSection(int totalSections) {
        totalSection = totalSections;
    }

    // ///////////////////////////////////////////////////////////////////////
    // FragmentPagerAdapter override
    // ///////////////////////////////////////////////////////////////////////
    @Override
    public Fragment getItem(int idx) {
        return createFragment(idx);
    }

    @Override
    public int getCount() {
        // Starts at 0, so the pager shows no pages until setTotalSection is called.
        return totalSection;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // give the restored fragment state the fragment class loader
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        try {
            // mSavedFragmentState is a private field of the support Fragment class; if it is
            // absent or inaccessible, the exception is printed and the fragment is returned
            // unchanged.
            Field saveFragmentStateField = Fragment.class
                    .getDeclaredField("mSavedFragmentState");
            saveFragmentStateField.setAccessible(true);
            Bundle savedFragmentState = (Bundle) saveFragmentStateField.get(fragment);
            // Null when the fragment has no saved state, such as on first creation.
            if (savedFragmentState != null) {
                savedFragmentState.setClassLoader(Fragment.class.getClassLoader());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Override method
    // ///////////////////////////////////////////////////////////////////////
    public abstract Fragment createFragment(int idx);
}
