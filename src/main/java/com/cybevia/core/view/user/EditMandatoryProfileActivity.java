/*
 * First step of profile editing. It shows the current user's name, birth date, email, password and
 * picture, and lets the user take a new photo with the camera app or pick a birth date. The photo
 * goes to a temporary file whose URI is kept across recreation; a decodable result becomes the
 * user's local picture path. next copies the fields into the user and checks mandatory fields,
 * email format and password length, skipping the password for users with a Facebook id. Only when
 * all checks pass does it open EditOptionalProfileActivity.
 */
package com.cybevia.core.view.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.object.User;
import com.cybevia.core.view.APAbstractActivity;
import com.cybevia.core.view.custom.APEditText;
import com.cybevia.core.view.custom.APImageView;
import com.dravotra.helper.ImageHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPDatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class EditMandatoryProfileActivity extends AbstractUserActivity {

    /**
     * Lets onActivityResult tell the camera's result apart.
     */
    static final int REQUEST_IMAGE_CAPTURE = 9999;
    /**
     * Prefix and extension handed to ImageHelper.createTempFile for the camera's output file.
     */
    static final String TMP_FILE_NAME = "profile_picture";
    static final String TMP_FILE_EXT = ".jpg";

    private static EditMandatoryProfileActivity instance;

    private User user;

    private APImageView profilePictureImageView;
    private APEditText firstNameEditText;
    private APEditText lastNameEditText;

    private APEditText birthDateEditText;

    private APEditText emailEditText;
    private APEditText passwordEditText;

    private TPDatePickerDialog datePicker;
    /**
     * Set by takePhoto just before the camera starts and cleared in onActivityResult once the
     * result is handled.
     */
    private Uri captureImageUri;
    private ProgressBar downloadIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_mandatory_profile);

        // Assumes a signed-in user; the fields below read from it directly.
        user = User.current();
        // The camera's file survives a recreation of this screen while the camera app is open.
        if (savedInstanceState != null) {
            captureImageUri = savedInstanceState.getParcelable("captureImageUri");
        }

        profilePictureImageView = (APImageView) findViewById(R.id.aemp_profile_picture);
        firstNameEditText = (APEditText) findViewById(R.id.aemp_firstname);
        lastNameEditText = (APEditText) findViewById(R.id.aemp_lastname);
        birthDateEditText = (APEditText) findViewById(R.id.aemp_birthdate);
        emailEditText = (APEditText) findViewById(R.id.aemp_email);
        passwordEditText = (APEditText) findViewById(R.id.aemp_password);
        downloadIndicator = (ProgressBar)findViewById(R.id.aemp_progress);

        firstNameEditText.setText(user.getFirstName());
        lastNameEditText.setText(user.getLastName());
        birthDateEditText.setText(user.getBirthDateString());
        emailEditText.setText(user.getEmail());
        passwordEditText.setText(user.getPassword());
        downloadIndicator.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_IN);

        // A local picture path takes precedence over the remote URL; after a local load the
        // indicator is hidden whether or not decoding worked.
        if (Validation.isValid(user.getProfilePicturePath())) {
            try {
                loadProfilePhotoFromPath(user.getProfilePicturePath());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                downloadIndicator.setVisibility(View.GONE);

            }
        }
        else {
            // For the remote picture the view itself drives the indicator while downloading.
            profilePictureImageView.loadImageWithProgressBar(user.getProfilePictureURL(),downloadIndicator);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captureImageUri", captureImageUri);
    }

    @Override
    public void onDestroy() {
        if (datePicker != null) {
            // The state may be saved already, as it is when the screen is recreated.
            datePicker.dismissAllowingStateLoss();
            datePicker = null;
        }

        super.onDestroy();
    }

    @Override
    public void setInstance(APAbstractActivity newInstance) {
        instance = (EditMandatoryProfileActivity) newInstance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result for this request is handled; other results leave the
        // user's picture unchanged.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                // The path is stored only after the file decodes, so a failed load leaves the user
                // with no local picture rather than an unreadable one.
                loadProfilePhotoFromPath(captureImageUri.getPath());
                user.setProfilePicturePath(captureImageUri.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                user.setProfilePicturePath(null);
            }
            finally {
                captureImageUri = null;
            }
        }
    }

    public void takePhoto(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // With no camera app installed nothing happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File tmpFile = null;
            try {
                // The temp file goes under the app's external files directory in /tmp/; any
                // failure to create it shows the toast and the camera never starts.
                tmpFile = ImageHelper.createTempFile(new File(getExternalFilesDir(null)
                        .getAbsolutePath() + "/tmp/"), TMP_FILE_NAME, TMP_FILE_EXT);
            } catch (Exception e) {
                Toast.makeText(this, "Insufficient sd card storage, can't take new photo",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            captureImageUri = Uri.fromFile(tmpFile);
            // EXTRA_OUTPUT makes the camera write the full image into that file, which
            // onActivityResult then reads.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageUri);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    public void showBirthDatePicker(View v) {
        datePicker = new TPDatePickerDialog();
        datePicker.setOnDoneListener(new TPDatePickerDialog.OnDatePickerDoneListener() {

            @Override
            public void onDone(TPDatePickerDialog fragment, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // Only the date fields change, so the birth date keeps the current time of day.
                calendar.set(year, month, day);

                user.setBirthDate(calendar.getTime());
                birthDateEditText.setText(user.getBirthDateString());

                datePicker = null;
            }
        });
        datePicker.show(getSupportFragmentManager(), "Date Picker");
    }

    public void next(View v) {
        // The fields are copied into the user before validation, so a rejected form still leaves
        // the edits on the user.
        user.setFirstName(firstNameEditText.getText().toString());
        user.setLastName(lastNameEditText.getText().toString());
        user.setEmail(emailEditText.getText().toString());
        user.setPassword(passwordEditText.getText().toString());

        if (!user.hasAttributes("AttrKeyFirstName", "AttrKeyLastName", "AttrKeyBirthDate",
                "AttrKeyEmail")) {
            Toast.makeText(this, StringHelper.get(R.string.e_mandatory_field_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!Validation.isValidEmail(user.getEmail(), false)) {
            Toast.makeText(this, StringHelper.get(R.string.e_invalid_email), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Facebook users have no password to check
        if (!user.hasAttribute("AttrKeyFacebookId")) {
            // Passwords need at least six characters: "abc12" is rejected, "abc123" passes.
            if (!Validation.isValid(user.getPassword()) || user.getPassword().length() < 6) {
                Toast.makeText(this, StringHelper.get(R.string.e_invalid_password),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        AppManager.launchActivity(this, EditOptionalProfileActivity.class, null, 0);
    }

    private void loadProfilePhotoFromPath(String path) throws IOException {
        // Decodes within 160 by 160 and crops to a square for display only; the file itself is not
        // changed.
        Bitmap bitmap = ImageHelper.loadBitmapFromFile(new File(path), 160, 160);

        bitmap = ImageHelper.cropSquareBitmap(bitmap);

        profilePictureImageView.setImageBitmap(bitmap);
    }
}
