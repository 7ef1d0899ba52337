/*
 * Abstract View type whose static newInstance builds a contact row by delegating to T1ContactView,
 * returning the inflated layout rather than a ContactView.
 */
package com.cybevia.core.view.directory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cybevia.core.model.Contact;

public abstract class ContactView extends View {
    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static View newInstance(LayoutInflater inflater, Contact contact) {
        return T1ContactView.newInstance(inflater, contact);
    }
}
