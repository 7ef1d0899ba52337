/*
 * Shows the concierge sidebar as a plain list of integer tags. getRows chooses the tags once, when
 * the view is created, from the Appy enable flags and the single-app setting. The adapter turns
 * each tag into a title and icon, and a tap passes the tag at that position to rowDidTap. That
 * either broadcasts through the base class's sendIntent or, for the language tag, opens a choice
 * dialog that sets the content and interface language and launches the main activity again.
 */
package com.cybevia.core.view.sidebar.right;

import android.content.Context;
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
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Detail;
import com.cybevia.core.model.Theme;
import com.cybevia.core.view.main.MainActivity;
import com.cybevia.core.view.sidebar.SidebarMenuFragment;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;

import java.util.ArrayList;

public class T1ConciergeMenuFragment extends SidebarMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.t1_f_sidebar_concierge, container, false);

        // Rows are fixed at view creation; a flag that changes later shows only after the view is
        // created again.
        final ConciergeListAdapter adapter = new ConciergeListAdapter(getActivity(), getRows());
        final ListView listView = (ListView)v.findViewById(R.id.fsc_menu_list);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Theme.current().getBackgroundColor()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter array sets both the row order and the tag at each position, so the
                // tapped row's tag is read from it.
                rowDidTap(position, adapter.rows[position]);
            }
        });
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void rowDidTap(int position, int tag) {
        // A fresh Bundle is made for each tap, so extras from an earlier tap never carry over.
        Bundle args = new Bundle();
        // The website tag adds the website URL, then falls through to the broadcast. The language
        // tag opens the language dialog locally and broadcasts nothing. Cases match by value, so
        // placing it after default does not change which tag it catches.
        switch (tag) {
            case AppManager.CONCIERGE_SHOW_WEB_SITE:
                args.putString("urlToOpen", Detail.current().getWebsite());
                // falls through to send the intent with the website URL
            default:
                super.sendIntent(tag, args);
                break;
            case AppManager.CONCIERGE_LANGUAGE:
                showLanguageSelection();
                break;
        }
    }

    /**
     * List order is display order. Feedback and refresh always appear, and search appears only
     * when the app is not a single app. Every tag added here needs a case in
     * getRowTitle and getRowIcon. Otherwise its row shows an empty title and the app icon.
     */
    private Integer[] getRows() {
        ArrayList<Integer> rows = new ArrayList<>();
        Context context = getActivity();
        Appy appy = Appy.current();

        if (appy.isAboutEnable(context))
            rows.add(AppManager.CONCIERGE_ABOUT);
        rows.add(AppManager.CONCIERGE_FEEDBACK);
        if (appy.isSurveyEnable(context))
            rows.add(AppManager.CONCIERGE_SURVEY);
        if (appy.isDirectoryEnable(context))
            rows.add(AppManager.CONCIERGE_DIRECTORY);
        if (appy.isMapEnable(context))
            rows.add(AppManager.CONCIERGE_MAPS);
        if (appy.isWeatherEnable(context))
            rows.add(AppManager.CONCIERGE_WEATHER);
        if (appy.isLanguageEnable(context))
            rows.add(AppManager.CONCIERGE_LANGUAGE);
        if (appy.isWebsiteEnable(context))
            rows.add(AppManager.CONCIERGE_SHOW_WEB_SITE);

        rows.add(AppManager.CONCIERGE_REFRESH);

        if(!AppManager.getAppSetting().isSingleApp())
            rows.add(AppManager.CONCIERGE_SEARCH);

        // The returned array has one entry per added tag, so its length is the row count the
        // adapter reports.
        return rows.toArray(new Integer[rows.size()]);
    }

    /**
     * getAvailableLanguages is used as two aligned arrays: index 0 holds the button labels and
     * index 1 the language codes in the same order. The list must hold both entries, and the
     * tapped button's index picks the code. Example: tapping the third button gives which 2, so
     * that label and entry 2 of the code array go to setContentAndInterfaceLanguage.
     */
    private void showLanguageSelection() {
        final Appy appy = Appy.current();
        final ArrayList<String[]> availableLangauges = appy.getAvailableLanguages();
        TPChoiceDialog d = new TPChoiceDialog();
        d.setTitle(R.string.a_select_language);
        d.setMessage(R.string.m_select_language);
        // Only the label array becomes buttons; the code array is read later by the same index.
        d.setButtons(availableLangauges.get(0));
        d.setListener(new TPChoiceDialog.TPChoiceDialogListener() {
            @Override
            public void onDialogButtonPressed(TPDialog dialog, String item, int which) {
                appy.setCurrent();
                String code = availableLangauges.get(1)[which];
                AppManager.setContentAndInterfaceLanguage(item, code);
                AppManager.launchActivity(getActivity(), MainActivity.getClassByTemplate(), null, true);
            }
        });
        // Showing through the child fragment manager ties the dialog to this fragment rather than
        // to the activity.
        d.show(getChildFragmentManager(), null);
    }

    /**
     * Wraps the tag array; the rows field is also what the click listener reads.
     */
    private class ConciergeListAdapter extends ArrayAdapter<Integer> {

        Integer[] rows;

        public ConciergeListAdapter(Context context, Integer[] rows) {
            // The super call passes no objects, so ArrayAdapter's own list stays empty; getCount
            // is overridden because it would otherwise report zero rows.
            super(context, R.layout.t1_l_sidebar_menu);
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int tag = this.rows[position];

            if (view == null) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                // A view is inflated and given a holder only when no recycled view is passed in.
                view = layoutInflater.inflate(R.layout.t1_l_sidebar_menu, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.lsm_image);
                viewHolder.titleView = (TextView) view.findViewById(R.id.lsm_title);

                view.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // Icon and title are resolved from the tag on every bind rather than kept in the
            // holder, since a reused view may have shown another tag.
            viewHolder.imageView.setImageDrawable(getRowIcon(position, tag));
            viewHolder.titleView.setText(getRowTitle(position, tag));

            return view;
        }

        /**
         * Each of the ten tags getRows can add has a case here, so the empty default is reached
         * only by a tag added without one.
         */
        private String getRowTitle(int position, int tag) {
            String title;
            switch (tag) {
                case AppManager.CONCIERGE_ABOUT:
                    title = StringHelper.get(R.string.b_about);
                    break;
                case AppManager.CONCIERGE_FEEDBACK:
                    title = StringHelper.get(R.string.b_feedback);
                    break;
                case AppManager.CONCIERGE_SURVEY:
                    title = StringHelper.get(R.string.b_survey);
                    break;
                case AppManager.CONCIERGE_DIRECTORY:
                    // The directory label is b_directory formatted with the l_hotel string as its
                    // argument.
                    title = StringHelper.get(R.string.b_directory, StringHelper.get(R.string.l_hotel));
                    break;
                case AppManager.CONCIERGE_MAPS:
                    title = StringHelper.get(R.string.b_maps);
                    break;
                case AppManager.CONCIERGE_WEATHER:
                    title = StringHelper.get(R.string.b_weather);
                    break;
                case AppManager.CONCIERGE_LANGUAGE:
                    title = StringHelper.get(R.string.b_languages);
                    break;
                case AppManager.CONCIERGE_REFRESH:
                    title = StringHelper.get(R.string.b_refresh);
                    break;
                case AppManager.CONCIERGE_SEARCH:
                    title = StringHelper.get(R.string.b_search);
                    break;
                case AppManager.CONCIERGE_SHOW_WEB_SITE:
                    title = StringHelper.get(R.string.b_visit_website);
                    break;
                default:
                    title = "";
                    break;
            }
            return title;
        }

        /**
         * The resource id is chosen first and loaded once at the end; the same ten tags have cases
         * here as in getRowTitle.
         */
        private Drawable getRowIcon(int position, int tag) {
            int res;
            switch (tag) {
                case AppManager.CONCIERGE_ABOUT:
                    res = R.drawable.t1_about_icon;
                    break;
                case AppManager.CONCIERGE_FEEDBACK:
                    res = R.drawable.t1_feedback_icon;
                    break;
                case AppManager.CONCIERGE_SURVEY:
                    res = R.drawable.t1_survey_icon;
                    break;
                case AppManager.CONCIERGE_DIRECTORY:
                    res = R.drawable.t1_directory_icon;
                    break;
                case AppManager.CONCIERGE_MAPS:
                    res = R.drawable.t1_maps_icon;
                    break;
                case AppManager.CONCIERGE_WEATHER:
                    res = R.drawable.t1_weather_icon;
                    break;
                case AppManager.CONCIERGE_LANGUAGE:
                    res = R.drawable.t1_languages_icon;
                    break;
                case AppManager.CONCIERGE_REFRESH:
                    res = R.drawable.t1_refresh_icon;
                    break;
                case AppManager.CONCIERGE_SEARCH:
                    res = R.drawable.t1_search_icon;
                    break;
                case AppManager.CONCIERGE_SHOW_WEB_SITE:
                    res = R.drawable.t1_website_icon;
                    break;
                default:
                    res = R.drawable.app_icon;
                    break;
            }
            return getResources().getDrawable(res);
        }
    }

    /**
     * Cached in each row view's tag by getView so rebinding skips the view lookups.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView titleView;
    }
}
