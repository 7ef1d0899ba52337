/*
 * A button dialog with a text field whose contents go to the input listener together with the
 * pressed button's title and position. The input type is saved and restored with the dialog state,
 * and it is applied to the field only when one was set.
 */
package com.dravotra.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.tp.library.android.R;

public class TPInputDialog extends TPSimpleDialog {

    protected EditText inputEditText;
    protected TPInputDialogListener inputListener = null;

    /**
     * TYPE_NULL, which is 0 and also what a bundle returns for a missing key, means keep the
     * layout's own input type.
     */
    protected int inputType = InputType.TYPE_NULL;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // restore previous state
        if (savedInstanceState != null) {
            inputType = savedInstanceState.getInt("inputType");
        }

        // Looked up after super.onCreateDialog, which inflates the layout and adds the buttons.
        inputEditText = (EditText) dialog.findViewById(getEditTextRes());
        if (inputType != InputType.TYPE_NULL) {
            inputEditText.setInputType(inputType);
        }

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("inputType", inputType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.tp_input_dialog;
    }

    @Override
    protected int getButtonContainerRes() {
        return R.id.dialogButtonContainer;
    }

    @Override
    protected void onButtonClick(String title, int idx) {
        if (inputListener != null) {
            inputListener.onDialogButtonPressed(this, title, idx, inputEditText.getText()
                    .toString());
        }
    }

    protected int getEditTextRes() {
        return R.id.dialogInput;
    }

    /**
     * Returns TPDialog, so a chain continuing from here loses access to setInputListener without a
     * cast.
     */
    public TPDialog setInputType(int type) {
        inputType = type;
        return this;
    }

    public TPInputDialog setInputListener(TPInputDialogListener inputListener) {
        this.inputListener = inputListener;
        return this;
    }

    public static interface TPInputDialogListener {
        void onDialogButtonPressed(TPDialog dialog, String selection, int index, String input);
    }

}
