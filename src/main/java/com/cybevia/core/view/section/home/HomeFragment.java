/*
 * Builds the home section view by inflating the subclass's layout, filling up to three welcome
 * lines from the current Detail, and loading the current Theme's large image into the background
 * with a progress bar. When the section becomes visible to the user it calls isViewing on the
 * current Appy. newInstance returns the T1 variant, which adds tablet promo previews on top of
 * this view.
 */
package com.cybevia.core.view.section.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Detail;
import com.cybevia.core.model.Theme;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.custom.APImageView;
import com.cybevia.core.view.section.SectionFragment;

import java.util.ArrayList;

/**
 * Fragment implemented to show home
 */
public abstract class HomeFragment extends SectionFragment implements SkinnableFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        Theme theme = Theme.current();
        Detail detail = Detail.current();

        ArrayList<TextView> welcomeLines = new ArrayList<TextView>();
        welcomeLines.add((TextView)view.findViewById(R.id.fwe_welcome_first));
        welcomeLines.add((TextView)view.findViewById(R.id.fwe_welcome_second));
        welcomeLines.add((TextView)view.findViewById(R.id.fwe_welcome_third));

        // The loop is bounded by the three views, so Detail is asked only for welcome indexes 0, 1
        // and 2.
        for (int i = 0; i < welcomeLines.size(); i++) {
            String line = detail.getWelcome(i);
            TextView tv = welcomeLines.get(i);

            if (Validation.isValid(line)) {
                tv.setText(line);
            } else {
                // An invalid line shrinks its TextView to zero height instead of leaving an empty
                // row in the layout.
                tv.getLayoutParams().height = 0;
            }
        }

        ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.fwe_progress);

        APImageView backgroundImageView = (APImageView) view.findViewById(R.id.fwe_image);
        backgroundImageView.loadImageWithProgressBar(theme.getImage().getLarge(), pbLoading);

        return view;
    }

    @Override
    public void visibilityChange(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            Appy.current().isViewing();
        }
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return new fragment
     */
    public static final HomeFragment newInstance() {
        // Callers get the HomeFragment type, but the instance is always the T1 subclass.
        return new T1HomeFragment();
    }
}
