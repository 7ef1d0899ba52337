/*
 * Inflates the t1 contact row and fills its title, dial label, description and area from a
 * Contact, returning the inflated layout, not a T1ContactView.
 */
package com.cybevia.core.view.directory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Contact;
import com.dravotra.helper.StringHelper;

public class T1ContactView extends ContactView {
    public T1ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final View newInstance(LayoutInflater inflater, final Contact contact) {
        // With no parent, the root's layout_ attributes are ignored; the caller's addView supplies
        // default params.
        View v = inflater.inflate(R.layout.t1_l_contact_view, null, false);

        TextView titleView = (TextView)v.findViewById(R.id.lcv_title);
        TextView phoneView = (TextView)v.findViewById(R.id.lcv_phone);
        TextView areaView = (TextView)v.findViewById(R.id.lcv_area);
        TextView descriptionView = (TextView)v.findViewById(R.id.lcv_description);

        titleView.setText(contact.getTitle());
        // The number is formatted into the l_dial string resource rather than shown raw.
        phoneView.setText(StringHelper.get(R.string.l_dial, contact.getNumber()));
        descriptionView.setText(contact.getDescription());

        // When Validation rejects the area, its line is set to GONE so the row collapses around
        // the other fields.
        if (Validation.isValid(contact.getArea()))
            areaView.setText(contact.getArea());
        else
            areaView.setVisibility(View.GONE);

        return v;
    }
}
