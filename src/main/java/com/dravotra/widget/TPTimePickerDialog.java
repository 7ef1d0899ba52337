/*
 * A dialog for picking a time of day in 24-hour form, returned through a done listener.
 * onCreateDialog sets the title, lets TPDialog build the layout, wires the cancel and done buttons
 * to this object, and starts the picker at the current hour and minute. Each picker change is
 * copied into the hour and minute fields. A done click passes them to the done listener, any other
 * click goes to the cancel listener, and the dialog dismisses after either.
 */
package com.dravotra.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.tp.library.android.R;

import java.util.Calendar;

public class TPTimePickerDialog extends TPDialog implements android.view.View.OnClickListener,
        TimePicker.OnTimeChangedListener {

    //
    // Members
    //
    private Button doneButton;
    private Button cancelButton;
    private TimePicker timePicker;

    /**
     * hour runs 0 to 23, both from HOUR_OF_DAY and from the picker's callback.
     */
    private int hour;
    private int minute;

    OnTimePickCancelListener onCancelListener = null;
    OnTimePickDoneListener onDoneListener = null;

    // ///////////////////////////////////////////////////////////////////////
    // TPDialog override
    // ///////////////////////////////////////////////////////////////////////
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before super.onCreateDialog so TPDialog shows it; a title from saved state replaces
        // it.
        title = getActivity().getString(R.string.time_picker_title);

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        cancelButton = (Button) dialog.findViewById(R.id.cancelbutton);
        doneButton = (Button) dialog.findViewById(R.id.doneButton);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        timePicker.setOnTimeChangedListener(this);
        timePicker.setIs24HourView(true);

        Calendar c = Calendar.getInstance();
        // The fields are filled here, so pressing done before any change returns the time the
        // dialog opened at.
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        return dialog;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.tp_time_picker_dialog;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////////////////////////////////
    public TPTimePickerDialog setOnCancelListener(OnTimePickCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public TPTimePickerDialog setOnDoneListener(OnTimePickDoneListener listener) {
        this.onDoneListener = listener;
        return this;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Internal class interface
    // ///////////////////////////////////////////////////////////////////////
    public static interface OnTimePickCancelListener {
        void onCancel(TPTimePickerDialog dialog);
    }

    public static interface OnTimePickDoneListener {
        void onDone(TPTimePickerDialog dialog, int hour, int minute);
    }

    // ///////////////////////////////////////////////////////////////////////
    // OnClickListener override
    // ///////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Only the done button reports the time; any other clicked view takes the cancel path.
        if (v == doneButton) {
            if (onDoneListener != null) {
                onDoneListener.onDone(this, hour, minute);
            }
        } else {
            if (onCancelListener != null) {
                onCancelListener.onCancel(this);
            }
        }

        // Dismissal follows either listener call, so listeners run while the dialog is still
        // shown.
        dismiss();
    }

    // ///////////////////////////////////////////////////////////////////////
    // OnTimeChangedListener override
    // ///////////////////////////////////////////////////////////////////////
    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {

        this.hour = hour;
        this.minute = minute;
    }
}
