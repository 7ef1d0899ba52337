/*
 * Provides the code-entry tab. A ten-button keypad appends digits that are mirrored into seven
 * EditText boxes. Once all seven are filled, submit joins them into an id and requests that Appy
 * through the hosting SearchActivity. The digits list is the real entry state, and the boxes only
 * display it. Subclasses supply the layout and wire clear and submit to their own buttons.
 */
package com.cybevia.core.view.search.id;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.search.SearchActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class SearchByIdFragment extends Fragment implements SkinnableFragment {

    /**
     * Digits typed so far, in order, as button tag strings. There are never more than seven.
     */
    private ArrayList<String> digits;
    /**
     * Boxes in the order lnb_1 to lnb_7. Box i shows digits[i].
     */
    private ArrayList<EditText> editTexts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        // Both lists are rebuilt on every view creation, so entered digits do not survive a view
        // recreation.
        this.digits = new ArrayList<>();
        this.editTexts = new ArrayList<>();
        ArrayList<Button> numpads = new ArrayList<>();

        // register the editTexts
        this.editTexts.add((EditText) view.findViewById(R.id.lnb_1));
        this.editTexts.add((EditText) view.findViewById(R.id.lnb_2));
        this.editTexts.add((EditText) view.findViewById(R.id.lnb_3));
        this.editTexts.add((EditText) view.findViewById(R.id.lnb_4));
        this.editTexts.add((EditText) view.findViewById(R.id.lnb_5));
        this.editTexts.add((EditText) view.findViewById(R.id.lnb_6));
        this.editTexts.add((EditText) view.findViewById(R.id.lnb_7));

        for (EditText e : editTexts)
            e.setText("");

        // register the numpad buttons
        numpads.add((Button) view.findViewById(R.id.lk_0));
        numpads.add((Button) view.findViewById(R.id.lk_1));
        numpads.add((Button) view.findViewById(R.id.lk_2));
        numpads.add((Button) view.findViewById(R.id.lk_3));
        numpads.add((Button) view.findViewById(R.id.lk_4));
        numpads.add((Button) view.findViewById(R.id.lk_5));
        numpads.add((Button) view.findViewById(R.id.lk_6));
        numpads.add((Button) view.findViewById(R.id.lk_7));
        numpads.add((Button) view.findViewById(R.id.lk_8));
        numpads.add((Button) view.findViewById(R.id.lk_9));

        for (Button b : numpads) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pressed) {
                    keypadDidPress(pressed);
                }
            });
            // Each button's tag is its digit. The label is set from the tag, and keypadDidPress
            // appends the same tag, so every keypad button needs a tag.
            b.setText(b.getTag().toString());
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void keypadDidPress(View v) {
        // Presses after the seventh digit are ignored.
        if (digits.size() >= 7) return;

        digits.add(v.getTag().toString());
        // Redraws every box from digits and blanks the unfilled positions. Example: after pressing
        // 4 then 2, boxes 1 and 2 show "4" and "2", and boxes 3 to 7 are blank.
        for (int i = 0; i < editTexts.size(); i++) {
            EditText et = editTexts.get(i);
            if (i < digits.size()) {
                et.setText(digits.get(i));
            }
            else {
                et.setText("");
            }
        }
    }

    protected void clear() {
        for (EditText e : editTexts)
            e.setText("");
        // A fresh list replaces the old one. The boxes were already blanked above.
        this.digits = new ArrayList<>();
    }

    protected void submit() {
        // Only a full seven-digit code is sent. Shorter entries do nothing.
        if (digits.size() < 7) return;

        String appyId = "";
        for (String s : digits) {
            appyId += s;
        }

        // The result goes to SearchActivity.onFinish through the static instance, which must
        // already be set.
        API.getApp(appyId, SearchActivity.getInstance());

        JSONObject object = new JSONObject();
        try {
            object.put("Entered Appy ID", appyId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The concrete subclass the activity instantiates for this tab.
     */
    public static Class<?> getClassByTemplate() {
        return T1SearchByIdFragment.class;
    }
}
