/*
 * Shows one image with a progress bar until it loads. The url is held only in a field: newInstance
 * sets it, onSaveInstanceState saves it under "url", and onCreateView restores it before starting
 * the load.
 */
package com.cybevia.core.view.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Image;

public class ImageFragment extends Fragment {

    String url;

    public ImageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not applied against the
        // container.
        View v = inflater.inflate(R.layout.s_f_image, null);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            url = savedInstanceState.getString("url");
        }
        APImageView image = (APImageView) v.findViewById(R.id.fi_image);
        image.loadImageWithProgressBar(url, (ProgressBar) v.findViewById(R.id.fi_progress));
        return v;
    }

    public static ImageFragment newInstance(Image image) {
        ImageFragment f = new ImageFragment();
        // The url is put straight into the field, not into fragment arguments, so only the saved
        // state carries it across recreation.
        f.url = image.getPageImageUrl();
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("url", url);
        super.onSaveInstanceState(outState);
    }
}
