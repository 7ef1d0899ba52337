/*
 * Lists app search results grouped into sections, filtered by the text in a search field, and
 * opens the app that the user taps. On creation it fills the list at once from
 * SearchResultSection.all. It then asks the server for fresh group data until one request has
 * succeeded, and rebuilds the list when each request ends. Each result view's tag carries an app
 * id. Clicks come back to onClick, which fetches that app; onBegin shows a progress dialog, and
 * onFinish dismisses it and then launches the app or reports the failure. Subclasses supply the
 * layout and the list adapter.
 */
package com.cybevia.core.view.group;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.SearchResultSection;
import com.cybevia.core.view.APAbstractActivity;
import com.cybevia.core.view.SkinnableActivity;
import com.cybevia.core.view.custom.APImageView;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPProgressDialog;

import java.util.ArrayList;

public abstract class GroupSearchActivity extends APAbstractActivity implements View.OnClickListener, API.GetAppyListener, SkinnableActivity {

    /**
     * Set through setInstance, cast to this type, and handed out by getInstance.
     */
    private static GroupSearchActivity instance;
    /**
     * Static, so it outlives a single activity. Once a server update succeeds, later onCreate
     * calls skip the request; after a failure it stays false and the next creation tries again.
     */
    private static boolean didUpdate = false;

    private ListView resultList;
    private EditText filterInput;

    public static GroupSearchActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        filterInput = (EditText) findViewById(R.id.lsfb_filter);
        filterInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the keyboard's search action runs the filter; other actions return false
                // and are left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    updateResult();
                    handled = true;
                }

                return handled;
            }
        });

        resultList = (ListView) findViewById(R.id.ags_list);

        APImageView searchButton = (APImageView) findViewById(R.id.lsfb_submit);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateResult();
            }
        });

        // Fills the list right away, before the server answers.
        updateResult();

        // Update groups from the server until one update has succeeded
        if (!didUpdate) {
            API.updateGroup(AppManager.getAppSetting().getGroupAppId(), new API.UpdateGroupListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onFinish(boolean result, ArrayList<SearchResultSection> results) {
                    if (result) {
                        didUpdate = true;
                    }
                    // The list is rebuilt after both success and failure, so it shows whatever
                    // data is present after the attempt.
                    updateResult();
                }
            });
        }
    }

    @Override
    public void setInstance(APAbstractActivity newInstance) {
        instance = (GroupSearchActivity) newInstance;
    }

    public void updateResult() {
        // Hide the soft keyboard
        DeviceHelper.hideKeyboard(getWindow());

        // A blank or invalid filter becomes null, not an empty string, before it reaches
        // SearchResultSection.all.
        String filter = filterInput.getText().toString().trim();
        if (!Validation.isValid(filter)) {
            filter = null;
        }

        // A new adapter is set on each call, with this activity as the click listener for the
        // result views.
        resultList.setAdapter(getAdapter(this, SearchResultSection.all(filter), this));
    }

    @Override
    public void onClick(View v) {
        // The tag is the app id that the adapter sets on each result view. This activity receives
        // the outcome through onBegin and onFinish.
        API.getApp(v.getTag().toString(), this);
    }

    @Override
    public void onBegin() {
        // Kept in the inherited loadingDialog field so that onFinish can dismiss it.
        loadingDialog = TPProgressDialog.show(getSupportFragmentManager(), StringHelper.get(R.string.m_connecting), null);
    }

    @Override
    public void onFinish(boolean result, Appy appy) {
        // Guards the case where no dialog was shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (result) {
            AppManager.launchAppyActivity(getSupportFragmentManager(), appy);
        } else {
            Toast.makeText(this, StringHelper.get(R.string.e_save_failed, StringHelper.get(R.string.l_hotel)), Toast.LENGTH_LONG).show();
        }
    }

    protected abstract ArrayAdapter<SearchResultSection> getAdapter(Context context,
                                                                    ArrayList<SearchResultSection> sections,
                                                                    View.OnClickListener clickListener);

    /**
     * Fixes the concrete subclass to launch, so launch needs no class from its caller.
     */
    public static Class<?> getClassByTemplate() {
        return T1GroupSearchActivity.class;
    }

    /**
     * Allows usage without knowing which class to launch
     */
    public static void launch(Context context, boolean clearQueue) {
        AppManager.launchActivity(context, getClassByTemplate(), null, clearQueue);
    }

}
