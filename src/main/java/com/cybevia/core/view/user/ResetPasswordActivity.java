/*
 * Sends a password reset request for a typed email after a local format check. An invalid address
 * only shows a toast. Otherwise the backend call shows a progress dialog. On success a dialog
 * confirms the request and its close button finishes the screen. On failure a toast appears and
 * the screen stays open for another try.
 */
package com.cybevia.core.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.view.APAbstractActivity;
import com.cybevia.core.view.custom.APEditText;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;
import com.dravotra.widget.TPProgressDialog;

import org.json.JSONObject;

public class ResetPasswordActivity extends AbstractUserActivity {

    /**
     * Static handle used for the failure toast from the asynchronous callback.
     */
    private static ResetPasswordActivity instance;

    private APEditText emailEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_reset_password);

        this.emailEditText = (APEditText) this.findViewById(R.id.arp_email);
    }

    public void setInstance(APAbstractActivity instance) {
        ResetPasswordActivity.instance = (ResetPasswordActivity) instance;
    }

    public void resetPassword(View view) {
        // The check runs on the untrimmed field text, and the same untrimmed string is what gets
        // sent.
        if (!Validation.isValidEmail(this.emailEditText.getText(), false)) {
            Toast.makeText(this, R.string.e_invalid_email, Toast.LENGTH_SHORT).show();
        }else {
            API.resetPassword(this.emailEditText.getText().toString(), new API.BasicFormListener() {

                public void onBegin() {
                    loadingDialog = TPProgressDialog.show(getSupportFragmentManager(), StringHelper.get(R.string.m_connecting), null);
                }

                public void onFinish(boolean success, JSONObject body) {
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (success) {
                        TPChoiceDialog d = new TPChoiceDialog();
                        d.setTitle(R.string.a_success);
                        d.setMessage(R.string.m_reset_password_success);
                        d.setButtons(R.string.b_close);
                        d.setListener(new TPChoiceDialog.TPChoiceDialogListener() {

                            // The dialog has only a close button, so any press finishes the
                            // screen.
                            public void onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex) {
                                ResetPasswordActivity.this.finish();
                            }

                        });
                        d.show(getSupportFragmentManager(), null);
                    }
                    else {
                        // The screen stays open, so the email can be corrected and submitted
                        // again.
                        Toast.makeText(ResetPasswordActivity.instance, R.string.m_reset_password_failed, Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
    }

}
