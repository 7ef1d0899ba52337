/*
 * Builds the page screen, taking one path on phones and another on tablets after the parent class
 * returns the view. On phones it wires previous and next arrows that broadcast page-change
 * requests. It also adds a scroll listener that slides the page info block upward as the content
 * scrolls, and sizes a reward banner whose height feeds into the description's top margin. On
 * tablets it sizes a row of action buttons by weight and lets two of them switch between an item
 * list and the media pager. Both paths add item preview child fragments on first creation, and
 * setupMedia fills the media pager with image or video fragments.
 */
package com.cybevia.core.view.page;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.AbstractMedia;
import com.cybevia.core.model.Image;
import com.cybevia.core.model.Item;
import com.cybevia.core.model.Page;
import com.cybevia.core.model.Reward;
import com.cybevia.core.model.Theme;
import com.cybevia.core.model.Video;
import com.cybevia.core.object.User;
import com.cybevia.core.view.custom.APButton;
import com.cybevia.core.view.custom.APImageView;
import com.cybevia.core.view.custom.APLinearLayout;
import com.cybevia.core.view.custom.APRelativeLayout;
import com.cybevia.core.view.custom.APTextView;
import com.cybevia.core.view.custom.ImageFragment;
import com.cybevia.core.view.custom.PurchasePageButton;
import com.cybevia.core.view.custom.VideoFragment;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.widget.TPPager;
import com.dravotra.widget.TPStatePagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

public class T1PageFragment extends PageFragment {

    private PurchasePageButton cartActionButton;
    /**
     * Extra top offset in pixels for the description: dp_36 when the map or cart button is visible
     * on a phone, otherwise 0. It is read by updatePageInfoHeight.
     */
    private int actionBarHeight = 0;

    private APRelativeLayout rewardInfoContainer;
    private APImageView badgeImageView;
    private APTextView rewardInfoTextView;
    private TextView descriptionTextView;
    /**
     * Kept so onDestroyView can detach it; it stays null on tablets, where no listener is added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    public T1PageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final Page page = getPage();
        APButton mapButton = (APButton) view.findViewById(R.id.fp_map_button);

        if (DeviceHelper.isPhone()) {
            // Phone

            ImageView prevButton = (ImageView) view.findViewById(R.id.fp_left_arrow);
            ImageView nextButton = (ImageView) view.findViewById(R.id.fp_right_arrow);

            PurchasePageButton cartActionButton = (PurchasePageButton) view.findViewById(R.id.fp_cart_action);

            rewardInfoContainer = (APRelativeLayout) view.findViewById(R.id.fp_reward_info_container);
            badgeImageView = (APImageView) view.findViewById(R.id.fp_badge);
            rewardInfoTextView = (APTextView) view.findViewById(R.id.fp_reward_info);
            descriptionTextView = (TextView) view.findViewById(R.id.fp_description);

            // Terms text is shown only when Validation accepts it; otherwise both the heading and
            // the content are hidden so no empty section remains.
            if (Validation.isValid(page.getTermsAndConditions())) {
                TextView tncTextView = (TextView) view.findViewById(R.id.fp_terms_and_condition_content);
                tncTextView.setText(page.getTermsAndConditions());
            }
            else {
                view.findViewById(R.id.fp_terms_and_condition_title).setVisibility(View.GONE);
                view.findViewById(R.id.fp_terms_and_condition_content).setVisibility(View.GONE);
            }

            // totalPage is inherited. With a single page the arrows become INVISIBLE rather than
            // GONE, so they keep their space and the layout does not shift.
            if (totalPage > 1) {
                prevButton.setOnClickListener(navigationListener);
                nextButton.setOnClickListener(navigationListener);
            }
            else {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            }

            final LinearLayout pageInfoContainer = (LinearLayout) view.findViewById(R.id.fp_page_info_container);

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageInfoContainer.getLayoutParams();
            final ScrollView scrollView = (ScrollView) view.findViewById(R.id.fp_scrollview);

            // Captured once, so each scroll step works from the original margin and not from the
            // last adjusted one.
            final int marginTop = params.topMargin;

            // Moves the info block up by the scroll distance until it reaches the top edge. With a
            // starting margin of 200px, scrollY 50 gives 150; scrollY 300 would give -100 and is
            // clamped to 0. The same params object is changed each time and set again so the view
            // is laid out anew.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int contentOffsetY = scrollView.getScrollY();
                    int newMargin = marginTop - contentOffsetY;

                    if (newMargin < 0) {
                        newMargin = 0;
                    }

                    params.setMargins(0, newMargin, 0, 0);
                    pageInfoContainer.setLayoutParams(params);
                }
            });

            // Must run before updateViewForReward, because updatePageInfoHeight adds
            // actionBarHeight to the description margin.
            if (mapButton.getVisibility() != View.GONE || cartActionButton.getVisibility() != View.GONE) {
                actionBarHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.dp_36);
            }
            updateViewForReward();
        }
        else {
            // Tablet

            APLinearLayout pageActionContainer = (APLinearLayout) view.findViewById(R.id.fp_page_action_container);
            // The weight sum starts from the layout value and loses the weight of each button
            // hidden below, so the visible buttons share the full row width.
            float weightSum = pageActionContainer.getWeightSum();

            itemScrollView = (ScrollView) view.findViewById(R.id.fp_item_scrollview);

            viewItemButton = (APButton) view.findViewById(R.id.fp_item_button);
            viewGalleryButton = (APButton) view.findViewById(R.id.fp_gallery_button);

            if (page.hasItem()) {
                viewItemButton.setOnClickListener(switchListener);
                viewGalleryButton.setOnClickListener(switchListener);
            }
            else {
                viewItemButton.setVisibility(View.GONE);
                viewGalleryButton.setVisibility(View.GONE);
                // Both item and gallery buttons go together: without items there is nothing to
                // switch between.
                weightSum -= ((LinearLayout.LayoutParams) viewItemButton.getLayoutParams()).weight;
                weightSum -= ((LinearLayout.LayoutParams) viewGalleryButton.getLayoutParams()).weight;
            }

            if (mapButton.getVisibility() == View.GONE) {
                weightSum -= ((LinearLayout.LayoutParams)mapButton.getLayoutParams()).weight;
            }

            // Example: if the item, gallery and map buttons each weigh 1 and are the only weights,
            // a page without items and with the map hidden leaves 0. The whole row is then hidden
            // instead of being given a zero weight sum.
            if (weightSum != 0) {
                pageActionContainer.setWeightSum(weightSum);
            }
            else {                
                pageActionContainer.setVisibility(View.GONE);
            }

            // The item scroll view is only ever made visible here; without items its state from
            // the layout is left unchanged.
            if (page.hasItem()) {
                view.findViewById(R.id.fp_item_scrollview).setVisibility(View.VISIBLE);
            }
        }

        // On recreation the child fragment manager restores the previews it already holds, so
        // adding them again would duplicate every item.
        if (savedInstanceState == null) {
            // Load product preview
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // One preview fragment per item, all added to the same container in a single
            // transaction.
            for (Item item : page.getItems()) {
                ft.add(R.id.fp_item_container, ItemPreviewFragment.newInstance(item));
            }

            ft.commit();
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Page page = getPage();

        // page.isViewing is called only on becoming visible; being hidden triggers nothing here.
        if (isVisibleToUser) {
            page.isViewing();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_page;
    }

    @Override
    protected void setupMedia(View view) {
        final Page page = getPage();
        final Theme theme = Theme.current();
        final ArrayList<AbstractMedia> medias = page.getMedias();

        // Each index maps straight into medias, so every entry must be an Image or a Video.
        // Anything else fails the Video cast.
        TPStatePagerAdapter adapter = new TPStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment createFragment(int idx) {
                AbstractMedia media = medias.get(idx);
                return media instanceof Image ? ImageFragment.newInstance((Image) media) : VideoFragment.newInstance((Video) media);
            }
        };

        // The section count equals the media count, so createFragment is only asked for indices
        // that exist in medias.
        adapter.setTotalSection(medias.size());

        mediaPager = (TPPager) view.findViewById(R.id.fp_media_pager);
        mediaPager.setAdapter(adapter);
        // Keeps every media fragment attached instead of rebuilding them while swiping; with n
        // media items, all n stay alive.
        mediaPager.setOffscreenPageLimit(medias.size());

        mediaPagerIndicator = (UnderlinePageIndicator) view.findViewById(R.id.fp_media_pager_indicator);
        // Indicator colors follow the current Theme, the highlight color marking the selected
        // media.
        mediaPagerIndicator.setSelectedColor(theme.getHighlightColor());
        mediaPagerIndicator.setBackgroundColor(theme.getContentColor());
        mediaPagerIndicator.setViewPager(mediaPager);
    }

    @Override
    protected void updateViewForReward() {
        Reward reward = getReward();
        User user = User.current();

        // A height of 0 collapses the banner when either the user or the reward is missing.
        // Otherwise it gets dp_64 and shows the user's badge and the reward description.
        if (user == null || reward == null) {
            rewardInfoContainer.setHeight(0.0);
        }
        else {
            badgeImageView.loadImage(user.getBadgeURL(), null);
            rewardInfoTextView.setText(reward.getDescription());

            rewardInfoContainer.setHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.dp_64));
        }

        // The description margin has to follow the banner height, so it is recomputed after every
        // banner change.
        updatePageInfoHeight();
    }

    private void updatePageInfoHeight() {
        Resources res = getActivity().getResources();
        // Top margin equals dp_36 plus actionBarHeight, plus dp_64 when getReward() is non-null.
        // This check looks only at the reward, not at whether a user exists.
        int margin = res.getDimensionPixelSize(R.dimen.dp_36) + actionBarHeight;

        if (getReward() != null) {
            margin += res.getDimensionPixelSize(R.dimen.dp_64);
        }

        // The copy keeps only width and height from the current params; setMargins then sets the
        // left, right and bottom margins to 0.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(descriptionTextView.getLayoutParams());
        params.setMargins(0, margin, 0, 0);

        descriptionTextView.setLayoutParams(params);
    }

    private void setButtonAsActive(Button button) {
        // The active button takes the theme highlight color, and the inactive one goes
        // transparent.
        button.setBackgroundColor(Theme.current().getHighlightColor());
    }

    private void setButtonAsInActive(Button button) {
        button.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Attached only on tablets when the page has items; it shows either the item list or the media
     * pager. INVISIBLE keeps the hidden view's space, so switching does not reflow the layout.
     */
    private View.OnClickListener switchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.fp_item_button) {
                itemScrollView.setVisibility(View.VISIBLE);
                mediaPager.setVisibility(View.INVISIBLE);

                setButtonAsActive(viewItemButton);
                setButtonAsInActive(viewGalleryButton);
            }
            else if (view.getId() == R.id.fp_gallery_button) {
                itemScrollView.setVisibility(View.INVISIBLE);
                mediaPager.setVisibility(View.VISIBLE);

                setButtonAsActive(viewGalleryButton);
                setButtonAsInActive(viewItemButton);
            }
        }
    };

    /**
     * Sends a local broadcast named ShowPrevPage or ShowNextPage, depending on which arrow was
     * pressed; a click from any other id sends nothing.
     */
    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;

            if (view.getId() == R.id.fp_left_arrow) {
                intent = new Intent("ShowPrevPage");
            }
            else if (view.getId() == R.id.fp_right_arrow) {
                intent = new Intent("ShowNextPage");
            }

            if (intent != null) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
    };
}
