/*
 * A DialogFragment base that builds a plain Dialog from the layout a subclass names, fills in an
 * optional title and message, and applies one cancelable flag to both back-press and touch-outside
 * cancelling. The title, message and flag are written to the saved-state bundle and read back
 * before use, so a recreated dialog keeps its text. An isShowing flag, set by show and cleared by
 * onDismiss, keeps a second show call from adding the fragment again while it is up.
 */
package com.dravotra.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.tp.library.android.R;
import com.dravotra.helper.StringHelper;

abstract public class TPDialog extends DialogFragment {

    //
    // Members
    //
    private boolean isShowing = false;

    protected String title = "";
    protected String message = "";
    /**
     * Looked up in the inflated layout; if the layout has no view with this id, the message is
     * simply not shown.
     */
    protected int messageTextViewId = R.id.dialogMessage;
    protected boolean cancelable = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        dialog.setContentView(getLayoutRes());

        // restore previous state
        if (savedInstanceState != null) {
            // Saved values win over anything set on the instance; a missing key yields null for
            // the strings, which the checks below treat as empty.
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            cancelable = savedInstanceState.getBoolean("cancelable");
        }

        if (title != null && !title.isEmpty()) {
            dialog.setTitle(title);
        }

        TextView messageTextView = (TextView) dialog.findViewById(messageTextViewId);
        if (messageTextView != null) {
            if (message != null && !message.isEmpty()) {
                messageTextView.setText(message);
            } else {
                // An empty or null message collapses its view instead of leaving blank space.
                messageTextView.setVisibility(View.GONE);
            }
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putBoolean("cancelable", cancelable);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isShowing) {
            super.show(manager, tag);
            isShowing = true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isShowing = false;
        super.onDismiss(dialog);
    }

    // ///////////////////////////////////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////////////////////////////////
    protected abstract int getLayoutRes();

    public TPDialog setIsCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TPDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TPDialog setTitle(int strId) {
        // The id is resolved immediately through StringHelper and the text is stored.
        this.title = StringHelper.get(strId);
        return this;
    }

    public TPDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TPDialog setMessage(int strId) {
        this.message = StringHelper.get(strId);
        return this;
    }

    public TPDialog setMessageTextViewId(int messageId) {
        messageTextViewId = messageId;
        return this;
    }

    public boolean isShowing() {
        return isShowing;
    }

}
