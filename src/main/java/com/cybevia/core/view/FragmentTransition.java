/*
 * Wraps a single fragment step: the constructor fixes the manager, fragment, container and
 * direction, optional setters add a tag and animations, and execute commits either a replace into
 * the container or a removal. Setters must be called before execute, because each transaction
 * reads the fields only when it is built.
 */
package com.cybevia.core.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cybevia.core.view.share.ComponentFragment;

public class FragmentTransition {

    protected FragmentManager fm;
    protected ComponentFragment fragment;
    protected String fragmentTag;
    protected int containerId;
    /**
     * Empty means no custom animations; only lengths two and four are applied, matching the two
     * setCustomAnimations overloads.
     */
    protected int[] animations = new int[0];
    protected boolean show;

    public FragmentTransition(FragmentManager fm, ComponentFragment fragment, int containerId, boolean show) {
        this.fm = fm;
        this.fragment = fragment;
        this.containerId = containerId;
        this.show = show;
    }

    public void execute() {
        if (show) {
            enterTransition();
        } else {
            exitTransition();
        }
    }

    public void setFragmentTag(String tag) {
        this.fragmentTag = tag;
    }

    public void setCustomAnimations(int enter, int exit) {
        this.animations = new int[]{enter, exit};
    }

    public void setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        this.animations = new int[]{enter, exit, popEnter, popExit};
    }

    protected void enterTransition() {
        FragmentTransaction ft = fm.beginTransaction();
        if (animations.length == 2) {
            ft.setCustomAnimations(animations[0], animations[1]);
        } else if (animations.length == 4) {
            ft.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        // Replace removes whatever fragment currently sits in the container; a null tag leaves the
        // fragment untagged.
        ft.replace(containerId, fragment, fragmentTag);
        ft.commit();
    }

    protected void exitTransition() {
        FragmentTransaction ft = fm.beginTransaction();
        if (animations.length == 2) {
            ft.setCustomAnimations(animations[0], animations[1]);
        } else if (animations.length == 4) {
            ft.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        // The container id is not used here; removal works on the fragment instance itself.
        ft.remove(fragment);
        ft.commit();
    }

}
