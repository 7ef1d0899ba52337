/*
 * Shows a feedback form with four selectable feedback types and name, email and comment fields,
 * and saves the entry as a Feedback record. onCreateView binds the views, prefills name and email
 * from the current user, and wires the type views and the submit button. The chosen type lives in
 * the type field, which onSaveInstanceState stores and onCreateView reads back after recreation.
 * Tapping a type view copies its tag into type and redraws the checkboxes through
 * updateTypeButtons. Submitting runs submitFeedback, which checks the comment and then the email
 * before saving, and hides the fragment after a successful save.
 */
package com.cybevia.core.view.feedback;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Feedback;
import com.cybevia.core.model.Theme;
import com.cybevia.core.object.User;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.share.ConciergeFragment;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class FeedbackFragment extends ConciergeFragment implements SkinnableFragment {

    /**
     * Currently selected feedback type. It is compared against each type view's tag, so it must
     * equal one of those tags for any checkbox to show as selected.
     */
    private String type = "idea";
    /**
     * Holds the four type views in the order they are added in onCreateView. updateTypeButtons
     * walks this list, so it must be filled before that method is called.
     */
    private ArrayList<TextView> typeTextViews;
    private EditText nameInput, emailInput, commentInput;
    private Button submitButton;

    /**
     * Callers always get the T1 subclass, so the template is chosen here rather than by the
     * caller.
     */
    public static FeedbackFragment newInstance() {
        return new T1FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.t1_f_feedback, container, false);

        // Restores the type picked before recreation; on first creation the field keeps its
        // initial value.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
        }

        typeTextViews = new ArrayList<>();
        typeTextViews.add((TextView) view.findViewById(R.id.lff_idea));
        typeTextViews.add((TextView) view.findViewById(R.id.lff_question));
        typeTextViews.add((TextView) view.findViewById(R.id.lff_problem));
        typeTextViews.add((TextView) view.findViewById(R.id.lff_praise));

        nameInput = (EditText) view.findViewById(R.id.lff_name);
        emailInput = (EditText) view.findViewById(R.id.lff_email);
        commentInput = (EditText) view.findViewById(R.id.lff_comment);
        submitButton = (Button) view.findViewById(R.id.lff_submit);

        // Auto-fill name & email
        User user = User.current();
        if (user != null) {
            nameInput.setText(user.getFullName());
            emailInput.setText(user.getEmail());
        }

        for (final TextView tv : typeTextViews) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped view's tag is the type value. It is stored, and then every
                    // checkbox is redrawn.
                    type = v.getTag().toString();
                    updateTypeButtons(type);
                }
            });
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback(v);
            }
        });

        // Draws the initial selection, including a type restored from the saved state.
        updateTypeButtons(type);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreateView reads back.
        outState.putString("type", type);
        super.onSaveInstanceState(outState);
    }

    private void submitFeedback(View v) {
        DeviceHelper.hideKeyboard(getActivity().getWindow());

        // The raw length includes whitespace, so a comment of nine characters is rejected and one
        // of ten passes, even if some of those characters are spaces.
        if (commentInput.getText().length() < 10) {
            Toast.makeText(getActivity(), StringHelper.get(R.string.e_too_short_feedback), Toast.LENGTH_SHORT).show();
        } else {
            String email = emailInput.getText().toString().trim();

            // Runs only after the comment passes, so each tap shows at most one error toast.
            if (!Validation.isValidEmail(email, false)) {
                Toast.makeText(getActivity(), StringHelper.get(R.string.e_invalid_email), Toast.LENGTH_SHORT).show();
            } else {
                Feedback feedback = new Feedback();
                // The name is stored as typed, with no trimming or check, unlike the email.
                feedback.setName(nameInput.getText().toString());
                feedback.setEmail(email);
                feedback.setComment(commentInput.getText().toString());
                feedback.setType(type);
                // Ties the feedback to the app that is currently loaded.
                feedback.setAppyId(Appy.current().getAppyId());

                // save reports failure as false; the form then stays open with its input so the
                // user can try again.
                if (feedback.save()) {
                    Toast.makeText(getActivity(), StringHelper.get(R.string.m_thanks_for_feedback), Toast.LENGTH_SHORT).show();

                    // Hide view after successful submit
                    hide();

                    JSONObject property = new JSONObject();
                    try {
                        property.put("Type", type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), StringHelper.get(R.string.e_save_feedback_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Rebuilds both checkbox drawables on each call, tinted with the theme's content color. It
     * puts the selected one under the view whose tag equals type and the default one under every
     * other view.
     */
    private void updateTypeButtons(String type) {
        int size = (int) getActivity().getResources().getDimension(R.dimen.dp_20);
        int padding = (int) getActivity().getResources().getDimension(R.dimen.dp_3);
        int textColor = Theme.current().getContentColor();

        Drawable checkBoxSelect = getResources().getDrawable(R.drawable.t1_checkbox_selected);
        // setCompoundDrawables draws using the drawable's own bounds, so a square of the dp_20
        // size is set here; with empty bounds the icon would not be drawn.
        checkBoxSelect.setBounds(0, 0, size, size);
        // SRC_ATOP keeps the icon's shape and paints it in the content color.
        checkBoxSelect.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

        Drawable checkBoxDefault = getResources().getDrawable(R.drawable.t1_checkbox_default);
        checkBoxDefault.setBounds(0, 0, size, size);
        checkBoxDefault.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

        // One default drawable instance is shared by all unselected views.
        for (TextView tv : typeTextViews) {
            Drawable icon;
            if (tv.getTag().toString().equals(type)) {
                icon = checkBoxSelect;
            } else {
                icon = checkBoxDefault;
            }

            tv.setCompoundDrawablePadding(padding);
            // The fourth slot is the bottom, so the checkbox sits below the label.
            tv.setCompoundDrawables(null, null, null, icon);
        }
    }

}
