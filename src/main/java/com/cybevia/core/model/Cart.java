/*
 * Keeps shopping and booking carts as rows in ap_cart, each tied to an Appy row, with their lines
 * kept as CartItem rows that point back through cart_id. addItem is the entry point. It either
 * opens an item's action URL, or it finds or creates the open cart of the item's type, adds the
 * quantity to the matching CartItem and sends a local broadcast. As a submitable model, the cart
 * turns itself and its lines into form parameters for the orders endpoint. submitDidDone stamps
 * the submission and checkout dates once the server accepts it.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.Validation;
import com.dravotra.helper.DatabaseHelper;
import com.dravotra.helper.StringHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Cart extends AbstractModel implements AbstractModel.SubmitableModel {
    /**
     * Values stored in the type column. isBookingCart and isPurchaseCart compare against them, and
     * addItem takes the value from the item's getCartType.
     */
    public final static String BOOKING_CART = "booking";
    public final static String PURCHASE_CART = "order";
    public final static String SUBMIT_RESULT = "Submit result";

    public final static String COLUMN_TYPE = "type";
    public final static String COLUMN_MD5 = "md5";
    public final static String COLUMN_FIRSTNAME = "first_name";
    public final static String COLUMN_LASTNAME = "last_name";
    public final static String COLUMN_REFERENCE = "reference";
    public final static String COLUMN_EMAIL = "email";
    public final static String COLUMN_PHONE = "phone";
    public final static String COLUMN_COMMENT = "comment";
    public final static String COLUMN_START_AT = "startdate";
    public final static String COLUMN_SUBMITTED_AT = "submitted_at";
    public final static String COLUMN_CHECKOUT_AT = "checkout_at";
    public final static String COLUMN_VOIDED_AT = "voided_at";

    public final static String TABLE_NAME = "ap_cart";
    public final static String FOREIGN_KEY = "cart_id";

    /**
     * Local row id of the owning Appy, written to appy_id. getAppy loads the Appy by this id.
     */
    long appyId;
    String type;
    String firstName;
    String lastName;
    String email;
    String phone;
    String reference;
    /**
     * Random string from StringHelper, set in init and sent as object_hash when the cart is
     * submitted.
     */
    String md5;
    String comment;
    /**
     * Each date is stored as text via stringFromDate and read back with getDate. submittedAt,
     * checkoutAt and voidedAt stay null until cancel or submitDidDone set them, and isActive
     * relies on that.
     */
    Date startDate;
    Date submittedAt;
    Date checkoutAt;
    Date voidedAt;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_FIRSTNAME + " TEXT");
        columns.add(COLUMN_LASTNAME + " TEXT");
        columns.add(COLUMN_REFERENCE + " TEXT");
        columns.add(COLUMN_EMAIL + " TEXT");
        columns.add(COLUMN_PHONE + " TEXT");
        columns.add(COLUMN_TYPE + " TEXT");
        columns.add(COLUMN_MD5 + " TEXT");
        columns.add(COLUMN_COMMENT + " TEXT");
        columns.add(COLUMN_START_AT + " TEXT");
        columns.add(COLUMN_SUBMITTED_AT + " TEXT");
        columns.add(COLUMN_CHECKOUT_AT + " TEXT");
        columns.add(COLUMN_VOIDED_AT + " TEXT");
        columns.add("appy_id" + " INTEGER");
        columns.add(foreignKey("ap_appy", "appy_id", true));
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put("appy_id", appyId);
        values.put(COLUMN_FIRSTNAME, firstName);
        values.put(COLUMN_LASTNAME, lastName);
        values.put(COLUMN_REFERENCE, reference);
        values.put(COLUMN_EMAIL, email);
        values.put(COLUMN_PHONE, phone);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_MD5, md5);
        values.put(COLUMN_COMMENT, comment);
        values.put(COLUMN_START_AT, stringFromDate(startDate));
        values.put(COLUMN_SUBMITTED_AT, stringFromDate(submittedAt));
        values.put(COLUMN_CHECKOUT_AT, stringFromDate(checkoutAt));
        values.put(COLUMN_VOIDED_AT, stringFromDate(voidedAt));
        return values;
    }

    @Override
    public void setAttributes(Cursor c) {
        super.setAttributes(c);
        appyId       = getInt(c, "appy_id");
        firstName    = getString(c, COLUMN_FIRSTNAME);
        lastName     = getString(c, COLUMN_LASTNAME);
        reference    = getString(c, COLUMN_REFERENCE);
        email        = getString(c, COLUMN_EMAIL);
        phone        = getString(c, COLUMN_PHONE);
        type         = getString(c, COLUMN_TYPE);
        md5          = getString(c, COLUMN_MD5);
        comment      = getString(c, COLUMN_COMMENT);
        startDate    = getDate(c, COLUMN_START_AT);
        submittedAt  = getDate(c, COLUMN_SUBMITTED_AT);
        checkoutAt   = getDate(c, COLUMN_CHECKOUT_AT);
        voidedAt     = getDate(c, COLUMN_VOIDED_AT);
    }

    public static void addItem(AbstractPurchasableModel item) {
        addItem(item, 1);
    }
    /**
     * If the item has a valid action URL, that URL is opened in another activity and nothing is
     * added to any cart. Otherwise the quantity goes onto this item's line in the current Appy's
     * open cart of the item's type.
     */
    public static void addItem(AbstractPurchasableModel item, int quantity) {
        if (Validation.isValid(item.getActionUrl())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(item.getActionUrl()));
            // The new-task flag lets startActivity be called from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppManager.getContext().startActivity(intent);
        }
        else {
            // findOrCreate may void a booking cart that already holds lines and return a fresh
            // one, so a booking cart ends up holding only the item added here.
            Cart cart = Cart.findOrCreate(Appy.current(), item.getCartType());
            CartItem cartItem = CartItem.findOrCreate(cart, item);
            // add raises the stored quantity and saves. A new CartItem starts at 0, so a first add
            // of 1 leaves quantity 1.
            cartItem.add(quantity);

            Intent intent;
            // Booking carts open the concierge screen on the booking cart. Purchase carts only ask
            // listeners to refresh the badge.
            if (cart.isBookingCart()) {
                intent = new Intent("ShowConcierge");
                intent.putExtra("ConciergeMenuTag", AppManager.CONCIERGE_SHOW_BOOKING_CART);
            } else {
                intent = new Intent("CartBadgeShouldUpdate");
            }
            LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Looks up this Appy's open cart of the given type: the type must match and both the voided
     * and checkout columns must be blank. new Cart().find returns an object whether or not a row
     * matched, so callers test isNewObject rather than null.
     */
    public static Cart find(Appy appy, String type) {
        String condition = String.format("%s AND %s = '%s' AND %s = '' AND %s = ''",
            appy.getForeignKeyCondition(), COLUMN_TYPE, type, COLUMN_VOIDED_AT, COLUMN_CHECKOUT_AT
        );
        return (Cart) new Cart().find(condition);
    }

    /**
     * Returns an open, saved cart of the type. A booking cart that already holds lines is voided
     * and replaced by a new empty one. Purchase carts and empty booking carts are reused as found.
     */
    public static Cart findOrCreate(Appy appy, String type) {
        Cart cart = find(appy, type);
        if (cart.isNewObject()) {
            cart.init(appy, type);
        } else {
            if (cart.isBookingCart() && !cart.isEmpty()) {
                cart.cancel();
                // Empty cart
                cart = new Cart();
                cart.init(appy, type);
            }
        }
        return cart;
    }

    /**
     * Loads carts that were voided but never marked submitted, which means carts whose void has
     * not yet gone through submitDidDone. Each row becomes a new Cart via setAttributes.
     */
    public static ArrayList<Cart> allVoidedCart() {
        ArrayList<Cart> carts = new ArrayList<Cart>();
        String condition = String.format("%s != '' AND %s = ''", COLUMN_VOIDED_AT, COLUMN_SUBMITTED_AT);
        Cursor c = DatabaseHelper.get(new DatabaseHelper.DatabaseQuery(TABLE_NAME, condition));
        if (c.moveToFirst()) {
            do {
                Cart cart = new Cart();
                cart.setAttributes(c);
                carts.add(cart);
            } while (c.moveToNext());
        }
        // The cursor is closed after reading, including when no rows matched.
        c.close();
        return carts;
    }

    /**
     * Blanks the customer fields, gives the cart a fresh random md5, links the Appy and saves. The
     * save gives the cart a row id before CartItem.findOrCreate copies it into cart_id.
     */
    private void init(Appy appy, String type) {
        this.type = type;
        this.md5 = StringHelper.random();
        this.firstName = "";
        this.lastName = "";
        this.reference = "";
        this.phone = "";
        this.email = "";
        this.comment = "";
        setAppy(appy);
        save();
    }

    public void setAppy(Appy appy) {
        this.appyId = appy.getId();
    }

    public Appy getAppy() {
        return (Appy) new Appy().findById(appyId);
    }

    /**
     * Voids the cart by stamping voidedAt and saving. find no longer returns it, and getParameters
     * will send order_action void for it.
     */
    public void cancel() {
        this.voidedAt = new Date();
        save();
    }

    /**
     * SQL condition selecting this cart's lines in ap_cart_item, e.g. cart_id = 7 for the cart
     * with id 7. CartItem.findOrCreate, getItemCount and getItems all use it.
     */
    protected String getForeignKeyCondition(){
        return String.format("%s = %s", FOREIGN_KEY, this.getId());
    }

    /**
     * A non-empty purchase cart always shows a price. A booking cart shows one only when its total
     * is not zero, so a booking of free items shows none.
     */
    public boolean shouldDisplayPrice() {
        return !isEmpty() && (!isBookingCart() || getCartValue() != 0);
    }

    /**
     * Checks the in-memory dates, not the database, so it reflects cancel or submitDidDone on this
     * object at once.
     */
    public boolean isActive() {
        return voidedAt == null && checkoutAt == null;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public boolean isPurchaseCart() {
        return type.equals(PURCHASE_CART);
    }
    public boolean isBookingCart() {
        return type.equals(BOOKING_CART);
    }

    /**
     * A cart counts as valid when at least one of last name, reference or email passes
     * Validation.isValid. First name, phone and comment are not considered.
     */
    public boolean isValid() {
        return Validation.isValid(lastName) || Validation.isValid(reference) || Validation.isValid(email);
    }

    /**
     * Counts this cart's rows in ap_cart_item, so it gives the number of lines, not the sum of
     * quantities: two units of one item count as 1.
     */
    public int getItemCount() {
        DatabaseHelper.DatabaseQuery query = new DatabaseHelper.DatabaseQuery(CartItem.TABLE_NAME, getForeignKeyCondition());
        return DatabaseHelper.count(query);
    }

    /**
     * Reads every line of this cart into new CartItem objects, in the order the query returns
     * them.
     */
    public ArrayList<CartItem> getItems() {
        ArrayList<CartItem> items = new ArrayList<CartItem>();
        DatabaseHelper.DatabaseQuery query = new DatabaseHelper.DatabaseQuery(CartItem.TABLE_NAME, getForeignKeyCondition());
        Cursor c = DatabaseHelper.get(query);
        if (c.moveToFirst()) {
            do {
                CartItem item = new CartItem();
                item.setAttributes(c);
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * Sums price times quantity over the lines, e.g. 2 × 3.50 plus 1 × 10 gives 17.0. Each
     * getPrice call looks the purchasable up again, so this costs one lookup per line.
     */
    public double getCartValue() {
        double value = 0;
        for (CartItem cartItem: getItems()) {
            value += cartItem.getPrice() * cartItem.getQuantity();
        }
        return value;
    }

    public String getFormattedCartValue() {
        // The pattern groups thousands and keeps up to two decimals without padding, so 1234.5
        // shows as 1,234.5 and 17.0 as 17.
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        return formatter.format(getCartValue());
    }

    /**
     * Cart data
     */

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * These getters return an empty string in place of null, so callers never receive null.
     */
    public String getFirstName() {
        return (firstName != null ? firstName : "");
    }

    public String getLastName() {
        return (lastName != null ? lastName : "");
    }

    public String getReference() {
        return (reference != null ? reference : "");
    }

    public String getEmail() {
        return (email != null ? email : "");
    }

    public String getPhone() {
        return (phone != null ? phone : "");
    }

    /**
     * Order submission
     * */

    @Override
    public ArrayList<NameValuePair> getParameters() {
        // Builds the form body for the orders endpoint. It holds the cart's identity and dates,
        // the customer fields nested as customer[...], an optional start_date, the order action
        // and one indexed group per line.
        SimpleDateFormat formatter = getDateFormatter();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends the appyId value of the Appy loaded through getAppy, not the local row id kept in
        // this cart.
        params.add(new BasicNameValuePair("appy_id", getAppy().appyId));
        params.add(new BasicNameValuePair("object_hash", md5));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("created_at", formatter.format(createdAt)));
        params.add(new BasicNameValuePair("updated_at", formatter.format(updatedAt)));
        params.add(new BasicNameValuePair("customer[first_name]", firstName));
        params.add(new BasicNameValuePair("customer[last_name]", lastName));
        params.add(new BasicNameValuePair("customer[phone]", phone));
        params.add(new BasicNameValuePair("customer[email]", email));
        params.add(new BasicNameValuePair("customer[customer_ref]", reference));
        params.add(new BasicNameValuePair("customer[comment]", comment));
        if (startDate != null) {
            params.add(new BasicNameValuePair("start_date", formatter.format(startDate)));
        }
        // A voided cart is submitted as void and any other cart as checkout.
        String action = voidedAt != null ? "void" : "checkout";
        params.add(new BasicNameValuePair("order_action", action));
        ArrayList<CartItem> cartItems = getItems();
        // Lines are numbered from 0 in getItems order, so the second line's quantity goes out as
        // items[1][quantity].
        for (int i = 0 ; i < cartItems.size(); i++) {
            CartItem item = cartItems.get(i);
            params.add(new BasicNameValuePair(String.format("items[%d][orderable_id]", i), item.getPurchasableId()));
            params.add(new BasicNameValuePair(String.format("items[%d][orderable_type]", i), item.getPurchasableType()));
            params.add(new BasicNameValuePair(String.format("items[%d][quantity]", i), String.valueOf(item.getQuantity())));
            params.add(new BasicNameValuePair(String.format("items[%d][object_hash]", i), item.getMd5()));
            params.add(new BasicNameValuePair(String.format("items[%d][created_at]", i), formatter.format(item.getCreatedAt())));
            params.add(new BasicNameValuePair(String.format("items[%d][updated_at]", i), formatter.format(item.getUpdatedAt())));
        }
        return params;
    }

    @Override
    public String getUrl() {
        return API.url("orders");
    }

    @Override
    public void submitDidDone(boolean result, HttpResponse response, JSONObject json) {
        if (result) {
            this.submittedAt = new Date();
            if (voidedAt == null) checkoutAt = new Date();
            save();
        }
    }
}
