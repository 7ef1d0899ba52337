/*
 * Creates an account from a typed name, email and password or from a Facebook profile, and both
 * paths end in the same backend registration call. register() only sends the User when all four
 * attributes are present. The Facebook path fetches the profile first and then calls
 * registerWithBackend. A successful response fills the User from its "guest" and "data" objects
 * and makes it the current user. The "existing_guest" flag then picks the dialog text and the next
 * screen. A failed registration only shows a toast and leaves the form as it is.
 */
package com.cybevia.core.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.object.User;
import com.cybevia.core.view.APAbstractActivity;
import com.cybevia.core.view.custom.APEditText;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;
import com.dravotra.widget.TPProgressDialog;

import java.util.Arrays;

import org.json.JSONObject;

public class RegisterActivity extends AbstractUserActivity {

    /**
     * Static handle the asynchronous callbacks use for toasts and navigation from this screen.
     */
    private static RegisterActivity instance;

    private APEditText firstNameEditText;
    private APEditText lastNameEditText;
    private APEditText emailEditText;
    private APEditText passwordEditText;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_register);

        this.firstNameEditText = (APEditText) this.findViewById(R.id.ar_first_name);
        this.lastNameEditText = (APEditText) this.findViewById(R.id.ar_last_name);
        this.emailEditText = (APEditText) this.findViewById(R.id.ar_email);
        this.passwordEditText = (APEditText) this.findViewById(R.id.ar_password);
    }

    public void setInstance(APAbstractActivity instance) {
        RegisterActivity.instance = (RegisterActivity) instance;
    }

    /**
     * On success a new guest goes to the mandatory profile screen, while an existing guest goes
     * straight to check-in.
     */
    private void registerWithBackend(final User user) {
        API.registerUser(user, new API.BasicFormListener() {

            public void onBegin() {
                loadingDialog = TPProgressDialog.show(getSupportFragmentManager(), StringHelper.get(R.string.m_connecting), null);
            }

            public void onFinish(boolean success, JSONObject body) {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                if (success) {
                    JSONObject data = body.optJSONObject("data");
                    JSONObject guest = body.optJSONObject("guest");
                    // The guest id comes from the "guest" object and the remaining fields come
                    // from "data".
                    user.setUid(guest.optString("guest_id"));
                    user.updateWithJSON(data);
                    User.setCurrentUser(user);

                    // Read from "data" after the User is updated. A missing flag reads as false,
                    // so the user is treated as newly created.
                    final boolean isExistingGuest = data.optBoolean("existing_guest");

                    TPChoiceDialog d = new TPChoiceDialog();
                    d.setTitle(R.string.a_success);
                    if (isExistingGuest) {
                        d.setMessage(R.string.m_user_with_facebook_already_exist);
                    } else {
                        d.setMessage(R.string.m_user_create_success);
                    }
                    // The dialog has only one button, so the listener ignores which button was
                    // pressed.
                    d.setButtons(R.string.b_next);
                    d.setListener(new TPChoiceDialog.TPChoiceDialogListener() {

                        public void onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex) {
                            if (isExistingGuest) {
                                AppManager.launchActivity(RegisterActivity.instance, CheckInActivity.class, null, 0);
                            } else {
                                AppManager.launchActivity(RegisterActivity.instance, EditMandatoryProfileActivity.class, null, 0);
                            }
                        }

                    });
                    d.show(getSupportFragmentManager(), null);

                }else {
                    // On failure the current user is not changed and the form keeps its values, so
                    // the user can retry.
                    Toast.makeText(RegisterActivity.instance, R.string.e_register_failed, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    public void register(View view) {
        User user = new User();

        // Values are stored as typed, without the trimming the login form applies.
        user.setFirstName(this.firstNameEditText.getText().toString());
        user.setLastName(this.lastNameEditText.getText().toString());
        user.setEmail(this.emailEditText.getText().toString());
        user.setPassword(this.passwordEditText.getText().toString());

        // The four key strings name the attributes that must be present; any one missing blocks
        // the request and shows a single message.
        if(user.hasAttributes("AttrKeyFirstName", "AttrKeyLastName", "AttrKeyEmail", "AttrKeyPassword")) {
            this.registerWithBackend(user);
        }
        else {
            Toast.makeText(this, R.string.e_mandatory_field_empty, Toast.LENGTH_SHORT).show();
        }
    }

    public void registerWithFacebook(View view) {
        // Shown before the Facebook request starts. Both outcomes below dismiss it.
        this.loadingDialog = TPProgressDialog.show(this.getSupportFragmentManager(), StringHelper.get(R.string.m_connecting_to_facebook), null);
        this.getFacebookUser(Arrays.asList("email"), new AbstractUserActivity.RequestFacebookUserListener() {

            // The Facebook profile fills a new User, which then takes the same backend path as the
            // typed form.
            public void onSuccess(GraphUser userFromFacebook, Response response) {
                loadingDialog.dismiss();

                User user = new User();
                user.updateWithFacebook(userFromFacebook);
                registerWithBackend(user);
            }

            public void onFail(Session session, Exception exception) {
                loadingDialog.dismiss();
                if(RegisterActivity.instance != null) {
                    Toast.makeText(RegisterActivity.instance, StringHelper.get(R.string.e_get_facebook_account_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void login(View view) {
        AppManager.launchActivity(this, LoginActivity.class, null, 0);
    }

}
