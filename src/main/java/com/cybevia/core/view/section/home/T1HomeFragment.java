/*
 * Home section variant that builds on the base home view and, on tablets whose current Detail has
 * a featured menu, adds one PromoPreviewFragment for each page of that menu as child fragments in
 * the promo container.
 */
package com.cybevia.core.view.section.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Detail;
import com.cybevia.core.model.Menu;
import com.cybevia.core.model.Page;
import com.cybevia.core.view.page.PromoPreviewFragment;
import com.dravotra.helper.DeviceHelper;

public class T1HomeFragment extends HomeFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // check if is not recreating the fragments
        if (savedInstanceState == null && DeviceHelper.isTablet() && Detail.current().hasFeaturedMenu()) {
            // menu preview
            Menu menu = Detail.current().getFeaturedMenu();

            // add menu preview
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Each page gets its own preview, added in page order to the same container.
            for (Page page : menu.getPages()) {
                ft.add(R.id.fwe_promo_container, PromoPreviewFragment.newInstance(page, menu));
            }

            // A single commit adds every preview at once; with no pages, the transaction is
            // committed empty.
            ft.commit();
        }

        return view;
    }
}
