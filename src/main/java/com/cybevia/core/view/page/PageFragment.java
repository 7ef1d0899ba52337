/*
 * Base screen for one page. It reloads the page by id, shows its title, content and purchase
 * button, lets the subclass build the media area, and offers a map button only for pages with a
 * location. The map button opens no map itself but broadcasts a ShowConcierge request with the
 * page's title and coordinates. When the loyalty program is on, a local receiver for UserDidUpdate
 * calls the subclass's updateViewForReward, and getReward gives subclasses the active reward for
 * the current user. pageId and totalPage survive recreation through the saved state.
 */
package com.cybevia.core.view.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Page;
import com.cybevia.core.model.Reward;
import com.cybevia.core.object.User;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.custom.APButton;
import com.cybevia.core.view.custom.PurchasePageButton;
import com.dravotra.widget.TPPager;
import com.viewpagerindicator.UnderlinePageIndicator;

public abstract class PageFragment extends Fragment implements SkinnableFragment {

    public static final String SHOW_NEXT_PAGE = "ShowNextPage";
    public static final String SHOW_PREV_PAGE = "ShowPrevPage";
    protected long pageId;
    /**
     * Set by newInstance and saved with pageId so it survives recreation; this class only stores
     * it.
     */
    protected int totalPage;

    // Layout
    protected TPPager mediaPager;
    protected UnderlinePageIndicator mediaPagerIndicator;

    protected APButton viewGalleryButton;
    protected ScrollView itemScrollView;
    protected APButton viewItemButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root have no
        // container to apply to.
        View view = inflater.inflate(getLayoutResId(), null, false);

        if (savedInstanceState != null) {
            pageId = savedInstanceState.getLong("pageId");
            totalPage = savedInstanceState.getInt("totalPage");
        }

        Page page = getPage();
        TextView titleTextView = (TextView) view.findViewById(R.id.fp_title);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.fp_description);
        PurchasePageButton cartActionButton = (PurchasePageButton) view.findViewById(R.id.fp_cart_action);
        APButton mapButton = (APButton) view.findViewById(R.id.fp_map_button);

        titleTextView.setText(page.getTitle());
        descriptionTextView.setText(page.getContent());
        cartActionButton.initWithPage(page);

        // Hook for the subclass to set up its media views in the inflated root, after the texts
        // are filled.
        setupMedia(view);

        if (!page.hasLocation()) {
            mapButton.setVisibility(View.GONE);
        }
        else {
            mapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMap();
                }
            });
        }

        // Registering here and unregistering in onDestroyView both depend on the loyalty flag. They
        // stay paired only if the flag does not change in between.
        if (User.isEnableLoyaltyProgram()) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
            lbm.registerReceiver(userUpdateReceiver, new IntentFilter("UserDidUpdate"));
        }

        // Runs on every view creation, so a page whose view is rebuilt passes here again.
        page.isViewing();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (User.isEnableLoyaltyProgram()) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
            lbm.unregisterReceiver(userUpdateReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("pageId", pageId);
        outState.putInt("totalPage", totalPage);
        super.onSaveInstanceState(outState);
    }

    public static PageFragment newInstance(Page page, int totalPage) {
        PageFragment pf = new T1PageFragment();
        pf.pageId = page.getId();
        pf.totalPage = totalPage;
        return pf;
    }

    public Page getPage() {
        return (Page) new Page().findById(pageId);
    }

    /**
     * Null when User.current() is null. Otherwise it queries with getPageId rather than the getId
     * stored in pageId, together with the current Appy id and the user's uid; getPage runs a fresh
     * lookup here.
     */
    public Reward getReward() {
        User user = User.current();
        return user == null ? null : Reward.findActiveReward(getPage().getPageId(), Appy.current().getAppyId(), user.getUid());
    }

    protected abstract void setupMedia(View rootView);

    /**
     * A field, so the same receiver instance is registered in onCreateView and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateViewForReward();
        }
    };

    protected abstract void updateViewForReward();

    /**
     * The extra keys equal MapsFragment's DESTINATION_* constant values, so they match what
     * MapsFragment.newInstance reads; ConciergeMenuTag selects the maps entry.
     */
    protected void showMap() {
        Page page = getPage();

        Intent intent = new Intent("ShowConcierge");
        intent.putExtra("ConciergeMenuTag", AppManager.CONCIERGE_MAPS);
        intent.putExtra("DestinationTitle", page.getTitle());
        intent.putExtra("DestinationLatitude", page.getLatitude());
        intent.putExtra("DestinationLongitude", page.getLongitude());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
