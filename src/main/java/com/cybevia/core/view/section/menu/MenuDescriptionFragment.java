/*
 * Shows one menu's title and description. Only the menu id is kept: newInstance stores it,
 * onSaveInstanceState saves it under "menuId", and onCreateView restores it and then loads the
 * Menu by id before filling the two text views.
 */
package com.cybevia.core.view.section.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Menu;
import com.cybevia.core.view.SkinnableFragment;

/**
 * Card with the menu's title and description, shown before the page previews.
 */
public class MenuDescriptionFragment extends Fragment implements SkinnableFragment {

    protected long menuId;

    public MenuDescriptionFragment() {

    }

    public static MenuDescriptionFragment newInstance(Menu menu) {
        MenuDescriptionFragment mdf = new MenuDescriptionFragment();
        // The id is put straight into the field, not into fragment arguments, so only
        // onSaveInstanceState carries it across recreation.
        mdf.menuId = menu.getId();
        return mdf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResId, so a subclass can supply another layout as long as
        // it keeps the fmd_title and fmd_description ids.
        View view = inflater.inflate(getLayoutResId(), container, false);
        if (savedInstanceState != null) {
            menuId = savedInstanceState.getLong("menuId");
        }
        // The menu is looked up each time the view is created, so the texts show the stored menu's
        // values at that moment.
        Menu menu = (Menu) new Menu().findById(menuId);

        ((TextView) view.findViewById(R.id.fmd_title)).setText(menu.getTitle());
        ((TextView) view.findViewById(R.id.fmd_description)).setText(menu.getDescription());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("menuId", menuId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_menu_description;
    }
}
