/*
 * Builds the about screen from the current Detail's About data and the current Appy title: it
 * inflates the layout chosen by the subclass, fills title and description, sets up an image pager
 * with an underline indicator coloured from the current Theme, and adds one view per facility to a
 * grid. newInstance always returns the T1 variant, and showWebsite hands opening the site to
 * whichever receiver listens for the ShowConcierge local broadcast.
 */
package com.cybevia.core.view.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.model.About;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Detail;
import com.cybevia.core.model.Image;
import com.cybevia.core.model.Theme;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.custom.APTextView;
import com.cybevia.core.view.custom.ImageFragment;
import com.cybevia.core.view.share.ConciergeFragment;
import com.dravotra.widget.TPPager;
import com.dravotra.widget.TPStatePagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

public abstract class AboutFragment extends ConciergeFragment implements SkinnableFragment {

    private TPPager mediaPager;
    private UnderlinePageIndicator mediaPagerIndicator;

    public static AboutFragment newInstance() {
        return new T1AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass's layout must contain every view id looked up here and in setupMediaPager.
        View view = inflater.inflate(getLayoutResId(), null, false);

        About about = Detail.current().getAbout();

        TextView titleTextView = (TextView) view.findViewById(R.id.fa_title);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.fa_description);

        titleTextView.setText(Appy.current().getTitle());
        descriptionTextView.setText(about.getDescription());

        setupMediaPager(about, view);

        // Facility views are added to each new layout, also when state is being restored.
        GridLayout facilityContainer = (GridLayout) view.findViewById(R.id.fa_facility_container);

        // An empty facility list leaves the grid empty; each entry becomes its own inflated row
        // view.
        for (String facility : about.getFacilities()) {
            View facilityView = inflater.inflate(R.layout.t1_l_facility_view, null, false);
            APTextView facilityTextView = (APTextView) facilityView.findViewById(R.id.lfv_title);
            facilityTextView.setText(facility);
            facilityContainer.addView(facilityView);
        }

        return view;
    }

    private void setupMediaPager(About about, View view) {
        Theme theme = Theme.current();
        final ArrayList<Image> images = about.getImages();

        // Pages are created lazily by index, each wrapping one Image in an ImageFragment; the
        // child fragment manager ties their lifetime to this fragment.
        TPStatePagerAdapter adapter = new TPStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment createFragment(int idx) {
                Image media = images.get(idx);
                return ImageFragment.newInstance(media);
            }
        };

        adapter.setTotalSection(images.size());

        mediaPager = (TPPager) view.findViewById(R.id.fa_media_pager);
        mediaPager.setAdapter(adapter);
        // Keeping as many offscreen pages as there are images holds every image page once created,
        // so swiping back does not rebuild them.
        mediaPager.setOffscreenPageLimit(images.size());

        mediaPagerIndicator = (UnderlinePageIndicator) view.findViewById(R.id.fa_media_pager_indicator);
        mediaPagerIndicator.setSelectedColor(theme.getHighlightColor());
        mediaPagerIndicator.setBackgroundColor(theme.getContentColor());
        mediaPagerIndicator.setViewPager(mediaPager);
    }

    protected void showWebsite() {
        // Extras carry the concierge menu tag and the website from the current Detail; the
        // broadcast stays within this app's process.
        Intent intent = new Intent("ShowConcierge");
        intent.putExtra("ConciergeMenuTag", AppManager.CONCIERGE_SHOW_WEB_SITE);
        intent.putExtra("urlToOpen", Detail.current().getWebsite());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

}
