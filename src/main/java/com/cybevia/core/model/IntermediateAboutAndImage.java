/*
 * Links about records (left) to images (right) through the ap_about_images join table. Each static
 * helper builds a throwaway instance only so the shared helpers in AbstractIntermediateModel can
 * read this table's names.
 */
package com.cybevia.core.model;

import android.database.Cursor;

public class IntermediateAboutAndImage extends AbstractIntermediateModel {
    public final static String TABLE_NAME = "ap_about_images";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String leftTableName() {
        return "ap_about";
    }

    @Override
    protected String rightTableName() {
        return Image.TABLE_NAME;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public static boolean create(long aboutId, long imageId, int sortOrder) {
        IntermediateAboutAndImage aboutImage = new IntermediateAboutAndImage();
        // The about id fills the left side of the link and the image id the right side, matching
        // the table order declared above.
        return create(aboutImage, aboutId, imageId, sortOrder);
    }

    public static boolean remove(long aboutId, long imageId) {
        IntermediateAboutAndImage aboutImage = new IntermediateAboutAndImage();
        return remove(aboutImage, aboutId, imageId);
    }

    public static Cursor getImageCursor(long aboutId, String condition) {
        IntermediateAboutAndImage aboutImage = new IntermediateAboutAndImage();
        // Hands aboutId and the optional extra condition to the shared helper, with ap_image as
        // this link's right table.
        return getRightCursor(aboutImage, aboutId, condition);
    }
}
