/*
 * A dialog that shows a title and message over a default or caller-chosen layout, created and
 * shown in one step by the static show methods. TPDialog's cancelable flag stays false here, so
 * the user cannot cancel it and the caller keeps the returned dialog to dismiss it.
 */
package com.dravotra.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tp.library.android.R;

public class TPProgressDialog extends TPDialog {

    private int layoutRes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // restore previous state
        if (savedInstanceState != null) {
            // Restored before super.onCreateDialog, since that call asks getLayoutRes for the
            // layout.
            layoutRes = savedInstanceState.getInt("layout");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("layout", layoutRes);
        super.onSaveInstanceState(outState);
    }

    public static TPProgressDialog show(FragmentManager fm, String title, String message) {
        return show(fm, title, message, 0);
    }

    public static TPProgressDialog show(FragmentManager fm, String title, String message, int layout) {
        TPProgressDialog dialog = new TPProgressDialog();
        dialog.layoutRes = layout;
        dialog.title = title;
        dialog.message = message;
        dialog.show(fm, null);

        return dialog;
    }

    @Override
    protected int getLayoutRes() {
        // A value of 0 selects the library's default progress layout.
        return layoutRes == 0 ? R.layout.tp_progress_dialog : layoutRes;
    }
}
