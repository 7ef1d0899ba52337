/*
 * Shows each TP dialog type in a Robolectric FragmentActivity and checks its title, message,
 * widgets and what its listener receives. Each test builds a dialog and shows it through the show
 * helper, then clicks views found by the library's resource ids. Listeners append to the got list,
 * and JUnit makes a fresh instance for each test, so each assertion sees only that test's calls.
 * The last test checks that every id in the library's R class names a resource of the same type
 * and name.
 */
package com.dravotra.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.dravotra.helper.StringHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class TPDialogTest {
    // The ids the library's dialogs look up, from its committed R class.
    private static final int MESSAGE = com.tp.library.android.R.id.dialogMessage;
    private static final int BUTTONS = com.tp.library.android.R.id.dialogButtonContainer;
    private static final int DONE = com.tp.library.android.R.id.doneButton;

    private FragmentActivity activity;
    /**
     * Each entry joins what one listener call received, e.g. title "Retry" and index 1 become
     * "Retry1".
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Idling the main looper runs the queued work of showing, so the dialog exists before
     * getDialog is read.
     */
    private Dialog show(TPDialog d) {
        d.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return d.getDialog();
    }

    /**
     * The title comes from Robolectric's shadow, as Dialog has no public title getter.
     */
    private static String title(Dialog d) {
        return shadowOf(d).getTitle().toString();
    }

    @Test
    public void choiceDialogShowsButtonsAndReportsThePressedOne() {
        TPChoiceDialog d = new TPChoiceDialog();
        d.setTitle(R.string.a_error);
        d.setMessage("No connection");
        d.setButtons(R.string.b_close, R.string.b_retry);
        d.setListener((dialog, title, index) -> got.add(title + index));
        Dialog shown = show(d);
        assertEquals("Error", title(shown));
        assertEquals("No connection", ((TextView) shown.findViewById(MESSAGE)).getText().toString());
        ViewGroup buttons = shown.findViewById(BUTTONS);
        assertEquals(2, buttons.getChildCount());
        // Child 1 is the second button, Retry, so the listener gets "Retry" + 1 and the dialog
        // then closes.
        buttons.getChildAt(1).performClick();
        assertEquals(List.of("Retry1"), got);
        assertFalse(shown.isShowing());
    }

    @Test
    public void inputDialogHandsOnTheTypedValueAndStaysOpenWithoutAutoDismiss() {
        TPInputDialog d = new TPInputDialog();
        d.setTitle(R.string.a_access_code_required);
        d.setMessage(StringHelper.get(R.string.m_enter_menu_code, "Spa"));
        d.setInputListener((dialog, title, index, value) -> got.add(title + index + value));
        // With auto-dismiss off the dialog must still be showing after a button press, as the last
        // assertion checks.
        d.setAutoDismiss(false);
        d.setButtons(R.string.b_validate, R.string.b_cancel);
        Dialog shown = show(d);
        assertEquals("Access code required", title(shown));
        assertEquals("Enter the access code for Spa.", ((TextView) shown.findViewById(MESSAGE)).getText().toString());
        ((EditText) shown.findViewById(com.tp.library.android.R.id.dialogInput)).setText("4321");
        ((ViewGroup) shown.findViewById(BUTTONS)).getChildAt(0).performClick();
        // Button 0 is Validate, so title, index and typed value join as "Validate04321".
        assertEquals(List.of("Validate04321"), got);
        assertTrue(shown.isShowing());
    }

    @Test
    public void progressDialogShowsTitleWithoutEmptyMessageUntilDismissed() {
        // Only a title is given and the last argument is null; the message view is expected to be
        // GONE, not showing empty text.
        TPProgressDialog d = TPProgressDialog.show(activity.getSupportFragmentManager(), StringHelper.get(R.string.m_connecting), null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = d.getDialog();
        assertTrue(shown.isShowing());
        assertEquals("Connecting…", title(shown));
        assertEquals(View.GONE, shown.findViewById(MESSAGE).getVisibility());
        d.dismiss();
        // Idling after dismiss lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
    }

    @Test
    public void datePickerHandsOnThePickedDateFromToday() {
        // The framework's clock here starts in 1970; on a device it is the wall clock the dialog reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TPDatePickerDialog d = new TPDatePickerDialog();
        d.setMinDateToToday();
        d.setOnDoneListener((dialog, year, month, day) -> got.add(year + "-" + month + "-" + day));
        Dialog shown = show(d);
        assertEquals("Select a date", title(shown));
        DatePicker picker = shown.findViewById(com.tp.library.android.R.id.datePicker);
        // The minimum date must be no more than a minute old, so it came from the clock just set.
        assertTrue(picker.getMinDate() > System.currentTimeMillis() - 60000);
        // DatePicker months are zero-based, so 0 is January and the listener gets "2031-0-15".
        picker.updateDate(2031, 0, 15);
        shown.findViewById(DONE).performClick();
        assertEquals(List.of("2031-0-15"), got);
        assertFalse(shown.isShowing());
    }

    @Test
    public void timePickerHandsOnThePickedTime() {
        TPTimePickerDialog d = new TPTimePickerDialog();
        d.setOnDoneListener((dialog, hour, minute) -> got.add(hour + ":" + minute));
        Dialog shown = show(d);
        assertEquals("Select a time", title(shown));
        TimePicker picker = shown.findViewById(com.tp.library.android.R.id.timePicker);
        // The minute is reported as a plain int, so 5 appears as "21:5" without padding.
        picker.setHour(21);
        picker.setMinute(5);
        shown.findViewById(DONE).performClick();
        assertEquals(List.of("21:5"), got);
        assertFalse(shown.isShowing());
    }

    @Test
    public void libraryIdsNameTheirOwnResources() throws Exception {
        Resources res = activity.getResources();
        for (Class<?> type : com.tp.library.android.R.class.getClasses()) {
            if (!type.getSimpleName().equals("styleable")) {
                for (Field f : type.getFields()) {
                    // The fields are static, so the instance argument is null.
                    int id = f.getInt(null);
                    assertEquals(type.getSimpleName() + "/" + f.getName(), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
                }
            }
        }
    }
}
