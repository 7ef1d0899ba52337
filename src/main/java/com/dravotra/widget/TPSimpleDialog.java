/*
 * A base for dialogs whose buttons are built in code from a list of titles and placed in a
 * container that the subclass names. After TPDialog builds the dialog, the titles are restored
 * from saved state if present, a single default close button is used when none are set, and one
 * Button is generated per title with its position as tag. A click reads the title and position
 * back from the button, passes them to onButtonClick, then dismisses unless autoDismiss is off.
 */
package com.dravotra.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tp.library.android.R;
import com.dravotra.helper.StringHelper;

abstract public class TPSimpleDialog extends TPDialog implements View.OnClickListener {

    protected String[] buttonTitles = null;
    protected boolean autoDismiss = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Context context = getActivity();

        // restore previous state
        if (savedInstanceState != null) {
            buttonTitles = savedInstanceState.getStringArray("buttons");
            autoDismiss = savedInstanceState.getBoolean("autoDismiss");
        }

        LinearLayout container = (LinearLayout) dialog.findViewById(getButtonContainerRes());

        // An empty or missing list falls back to one button titled by getDefaultButton.
        if (buttonTitles == null || buttonTitles.length == 0) {
            setButtons(getDefaultButton());
        }

        int idx = 0;
        for (String title : buttonTitles) {
            Button button = generateButton(context, title, idx);
            container.addView(button);

            ++idx;
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArray("buttons", buttonTitles);
        outState.putBoolean("autoDismiss", autoDismiss);
        super.onSaveInstanceState(outState);
    }

    // ///////////////////////////////////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////////////////////////////////
    protected abstract int getButtonContainerRes();

    protected abstract void onButtonClick(String title, int idx);

    protected String getDefaultButton() {
        return StringHelper.get(R.string.dialog_close);
    }

    protected Button generateButton(Context context, String title, int idx) {

        Resources resources = context.getResources();
        // getDimension returns pixels already scaled for the screen, which is why the text size
        // below uses COMPLEX_UNIT_PX rather than sp.
        int padding = (int) resources.getDimension(R.dimen.dp_8);

        Button button = new Button(context);
        button.setTag(idx);
        button.setText(title);
        button.setPadding(padding, padding, padding, padding);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.sp_14));
        button.setOnClickListener(this);

        return button;
    }

    public TPDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public TPDialog setButtons(Object... titles) {
        buttonTitles = new String[titles.length];
        for (int i = 0; i < titles.length; ++i) {
            Object title = titles[i];
            if (title instanceof String) {
                buttonTitles[i] = (String) title;
            } else if (title instanceof Integer) {
                buttonTitles[i] = StringHelper.get((Integer) title);
            }
        }

        return this;
    }

    @Override
    public void onClick(View v) {
        Button button = (Button) v;
        String title = button.getText().toString();
        // The tag is the Integer set in generateButton, e.g. 2 becomes "2" and parses back to 2.
        int idx = Integer.valueOf(v.getTag().toString()).intValue();

        onButtonClick(title, idx);

        // onButtonClick runs before dismiss, so listeners see the dialog still attached; with
        // autoDismiss off the caller must dismiss it.
        if (autoDismiss) {
            dismiss();
        }
    }

}
