/*
 * Base for tappable previews of a page inside a menu. It fills title, description and thumbnail
 * from the page looked up by pageId, and a tap sends a local broadcast carrying the menu and page
 * ids. Subclasses supply the layout, and a factory must call init before the fragment is shown;
 * the ids are saved and restored so a recreated fragment finds the same page.
 */
package com.cybevia.core.view.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Menu;
import com.cybevia.core.model.Page;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.custom.APImageView;

public abstract class ContentPreviewFragment extends Fragment implements SkinnableFragment, View.OnClickListener {

    public static final String CONTENT_PREVIEW_DID_PRESS = "ContentPreviewDidPress";
    public static final String CONTENT_PREVIEW_PAGE_ID = "ContentPreviewPageId";
    public static final String CONTENT_PREVIEW_MENU_ID = "ContentPreviewMenuId";
    /**
     * Set by init on first creation and from saved state after recreation; getPage looks the page
     * up by this id on every call.
     */
    protected long pageId;
    protected long menuId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        if (savedInstanceState != null) {
            pageId = savedInstanceState.getLong("pageId");
            menuId = savedInstanceState.getLong("menuId");
        }
        Page page = getPage();

        ProgressBar downloadIndicator = (ProgressBar) view.findViewById(R.id.fpp_progress);
        TextView titleTextView = (TextView) view.findViewById(R.id.fpp_title);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.fpp_description);
        APImageView image = (APImageView) view.findViewById(R.id.fpp_image);

        // Title, description and image are each optional, so a subclass layout may leave any of
        // them out.
        if (titleTextView != null) {
            titleTextView.setText(page.getTitle());
        }

        if (descriptionTextView != null) {
            descriptionTextView.setText(page.getDescription());
        }

        if (image != null) {
            image.loadImageWithProgressBar(page.getThumbnail(), downloadIndicator);
        }

        // The whole preview is the click target.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("pageId", pageId);
        outState.putLong("menuId", menuId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies only the ids, so page and menu need not outlive this call.
     */
    protected void init(Page page, Menu menu) {
        pageId = page.getId();
        menuId = menu.getId();
    }

    protected Page getPage() {
        return (Page) new Page().findById(pageId);
    }

    @Override
    public void onClick(View v) {
        // Receivers of CONTENT_PREVIEW_DID_PRESS read both ids from these extras.
        Intent intent = new Intent(CONTENT_PREVIEW_DID_PRESS);
        intent.putExtra(CONTENT_PREVIEW_MENU_ID, this.menuId);
        intent.putExtra(CONTENT_PREVIEW_PAGE_ID, this.pageId);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
