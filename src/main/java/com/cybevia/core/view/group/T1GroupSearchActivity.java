/*
 * Concrete search screen that supplies the layout and an adapter that draws each section as a
 * title with its results split into two columns. Each result view is tagged with its app id and
 * given the activity as click listener; the base class turns such a click into fetching and
 * launching that app.
 */
package com.cybevia.core.view.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.SearchResult;
import com.cybevia.core.model.SearchResultSection;
import com.cybevia.core.view.custom.APImageView;

import java.util.ArrayList;

public class T1GroupSearchActivity extends GroupSearchActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.t1_a_group_search;
    }

    @Override
    public ArrayAdapter<SearchResultSection> getAdapter(Context context, ArrayList<SearchResultSection> sections, View.OnClickListener clickListener) {
        // The activity itself serves as both the context and the click listener.
        return new GroupResultAdapter(this, sections, this);
    }

    /**
     * Keeps a row's views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    protected static class ViewHolder {
        TextView sectionTitle;
        LinearLayout leftContainer;
        LinearLayout rightContainer;
    }

    private class GroupResultAdapter extends ArrayAdapter<SearchResultSection> {

        /**
         * Rows are read from this field, not from ArrayAdapter's own list, which the two-argument
         * super call leaves empty.
         */
        private ArrayList<SearchResultSection> sections;
        private View.OnClickListener listener;

        public GroupResultAdapter(Context context, ArrayList<SearchResultSection> sections, View.OnClickListener listener) {
            super(context, R.layout.t1_l_group_section);

            this.sections = sections;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Overridden because the base list holds no items; without this the list would show no
            // rows.
            return sections.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            LayoutInflater inflater = getLayoutInflater();

            // A recycled row already carries its holder in its tag, so only new rows are inflated
            // and tagged.
            if (view == null) {
                view = inflater.inflate(R.layout.t1_l_group_section, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.sectionTitle = (TextView) view.findViewById(R.id.lgs_title);
                viewHolder.leftContainer = (LinearLayout) view.findViewById(R.id.lgs_left_container);
                viewHolder.rightContainer = (LinearLayout) view.findViewById(R.id.lgs_right_container);
                view.setTag(viewHolder);
            }

            SearchResultSection section = sections.get(position);

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.sectionTitle.setText(section.getTitle());
            // A recycled row still holds the previous section's result views, so both columns are
            // emptied before they are refilled.
            viewHolder.leftContainer.removeAllViews();
            viewHolder.rightContainer.removeAllViews();

            // Results alternate between the columns. With five results, the first, third and fifth
            // go left and the second and fourth go right.
            boolean left = true;
            for (SearchResult result : section.getSearchResults()) {
                View resultView = inflater.inflate(R.layout.t1_l_group_result, null);
                TextView textView = (TextView) resultView.findViewById(R.id.lgr_title);
                textView.setText(result.getTitle());
                APImageView imageView = (APImageView) resultView.findViewById(R.id.lgr_thumbnail);
                imageView.loadImage(result.getThumbnail(), null);
                // The activity's onClick reads this tag as the id of the app to fetch.
                resultView.setTag(result.getAppyId());
                resultView.setOnClickListener(listener);

                if (left) {
                    viewHolder.leftContainer.addView(resultView);
                } else {
                    viewHolder.rightContainer.addView(resultView);
                }

                left = !left;
            }

            return view;
        }
    }

}
