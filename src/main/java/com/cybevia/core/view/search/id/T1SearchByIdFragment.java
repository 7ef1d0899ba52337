/*
 * Adds the concrete code-entry tab, which uses its own layout and connects its clear and submit
 * buttons to the base class's clear and submit.
 */
package com.cybevia.core.view.search.id;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cybevia.appycore.R;

public class T1SearchByIdFragment extends SearchByIdFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // lnb_clear and lnb_submit must exist in t1_f_search_by_id, because they are looked up in
        // the view the base class inflated.
        Button b = (Button) view.findViewById(R.id.lnb_clear);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T1SearchByIdFragment.this.clear();
            }
        });

        b = (Button) view.findViewById(R.id.lnb_submit);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submit does nothing until seven digits have been entered.
                T1SearchByIdFragment.this.submit();
            }
        });

        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_search_by_id;
    }
}
