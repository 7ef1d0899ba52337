/*
 * A fragment that shows a video layout and, when the layout is tapped, opens the video's URL with
 * an ACTION_VIEW intent. newInstance copies the URL and host from a Video into plain fields.
 * onSaveInstanceState and onCreateView carry those fields across recreation, because a fragment
 * rebuilt by the system through the empty constructor would otherwise have them null.
 */
package com.cybevia.core.view.custom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Video;

public class VideoFragment extends Fragment  implements View.OnClickListener {

    String url;
    String videoHost;

    public VideoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.s_f_video, null);
        // The bundle is null on first creation, when the fields still hold what newInstance set.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            videoHost = savedInstanceState.getString("videoHost");
        }
        v.setOnClickListener(this);
        return v;
    }

    public static VideoFragment newInstance(Video video) {
        VideoFragment vf = new VideoFragment();
        vf.url = video.getUrl();
        vf.videoHost = video.getVideoHost();
        return vf;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("url", url);
        outState.putString("videoHost", videoHost);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // startActivity throws ActivityNotFoundException if no installed app can view the URI.
        this.getActivity().startActivity(intent);
    }
}
