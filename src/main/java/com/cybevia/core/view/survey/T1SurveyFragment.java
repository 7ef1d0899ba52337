/*
 * T1 layout of the survey screen, with a guard on leaving it. When the Questionnaire holds
 * answers, a leave request opens a dialog offering to leave, to submit and leave, or to cancel.
 * The pending transition is kept in ct until the user chooses or a submit succeeds. The shared
 * Questionnaire is cleared when the fragment is destroyed.
 */
package com.cybevia.core.view.survey;

import com.cybevia.appycore.R;
import com.cybevia.core.model.AbstractModel;
import com.cybevia.core.model.Questionnaire;
import com.cybevia.core.view.FragmentTransition;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;

import org.json.JSONObject;

public class T1SurveyFragment extends SurveyFragment implements
        TPChoiceDialog.TPChoiceDialogListener {

    /**
     * Pending transition, held while the leave dialog or a submit started from it is still open.
     */
    private FragmentTransition ct;

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_survey;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the singleton means answers from this screen never carry into the next survey.
        Questionnaire.clear();
    }

    @Override
    public void handleTransition(FragmentTransition ct) {
        Questionnaire q = Questionnaire.getInstance();

        if (q.isEmpty()) {
            ct.execute();
        } else {
            this.ct = ct;

            TPChoiceDialog d = new TPChoiceDialog();
            d.setTitle(R.string.a_finish_survey);
            d.setMessage(R.string.m_finish_survey_confirmation);
            d.setButtons(R.string.b_yes, R.string.b_submit_and_quit,
                    R.string.b_cancel);
            d.setListener(this);
            d.show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void onDialogButtonPressed(TPDialog dialog, String buttonTitle,
                                      int buttonIndex) {
        // The indices follow the setButtons order: 0 leave, 1 submit and quit, 2 cancel.
        switch (buttonIndex) {
            case 0:
                // Button 1, transit
                ct.execute();
                ct = null;
                break;
            case 1:
                // Submit
                submit();

                break;
            default:
                // Cancel drops the pending transition and clears beginlistener and endlistener as
                // well.
                ct = null;
                beginlistener = null;
                endlistener = null;
        }
    }

    @Override
    public void onFinish(boolean success, AbstractModel.SubmitableModel model, JSONObject json) {
        super.onFinish(success, model, json);

        // After success a pending transition runs; a submit from the form's own button leaves ct
        // null, so the screen hides instead. After failure only the toast appears.
        if (success) {
            if (ct != null) {
                ct.execute();
                ct = null;
            } else {
                hide();
            }
        }
    }
}
