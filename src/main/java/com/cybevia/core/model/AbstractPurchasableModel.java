/*
 * Adds a price, quantity limits, terms, a category, a unit and an action link to a content model.
 * These fields are persisted through the inherited column, content-values and cursor hooks, and
 * are filled from JSON. The category string decides whether the record counts as content, a
 * product, a service or a reward, and from that which cart type it uses. findByTypeAndId maps a
 * type string to a Page or an Item and loads that record by id.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dravotra.helper.DeviceHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AbstractPurchasableModel extends AbstractContentModel {

	/**
	 * Type strings that findByTypeAndId matches to pick the model class.
	 */
	protected final static String PURCHASABLE_TYPE_PAGE = "Appy::BaseContent";
	protected final static String PURCHASABLE_TYPE_ITEM = "Appy::ContentItem";

	public final static String COLUMN_PRICE = "price";
	public final static String COLUMN_MINIMUM_AMOUNT = "minimum_amount";
	public final static String COLUMN_MAXIMUM_AMOUNT = "maximum_amount";
	public final static String COLUMN_PAYMENT_AMOUNT = "payment_amount";
	public final static String COLUMN_TERMS_AND_CONDITIONS = "terms_and_conditions";
	public final static String COLUMN_CATEGORY = "category";
	public final static String COLUMN_UNIT = "unit";
	public final static String COLUMN_ACTION_URL = "action_url";

	/**
	 * paymentAmount is filled from the JSON key redeemable_price.
	 */
	double price, paymentAmount;
	int minimumAmount, maximumAmount;
	String termsAndConditions, category, unit, actionUrl;

	@Override
	public ArrayList<String> tableColumns() {
		// These eight columns are appended after the inherited ones.
		ArrayList<String> columns = super.tableColumns();
		columns.add(COLUMN_PRICE + REAL);
		columns.add(COLUMN_MINIMUM_AMOUNT + INTEGER);
		columns.add(COLUMN_MAXIMUM_AMOUNT + INTEGER);
		columns.add(COLUMN_PAYMENT_AMOUNT + REAL);
		columns.add(COLUMN_TERMS_AND_CONDITIONS + TEXT);
		columns.add(COLUMN_CATEGORY + TEXT);
		columns.add(COLUMN_UNIT + TEXT);
		columns.add(COLUMN_ACTION_URL + TEXT);
		return columns;
	}

	@Override
	public ContentValues contentValues() {
		ContentValues values = super.contentValues();
		values.put(COLUMN_PRICE, price);
		values.put(COLUMN_MINIMUM_AMOUNT, minimumAmount);
		values.put(COLUMN_MAXIMUM_AMOUNT, maximumAmount);
		values.put(COLUMN_PAYMENT_AMOUNT, paymentAmount);
		values.put(COLUMN_TERMS_AND_CONDITIONS, termsAndConditions);
		values.put(COLUMN_CATEGORY, category);
		values.put(COLUMN_UNIT, unit);
		values.put(COLUMN_ACTION_URL, actionUrl);
		return values;
	}

	@Override
	public void setAttributes(Cursor c) {
		// The parent fills id and the inherited fields first; the query must also select every
		// column read here.
		super.setAttributes(c);
		price = getDouble(c, COLUMN_PRICE);
		minimumAmount = getInt(c, COLUMN_MINIMUM_AMOUNT);
		maximumAmount = getInt(c, COLUMN_MAXIMUM_AMOUNT);
		paymentAmount = getDouble(c, COLUMN_PAYMENT_AMOUNT);
		termsAndConditions = getString(c, COLUMN_TERMS_AND_CONDITIONS);
		category = getString(c, COLUMN_CATEGORY);
		unit = getString(c, COLUMN_UNIT);
		actionUrl = getString(c, COLUMN_ACTION_URL);
	}


	@Override
	public void setAttributes(JSONObject json) {
		// Missing keys fall back to defaults: price, payment amount and maximum to 0, minimum to
		// 1, and the text fields to an empty string through optString.
		super.setAttributes(json);
		price = json.optDouble("price", 0);
		minimumAmount = json.optInt("minimum", 1);
		maximumAmount = json.optInt("maximum", 0);
		paymentAmount = json.optDouble("redeemable_price", 0);
		termsAndConditions = json.optString("terms");
		category = json.optString("category");
		unit = json.optString("unit");
        // action_url is an object keyed by device type; DeviceHelper.isPhone picks the phone or
        // tablet entry, and a missing object or entry leaves an empty string.
        JSONObject action = json.optJSONObject("action_url");
        if (action != null) {
            actionUrl = action.optString(DeviceHelper.isPhone() ? "phone" : "tablet", "");
        }
        else {
            actionUrl = "";
        }
	}


	public abstract String getPurchasableId();

	public abstract String getPurchasableType();

	public abstract String getForeignKeyCondition();

	/**
	 * Gives a Page for PURCHASABLE_TYPE_PAGE or an Item for PURCHASABLE_TYPE_ITEM; the model holds
	 * the row with that id, or stays unloaded when no row matches.
	 */
	public static AbstractPurchasableModel findByTypeAndId(String purchasableType, long purchasableId) {
		AbstractPurchasableModel purchasableModel = null;
		if (purchasableType.equals(PURCHASABLE_TYPE_PAGE)) {
			purchasableModel = new Page();
		}
		else if (purchasableType.equals(PURCHASABLE_TYPE_ITEM)) {
			purchasableModel = new Item();
		}
		purchasableModel.findById(purchasableId);
		return purchasableModel;
	}

	public double getPrice() {
		return price;
	}

	public int getMinimumAmount() {
		return minimumAmount;
	}

	public int getMaximumAmount() {
		return maximumAmount;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}

	public String getTermsAndConditions() {
		return termsAndConditions;
	}
	
	public String getFormattedPrice() {
		// Groups thousands and keeps at most two decimals, dropping trailing zeros; under a locale
		// with comma grouping and dot decimals, 1234.5 gives 1,234.5 and 12.0 gives 12.
		DecimalFormat formatter = new DecimalFormat("#,###.##");
		return formatter.format(price);
	}
	
	public String getFormattedPaymentAmount() {
		DecimalFormat formatter = new DecimalFormat("#,###.##");
		return formatter.format(paymentAmount);
	}

	public String getCategory() {
		return category;
	}

	public String getUnit() {
		return unit;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	/**
	 * Only products and services count; content and redeemable items do not.
	 */
	public boolean isPurchasable() {
		return (isProduct() || isService());
	}

	/**
	 * The category checks compare exactly, so any difference in case or spacing makes them all
	 * false.
	 */
	public boolean isContent() {
		return category.equals("content");
	}

	public boolean isProduct() {
		return category.equals("product");
	}

	public boolean isService() {
		return category.equals("service");
	}

	public boolean isReward() {
		return category.equals("redeemable");
	}

	public String getCartType() {
		// Any category other than product, including content, gives booking.
		return isProduct() ? "order" : "booking";
	}

}
