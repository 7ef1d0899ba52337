/*
 * Shows the current user's optional profile details in editable fields and spinners, prefilled
 * from User.current(), and writes the edits back into that same object. Each spinner copies a
 * choice into the User as soon as it is selected. The phone, address and city texts are only
 * copied when next() runs. Displayed labels and stored values sit in parallel lists, so a spinner
 * position picks the value at the same index. next() then opens the check-in screen without
 * calling the server itself.
 */
package com.cybevia.core.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.object.User;
import com.cybevia.core.view.APAbstractActivity;
import com.cybevia.core.view.custom.APEditText;
import com.dravotra.helper.StringHelper;

import java.util.Arrays;
import java.util.List;

public class EditOptionalProfileActivity extends AbstractUserActivity {

    /**
     * Static handle set by setInstance, shared by every instance of this screen.
     */
    private static EditOptionalProfileActivity instance;

    /**
     * Same object as User.current(), so every setter call here edits the current user directly.
     */
    private User user;

    private APEditText phoneEditText;
    private APEditText addressEditText;
    private APEditText cityEditText;
    private APEditText genderEditText;
    private Spinner genderSpinner;
    private Spinner countrySpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_optional_profile);

        this.user = User.current();

        this.phoneEditText = (APEditText) this.findViewById(R.id.aeop_phone);
        this.addressEditText = (APEditText) this.findViewById(R.id.aeop_address);
        this.cityEditText = (APEditText) this.findViewById(R.id.aeop_city);
        this.genderSpinner = (Spinner) this.findViewById(R.id.aeop_gender_spinner);
        this.countrySpinner = (Spinner) this.findViewById(R.id.aeop_country);

        this.phoneEditText.setText(this.user.getPhone());
        this.addressEditText.setText(this.user.getAddress());
        this.cityEditText.setText(this.user.getCity());

        // Labels and stored values line up by index: position 1 shows the female label and stores
        // "female".
        final List<String> genderTexts = Arrays.asList(StringHelper.get(R.string.l_gender_male), StringHelper.get(R.string.l_gender_female));
        final List<String> genderValues = Arrays.asList("male", "female");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.user_spinner, genderTexts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.genderSpinner.setAdapter(adapter);

        this.genderSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EditOptionalProfileActivity.this.user.setGender(genderValues.get(position));
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Restores the saved choice by looking up its stored value. A value not in the list gives
        // -1, and the spinner stays at its first entry.
        int index = genderValues.indexOf(this.user.getGender());
        if (index != -1) {
            genderSpinner.setSelection(index);
        }

        // One position indexes both resource arrays, so they must have the same order and length.
        final List<String> countryNames = Arrays.asList(this.getResources().getStringArray(R.array.country_names));
        final List<String> countryCodes = Arrays.asList(this.getResources().getStringArray(R.array.country_codes));

        adapter = new ArrayAdapter<>(this, R.layout.user_spinner, countryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.countrySpinner.setAdapter(adapter);

        this.countrySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The country is stored twice, as display name and as code, both taken from the
                // same position.
                EditOptionalProfileActivity.this.user.setCountry(countryNames.get(position));
                EditOptionalProfileActivity.this.user.setCountryCode(countryCodes.get(position));
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Matched by country name, not code, so a stored name that differs from the resource text
        // selects nothing.
        index = countryNames.indexOf(this.user.getCountry());
        if(index != -1) {
            this.countrySpinner.setSelection(index);
        }

    }

    public void setInstance(APAbstractActivity instance) {
        EditOptionalProfileActivity.instance = (EditOptionalProfileActivity) instance;
    }

    /**
     * Text is copied as typed, with no trimming or validation, before check-in is launched.
     */
    public void next(View view) {
        this.user.setPhone(this.phoneEditText.getText().toString());
        this.user.setAddress(this.addressEditText.getText().toString());
        this.user.setCity(this.cityEditText.getText().toString());
        AppManager.launchActivity(this, CheckInActivity.class, null, 0);
    }

}
