/*
 * Startup screen that shows a background and version label, then routes the user: with a stored
 * app id it opens the main activity from the already loaded Appy or fetches it first, and without
 * one it opens a search screen. The fetch reports back through onFinish, which on failure shows a
 * choice dialog whose button presses come back through onDialogButtonPressed to retry, search or
 * close.
 */
package com.cybevia.core.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.model.Appy;
import com.cybevia.core.view.group.GroupSearchActivity;
import com.cybevia.core.view.search.SearchActivity;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;

import java.util.ArrayList;

public class LaunchActivity extends FragmentActivity implements API.GetAppyListener, TPChoiceDialog.TPChoiceDialogListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We only allow phone to have portrait orientation
        if (DeviceHelper.isPhone()) {
            // Same orientation rule as APAbstractActivity, repeated because this class extends
            // FragmentActivity directly.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.t1_a_loading);

        ImageView backgroundView = (ImageView) findViewById(R.id.al_image);
        backgroundView.setImageResource(R.drawable.background);

        TextView versionTextView = (TextView) findViewById(R.id.al_version);
        versionTextView.setText(StringHelper.get(R.string.l_version, AppManager.getAppSetting().getApplicationVersion()));

        if (AppManager.getUserData().getAppId() != null) {
            // A stored id with a current Appy that is not new means the app data is already in
            // memory, so no request is needed.
            if (!Appy.current().isNewObject()) {
                showMainActivity();
            } else {
                loadApp();
            }
        } else {
            showSearch();
        }

    }

    private void loadApp() {
        API.getApp(AppManager.getUserData().getAppId(), this);
    }

    private void showSearch() {
        // Group apps use a separate search screen; both launch calls get the same true flag.
        if (AppManager.getAppSetting().isGroupApp()) {
            GroupSearchActivity.launch(this, true);
        } else {
            SearchActivity.launch(this, true);
        }
    }

    private void showMainActivity() {
        AppManager.launchAppyActivity(getSupportFragmentManager(), Appy.current());
    }

    /* GetAppyListener */
    @Override
    public void onBegin() {
    }

    @Override
    public void onFinish(boolean success, Appy appy) {
        if (success) {
            showMainActivity();
        } else {
            // Button order fixes the indices handled in onDialogButtonPressed: 0 close, 1 retry, 2
            // search, the last only when the app is not a single app.
            ArrayList buttons = new ArrayList();
            buttons.add(R.string.b_close);

            buttons.add(R.string.b_retry);

            if (!AppManager.getAppSetting().isSingleApp()) {
                buttons.add(R.string.b_search);
            }

            TPChoiceDialog d = new TPChoiceDialog();
            d.setTitle(R.string.a_error);
            d.setMessage(StringHelper.get(R.string.e_cannot_display_app, StringHelper.get(R.string.l_hotel)));
            d.setButtons(buttons.toArray(new Object[buttons.size()]));
            d.setListener(this);
            d.show(getSupportFragmentManager(), null);
        }
    }


    /* TPChoiceDialogListener */
    @Override
    public void onDialogButtonPressed(TPDialog dialog, String title, int index) {
        // Any index other than 1 or 2, including 0 for close, finishes this activity.
        switch (index) {
            case 1:
                loadApp();
                break;
            case 2:
                showSearch();
                break;
            default:
                finish();
                break;
        }
    }

}
