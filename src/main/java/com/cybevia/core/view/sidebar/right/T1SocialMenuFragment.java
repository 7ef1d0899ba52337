/*
 * Shows a two-row social sidebar with a Facebook share row and a Twitter share row. getRowTags
 * fixes the tags and their order; an anonymous ArrayAdapter builds each row through createRowView,
 * and a tap broadcasts the tag at that position through sendIntent with no extras.
 */
package com.cybevia.core.view.sidebar.right;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.model.Theme;
import com.cybevia.core.view.sidebar.SidebarMenuFragment;
import com.dravotra.helper.StringHelper;

public class T1SocialMenuFragment extends SidebarMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.t1_f_sidebar_social, container, false);
        ListView listView = (ListView) v.findViewById(R.id.fss_menu_list);
        // The adapter gets the tag array only for its count of two; getView and the click listener
        // call getRowTags again, and since it returns the same two tags in the same order,
        // position 0 is Facebook and 1 is Twitter everywhere.
        ArrayAdapter<Integer> listAdapter = new ArrayAdapter<Integer>(getActivity(),
                R.layout.t1_l_sidebar_menu, getRowTags()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return createRowView(position, getRowTags()[position], convertView, parent);
            }
        };
        listView.setAdapter(listAdapter);
        listView.setDivider(new ColorDrawable(Theme.current().getBackgroundColor()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                rowDidTap(position, getRowTags()[position], id);
            }
        });
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void rowDidTap(int position, int tag, long id) {
        // Passing null lets the base class build a Bundle holding only the tag.
        super.sendIntent(tag, null);
    }

    private View createRowView(int position, int tag, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflates and attaches a holder only when no recycled view is passed in; otherwise the
        // stored holder is rebound.
        if (view == null) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            view = layoutInflater.inflate(R.layout.t1_l_sidebar_menu, null);

            SocialTabViewHolder viewHolder = new SocialTabViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.lsm_image);
            viewHolder.titleView = (TextView) view.findViewById(R.id.lsm_title);

            view.setTag(viewHolder);
        }

        SocialTabViewHolder viewHolder = (SocialTabViewHolder) view.getTag();

        viewHolder.imageView.setImageDrawable(getRowIcon(position, tag));
        viewHolder.titleView.setText(getRowTitle(position, tag));

        return view;
    }

    private Integer[] getRowTags() {
        return new Integer[]{AppManager.CONCIERGE_FACEBOOK_SHARE, AppManager.CONCIERGE_TWITTER_SHARE};
    }

    /**
     * Any tag other than the Facebook one gets the Twitter icon, which covers both tags getRowTags
     * returns.
     */
    private Drawable getRowIcon(int position, int tag) {
        int res;
        if (tag == AppManager.CONCIERGE_FACEBOOK_SHARE)
            res = R.drawable.s_facebook_icon;
        else
            res = R.drawable.s_twitter_icon;

        return getResources().getDrawable(res);
    }

    /**
     * Same two-way choice as getRowIcon: the Facebook tag gets the Facebook label and every other
     * tag the Twitter one.
     */
    private String getRowTitle(int position, int tag) {
        if (tag == AppManager.CONCIERGE_FACEBOOK_SHARE)
            return StringHelper.get(R.string.b_share_to_facebook);
        else
            return StringHelper.get(R.string.b_share_to_twitter);
    }

    /**
     * Static, so holders keep no reference to the fragment; each row view carries one in its tag.
     */
    static class SocialTabViewHolder {
        TextView titleView;
        ImageView imageView;
    }
}
