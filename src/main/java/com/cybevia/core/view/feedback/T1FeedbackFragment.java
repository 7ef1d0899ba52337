/*
 * Adds a title to the base feedback form that names the shared object the feedback is about.
 */
package com.cybevia.core.view.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.dravotra.helper.StringHelper;

public class T1FeedbackFragment extends FeedbackFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_feedback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates and wires the form; the title is set on the returned view
        // afterwards.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Update title
        TextView amenityLabel = (TextView) view.findViewById(R.id.lff_amenity);
        // The sharable object's title is filled into the feedback_for string. The user data must
        // therefore hold a sharable object when this fragment builds its view.
        amenityLabel.setText(StringHelper.get(R.string.l_feedback_for,
                AppManager.getUserData().getSharableObject().getSharableTitle()));

        return view;
    }

}
