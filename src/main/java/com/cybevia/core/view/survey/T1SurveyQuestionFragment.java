/*
 * Draws the T1 rating icons. Each icon's tag, read as an integer from 1 to 5, picks one of five
 * faces from very unhappy to very happy. The face is drawn sharp when the tag equals the current
 * answer and blurred when it does not.
 */
package com.cybevia.core.view.survey;

import android.util.Log;

import com.cybevia.appycore.R;
import com.cybevia.core.view.custom.APImageView;

public class T1SurveyQuestionFragment extends SurveyQuestionFragment {

	@Override
	public int getLayoutResId() {
		return R.layout.t1_f_survey_question;
	}

	@Override
	protected void updateIcon(APImageView icon, String answer) {


        // Logs each redraw under the "APH" tag.
        Log.i("APH", "Answer : " + answer + ", Tag : " + icon.getTag());


        // Every icon needs an integer tag; a non-numeric tag makes parseInt throw.
        int answerValue = Integer.parseInt(icon.getTag().toString());
        // The comparison uses the strings, so answer "3" makes the icon tagged "3" sharp and the
        // other four blurred; the initial "0" matches none, so all five start blurred.
        boolean isAnswer = answer.equalsIgnoreCase(icon.getTag().toString());
        int drawableId;

        switch (answerValue) {

            case 1:
                if (isAnswer) {
                    drawableId = R.drawable.t1_survey_icon_very_unhappy;
                }
                else {
                    drawableId = R.drawable.t1_survey_icon_very_unhappy_blur;
                }
                break;

            case 2:
                if (isAnswer) {
                    drawableId = R.drawable.t1_survey_icon_unhappy;
                }
                else {
                    drawableId = R.drawable.t1_survey_icon_unhappy_blur;
                }
                break;

            case 3:
                if (isAnswer) {
                    drawableId = R.drawable.t1_survey_icon_neutral;
                }
                else {
                    drawableId = R.drawable.t1_survey_icon_neutral_blur;
                }
                break;

            case 4:
                if (isAnswer) {
                    drawableId = R.drawable.t1_survey_icon_happy;
                }
                else {
                    drawableId = R.drawable.t1_survey_icon_happy_blur;
                }
                break;

            case 5:
                if (isAnswer) {
                    drawableId = R.drawable.t1_survey_icon_very_happy;
                }
                else {
                    drawableId = R.drawable.t1_survey_icon_very_happy_blur;
                }
                break;

            default:
                // A tag outside 1 to 5 leaves that icon's image unchanged.
                return;
        }

        icon.setImageDrawable(getResources().getDrawable(drawableId));
	}

}
