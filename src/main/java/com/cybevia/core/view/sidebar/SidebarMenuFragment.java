/*
 * Base for the sidebar menus: sendIntent reports a tapped row as a local broadcast with action
 * ShowConcierge, carrying the row tag under ConciergeMenuTag.
 */
package com.cybevia.core.view.sidebar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

abstract public class SidebarMenuFragment extends Fragment {

    protected void sendIntent(int tag, Bundle args) {
        Intent intent = new Intent("ShowConcierge");

        // Null args gets an empty Bundle, so callers may pass none.
        if (args == null)
            args = new Bundle();
        args.putInt("ConciergeMenuTag", tag);

        intent.putExtras(args);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

}
