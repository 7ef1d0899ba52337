/*
 * Signs a user in with email and password or through a Facebook account, and both paths end in the
 * same backend login call. login() checks the form locally and only calls the backend when it
 * collected no errors. The Facebook path first fetches the Facebook profile and then joins the
 * same backend step. On success the returned guest id and data fill the User, which becomes the
 * current user before check-in opens; on failure a toast gives the reason. The progress dialog is
 * kept in the inherited loadingDialog field and is shown and dismissed by the callbacks.
 */
package com.cybevia.core.view.user;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.dravotra.helper.Validator;
import com.dravotra.widget.TPProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends AbstractUserActivity {

    /**
     * Static handle that the asynchronous callbacks use to reach this screen for toasts and
     * navigation.
     */
    private static LoginActivity instance;

    private APEditText emailEditText;
    private APEditText passwordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);

        this.emailEditText = (APEditText) this.findViewById(R.id.al_email);
        this.passwordEditText = (APEditText) this.findViewById(R.id.al_password);
    }

    public void setInstance(APAbstractActivity instance) {
        LoginActivity.instance = (LoginActivity) instance;
    }

    /**
     * Shared by both sign-in paths, so a typed User and a Facebook-built User get the same
     * handling.
     */
    private void loginWithBackend(final User user) {
        API.loginUser(user, new API.BasicFormListener() {

            public void onBegin() {
                loadingDialog = TPProgressDialog.show(getSupportFragmentManager(), StringHelper.get(R.string.m_connecting), null);
            }

            public void onFinish(boolean success, JSONObject body) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (success) {
                    JSONObject data = body.optJSONObject("data");
                    JSONObject guest = body.optJSONObject("guest");
                    // The id comes from the "guest" object and the other fields come from "data";
                    // both are read from the response body.
                    user.setUid(guest.optString("guest_id"));
                    user.updateWithJSON(data);
                    User.setCurrentUser(user);

                    // for login case, we don't know is there any redemption need to be updated
                    user.updateRedemption(null);

                    AppManager.launchActivity(LoginActivity.instance, CheckInActivity.class, null, 0);
                }else {
                    // A status code of 400 picks the wrong-credentials message. Any other code
                    // keeps the generic login failure text.
                    int message = R.string.e_login_failed;
                    JSONObject status = body.optJSONObject("status");
                    int code = status.optInt("code");
                    if(code == 400) {
                        message = R.string.e_login_credential_incorrect;
                    }
                    Toast.makeText(LoginActivity.instance, message, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    public void login(View view) {
        final User user = new User();

        // Both inputs are trimmed before the checks, so "abc12 " counts as five characters and
        // fails the six-character minimum.
        user.setEmail(this.emailEditText.getText().toString().trim());
        user.setPassword(this.passwordEditText.getText().toString().trim());

        ArrayList<String> errors = new ArrayList<>();
        if (!Validator.isValidEmail(user.getEmail(), false)) {
            errors.add(StringHelper.get(R.string.e_invalid_email));
        }
        if (user.getPassword().length() < 6) {
            errors.add(StringHelper.get(R.string.e_invalid_password));
        }

        // All errors found are joined with newlines into one toast, so a bad email and a short
        // password are reported together.
        if(errors.size() > 0) {
            Toast.makeText(this, TextUtils.join("\n", errors), Toast.LENGTH_SHORT).show();
        }else {
            this.loginWithBackend(user);
        }
    }

    public void loginWithFacebook(View view) {
        // Shown here before the Facebook request starts. Each outcome below dismisses it.
        this.loadingDialog = TPProgressDialog.show(this.getSupportFragmentManager(), StringHelper.get(R.string.m_connecting_to_facebook), null);
        // Requests only the email permission from Facebook.
        this.getFacebookUser(Arrays.asList("email"), new AbstractUserActivity.RequestFacebookUserListener() {

            public void onSuccess(GraphUser userFromFacebook, Response response) {
                loadingDialog.dismiss();

                User user = new User();
                user.updateWithFacebook(userFromFacebook);
                loginWithBackend(user);
            }

            public void onFail(Session session, Exception exception) {
                loadingDialog.dismiss();
                if(LoginActivity.instance != null) {
                    Toast.makeText(LoginActivity.instance, StringHelper.get(R.string.e_get_facebook_account_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void resetPassword(View view) {
        AppManager.launchActivity(this, ResetPasswordActivity.class, null, 0);
    }

}
