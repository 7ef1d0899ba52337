/*
 * A button dialog that reports each press, with the button's title and zero-based position, to an
 * optional listener. TPSimpleDialog builds the buttons and handles dismissal.
 */
package com.dravotra.widget;

import com.tp.library.android.R;

public class TPChoiceDialog extends TPSimpleDialog {

    protected TPChoiceDialogListener listener = null;

    @Override
    protected int getLayoutRes() {
        return R.layout.tp_choice_dialog;
    }

    @Override
    protected int getButtonContainerRes() {
        return R.id.dialogButtonContainer;
    }

    @Override
    protected void onButtonClick(String title, int idx) {
        // With no listener the press is dropped, though TPSimpleDialog may still dismiss.
        if (listener != null) {
            listener.onDialogButtonPressed(this, title, idx);
        }
    }

    public TPChoiceDialog setListener(TPChoiceDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public static interface TPChoiceDialogListener {
        void onDialogButtonPressed(TPDialog dialog, String selection, int index);
    }

}
