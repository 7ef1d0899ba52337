/*
 * Stores links between pages and media in ap_page_medias, where one link is identified by page id,
 * media id and media type together, since a single table serves both images and videos. create and
 * remove look a link up by that triple first, findByMedia and findByPage return lists of links,
 * and getMedia turns one link back into the Image or Video it points at.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cybevia.core.helper.Validation;
import com.dravotra.helper.DatabaseHelper;

import java.util.ArrayList;

public class IntermediatePageAndMedia extends AbstractModel {
    public final static String TABLE_NAME = "ap_page_medias";

    public final static String COLUMN_PAGE_ID = "page_id";
    public final static String COLUMN_MEDIA_ID = "media_id";
    public final static String COLUMN_MEDIA_TYPE = "media_type";

    /**
     * mediaId alone is ambiguous; it is read together with mediaType to decide whether it is an
     * Image id or a Video id.
     */
    long pageId;
    long mediaId;
    int mediaType;
    int sortOrder;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_PAGE_ID + " INTEGER");
        columns.add(COLUMN_MEDIA_ID + " INTEGER");
        columns.add(COLUMN_MEDIA_TYPE + " INTEGER");
        columns.add("sort_order INTEGER");
        // Ties page_id to the ap_page table; no such constraint is declared for media_id, which
        // may point into either media table.
        columns.add(foreignKey("ap_page", COLUMN_PAGE_ID, true));
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put(COLUMN_PAGE_ID, pageId);
        values.put(COLUMN_MEDIA_ID, mediaId);
        values.put(COLUMN_MEDIA_TYPE, mediaType);
        values.put("sort_order", sortOrder);
        return values;
    }

    @Override
    public void setAttributes(Cursor cursor) {
        super.setAttributes(cursor);
        pageId = getLong(cursor, COLUMN_PAGE_ID);
        mediaId = getLong(cursor, COLUMN_MEDIA_ID);
        mediaType = getInt(cursor, COLUMN_MEDIA_TYPE);
        sortOrder = getInt(cursor, "sort_order");
    }

    // ------------------------------------------------------------------------
    // Custom methods
    // ------------------------------------------------------------------------

    public static boolean create(long pageId, AbstractMedia media, int sortOrder) {
        String condition = String.format("%s = ? AND %s = ? AND %s = ?", COLUMN_PAGE_ID, COLUMN_MEDIA_ID, COLUMN_MEDIA_TYPE);

        IntermediatePageAndMedia pageMedia = new IntermediatePageAndMedia();
        // Looks up an existing link for this exact page, media and type before the fields are set,
        // so calling create again for the same pair works on the row that find loaded, changing
        // only its sort order.
        pageMedia.find(condition, String.valueOf(pageId), String.valueOf(media.getId()), String.valueOf(media.getMediaType()));

        pageMedia.pageId = pageId;
        pageMedia.mediaId = media.getId();
        pageMedia.mediaType = media.getMediaType();
        pageMedia.sortOrder = sortOrder;
        return pageMedia.save();
    }

    public static boolean remove(long pageId, AbstractMedia media) {
        String condition = String.format("%s = ? AND %s = ? AND %s = ?", COLUMN_PAGE_ID, COLUMN_MEDIA_ID, COLUMN_MEDIA_TYPE);

        IntermediatePageAndMedia pageMedia = new IntermediatePageAndMedia();
        // Same three-part match as in create, so an image and a video that share a numeric id on
        // one page are removed separately.
        pageMedia.find(condition, String.valueOf(pageId), String.valueOf(media.getId()), String.valueOf(media.getMediaType()));
        return pageMedia.delete();
    }

    public static ArrayList<IntermediatePageAndMedia> findByMedia(AbstractMedia media) {
        ArrayList<IntermediatePageAndMedia> set = new ArrayList<>();
        String condition = String.format("%s = ? AND %s = ?", COLUMN_MEDIA_ID, COLUMN_MEDIA_TYPE);
        DatabaseHelper.DatabaseQuery query = new DatabaseHelper.DatabaseQuery(TABLE_NAME);
        query.setSelection(condition);
        // Ids go in as bound arguments here, whereas findByPage writes them into the selection
        // text.
        query.setArguments(new String[]{String.valueOf(media.getId()), String.valueOf(media.getMediaType())});

        Cursor cursor = DatabaseHelper.get(query);
        // An empty result closes the cursor and yields an empty list rather than null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return set;
        }
        do {
            IntermediatePageAndMedia pageMedia = new IntermediatePageAndMedia();
            pageMedia.setAttributes(cursor);
            set.add(pageMedia);
        } while (cursor.moveToNext());
        cursor.close();
        return set;
    }

    public static ArrayList<IntermediatePageAndMedia> findByPage(long pageId, int mediaType, String condition) {
        ArrayList<IntermediatePageAndMedia> set = new ArrayList<>();
        ArrayList<String> conditions = new ArrayList<>();

        conditions.add(COLUMN_PAGE_ID + " = " + String.valueOf(pageId));
        // Filter by type only for images (1) and videos (2)
        if (mediaType == AbstractMedia.MEDIA_TYPE_IMAGE || mediaType == AbstractMedia.MEDIA_TYPE_VIDEO) {
            conditions.add(COLUMN_MEDIA_TYPE + " = " + String.valueOf(mediaType));
        }
        if (Validation.isValid(condition)) {
            // The extra condition is appended as raw SQL, so it must already be a valid expression
            // over this table's columns.
            conditions.add(condition);
        }

        // For example pageId 7, mediaType 1 and condition "sort_order > 2" join to "page_id = 7
        // AND media_type = 1 AND sort_order > 2"; with mediaType 0 the type clause is dropped and
        // links of every type on the page are returned.
        String selection = TextUtils.join(" AND ", conditions);
        Cursor cursor = DatabaseHelper.get(new DatabaseHelper.DatabaseQuery(TABLE_NAME, selection));
        if (!cursor.moveToFirst()) {
            cursor.close();
            return set;
        }
        do {
            IntermediatePageAndMedia pageMedia = new IntermediatePageAndMedia();
            pageMedia.setAttributes(cursor);
            set.add(pageMedia);
        } while (cursor.moveToNext());
        cursor.close();
        return set;
    }

    public AbstractMedia getMedia() {
        AbstractMedia media;

        switch (mediaType) {
            case AbstractMedia.MEDIA_TYPE_IMAGE:
                media = new Image();
                break;
            case AbstractMedia.MEDIA_TYPE_VIDEO:
                media = new Video();
                break;
            default:
                // Any type other than image or video yields null without querying the database.
                return null;
        }

        // A fresh Image or Video is filled from its own table by mediaId.
        media.findById(mediaId);
        return media;
    }
}
