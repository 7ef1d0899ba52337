/*
 * Describes one video media item for the AbstractMedia hierarchy, loaded from server JSON and
 * stored in its own table. Parsing reads the preview, video id and host, and builds a playable URL
 * from a template chosen by the host. The item is saved immediately. getMediaType reports
 * MEDIA_TYPE_VIDEO, so code that handles AbstractMedia can tell videos apart from other media.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class Video extends AbstractMedia implements AbstractModel.JSONModel {
	public static final String TABLE_NAME = "ap_video";
	public static final String COLUMN_PREVIEW_IMAGE = "preview_image";
	public static final String COLUMN_VIDEO_ID = "video_id";
	public static final String COLUMN_VIDEO_HOST = "video_host";
	public static final String COLUMN_URL = "url";

	public String getTableName() {
		return TABLE_NAME;
	}

	public ArrayList<String> tableColumns() {
		ArrayList<String> names = super.tableColumns();
		names.add(COLUMN_PREVIEW_IMAGE + " TEXT");
		names.add(COLUMN_VIDEO_ID + " TEXT");
		names.add(COLUMN_VIDEO_HOST + " TEXT");
		names.add(COLUMN_URL + " TEXT");

		return names;
	}

	public ContentValues contentValues() {
		ContentValues values = super.contentValues();
		values.put(COLUMN_PREVIEW_IMAGE, previewImage);
		values.put(COLUMN_VIDEO_ID, videoId);
		values.put(COLUMN_VIDEO_HOST, videoHost);
		values.put(COLUMN_URL, url);

		return values;
	}

	public void setAttributes(Cursor c) {
		super.setAttributes(c);
		previewImage = getString(c, COLUMN_PREVIEW_IMAGE);
		videoId = getString(c, COLUMN_VIDEO_ID);
		videoHost = getString(c, COLUMN_VIDEO_HOST);
		url = getString(c, COLUMN_URL);
	}

	public void setAttributes(JSONObject json) {
		this.previewImage = json.optString("preview");
		this.videoId = json.optString("video_id");
		this.videoHost = json.optString("host");

		// optString returns "" for a missing host, so a missing host or any host other than
		// "youtube" falls through to the second template.
		if (videoHost.equals("youtube")) {
			url = "http://www.youtube.com/watch?v=VIDEO_ID";
		} else {
			url = "http://v.youku.com/v_show/id_VIDEO_ID.html";
		}
		// The placeholder is replaced with the id. For example, host "youtube" with video_id "abc"
		// gives the YouTube watch address ending in "v=abc".
		url = url.replace("VIDEO_ID", videoId);

		save();
	}

	public String getUrl() {
		return url;
	}

	public String getVideoHost() {
		return videoHost;
	}

	@Override
	public int getMediaType() {
		return MEDIA_TYPE_VIDEO;
	}

	String previewImage;
	String videoId;
	String videoHost;
	String url;

}
