/*
 * Square menu preview that loads its image from the url field and colours its title with the
 * theme's highlight color when its section is current, or the content color otherwise. It starts
 * highlighted for section 0, then follows a local "Section did change" broadcast that carries the
 * "Current section" index. The side of the square is computed once and shared by all instances
 * through a static field.
 */
package com.cybevia.core.view.section.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Theme;
import com.cybevia.core.view.custom.APImageView;
import com.dravotra.helper.DeviceHelper;

public class T1MenuPreviewFragment extends MenuPreviewFragment {

    /**
     * Side length in pixels, shared by all previews, where 0 means not yet computed. On phones it
     * is 80 times the width ratio, so a ratio of 1.5 gives 120; on other devices it is the dp_120
     * dimension.
     */
    public static int size = 0;

    private int highlightColor = 0;
    private int contentColor = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Theme theme = Theme.current();
        // The colors are read before setActive or setInactive below, which both depend on them.
        highlightColor = theme.getHighlightColor();
        contentColor = theme.getContentColor();

        if (size == 0) {
            size = (int) (DeviceHelper.isPhone() ? 80.0 * DeviceHelper.getWidthRatio() : getActivity().getResources().getDimension(R.dimen.dp_120));
        }

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.fmp_layout);
        // Replaces the inflated layout params with a size-by-size square.
        layout.setLayoutParams(new ViewGroup.LayoutParams(size, size));

        ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.fmp_progress);

        APImageView backgroundImageView = (APImageView) view.findViewById(R.id.fmp_image);
        backgroundImageView.loadImageWithProgressBar(url, pbLoading);

        if (section == 0) {
            // Section 0 counts as current until a change broadcast arrives.
            setActive();
        } else {
            setInactive();
        }

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(sectionDidChange, new IntentFilter("Section did change"));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(sectionDidChange);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_menu_preview;
    }

    public void setActive() {
        titleLabel.setTextColor(highlightColor);
    }

    public void setInactive() {
        titleLabel.setTextColor(contentColor);
    }

    // region - Receivers

    private BroadcastReceiver sectionDidChange = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getExtras();
            // A missing "Current section" value reads as 0, which highlights the section 0
            // preview.
            int idx = b.getInt("Current section");

            // Every preview receives the same broadcast and sets its own color, so only the one
            // matching the index stays highlighted.
            if (getSection() == idx) {
                setActive();
            } else {
                setInactive();
            }
        }
    };

    // endregion
}
