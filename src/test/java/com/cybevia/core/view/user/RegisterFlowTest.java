/*
 * Runs the registration path from the register screen through both profile screens and check-in,
 * then reads what the server stored. A second test recreates the mandatory profile screen while
 * the camera and the date picker are open, and checks that the photo and the date still reach the
 * current user. Ui.camera must run before the photo tap so the capture intent finds an app and a
 * media provider.
 */
package com.cybevia.core.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.object.User;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RegisterFlowTest {
    @Test
    public void registerThenProfileAndCheckInReachTheServer() throws Exception {
        // A nanosecond-stamped email keeps each run's guest distinct on the server.
        String email = "ann" + System.nanoTime() + "@guest.test";
        Ui.openApp();
        RegisterActivity register = Ui.next(RegisterActivity.class);
        Ui.type(register, R.id.ar_first_name, "Ann");
        Ui.type(register, R.id.ar_last_name, "Lee");
        Ui.type(register, R.id.ar_email, email);
        Ui.tap(register, R.string.form_register);
        // The password is left empty on purpose, so the first submit must be refused with the
        // mandatory field toast.
        assertEquals(register.getString(R.string.e_mandatory_field_empty), ShadowToast.getTextOfLatestToast());
        Ui.type(register, R.id.ar_password, "secret1");
        Ui.tap(register, R.string.form_register);
        Ui.answer(R.string.b_next);

        EditMandatoryProfileActivity mandatory = Ui.next(EditMandatoryProfileActivity.class);
        Ui.camera();
        Ui.tap(mandatory, R.string.form_take_photo);
        // The app names the output file in the capture intent, and a 40 by 30 JPEG is written
        // there before the result comes back.
        Intent shot = shadowOf(mandatory).getNextStartedActivityForResult().intent;
        Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        shadowOf(mandatory).receiveResult(shot, Activity.RESULT_OK, null);
        // DatePicker months count from zero, so month 4 is May and the server stores 1990-05-17.
        Ui.pickDate(mandatory, R.id.aemp_birthdate, 1990, 4, 17);
        Ui.tap(mandatory, R.string.b_next);

        EditOptionalProfileActivity optional = Ui.next(EditOptionalProfileActivity.class);
        Ui.type(optional, R.id.aeop_phone, "+44 20 1234");
        Ui.type(optional, R.id.aeop_city, "Leeds");
        ((Spinner) optional.findViewById(R.id.aeop_gender_spinner)).setSelection(1);
        ((Spinner) optional.findViewById(R.id.aeop_country)).setSelection(2);
        Ui.tap(optional, R.string.b_next);

        CheckInActivity checkIn = Ui.next(CheckInActivity.class);
        Ui.type(checkIn, R.id.aci_room_number, "204");
        // Month 0 with day 3 gives a check-out date of 2031-01-03.
        Ui.pickDate(checkIn, R.id.aci_check_out_date, 2031, 0, 3);
        Ui.tap(checkIn, R.string.b_next);
        Ui.answer(R.string.b_close);

        // All four screens close once the final dialog is dismissed.
        assertTrue(register.isFinishing() && mandatory.isFinishing() && optional.isFinishing() && checkIn.isFinishing());
        JSONObject guest = Ui.guest(email);
        assertEquals("Ann Lee +44 20 1234 Leeds female Belgium 1990-05-17", String.join(" ", guest.getString("first_name"),
                guest.getString("last_name"), guest.getString("phone"), guest.getString("city"), guest.getString("gender"),
                guest.getString("country"), guest.getString("birthdate")));
        assertTrue(guest.getString("avatar").endsWith(".jpg"));
        JSONObject stay = guest.getJSONArray("activities").getJSONObject(0);
        // The stored check-out date is cut to its first ten characters, so only the yyyy-MM-dd
        // part is compared.
        assertEquals("check_in 204 2031-01-03", stay.getString("activity_name") + " " + stay.getJSONObject("additional_info").getString("room_number")
                + " " + stay.getJSONObject("additional_info").getString("check_out_date").substring(0, 10));
    }

    @Test
    public void photoAndDatePickerOutliveTheProfileScreenBeingRecreated() throws Exception {
        String email = Ui.signUp();
        Ui.openApp();
        Ui.logIn(Ui.next(RegisterActivity.class), email).finish();
        // The screen is built directly so the test holds its controller and can recreate it.
        ActivityController<EditMandatoryProfileActivity> screen = Robolectric.buildActivity(EditMandatoryProfileActivity.class).setup();
        Ui.camera();
        Ui.tap(screen.get(), R.string.form_take_photo);
        Uri photo = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        // The system ends the screen while the camera is open, and makes it again for the photo.
        screen.recreate();
        // The result goes to the new instance with the request code, as the system would do after
        // recreation.
        shadowOf(screen.get()).callOnActivityResult(EditMandatoryProfileActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), User.current().getProfilePicturePath());

        screen.get().findViewById(R.id.aemp_birthdate).performClick();
        screen.recreate();
        // The picker opened before recreation must still be usable, and picking May 17 shows as 17
        // May 1990.
        Ui.pickDate(screen.get(), R.id.aemp_birthdate, 1990, 4, 17);
        assertEquals("17 May 1990", User.current().getBirthDateString());
    }
}
