/*
 * Base for media models identified by an external media id kept in a media_id TEXT column.
 * findWithMediaId loads the row with that id, and delete also removes the page links that point at
 * the media. The type code returned by getMediaType is defined by each subclass; MEDIA_TYPE_IMAGE
 * and MEDIA_TYPE_VIDEO are declared at the end.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public abstract class AbstractMedia extends AbstractModel implements AbstractModel.JSONModel {

    public static final String COLUMN_MEDIA_ID = "media_id";



    public abstract int getMediaType ();

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_MEDIA_ID + " TEXT");
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put(COLUMN_MEDIA_ID, mediaId);
        return values;
    }

    @Override
    public void setAttributes(Cursor c) {
        super.setAttributes(c);
        mediaId = getString(c, COLUMN_MEDIA_ID);
    }

    @Override
    public boolean delete() {
        // Page links are removed only when the row itself was deleted.
        boolean success = super.delete();

        if (success) {
            // Remove page references
            for (IntermediatePageAndMedia intermediate : IntermediatePageAndMedia.findByMedia(this))
                intermediate.delete();
        }

        return success;
    }

    String mediaId;

    public AbstractMedia findWithMediaId(String mediaId) {
        String selection = String.format("%s = ?", COLUMN_MEDIA_ID);
        find(selection, mediaId);
        // Assigned after find, so the object carries the searched id even when no row matched.
        this.mediaId = mediaId;
        return this;
    }

    static final int MEDIA_TYPE_IMAGE = 1;
    static final int MEDIA_TYPE_VIDEO = 2;

}
