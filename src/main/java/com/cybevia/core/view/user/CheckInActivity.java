/*
 * Check-in step for the current user. It shows the hotel, room number and the stay dates from the
 * user's CheckIn, creating one if the user has none. The date pickers write straight into the
 * CheckIn, while the room number is copied only by next. next sends the user to API.updateUser,
 * along with the local profile picture as a JPEG upload when one is set. On success it stores the
 * response on the user and makes that user current, and closing the success dialog sends the local
 * broadcast "DidSubmitUserUpdate".
 */
package com.cybevia.core.view.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Appy;
import com.cybevia.core.object.CheckIn;
import com.cybevia.core.object.User;
import com.cybevia.core.view.APAbstractActivity;
import com.cybevia.core.view.custom.APEditText;
import com.dravotra.helper.ImageHelper;
import com.dravotra.helper.NetworkHandler;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDatePickerDialog;
import com.dravotra.widget.TPDialog;
import com.dravotra.widget.TPProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

import org.apache.http.entity.ContentType;
import org.json.JSONObject;

public class CheckInActivity extends AbstractUserActivity {

    /**
     * Set through setInstance and used as the Context for the broadcast and the failure toast in
     * the update callbacks.
     */
    private static CheckInActivity instance;

    private User user;
    private CheckIn checkIn;

    private APEditText hotelNameEditText;
    private APEditText roomNumberEditText;

    private APEditText checkInDateEditText;
    private APEditText checkOutDateEditText;

    private TPDatePickerDialog datePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_check_in);

        // Assumes a signed-in user; a null user would fail at getCheckIn.
        user = User.current();
        checkIn = user.getCheckIn();

        // First visit: a new CheckIn for the current Appy is attached to the user, so later edits
        // land on the user's object.
        if (checkIn == null) {
            checkIn = new CheckIn(Appy.current());
            user.setCheckIn(checkIn);
        }

        hotelNameEditText = (APEditText) findViewById(R.id.aci_hotel);
        roomNumberEditText = (APEditText) findViewById(R.id.aci_room_number);

        checkInDateEditText = (APEditText) findViewById(R.id.aci_check_in_date);
        checkOutDateEditText = (APEditText) findViewById(R.id.aci_check_out_date);

        // The hotel field shows the Appy name and is never read back in next.
        hotelNameEditText.setText(checkIn.getAppyName());
        roomNumberEditText.setText(checkIn.getRoomNumber());

        checkInDateEditText.setText(checkIn.getCheckInDateString());
        checkOutDateEditText.setText(checkIn.getCheckOutDateString());
    }

    @Override
    public void onDestroy() {
        // An open date picker is dismissed and dropped before the activity goes away.
        if (datePicker != null) {
            datePicker.dismiss();
            datePicker = null;
        }

        super.onDestroy();
    }

    @Override
    public void setInstance(APAbstractActivity newInstance) {
        instance = (CheckInActivity) newInstance;
    }

    public void showCheckInDatePicker(View v) {
        // Both date pickers share this field, so opening one replaces the reference to the other.
        datePicker = new TPDatePickerDialog();
        datePicker.setOnDoneListener(new TPDatePickerDialog.OnDatePickerDoneListener() {

            @Override
            public void onDone(TPDatePickerDialog fragment, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // set(year, month, day) changes only the date fields, so the stored Date keeps the
                // current time of day.
                calendar.set(year, month, day);

                checkIn.setCheckInDate(calendar.getTime());
                checkInDateEditText.setText(checkIn.getCheckInDateString());

                // Dropping the reference after a choice keeps onDestroy from dismissing a dialog
                // that has already closed.
                datePicker = null;
            }
        });
        datePicker.show(getSupportFragmentManager(), "Check In Date Picker");
    }

    public void showCheckOutDatePicker(View v) {
        datePicker = new TPDatePickerDialog();
        datePicker.setOnDoneListener(new TPDatePickerDialog.OnDatePickerDoneListener() {

            @Override
            public void onDone(TPDatePickerDialog fragment, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);

                checkIn.setCheckOutDate(calendar.getTime());
                checkOutDateEditText.setText(checkIn.getCheckOutDateString());

                datePicker = null;
            }
        });
        datePicker.show(getSupportFragmentManager(), "Check Out Date Picker");
    }

    public void next(View v) {
        // Only the room number is copied from the form; the dates are already on checkIn.
        checkIn.setRoomNumber(roomNumberEditText.getText().toString());
        NetworkHandler.FileUploadData data = null;

        // The photo is attached only when a local picture path is set, e.g. one left by
        // EditMandatoryProfileActivity after the camera returned.
        if (Validation.isValid(user.getProfilePicturePath())) {
            try {
                // The image is decoded within 1024 by 1024, cropped to a square, scaled to 1024 by
                // 1024 and compressed as JPEG at quality 100.
                Bitmap bitmap = ImageHelper.loadBitmapFromFile(
                        new File(user.getProfilePicturePath()), 1024, 1024);
                bitmap = ImageHelper.cropSquareBitmap(bitmap);
                bitmap = ImageHelper.scaleBitmap(bitmap, 1024, 1024, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                // Sent as form field "guest[avatar]" with a random file name.
                data = new NetworkHandler.FileUploadData("guest[avatar]", stream.toByteArray(),
                        ContentType.create("image/jpeg"), StringHelper.random());
            } catch (Exception ex) {
                // Any failure while preparing the image sends the update without a picture instead
                // of stopping it.
                ex.printStackTrace();
                data = null;
            }
        }

        API.updateUser(user, data, new API.BasicFormListener() {
            @Override
            public void onBegin() {
                // Shown while the request runs and dismissed first thing in onFinish.
                loadingDialog = TPProgressDialog.show(getSupportFragmentManager(),
                        StringHelper.get(R.string.m_connecting), null);
            }

            @Override
            public void onFinish(boolean success, JSONObject json) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (success) {
                    JSONObject data = json.optJSONObject("data");

                    // The uid comes from guest.guest_id in the response, while the other fields
                    // come from its "data" object.
                    user.setUid(json.optJSONObject("guest").optString("guest_id"));

                    // Clearing the local path keeps a later update from uploading the same file
                    // again.
                    user.setProfilePicturePath(null);
                    user.updateWithJSON(data);
                    User.setCurrentUser(user);

                    TPChoiceDialog d = new TPChoiceDialog();
                    d.setTitle(R.string.a_success);
                    d.setMessage(R.string.m_user_update_success);
                    d.setButtons(R.string.b_close);
                    d.setListener(new TPChoiceDialog.TPChoiceDialogListener() {

                        @Override
                        public void onDialogButtonPressed(TPDialog dialog,
                                                          String buttonTitle, int buttonIndex) {
                            // The update is announced only once the user closes the success
                            // dialog.
                            LocalBroadcastManager.getInstance(instance).sendBroadcast(
                                    new Intent("DidSubmitUserUpdate"));
                        }
                    });
                    d.show(getSupportFragmentManager(), null);
                } else {
                    Toast.makeText(instance,
                            StringHelper.get(R.string.e_update_account_failed), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }
}
