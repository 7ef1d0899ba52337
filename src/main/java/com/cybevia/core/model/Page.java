/*
 * Keeps one content page in the ap_page table and rebuilds it from either a database cursor or a
 * server JSON object. The JSON import saves the page's own fields first. It then syncs the page's
 * item links and media links to the order in the JSON and removes links to anything the JSON no
 * longer lists. pageId, not the row id, is what the page gives out when it is shared or bought.
 * The item, media, picture and video getters read the link tables through IntermediatePageAndItem
 * and IntermediatePageAndMedia.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.AppManager;
import com.cybevia.core.helper.StatisticManager;
import com.dravotra.helper.DeviceHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page extends AbstractPurchasableModel implements AbstractModel.SharableModel {

    public static final String TABLE_NAME = "ap_page";

    /**
     * Column name that other tables use to point at a page, as in getForeignKeyCondition.
     */
    public static final String FOREIGN_KEY = "page_id";

    // Columns
    public static final String COLUMN_PAGE_ID = "page_id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    // Attributes
    String pageId;
    String content;
    /**
     * The preview image name chosen for the device type when the page is imported from JSON.
     */
    String thumbnail;
    /**
     * Held as text; both geo fields are empty strings after a JSON import that has no geo object,
     * and hasLocation checks for that.
     */
    String latitude;
    String longitude;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columnNames = super.tableColumns();
        columnNames.add(COLUMN_PAGE_ID + " TEXT");
        columnNames.add(COLUMN_CONTENT + " TEXT");
        // The thumbnail column has no constant, so the literal "thumbnail" must match the keys
        // used in contentValues and setAttributes.
        columnNames.add("thumbnail TEXT");
        columnNames.add(COLUMN_LATITUDE + " TEXT");
        columnNames.add(COLUMN_LONGITUDE + " TEXT");
        return columnNames;
    }

    // Updates database
    @Override
    public ContentValues contentValues() {
        ContentValues contentValues = super.contentValues();
        contentValues.put(COLUMN_PAGE_ID, pageId);
        contentValues.put(COLUMN_CONTENT, content);
        contentValues.put("thumbnail", thumbnail);
        contentValues.put(COLUMN_LATITUDE, latitude);
        contentValues.put(COLUMN_LONGITUDE, longitude);
        return contentValues;
    }

    // Read from database
    @Override
    public void setAttributes(final Cursor c) {
        super.setAttributes(c);
        pageId = getString(c, COLUMN_PAGE_ID);
        content = getString(c, COLUMN_CONTENT);
        thumbnail = getString(c, "thumbnail");
        latitude = getString(c, COLUMN_LATITUDE);
        longitude = getString(c, COLUMN_LONGITUDE);
    }

    // Updates this class based on the given JSON
    @Override
    public void setAttributes(JSONObject json) {
        super.setAttributes(json);
        pageId = json.optString("id");
        content = json.optString("content");
        // Phones store the "ah_thumb" preview and other devices store "ah_small", so a page
        // imported on a phone keeps a different thumbnail than one imported on a tablet.
        thumbnail = json.optJSONObject("preview").optString(DeviceHelper.isPhone() ? "ah_thumb" : "ah_small");

        // A missing geo object and missing lat/lng keys both end as empty strings, so hasLocation
        // gives false in either case.
        JSONObject geo = json.optJSONObject("geo");
        if (geo != null) {
            latitude = geo.optString("lat", "");
            longitude = geo.optString("lng", "");
        } else {
            latitude = "";
            longitude = "";
        }
        // The page row is saved before any links are built, so the links created below use the id
        // of the stored row.
        save();

        // Handles items
        JSONArray itemList = json.optJSONArray("items");
        // Items linked before this import; any still in the list after the loop is unlinked.
        ArrayList<Item> oldItems = getItems();

        for (int i=0; i<itemList.length(); i++) {
            JSONObject itemData = itemList.optJSONObject(i);
            // Looks each item up by its server id and this page's language; the found object is
            // replaced by the already-linked instance when the row ids match.
            Item item =  Item.findWithIdAndLanguage(itemData.optString("id"), language);
            for (Item obj : oldItems) {
                if (obj.getId() == item.getId()) {
                    item = obj;
                    // Removing from the list inside the for-each is possible only because the
                    // break right after it ends the loop before the iterator moves again.
                    oldItems.remove(obj);
                    break;
                }
            }
            item.setAttributes(itemData);
            // The link stores position i, so item order follows the order of the JSON array.
            IntermediatePageAndItem.create(this.getId(), item.getId(), i);
        }

        for (final Item oldItem : oldItems)
            IntermediatePageAndItem.remove(this.getId(), oldItem.getId());

        // Handles multimedia
        JSONArray mediaList = json.optJSONArray("media");
        ArrayList<AbstractMedia> oldMedias = getMedias();
        AbstractMedia media;

        // Only "image" and "video" entries make a media object; any other type is skipped and gets
        // no link, so a media item that changes to an unknown type loses its old link.
        for (int i=0; i<mediaList.length(); i++) {
            JSONObject mediaData = mediaList.optJSONObject(i);
            media = null;

            String type = mediaData.optString("type");
            String mediaId = mediaData.optString("id");

            if (type.equals("image")) {
                // Handles pictures
                media = new Image();
                // For images the attributes sit in a nested "image" object, while a video takes
                // its attributes from the entry itself.
                mediaData = mediaData.optJSONObject("image");
            } else if (type.equals("video")) {
                // Handles videos
                media = new Video();
            }

            if (media != null) {
                // Loads the stored row for this media id into the new object, if one exists, so
                // setAttributes updates that row rather than adding another.
                media.findWithMediaId(mediaId);
                media.setAttributes(mediaData);
            }

            if (media != null) {
                IntermediatePageAndMedia.create(this.id, media, i);
                // A media item still present in the JSON is taken off the old list so the cleanup
                // below keeps its link.
                for (final AbstractMedia obj : oldMedias) {
                    if (obj.getId() != media.getId())
                        continue;

                    oldMedias.remove(obj);
                    break;
                }
            }
        }

        // Removes old multimedia
        for (final AbstractMedia oldMedia : oldMedias)
            IntermediatePageAndMedia.remove(this.getId(), oldMedia);
    }

    // Deletes the page
    @Override
    public boolean delete() {
        boolean success = super.delete();

        // Link rows are deleted only after the page row itself was deleted; type 0 is the same
        // argument getMedias passes.
        if (success) {
            // Deletes intermediate data
            for (IntermediatePageAndMedia obj : IntermediatePageAndMedia.findByPage(this.getId(), 0, null))
                obj.delete();
        }

        return success;
    }

    /////////////////////////
    // SHARABLE OVERRIDE
    /////////////////////////

    @Override
    public void isViewing() {
        // Records this page as the user's current sharable object and logs a "View" statistic
        // keyed by pageId.
        AppManager.getUserData().setSharableObject(this);
        StatisticManager.getInstance().create("View", getSharableType(), pageId);
    }

    @Override
    public String getSharableType() {
        return "Page";
    }

    @Override
    public String getSharableTitle() {
        return title;
    }

    @Override
    public String getSharableID() {
        return pageId;
    }


    /////////////////////////
    // PURCHASABLE MODEL OVERRIDE
    /////////////////////////

    @Override
    public String getForeignKeyCondition() {
        // Builds a plain SQL condition from the row id, such as "page_id = 42" for a page whose
        // getId() is 42.
        return String.format("%s = %s", FOREIGN_KEY, getId());
    }

    @Override
    public String getPurchasableType() {
        return "Appy::BaseContent";
    }

    @Override
    public String getPurchasableId() {
        return pageId;
    }

    /////////////////////////
    // PUBLIC METHODS
    /////////////////////////

    /**
     * Finds element in the database
     *
     * @param pageId pageId
     * @param language language
     * @return found returns found page, returns new page if not persisted in database
     */
    public static Page findWithIdAndLanguage(String pageId, String language) {
        Page page = new Page();

        String condition = String.format("%s = ? AND %s = ?", COLUMN_PAGE_ID, "language");
        // The find is by pageId and language together, so one server page can have a separate row
        // for each language.
        page.find(condition, pageId, language);
        // Setting the keys after find means a page with no row still carries the requested pageId
        // and language when it is later saved.
        page.pageId = pageId;
        page.language= language;

        return page;
    }

    /**
     * Gets pageId
     *
     * @return pageId
     */
    public String getPageId() {
        return pageId;
    }

    /**
     * Gets content
     *
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * Gets thumbnail
     *
     * @return thumbnail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Gets latitude
     *
     * @return latitude
     */
    public double getLatitude() {
        // For the empty text stored when there is no geo data, Double.valueOf throws
        // NumberFormatException; hasLocation tells those cases apart.
        return Double.valueOf(latitude);
    }

    /**
     * Gets longitude
     *
     * @return longitude
     */
    public double getLongitude() {
        return Double.valueOf(longitude);
    }

    /**
     * Gets latitude as string
     *
     * @return latitude
     */
    public String getLatitudeString() {
        return latitude;
    }

    /**
     * Gets longitude as string
     *
     * @return longitude
     */
    public String getLongitudeString() {
        return longitude;
    }

    /**
     * Returns whether this page has an item
     *
     * @return boolean
     */
    public boolean hasItem() {
        // Only counts the rows of the item cursor, without building Item objects, and closes the
        // cursor before returning.
        Cursor c = IntermediatePageAndItem.getItemCursor(getId(), null);
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * Returns whether this page has a location
     *
     * @return boolean
     */
    public boolean hasLocation() {
        return !latitude.isEmpty() && !longitude.isEmpty();
    }

    /**
     * Gets all items that are associated with this page
     *
     * @return items
     */
    public ArrayList<Item> getItems() {
        ArrayList<Item> items = new ArrayList<Item>();
        // Each row of the link cursor is read straight into a new Item through its cursor
        // setAttributes.
        Cursor c = IntermediatePageAndItem.getItemCursor(this.getId(), null);
        if (c.moveToFirst()) {
            do {
                Item item = new Item();
                item.setAttributes(c);
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * Gets all media that are associated with this page
     *
     * @return medias
     */
    public ArrayList<AbstractMedia> getMedias() {
        ArrayList<AbstractMedia> medias = new ArrayList<AbstractMedia>();
        for (IntermediatePageAndMedia obj : IntermediatePageAndMedia.findByPage(this.getId(), 0, null))
            medias.add(obj.getMedia());
        return medias;
    }

    /**
     * Gets all pictures that are associated with this page
     *
     * @return pictures
     */
    public ArrayList<Image> getPictures() {
        ArrayList<Image> pictures = new ArrayList<Image>();
        // Passes the image media type so only image links come back, and each result is cast to
        // Image; getVideo does the same with the video type.
        for (IntermediatePageAndMedia obj : IntermediatePageAndMedia.findByPage(this.getId(), AbstractMedia.MEDIA_TYPE_IMAGE, null))
            pictures.add((Image)obj.getMedia());
        return pictures;
    }

    /**
     * Gets all videos that are associated with this page
     *
     * @return videos
     */
    public ArrayList<Video> getVideo() {
        ArrayList<Video> videos = new ArrayList<Video>();
        for (IntermediatePageAndMedia obj : IntermediatePageAndMedia.findByPage(this.getId(), AbstractMedia.MEDIA_TYPE_VIDEO, null))
            videos.add((Video)obj.getMedia());
        return videos;
    }
}
