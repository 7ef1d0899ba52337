/*
 * Models a menu in ap_menu: server id, optional access code, a featured flag and a background
 * Image, plus an ordered list of pages held in the ap_menu_page link table.
 * setAttributes(JSONObject) saves the menu and its background, then walks the server's page list,
 * reusing already linked pages, linking each at its index and unlinking the rest. Access control
 * compares the stored code with one the user entered earlier, kept in user data under a per-menu
 * key, and the sharable methods describe the whole app instead of the menu when the featured flag
 * is set.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.AppManager;
import com.cybevia.core.helper.StatisticManager;
import com.cybevia.core.helper.Validation;
import com.dravotra.helper.DeviceHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu extends AbstractContentModel implements AbstractModel.SharableModel {
    public final static String TABLE_NAME = "ap_menu";
    public final static String FOREIGN_KEY = "menu_id";

    public final static String COLUMN_MENU_ID = "menu_id";
    public final static String COLUMN_ACCESS_CODE = "access_code";
    public final static String COLUMN_FEATURED = "featured";
    public final static String COLUMN_IMAGE_ID = "image_id";

    String menuId;
    String accessCode;
    boolean featured;
    long imageId;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_MENU_ID + " TEXT");
        columns.add(COLUMN_ACCESS_CODE + " TEXT");
        columns.add(COLUMN_FEATURED + " INTEGER");
        columns.add(COLUMN_IMAGE_ID + " INTEGER");
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put(COLUMN_MENU_ID, menuId);
        values.put(COLUMN_ACCESS_CODE, accessCode);
        // SQLite has no boolean column type, so featured is stored as 1 or 0 and read back with
        // getBoolean.
        values.put(COLUMN_FEATURED, featured ? 1 : 0);
        values.put(COLUMN_IMAGE_ID, imageId);
        return values;
    }

    @Override
    public void setAttributes(Cursor cursor) {
        super.setAttributes(cursor);
        this.menuId = getString(cursor, COLUMN_MENU_ID);
        this.accessCode = getString(cursor, COLUMN_ACCESS_CODE);
        this.featured = getBoolean(cursor, COLUMN_FEATURED);
        this.imageId = getLong(cursor, COLUMN_IMAGE_ID);
    }

    @Override
    public void setAttributes(JSONObject object) {
        super.setAttributes(object);
        this.menuId = object.optString("id");
        this.accessCode = object.optString("access_code");
        this.featured = object.optBoolean("featured", false);

        Image image = new Image();
        image.findById(imageId);
        image.setAttributes(object.optJSONObject("background"));
        this.imageId = image.getId();
        // Saving before the page loop gives the menu the id that every link row below is created
        // with.
        save();

        JSONArray pagesArray = object.optJSONArray("pages");
        // Pages linked before this update; each one matched in the loop is taken off this list, so
        // whatever remains afterwards is no longer listed by the server.
        ArrayList<Page> oldPages = getPages();

        for (int i = 0; i < pagesArray.length(); i++) {
            JSONObject pageObject = pagesArray.optJSONObject(i);
            Page page = Page.findWithIdAndLanguage(pageObject.optString("id"), language);
            for (Page oldPage : oldPages) {
                // When a linked page has the same row id, the already loaded object is used
                // instead of the fresh lookup. The break right after remove is required, because
                // continuing the for-each over a list just modified would throw
                // ConcurrentModificationException.
                if (oldPage.getId() == page.getId()) {
                    page = oldPage;
                    oldPages.remove(oldPage);
                    break;
                }
            }
            page.setAttributes(pageObject);
            // The array index becomes the sort order, so the first server page gets 0, the second
            // 1, and so on.
            IntermediateMenuAndPage.create(this.getId(), page.getId(), i);
        }

        // Unlink pages that are no longer part of this menu
        for (Page oldPage : oldPages) {
            IntermediateMenuAndPage.remove(getId(), oldPage.getId());
        }
    }

    // ------------------------------------------------------------------------
    // Sharable delegate
    // ------------------------------------------------------------------------

    @Override
    public void isViewing() {
        // Uses isFeatured, so the menu with id "-1" records no view either; the sharable object is
        // set in every case.
        if (!isFeatured()) {
            StatisticManager.getInstance().create("View", "Menu", menuId);
        }
        AppManager.getUserData().setSharableObject(this);
    }

    @Override
    public String getSharableType() {
        // Checks the featured field only, unlike isFeatured, so a menu with id "-1" but featured
        // false still shares as "Menu".
        return featured ? "App" : "Menu";
    }

    @Override
    public String getSharableTitle() {
        return featured ? Appy.current().getTitle() : title;
    }

    @Override
    public String getSharableID() {
        return featured ? Appy.current().getAppyId() : menuId;
    }

    // ------------------------------------------------------------------------
    // Custom methods
    // ------------------------------------------------------------------------

    public static Menu findWithIdAndLanguage(String menuId, String language) {
        Menu menu = new Menu();
        String condition = String.format("%s = ? AND %s = ?", COLUMN_MENU_ID, "language");
        menu.find(condition, menuId, language);
        // Both keys are filled even when no row matched, so a new menu saved later carries them.
        menu.menuId = menuId;
        menu.language = language;
        return menu;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getBackgroundImage() {
        return DeviceHelper.isPhone() ? getImage().getMedium() : getImage().getLarge();
    }

    public Image getImage() {
        return (Image)new Image().findById(imageId);
    }

    public boolean isFeatured() {
        return featured || menuId.equals("-1");
    }

    public boolean isAccessible() {
        boolean accessible;
        // A menu without a valid code is always open; otherwise access needs a previously entered
        // code equal to accessCode, and a missing stored code counts as no access.
        if (!Validation.isValid(accessCode)) {
            accessible = true;
        } else {
            String enteredCode = AppManager.getUserData().getString(accessCodeKey(), null);
            accessible = Validation.isValid(enteredCode) ? accessCode.equals(enteredCode) : false;
        }
        return accessible;
    }

    public boolean validateAccessCode(String code) {
        boolean valid;
        if (code.equals(accessCode)) {
            // Only a matching code is stored under accessCodeKey, where isAccessible reads it
            // back; a wrong code leaves any stored code untouched.
            AppManager.getUserData().setString(accessCodeKey(), code);
            valid = true;
        } else {
            valid = false;
        }
        return valid;
    }

    public String accessCodeKey() {
        // For example menuId "12" gives "MenuAccessCodeKey12", so each menu keeps its own entered
        // code.
        return "MenuAccessCodeKey" + menuId;
    }

    public ArrayList<Page> getPages() {
        ArrayList<Page> pages = new ArrayList<>();
        // No extra condition is passed; the cursor is closed below even when it holds no rows,
        // giving an empty list.
        Cursor cursor = IntermediateMenuAndPage.getPageCursor(getId(), null);
        if (cursor.moveToFirst()) {
            do {
                Page page = new Page();
                page.setAttributes(cursor);
                pages.add(page);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pages;
    }

    public ArrayList<Page> getBookablePages() {
        ArrayList<Long> array = new ArrayList<>();
        ArrayList<Page> bookables = new ArrayList<>();
        for (Page page : getPages()) {
            // Keeps only service pages and skips repeated ids: if the linked pages have ids 5, 8,
            // 5, only the first 5 and the 8 are returned.
            if (page.isService() && !array.contains(page.getId())) {
                bookables.add(page);
                array.add(page.getId());
            }
        }
        return bookables;
    }
}
