/*
 * About screen on the t1 layout: after the base view is built it either hides the book button and
 * pushes the description down, or wires the button to showWebsite. On phones it also adds a scroll
 * listener that shifts the page info block up as the content scrolls, and removes that listener
 * when the view is destroyed.
 */
package com.cybevia.core.view.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Detail;
import com.cybevia.core.view.custom.APButton;
import com.dravotra.helper.DeviceHelper;

public class T1AboutFragment extends AboutFragment {

    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_about;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Detail.current().getAbout();

        TextView descriptionTextView = (TextView) view.findViewById(R.id.fa_description);
        APButton bookButton = (APButton) view.findViewById(R.id.fa_book);

        // Without a website the button is hidden and the description gets a top margin from the
        // dp_36 dimension.
        if (!Detail.current().hasWebsite()) {
            // Remove book button
            int marginTop = getActivity().getResources().getDimensionPixelSize(R.dimen.dp_36);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(descriptionTextView.getLayoutParams());
            // setMargins zeroes left, right and bottom, keeping only the new top margin.
            params.setMargins(0, marginTop, 0, 0);
            descriptionTextView.setLayoutParams(params);

            bookButton.setVisibility(View.GONE);
        } else {
            // Change book button
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebsite();
                }
            });
        }

        if (DeviceHelper.isPhone()) {
            final LinearLayout pageInfoContainer = (LinearLayout) view.findViewById(R.id.fa_page_info_container);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageInfoContainer.getLayoutParams();
            final ScrollView scrollView = (ScrollView) view.findViewById(R.id.fa_scrollview);

            // The margin from the layout is captured once as the resting position; every scroll
            // offset is measured against it.
            final int marginTop = params.topMargin;
            // Move the page info up with the scroll, never above the top
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int contentOffsetY = scrollView.getScrollY();

                    // Example: a 120px resting margin at scrollY 50 gives 70, and at scrollY 200
                    // gives -80, which is clamped to 0 so the block stops at the top.
                    int newMarginTop = marginTop - contentOffsetY;
                    if (newMarginTop < 0) {
                        newMarginTop = 0;
                    }

                    // The same params object taken from the view is mutated, so setLayoutParams is
                    // needed to make the view lay out again.
                    params.setMargins(0, newMarginTop, 0, 0);
                    pageInfoContainer.setLayoutParams(params);
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The scroll listener sits on the window's observer, which outlives this view.
        if (scrollListener != null) {
            getView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onDestroyView();
    }

}
