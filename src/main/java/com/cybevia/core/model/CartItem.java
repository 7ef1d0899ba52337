/*
 * Stores one line of a cart in ap_cart_item: the owning cart through cart_id, a quantity, and a
 * link to the purchasable. That link is a page through page_id or an item through item_id.
 * findOrCreate returns the existing line for a cart and purchasable, or saves a new one with
 * quantity 0. add or setQuantity then change the count and save it. Title and price are not
 * stored; they are read from the purchasable on each call.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dravotra.helper.StringHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartItem extends AbstractModel {
    public final static String TABLE_NAME = "ap_cart_item";

    public final static String COLUMN_QUANTITY = "quantity";
    public final static String COLUMN_IS_PRODUCT = "is_product";
    public final static String COLUMN_PURCHASABLE_TYPE = "purchasable_type";
    public final static String COLUMN_PURCHASABLE_ID = "purchasable_id";

    /**
     * Random string kept in the json_hash column and sent as the line's object_hash.
     */
    String md5;
    int quantity;
    boolean product;
    String purchasableType;
    String purchasableId;
    long cartId;
    /**
     * findOrCreate sets only one of these; 0 means unset, and getObjectId prefers pageId.
     */
    long pageId = 0;
    long pageItemId = 0;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add("json_hash"                                             + " TEXT");
        columns.add(COLUMN_IS_PRODUCT                                       + " INTEGER");
        columns.add(COLUMN_QUANTITY                                         + " INTEGER");
        columns.add(COLUMN_PURCHASABLE_TYPE                                 + " TEXT");
        columns.add(COLUMN_PURCHASABLE_ID                                   + " TEXT");
        columns.add(Cart.FOREIGN_KEY                                        + " INTEGER");
        columns.add("page_id"                                               + " INTEGER");
        columns.add("item_id"                                               + " INTEGER");
        columns.add(foreignKey(Cart.TABLE_NAME, Cart.FOREIGN_KEY, true));
        columns.add(foreignKey("ap_page", "page_id", true));
        columns.add(foreignKey("ap_item", "item_id", true));
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put("json_hash", md5);
        values.put(COLUMN_IS_PRODUCT, product ? 1 : 0);
        values.put(COLUMN_QUANTITY, quantity);
        values.put(COLUMN_PURCHASABLE_TYPE, purchasableType);
        values.put(COLUMN_PURCHASABLE_ID, purchasableId);
        values.put(Cart.FOREIGN_KEY, cartId);
        // Writes only the link that is set, with page_id taking precedence, so the other column is
        // left out of the values.
        if (pageId != 0) {
            values.put("page_id", pageId);
        } else if (pageItemId != 0) {
            values.put("item_id", pageItemId);
        }
        return values;
    }

    @Override
    public void setAttributes(Cursor c) {
        super.setAttributes(c);
        md5              = getString(c, "json_hash");
        product          = getBoolean(c, COLUMN_IS_PRODUCT);
        quantity         = getInt(c, COLUMN_QUANTITY);
        purchasableType  = getString(c, COLUMN_PURCHASABLE_TYPE);
        purchasableId    = getString(c, COLUMN_PURCHASABLE_ID);
        cartId           = getLong(c, Cart.FOREIGN_KEY);
        pageId           = getLong(c, "page_id");
        pageItemId       = getLong(c, "item_id");
    }

    public static CartItem findOrCreate(Cart cart, AbstractPurchasableModel item) {
        // Matches on both the cart and the purchasable's own key condition, so adding the same
        // purchasable to a cart again reuses its line.
        String condition = cart.getForeignKeyCondition() + " AND " + item.getForeignKeyCondition();
        CartItem ci = new CartItem();
        ci.find(condition);
        if (ci.isNewObject()) {
            ci.cartId = cart.getId();
            ci.md5 = StringHelper.random();
            ci.quantity = 0;
            ci.product = item.isProduct();
            ci.purchasableType = item.getPurchasableType();
            ci.purchasableId = item.getPurchasableId();
            // Pages link through page_id, and every other purchasable links through item_id.
            if (item instanceof Page) {
                ci.pageId = item.getId();
            } else {
                ci.pageItemId = item.getId();
            }
            // Saved with quantity 0 so the line has an id. The caller then adds the real amount.
            ci.save();
        }
        return ci;
    }

    /**
     * Adds to the current count and saves at once, e.g. quantity 2 followed by add(3) stores 5.
     * setQuantity replaces the count instead.
     */
    public void add(int quantity) {
        this.quantity += quantity;
        save();
    }

    public Cart getCart() {
        return (Cart) new Cart().findById(this.cartId);
    }

    public String getTitle() {
        // Resolves the purchasable from the stored type and getObjectId on every call.
        AbstractPurchasableModel item = AbstractPurchasableModel.findByTypeAndId(purchasableType, getObjectId());
        return item.getTitle();
    }

    public double getPrice() {
        AbstractPurchasableModel item = AbstractPurchasableModel.findByTypeAndId(purchasableType, getObjectId());
        return item.getPrice();
    }

    public String getFormattedPrice() {
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        return formatter.format(getPrice());
    }

    public int getQuantity() {
        return quantity;
    }

    public String getMd5() {
        return md5;
    }

    public String getPurchasableType() {
        return purchasableType;
    }

    public String getPurchasableId() {
        return purchasableId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        save();
    }

    public boolean isProduct() {
        return product;
    }

    private long getObjectId() {
        return pageId != 0 ? pageId : pageItemId;
    }
}
