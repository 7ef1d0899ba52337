/*
 * Menu section variant that loads the menu's background image and keeps its page list scrollable,
 * vertically on phones and horizontally otherwise. A menu that is not accessible is hidden behind
 * an access code dialog, and its root view stays invisible while it is locked. The dialog appears
 * when the section becomes visible, when it is already visible on creation, or when a local
 * broadcast reports a preview tap for this section's index. A valid code shows the view and marks
 * the menu as being viewed. Hiding the section scrolls the page list back to the top.
 */
package com.cybevia.core.view.section.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Menu;
import com.cybevia.core.model.Page;
import com.cybevia.core.view.custom.APImageView;
import com.cybevia.core.view.page.PagePreviewFragment;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPDialog;
import com.dravotra.widget.TPInputDialog;

public class T1MenuFragment extends MenuFragment implements TPInputDialog.TPInputDialogListener {

    // region - Instance variables

    protected ScrollView pagesScrollView = null;
    /**
     * Only one of the two scroll views is set, depending on the device type; the other stays null
     * and is skipped in visibilityChange.
     */
    protected HorizontalScrollView pagesHorizontalScrollView = null;

    /**
     * Kept so showAccessCodeDialog can tell whether a dialog is already up; it is cleared when the
     * dialog is dismissed.
     */
    protected TPInputDialog accessCodeDialog = null;

    // endregion

    // region - Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call sets the view field and restores menuId and index, so getMenu below finds
        // the same menu after recreation.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Menu menu = getMenu();

        ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.fme_progress);

        APImageView backgroundImageView = (APImageView) view.findViewById(R.id.fme_image);
        backgroundImageView.loadImageWithProgressBar(menu.getBackgroundImage(), pbLoading);

        if (DeviceHelper.isPhone()) {
            pagesScrollView = (ScrollView)view.findViewById(R.id.fme_layout);
        } else {
            // The view with this id is cast to a HorizontalScrollView on non-phones, so the layout
            // must provide that type for tablets.
            pagesHorizontalScrollView = (HorizontalScrollView)view.findViewById(R.id.fme_layout);
        }

        if (!menu.isAccessible()) {
            // INVISIBLE keeps the layout's space but hides its content until onDialogButtonPressed
            // accepts a code.
            view.setVisibility(View.INVISIBLE);
            // A section made current before it was attached (a thumbnail jump on tablets) asks now.
            if (getUserVisibleHint()) {
                showAccessCodeDialog();
            }
        }

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        // The receiver is registered here and unregistered in onDestroyView, so it only hears taps
        // while the view exists.
        lbm.registerReceiver(menuPreviewReceiver, new IntentFilter(MenuPreviewFragment.MENU_PREVIEW_DID_PRESS));

        return view;
    }

    @Override
    public void onDestroyView() {
        // unregister receiver
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(menuPreviewReceiver);

        super.onDestroyView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_menu;
    }

    // endregion

    // region - Page previews & visibility

    @Override
    protected void generatePagePreview(Menu menu, View view, LayoutInflater inflater) {
        // add menu description if needed
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        if (Validation.isValid(menu.getDescription())) {
            // The description is added before the pages, so it comes first in the container.
            ft.add(R.id.fme_page_container, MenuDescriptionFragment.newInstance(menu));
        }

        for (Page page : menu.getPages()) {
            ft.add(R.id.fme_page_container, PagePreviewFragment.newInstance(page, menu));
        }

        // generatePagePreview runs only without saved state, because the child fragment manager
        // restores these fragments itself on recreation.
        ft.commit();
    }

    @Override
    public void visibilityChange(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            Menu menu = getMenu();
            // Access is checked on every visibility change, so a locked menu asks again each time
            // it becomes current while isAccessible returns false.
            if (!menu.isAccessible()) {
                showAccessCodeDialog();
            } else {
                menu.isViewing();
            }
        } else {
            if (pagesScrollView != null) {
                // Resetting the scroll position on hide makes the section start at the top when it
                // is shown again.
                pagesScrollView.scrollTo(0, 0);
            }

            if (pagesHorizontalScrollView != null) {
                pagesHorizontalScrollView.scrollTo(0, 0);
            }
        }
    }

    // endregion

    // region - TPInputDialog.TPInputDialogListener

    @Override
    public void onDialogButtonPressed(TPDialog dialog, String buttonTitle, int index, String value) {
        switch (index) {
        case 0: // validate
            boolean success = getMenu().validateAccessCode(value);
            if (success) {
                view.setVisibility(View.VISIBLE);
                getMenu().isViewing();
            } else {
                Toast.makeText(getActivity(), StringHelper.get(R.string.e_invalid_menu_code), Toast.LENGTH_SHORT).show();
                // A wrong code returns before dismissing, so the dialog stays open for another try
                // because auto-dismiss is off.
                return;
            }
        // A valid code falls through from case 0 with no break, so it also dismisses the dialog
        // and clears the field.
        case 1: // cancel
        default:
            dialog.dismiss();
            accessCodeDialog = null;
            break;
        }
    }

    // endregion

    // region - Private methods

    private void showAccessCodeDialog() {
        // Prevents stacking a second dialog while one is already showing. A section that is not
        // attached yet has no fragment manager to show one.
        if (isAdded() && (accessCodeDialog == null || !accessCodeDialog.isShowing())) {
            Menu menu = getMenu();
            accessCodeDialog = new TPInputDialog();
            accessCodeDialog.setTitle(R.string.a_access_code_required);
            // The message includes the menu's title so the user knows which code is asked for.
            accessCodeDialog.setMessage(StringHelper.get(R.string.m_enter_menu_code, menu.getTitle()));
            accessCodeDialog.setInputListener(this);
            // With auto-dismiss off, the dialog stays up after any button press, and
            // onDialogButtonPressed dismisses it itself.
            accessCodeDialog.setAutoDismiss(false);
            accessCodeDialog.setButtons(R.string.b_validate, R.string.b_cancel);
            accessCodeDialog.show(getChildFragmentManager(), null);
        }
    }

    // endregion

    // region - Receivers

    private BroadcastReceiver menuPreviewReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The press broadcast from MenuPreviewFragment always carries this extra, so getExtras
            // is expected to be present.
            int section = intent.getExtras().getInt(MenuPreviewFragment.MENU_PREVIEW_SECTION_INDEX);
            // Only the menu fragment whose index matches the tapped preview reacts, and only while
            // its menu is still locked.
            if (section == index && !getMenu().isAccessible()) {
                showAccessCodeDialog();
            }
        }
    };

    // endregion
}
