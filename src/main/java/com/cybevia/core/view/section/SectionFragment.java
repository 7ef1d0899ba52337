package com.cybevia.core.view.section;

import android.support.v4.app.Fragment;

/**
 * Fragment that is notified when its visibility to the user changes.
 */
public abstract class SectionFragment extends Fragment {
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Base state is updated first, so getUserVisibleHint() already returns the new value
        // inside visibilityChange.
        super.setUserVisibleHint(isVisibleToUser);

        visibilityChange(isVisibleToUser);
    }

    /**
     * The fragment has changed its visibility status.
     *
     * <p>This method is called when the fragment is shown or hidden from the user.</p>
     */
    public abstract void visibilityChange(boolean isVisibleToUser);
}
