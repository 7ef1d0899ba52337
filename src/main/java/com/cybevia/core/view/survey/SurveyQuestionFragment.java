/*
 * Shows one survey question with five rating icons. A tap records the tapped icon's tag as this
 * survey's answer in the shared Questionnaire and has the subclass redraw each icon as selected or
 * unselected. Only the survey id is kept; the Survey is looked up by that id whenever the view is
 * built. The id is written to the saved state so a recreated fragment can find its survey again.
 */
package com.cybevia.core.view.survey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Questionnaire;
import com.cybevia.core.model.Survey;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.custom.APImageView;

import java.util.ArrayList;

public abstract class SurveyQuestionFragment extends Fragment implements
        SkinnableFragment, View.OnClickListener {
    /**
     * Set by init before the fragment is added, or from the saved state after recreation; a
     * recreated fragment never gets init, so without the bundle it would look up id 0.
     */
    private long surveyId;
    private ArrayList<APImageView> icons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        if (savedInstanceState != null) {
            surveyId = savedInstanceState.getLong("surveyId");
        }

        Survey survey = getSurvey();
        TextView questionLabel = (TextView) view
                .findViewById(R.id.fsq_question);
        questionLabel.setText(survey.getQuestion());

        // The five icons go in from very unhappy to very happy; onClick redraws all of them on
        // every tap.
        icons = new ArrayList<APImageView>();
        icons.add((APImageView) view.findViewById(R.id.lsi_very_unhappy));
        icons.add((APImageView) view.findViewById(R.id.lsi_unhappy));
        icons.add((APImageView) view.findViewById(R.id.lsi_neutral));
        icons.add((APImageView) view.findViewById(R.id.lsi_happy));
        icons.add((APImageView) view.findViewById(R.id.lsi_very_happy));

        for (APImageView icon : icons) {
            icon.setOnClickListener(this);

            // Passing "0" draws every icon unselected, as long as no icon's tag is "0".
            updateIcon(icon, "0");
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("surveyId", surveyId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Always builds the T1 variant and calls init so the id is set before the fragment is added.
     */
    public static final SurveyQuestionFragment newInstance(Survey survey) {
        SurveyQuestionFragment sqf = new T1SurveyQuestionFragment();
        sqf.init(survey);
        return sqf;
    }

    protected void init(Survey survey) {
        surveyId = survey.getId();
    }

    private Survey getSurvey() {
        // Reads the survey fresh by id each time instead of holding the object.
        return (Survey) new Survey().findById(surveyId);
    }

    @Override
    public void onClick(View v) {
        // The tapped view's tag is the answer, e.g. "4"; each icon is compared with it, and only
        // the tapped one stores it for this survey.
        String answer = v.getTag().toString();

        for (APImageView icon : icons) {
            updateIcon(icon, answer);

            if (icon == v) {
                Questionnaire.getInstance()
                        .addSurveyWithAnswer(surveyId, v.getTag().toString());
            }
        }
    }

    /**
     * Given every icon with the current answer, so the subclass can tell the selected icon from
     * the rest.
     */
    protected abstract void updateIcon(APImageView icon, String answer);
}
