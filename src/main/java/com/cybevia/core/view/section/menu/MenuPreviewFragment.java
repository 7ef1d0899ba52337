/*
 * Shows a tappable preview of a menu section: a title label from a fixed layout, with the title,
 * image URL and section index set through init by newInstance. These values survive recreation
 * through the saved-state bundle. A tap sends a local broadcast carrying the section index, which
 * T1MenuFragment listens for in order to ask for an access code. Both newInstance methods build
 * the T1 subclass.
 */
package com.cybevia.core.view.section.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Menu;
import com.cybevia.core.view.SkinnableFragment;

/**
 * Fragment to be used when a menu preview is showed on the screen.
 */
public abstract class MenuPreviewFragment extends Fragment implements SkinnableFragment, View.OnClickListener {

    // region - Constants

    public static final String MENU_PREVIEW_SECTION_INDEX = "MenuPreviewSectionIndex";
    /**
     * Action of the local broadcast sent on tap; MENU_PREVIEW_SECTION_INDEX is the extra key that
     * carries the section index.
     */
    public static final String MENU_PREVIEW_DID_PRESS = "MenuPreviewDidPress";

    // endregion

    // region - Instance variables

    protected String title;
    protected String url;
    /**
     * Index of the section this preview stands for, compared against broadcast indexes both by
     * T1MenuFragment and by the T1 preview's highlight logic.
     */
    protected int section;

    protected TextView titleLabel;

    // endregion

    // region - Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.t1_f_menu_preview, container, false);

        // Fields set by init are lost when the system recreates the fragment, so they are read
        // back from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            section = savedInstanceState.getInt("section");
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
        }

        titleLabel = (TextView) view.findViewById(R.id.fmp_title);
        titleLabel.setText(title);

        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("section", section);
        outState.putString("url", url);
        outState.putString("title", title);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(MenuPreviewFragment.MENU_PREVIEW_DID_PRESS);
        // T1MenuFragment shows its access code dialog only when this extra matches its own index.
        intent.putExtra(MenuPreviewFragment.MENU_PREVIEW_SECTION_INDEX, section);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // endregion

    // region - Public methods

    public static final MenuPreviewFragment newInstance(String title, String url, int section) {
        MenuPreviewFragment mpf = new T1MenuPreviewFragment();
        mpf.init(title, url, section);
        return mpf;
    }

    public static final MenuPreviewFragment newInstance(Menu menu, int section) {
        // The preview URL is the thumbnail of the menu image, so menu.getImage() must not return
        // null here.
        return newInstance(menu.getTitle(), menu.getImage().getThumb(), section);
    }

    // endregion

    // region - Protected methods

    protected void init(String title, String url, int section) {
        this.title = title;
        this.url = url;
        this.section = section;
    }

    // endregion

    // region - Getters & Setters

    public String getTitle() {
        return title;
    }

    public int getSection() {
        return section;
    }

    // endregion
}
