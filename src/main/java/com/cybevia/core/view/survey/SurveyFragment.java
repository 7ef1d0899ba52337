/*
 * Shows a survey form: it pre-fills name and email from the signed-in user, adds one
 * rating-question child fragment per survey of the current Detail, and on submit sends everything
 * through API.submit. The question fragments put their answers into the shared Questionnaire
 * singleton as the user taps. submit adds the name and email to that same singleton before
 * sending. API.submit then calls back onBegin and onFinish on this fragment, which show and
 * dismiss a progress dialog and toast the outcome.
 */
package com.cybevia.core.view.survey;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.model.AbstractModel;
import com.cybevia.core.model.Detail;
import com.cybevia.core.model.Questionnaire;
import com.cybevia.core.model.Survey;
import com.cybevia.core.object.User;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.share.ConciergeFragment;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPProgressDialog;

import org.json.JSONObject;

/**
 * Abstract because the layout comes from a subclass's getLayoutResId, as in T1SurveyFragment; the
 * inflated layout must contain fs_name, fs_email, fs_submit and fs_question_container.
 */
public abstract class SurveyFragment extends ConciergeFragment implements
        SkinnableFragment, API.SubmitDataListener {
    private EditText nameInput;
    private EditText emailInput;
    /**
     * Created in onBegin and dismissed in onFinish; the null check there covers an onFinish with
     * no prior onBegin.
     */
    private TPProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        nameInput = (EditText) view.findViewById(R.id.fs_name);
        emailInput = (EditText) view.findViewById(R.id.fs_email);

        User user = User.current();

        // With no signed-in user both fields start empty and must be typed in.
        if (user != null) {
            nameInput.setText(user.getFullName());
            emailInput.setText(user.getEmail());
        }

        Button surveySubmitButton = (Button) view.findViewById(R.id.fs_submit);
        surveySubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Only on first creation: after a recreation the child fragment manager restores the
        // question fragments itself, so adding them again would show every question twice.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();

            // Each child keeps only its survey's id and reloads the Survey by that id when it
            // builds its view.
            for (Survey survey : Detail.current().getSurveys()) {
                ft.add(R.id.fs_question_container,
                        SurveyQuestionFragment.newInstance(survey));
            }

            ft.commit();
            return view;
        }

        return view;
    }

    @Override
    public void onBegin() {
        loadingDialog = TPProgressDialog.show(getActivity()
                .getSupportFragmentManager(), StringHelper
                .get(R.string.m_connecting), null);
    }

    @Override
    public void onFinish(boolean success, AbstractModel.SubmitableModel model, JSONObject json) {
        String message;

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (success) {
            message = StringHelper.get(R.string.m_survey_sent);
        } else {
            message = StringHelper.get(R.string.e_submit_survey_fail);
        }

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always returns the T1 variant.
     */
    public static SurveyFragment newInstance() {
        return new T1SurveyFragment();
    }

    protected void submit() {
        DeviceHelper.hideKeyboard(getActivity().getWindow());

        Questionnaire questionare = Questionnaire.getInstance();
        questionare.setName(nameInput.getText().toString());
        questionare.setEmail(emailInput.getText().toString().trim());

        API.submit(questionare, this);
    }
}
