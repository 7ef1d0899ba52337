/*
 * Lists the current user's activity history, one row per entry, with title, description and date.
 * loadActivities builds a new adapter over the User's activity array. It runs on creation and
 * again from onReceivedUserUpdated, so the list follows updated user data. Row views are recycled
 * through a ViewHolder stored as each view's tag.
 */
package com.cybevia.core.view.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Activity;
import com.cybevia.core.object.User;
import com.cybevia.core.view.APAbstractActivity;
import com.cybevia.core.view.custom.APTextView;

public class UserHistoryActivity extends AbstractUserActivity {

    private static UserHistoryActivity instance;

    private ListView listView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.a_user_history);

        this.listView = (ListView) findViewById(R.id.auh_list);

        this.loadActivities();
    }

    /**
     * Overridden with no body, so a submitted update leaves the list unchanged.
     */
    @Override
    protected void onSubmittedUserUpdate() {
    }

    protected void onReceivedUserUpdated() {
        this.loadActivities();
    }

    public void setInstance(APAbstractActivity instance) {
        UserHistoryActivity.instance = (UserHistoryActivity) instance;
    }

    /**
     * Each call builds a new adapter over whatever array getActivities returns at that moment.
     */
    private void loadActivities() {
        User user = User.current();
        UserActivityListAdapter adapter = new UserActivityListAdapter(this, user.getActivities());
        this.listView.setAdapter(adapter);
    }

    /**
     * Caches the three text views of a row, so recycled rows skip the findViewById lookups.
     */
    static private class ViewHolder {

        APTextView titleTextView;
        APTextView descriptionTextView;
        APTextView dateTextView;

    }

    /**
     * The superclass is built with no items; the array is kept in this adapter, and getCount and
     * getView read it directly.
     */
    private class UserActivityListAdapter extends ArrayAdapter<Activity> {

        com.cybevia.core.model.Activity[] activities;

        public UserActivityListAdapter(Context context, com.cybevia.core.model.Activity[] activities) {
            super(context, R.layout.l_user_activity);
            this.activities = activities;
        }

        /**
         * The row count comes from the array, because the base adapter holds no items of its own.
         */
        public int getCount() {
            return this.activities.length;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            com.cybevia.core.model.Activity activity = this.activities[position];

            // A recycled view already carries its holder, so inflation and lookups run only for
            // new rows.
            if(view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.l_user_activity, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.descriptionTextView = (APTextView) view.findViewById(R.id.lua_description);
                viewHolder.titleTextView = (APTextView) view.findViewById(R.id.lua_title);
                viewHolder.dateTextView = (APTextView) view.findViewById(R.id.lua_date);
                view.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.descriptionTextView.setText(activity.getDescription());
            // The title label shows the activity's getAppyName value.
            viewHolder.titleTextView.setText(activity.getAppyName());
            viewHolder.dateTextView.setText(activity.getActivityDate());

            return view;
        }

    }

}
