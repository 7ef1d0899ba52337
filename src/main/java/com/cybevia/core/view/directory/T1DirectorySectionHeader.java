/*
 * Inflates the t1 directory section header layout and sets its title text, returning the inflated
 * view rather than a T1DirectorySectionHeader.
 */
package com.cybevia.core.view.directory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybevia.appycore.R;

public class T1DirectorySectionHeader extends DirectorySectionHeader {
    public T1DirectorySectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static View newInstance(LayoutInflater inflater, String title){
        // No parent is passed, so root layout_ attributes are dropped until addView applies
        // params.
        View v = inflater.inflate(R.layout.t1_l_directory_section_header, null, false);

        TextView titleView = (TextView)v.findViewById(R.id.lsti_title);
        titleView.setText(title);

        return v;
    }
}
