/*
 * Builds a scrolling contact directory from the contacts of the current Detail, in the order
 * given. Before a contact's row, it adds a section header whenever the title's first letter
 * differs from the previous one. On devices with telephony, each row opens the dialer with that
 * contact's number. The layout comes from getLayoutResId, and newInstance always returns the
 * T1DirectoryFragment variant.
 */
package com.cybevia.core.view.directory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Contact;
import com.cybevia.core.model.Detail;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.share.ConciergeFragment;

import java.util.Locale;

public abstract class DirectoryFragment extends ConciergeFragment implements SkinnableFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);

        LinearLayout scrollViewContainer = (LinearLayout)v.findViewById(R.id.fd_scrollview_container);

        String currentSection = "";
        final Activity activity = this.getActivity();
        for (final Contact contact : Detail.current().getContacts()) {
            // Headers appear only when the letter changes, so contacts must already be sorted by
            // title; for example, Anna, Bob, Alan yields headers A, B, A. An empty title makes
            // substring throw.
            String section = contact.getTitle().substring(0, 1).toUpperCase( Locale.ENGLISH );
            if (!section.equals(currentSection)) {
                currentSection = section;
                scrollViewContainer.addView(DirectorySectionHeader.newInstance(inflater, currentSection));
            }

            View contactView = ContactView.newInstance(inflater, contact);

            // Checked once per contact; with PHONE_TYPE_NONE, such as a Wi-Fi-only tablet, rows
            // get no click listener.
            TelephonyManager manager = (TelephonyManager)activity.getSystemService(activity.TELEPHONY_SERVICE);
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
                final String number = "tel:" + contact.getNumber().trim();
                contactView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer pre-filled and does not place the
                        // call, so no call permission is needed.
                        Intent iCall = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                        activity.startActivity(iCall);
                    }
                });
            }

            scrollViewContainer.addView(contactView);
        }
        return v;
    }

    public static DirectoryFragment newInstance() {
        return new T1DirectoryFragment();
    }
}
