package com.cybevia.core.view.section.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevia.core.model.Menu;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.section.SectionFragment;

/**
 * Fragment to show a menu.
 */
public abstract class MenuFragment extends SectionFragment implements SkinnableFragment {

    // region - Instance variables

    protected long menuId;
    /**
     * Position of this menu among the sections; compared with the section index carried by preview
     * broadcasts.
     */
    protected int index;

    protected View view;

    // endregion

    // region - Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(getLayoutResId(), container, false);

        // menuId and index must be restored before getMenu() below, since the menu is looked up by
        // id.
        if (savedInstanceState != null) {
            menuId = savedInstanceState.getLong("menuId");
            index = savedInstanceState.getInt("index");
        }

        Menu menu = getMenu();

        // Previews are generated only on first creation; on recreation the fragment manager
        // restores the child fragments.
        if (savedInstanceState == null) {
            generatePagePreview(menu, view, inflater);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("menuId", menuId);
        outState.putInt("index", index);
        super.onSaveInstanceState(outState);
    }

    // endregion

    // region - Public methods

    public static final MenuFragment newInstance(Menu menu, int index) {
        MenuFragment mf= new T1MenuFragment();
        mf.init(menu, index);
        return mf;
    }

    // endregion

    // region - Protected methods

    protected void init(Menu menu, int index) {
        // Only the id is kept, not the Menu object, so the state fits in the saved Bundle.
        this.menuId = menu.getId();
        this.index = index;
    }


    protected Menu getMenu() {
        // Looks the menu up again by id on every call.
        return (Menu) new Menu().findById(menuId);
    }

    // endregion

    // region - Abstract methods

    /**
     * Generates the previews of the pages to show in this menu.
     *
     * @param menu menu to analyze
     */
    protected abstract void generatePagePreview(Menu menu, View view, LayoutInflater inflater);

    // endregion
}
