/*
 * A dialog that lets the user pick a calendar date and returns it through a done listener.
 * onCreateDialog sets the title, lets TPDialog build the layout, wires the cancel and done buttons
 * to this object, and starts the picker at today's date, with a minimum date applied when one was
 * set. The picker reports each change into the year, month and day fields. A done click hands
 * those fields to the done listener, any other click goes to the cancel listener, and the dialog
 * dismisses either way. minDate is read only in onCreateDialog, so setMinDate must come before the
 * dialog is created.
 */
package com.dravotra.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.tp.library.android.R;

import java.util.Calendar;
import java.util.Date;

public class TPDatePickerDialog extends TPDialog implements android.view.View.OnClickListener,
        DatePicker.OnDateChangedListener {

    //
    // Members
    //
    private DatePicker datePicker;
    private Button doneButton;
    private Button cancelButton;

    private int year;
    private int month;
    private int day;
    /**
     * Minimum selectable date in milliseconds since the epoch; -1 marks it as unset, so a real
     * limit of exactly -1 ms cannot be expressed.
     */
    private long minDate;

    OnDatePickerCancelListener onCancelListener = null;
    OnDatePickerDoneListener onDoneListener = null;

    public TPDatePickerDialog() {
        minDate = -1;
    }

    // ///////////////////////////////////////////////////////////////////////
    // TPDialog override
    // ///////////////////////////////////////////////////////////////////////
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before super.onCreateDialog so TPDialog applies it; a title restored from saved
        // state replaces it.
        title = getActivity().getString(R.string.date_picker_title);

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        cancelButton = (Button) dialog.findViewById(R.id.cancelbutton);
        doneButton = (Button) dialog.findViewById(R.id.doneButton);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Calendar.MONTH is zero-based, so January starts the picker at month 0 and the done
        // listener receives that same zero-based month. Because the fields are filled here,
        // pressing done without touching the picker returns today.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker.init(year, month, day, this);

        // check if min date set
        if (minDate != -1) {
            datePicker.setMinDate(minDate);
        }

        return dialog;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.tp_date_picker_dialog;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////////////////////////////////
    public TPDatePickerDialog setOnCancelListener(OnDatePickerCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public TPDatePickerDialog setOnDoneListener(OnDatePickerDoneListener listener) {
        this.onDoneListener = listener;
        return this;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Internal class/interface
    // ///////////////////////////////////////////////////////////////////////
    public static interface OnDatePickerCancelListener {
        void onCancel(TPDatePickerDialog d);
    }

    public static interface OnDatePickerDoneListener {
        void onDone(TPDatePickerDialog d, int year, int month, int day);
    }

    // ///////////////////////////////////////////////////////////////////////
    // OnClickListener overwrite
    // ///////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Only the done button reports the date; any other clicked view takes the cancel path.
        if (v == doneButton) {
            if (onDoneListener != null) {
                onDoneListener.onDone(this, year, month, day);
            }
        } else {
            if (onCancelListener != null) {
                onCancelListener.onCancel(this);
            }
        }

        dismiss();
    }

    // ///////////////////////////////////////////////////////////////////////
    // OnDateChangedListener overwrite
    // ///////////////////////////////////////////////////////////////////////
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {

        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMinDateToToday() {
        // One second before the current instant: at now = T ms the minimum becomes T - 1000.
        setMinDate(new Date().getTime() - 1000L);
    }

}
