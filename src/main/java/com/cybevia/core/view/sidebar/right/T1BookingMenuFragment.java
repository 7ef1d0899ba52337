/*
 * Shows the booking sidebar as an expandable list whose groups getSections builds once: a website
 * group when the booking URL is valid, a cart group always, then one group per menu that has
 * bookable pages, with those pages as child rows. Taps on groups whose tag is not -1, and every
 * child tap, go to rowDidTap. It either broadcasts through the base class's sendIntent or, for a
 * page with no action URL, adds the page to the cart and broadcasts nothing. The adapter and both
 * click listeners share one sections list, indexed by group and child position.
 */
package com.cybevia.core.view.sidebar.right;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Cart;
import com.cybevia.core.model.Detail;
import com.cybevia.core.model.Menu;
import com.cybevia.core.model.Page;
import com.cybevia.core.model.Theme;
import com.cybevia.core.view.sidebar.SidebarMenuFragment;
import com.dravotra.helper.StringHelper;

import java.util.ArrayList;

public class T1BookingMenuFragment extends SidebarMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.t1_f_sidebar_booking, container, false);

        // The sections are read from Detail once, when the view is created, and nothing here
        // rebuilds the adapter's list, so later changes show only after the view is created again.
        final BookingListAdapter listAdapter = new BookingListAdapter(getSections());
        final ExpandableListView listView = (ExpandableListView) v.findViewById(R.id.fsb_menu_list);
        listView.setAdapter(listAdapter);
        listView.setDivider(new ColorDrawable(Theme.current().getBackgroundColor()));

        // Keep only one group expanded at a time
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // -1 means no group has been expanded yet.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding the group already recorded skips the collapse. Example: expand group
                // 2, then group 0, and group 2 is collapsed while 0 is recorded.
                if (previousGroup != groupPosition) {
                    listView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                BookingSection section = listAdapter.sections.get(groupPosition);
                // Menu groups carry tag -1 and only show their pages; the website and cart groups
                // have no children and act on the tap itself.
                if (section.tag != -1) {
                    rowDidTap(groupPosition, section.tag);
                }
                // Returning false leaves the default expand and collapse handling in place, which
                // is what opens the menu groups.
                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View v, int groupPosition, int childPosition, long id) {
                BookingSection section = listAdapter.sections.get(groupPosition);
                // Child rows are tagged with a page id, which rowDidTap looks up.
                BookingRow row = section.rows.get(childPosition);
                rowDidTap(groupPosition, row.tag);
                return false;
            }
        });

        return v;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The tag decides the request: the website tag adds the booking URL, the cart tag adds no
     * extras, and any other tag is taken as a page id. A page with a valid action URL becomes a
     * website request for that URL; otherwise the page is added to the cart and the method returns
     * before broadcasting. Example: a page row with an action URL is sent as
     * CONCIERGE_SHOW_WEB_SITE with urlToOpen set to that URL.
     */
    private void rowDidTap(int groupPosition, int tag) {
        Bundle args = new Bundle();
        switch (tag) {
            case AppManager.CONCIERGE_SHOW_WEB_SITE:
                args.putString("urlToOpen", Detail.current().getBookingURL());
                break;
            case AppManager.CONCIERGE_SHOW_PURCHASE_CART:
                break;
            default:
                Page page = (Page) new Page().findById(tag);
                if (Validation.isValid(page.getActionUrl())) {
                    // The broadcast then carries the website tag in place of the page id.
                    tag = AppManager.CONCIERGE_SHOW_WEB_SITE;
                    args.putString("urlToOpen", page.getActionUrl());
                }
                else {
                    Cart.addItem(page);
                    return;
                }
                break;
        }
        super.sendIntent(tag, args);
    }

    /**
     * The list always holds at least the cart group, and its order is the display order that the
     * click listeners read by position.
     */
    private ArrayList<BookingSection> getSections() {
        ArrayList<BookingSection> sections = new ArrayList<>();

        if (Validation.isValid(Detail.current().getBookingURL())) {
            BookingSection section = new BookingSection(StringHelper.get(R.string.b_book_room), R.drawable.t1_booking_website_icon, AppManager.CONCIERGE_SHOW_WEB_SITE, null);
            sections.add(section);
        }

        BookingSection cartSection = new BookingSection(StringHelper.get(R.string.b_view_cart), R.drawable.t1_cart_icon, AppManager.CONCIERGE_SHOW_PURCHASE_CART, null);
        sections.add(cartSection);

        ArrayList<Menu> menus = Detail.current().getMenus(true);
        for (Menu menu : menus) {
            ArrayList<Page> pages = menu.getBookablePages();
            if (pages.size() == 0)
                continue;

            ArrayList<BookingRow> rows = new ArrayList<>();
            for (Page page : menu.getBookablePages()) {
                BookingRow row = new BookingRow(page.getTitle(), (int)page.getId());
                rows.add(row);
            }
            // Tag -1 marks a group that only holds rows, so the group click listener ignores it.
            BookingSection section = new BookingSection(menu.getTitle(), R.drawable.t1_bookable_icon, -1, rows);
            sections.add(section);
        }
        return sections;
    }

    /**
     * One group of the list; a null rows argument keeps the empty default list, so the website and
     * cart groups report zero children.
     */
    private class BookingSection {
        String title;
        int iconRes;
        int tag;
        ArrayList<BookingRow> rows = new ArrayList<>();

        public BookingSection(String title, int iconRes, int tag, ArrayList<BookingRow> rows) {
            this.title = title;
            this.iconRes = iconRes;
            this.tag = tag;
            if(rows != null) {
                this.rows = rows;
            }
        }
    }

    private class BookingRow {
        String title;
        int tag;

        public BookingRow(String title, int tag) {
            this.title = title;
            this.tag = tag;
        }
    }

    /**
     * Serves groups and children straight from the sections list by position.
     */
    private class BookingListAdapter extends BaseExpandableListAdapter {

        private final ArrayList<BookingSection> sections;

        public BookingListAdapter(ArrayList<BookingSection> sections) {
            this.sections = sections;
        }

        @Override
        public int getGroupCount() {
            return sections.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return sections.get(groupPosition).rows.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return sections.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return sections.get(groupPosition).rows.get(childPosition);
        }

        /**
         * Every id is 0 and hasStableIds returns false, so the id arguments the listeners receive
         * carry nothing; only positions identify entries.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            BookingSection section = (BookingSection)getGroup(groupPosition);

            // A view is inflated and given its holder only when no recycled view is passed in;
            // otherwise the holder stored in its tag is reused.
            if (view == null) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                view = layoutInflater.inflate(R.layout.t1_l_sidebar_menu, null);

                BookingViewHolder viewHolder = new BookingViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.lsm_image);
                viewHolder.titleView = (TextView) view.findViewById(R.id.lsm_title);

                view.setTag(viewHolder);
            }

            BookingViewHolder viewHolder = (BookingViewHolder) view.getTag();

            viewHolder.imageView.setImageDrawable(getResources().getDrawable(section.iconRes));
            viewHolder.titleView.setText(section.title);

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            BookingRow row = (BookingRow)getChild(groupPosition, childPosition);

            if (view == null) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                view = layoutInflater.inflate(R.layout.t1_l_sidebar_menu, null);
                // The half-strength background is set only when the child view is inflated, so
                // reused child views keep it.
                view.setBackgroundColor(Theme.current().getBackgroundColor(0.5f));

                BookingViewHolder viewHolder = new BookingViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.lsm_title);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.lsm_image);

                view.setTag(viewHolder);
            }

            BookingViewHolder viewHolder = (BookingViewHolder) view.getTag();
            // Child rows show no icon; clearing the image on every bind keeps it empty whatever
            // view is reused.
            viewHolder.imageView.setImageDrawable(null);
            viewHolder.titleView.setText(row.title);

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true keeps child rows enabled, which the list needs before it reports
            // child clicks to the listener.
            return true;
        }
    }

    /**
     * Holds the found views so rebinding a reused row needs no findViewById calls.
     */
    private class BookingViewHolder {
        TextView titleView;
        ImageView imageView;
    }
}
