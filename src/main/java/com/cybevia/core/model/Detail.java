/*
 * Holds one language's details for an appy (contact lines, address, welcome text, links and a
 * booking URL) and persists them as a row in ap_detail, tied to ap_appy through appy_id. Rows are
 * written by contentValues and read back by setAttributes(Cursor). setAttributes(JSONObject) fills
 * the fields from server data, saves the row, then syncs the linked menus, surveys and contacts
 * through their join tables, and the About row keyed by detail_id. The getters read those links
 * back through cursors that are closed before returning, and getFullAddress builds display text
 * from the address, phone and fax fields.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.Validation;
import com.dravotra.helper.DatabaseHelper;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detail extends AbstractModel implements AbstractModel.JSONModel {
	public static final String TABLE_NAME = "ap_detail";
	/**
	 * Column name that other tables use to point back at a detail row; getForeignKeyCondition
	 * builds its WHERE clause from it.
	 */
	public static final String FOREIGN_KEY = "detail_id";

	public static final String COLUMN_LANGUAGE_CODE = "language_code";
	public static final String COLUMN_DEFAULT_LANGUAGE = "default_language";
	public static final String COLUMN_WEBSITE = "website";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_FAX = "fax";
	public static final String COLUMN_FACEBOOK_PAGE_URL = "facebook_page_url";
	public static final String COLUMN_TWITTER_HANDLE = "twitter_hande";
	public static final String COLUMN_ADDRESS_LINE_ONE = "address_line_one";
	public static final String COLUMN_ADDRESS_LINE_TWO = "address_line_two";
	public static final String COLUMN_ADDRESS_LINE_THREE = "address_line_three";
	public static final String COLUMN_WELCOME_LINE_ONE = "welcome_line_one";
	public static final String COLUMN_WELCOME_LINE_TWO = "welcome_line_two";
	public static final String COLUMN_WELCOME_LINE_THREE = "welcome_line_three";
	public static final String COLUMN_BOOKING_URL = "booking_url";

	/**
	 * Id of the owning appy row, stored in appy_id and set through setAppy.
	 */
	long appyId;
	
	String language;
	String languageCode;
	boolean defaultLanguage;
	String website;
	String phone;
	String fax;
	String facebookPageURL;
	String twitterHandle;
	String addressLineOne;
	String addressLineTwo;
	String addressLineThree;
	String welcomeLineOne;
	String welcomeLineTwo;
	String welcomeLineThree;
	String bookingUrl;

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ArrayList<String> tableColumns() {
		// Starts from the base class's columns and appends this model's. The column strings here
		// must match the keys used in contentValues and setAttributes(Cursor), or values are
		// written to or read from columns that don't exist.
		ArrayList<String> columns = super.tableColumns();

		columns.add("language TEXT");
		columns.add("website TEXT");
		columns.add("phone TEXT");
		columns.add("fax TEXT");
		columns.add("facebook_page_url TEXT");
		columns.add("twitter_hande TEXT");
		columns.add("address_line_one TEXT");
		columns.add("address_line_two TEXT");
		columns.add("address_line_three TEXT");
		columns.add("welcome_line_one TEXT");
		columns.add("welcome_line_two TEXT");
		columns.add("welcome_line_three TEXT");
		columns.add("language_code TEXT");
		columns.add("default_language INTEGER");
		columns.add("booking_url TEXT");

		columns.add("appy_id INTEGER");
		columns.add(foreignKey("ap_appy", "appy_id", true));

		return columns;
	}

	@Override
	public ContentValues contentValues() {
		ContentValues cv = super.contentValues();

		cv.put("appy_id", appyId);

		cv.put("language", language);
		cv.put("website", website);
		cv.put("phone", phone);
		cv.put("fax", fax);
		cv.put("facebook_page_url", facebookPageURL);
		cv.put("twitter_hande", twitterHandle);
		cv.put("address_line_one", addressLineOne);
		cv.put("address_line_two", addressLineTwo);
		cv.put("address_line_three", addressLineThree);
		cv.put("welcome_line_one", welcomeLineOne);
		cv.put("welcome_line_two", welcomeLineTwo);
		cv.put("welcome_line_three", welcomeLineThree);
		cv.put("language_code", languageCode);
		// Stored as 1 or 0 in the INTEGER column and read back through getBoolean.
		cv.put("default_language", defaultLanguage ? 1 : 0);
		cv.put("booking_url", bookingUrl);

		return cv;
	}

	@Override
	public void setAttributes(Cursor cursor) {
		super.setAttributes(cursor);

		appyId = getInt(cursor, "appy_id");

		language = getString(cursor, "language");

		website = getString(cursor, "website");
		phone = getString(cursor, "phone");
		fax = getString(cursor, "fax");
		facebookPageURL = getString(cursor, "facebook_page_url");
		twitterHandle = getString(cursor, "twitter_hande");
		addressLineOne = getString(cursor, "address_line_one");
		addressLineTwo = getString(cursor, "address_line_two");
		addressLineThree = getString(cursor, "address_line_three");
		welcomeLineOne = getString(cursor, "welcome_line_one");
		welcomeLineTwo = getString(cursor, "welcome_line_two");
		welcomeLineThree = getString(cursor, "welcome_line_three");
		languageCode = getString(cursor, "language_code");
		defaultLanguage = getBoolean(cursor, "default_language");
		bookingUrl = getString(cursor, "booking_url");
	}

	@Override
	public void setAttributes(JSONObject detail) {
		language = detail.optString("language");

		website = detail.optString("website");
		phone = detail.optString("phone");
		fax = detail.optString("fax");
		facebookPageURL = detail.optString("facebook_page_url");
		twitterHandle = detail.optString("twitter_handle");
		addressLineOne = detail.optString("address_line_one");
		addressLineTwo = detail.optString("address_line_two");
		addressLineThree = detail.optString("address_line_three");
		welcomeLineOne = detail.optString("welcome_line_one");
		welcomeLineTwo = detail.optString("welcome_line_two");
		welcomeLineThree = detail.optString("welcome_line_three");
		languageCode = detail.optString("language_code");
		defaultLanguage = detail.optBoolean("default_language");
		
		JSONObject booking = detail.optJSONObject(COLUMN_BOOKING_URL);
		if (booking != null) {
			// booking_url arrives as an object with per-device entries. The phone entry is taken
			// on phones and the tablet entry otherwise, with an empty string when that entry is
			// absent; a missing or non-object booking_url also leaves an empty string.
			bookingUrl = booking.optString(DeviceHelper.isPhone() ? "phone" : "tablet", "");

		} else {
			bookingUrl = "";
		}

		// The row is saved before any child is parsed because the join rows created below are
		// keyed by getId(), which must identify this detail.
		save();

		// Start to parse menus
		ArrayList<Menu> oldMenus = getMenus(true);

		// oldMenus holds the menus currently linked to this detail, featured ones included. Each
		// menu matched below is taken off that list, so whatever remains afterwards is absent from
		// the server data and gets unlinked. The JSON position i is stored as the link's order;
		// for example, the third menu in the array is linked with order 2.
		for (int i = 0; i < detail.optJSONArray("menus").length(); i++) {
			JSONObject newMenuData = detail.optJSONArray("menus").optJSONObject(
					i);
			Menu newMenu = Menu.findWithIdAndLanguage(
					newMenuData.optString("id"), language);

			for (Menu oldMenu : oldMenus) {
				// When the found menu is already linked, the linked instance is reused and removed
				// from oldMenus. The break stops the for-each right after the removal, so the
				// iterator never advances over the changed list.
				if (newMenu.getId() == oldMenu.getId()) {
					newMenu = oldMenu;

					oldMenus.remove(oldMenu);

					break;
				}
			}

			newMenu.setAttributes(newMenuData);

			IntermediateDetailAndMenu.create(getId(), newMenu.getId(), i);
		}

		// Unlinks each previously linked menu that the incoming array no longer lists.
		for (Menu oldMenu : oldMenus) {
			IntermediateDetailAndMenu.remove(getId(), oldMenu.getId());
		}

		// Parse surveys
		JSONArray surveys = detail.optJSONArray("surveys");

		// Surveys follow the same match, reuse and unlink pass as menus, with DetailSurvey holding
		// the links and their order.
		ArrayList<Survey> oldSurveys = getSurveys();

		for (int i = 0; i < surveys.length(); i++) {
			JSONObject newSurveyData = surveys.optJSONObject(i);
			Survey newSurvey = Survey.findWithIdAndLanguage(
					newSurveyData.optString("id"), language);

			for (Survey oldSurvey : oldSurveys) {
				if (newSurvey.getId() == oldSurvey.getId()) {
					newSurvey = oldSurvey;

					oldSurveys.remove(oldSurvey);

					break;
				}
			}

			newSurvey.setAttributes(newSurveyData);
			DetailSurvey.create(getId(), newSurvey.getId(), i);
		}

		for (Survey oldSurvey : oldSurveys) {
			DetailSurvey.remove(getId(), oldSurvey.getId());
		}

		// Parse contacts
		JSONArray contacts = detail.optJSONArray("contacts");

		// Contacts get the same pass, linked through IntermediateDetailAndContact.
		ArrayList<Contact> oldContacts = getContacts();

		for (int i = 0; i < contacts.length(); i++) {
			JSONObject newContactData = contacts.optJSONObject(i);
			Contact newContact = Contact.findWithIdAndLanguage(
					newContactData.optString("id"), language);

			for (Contact oldContact : oldContacts) {
				if (newContact.getId() == oldContact.getId()) {
					newContact = oldContact;

					oldContacts.remove(oldContact);

					break;
				}
			}

			newContact.setAttributes(newContactData);
			IntermediateDetailAndContact.create(getId(), newContact.getId(), i);
		}

		for (Contact oldContact : oldContacts) {
			IntermediateDetailAndContact.remove(getId(), oldContact.getId());
		}

		// Parse info
		About about = getAbout();
		// When about_us is present, the About loaded by detail_id is attached to this detail and
		// filled from it. When it is absent, the About is deleted only if isNewObject reports it
		// as already stored.
		JSONObject rawInfo = detail.optJSONObject("about_us");

		if (rawInfo != null) {
			about.setDetail(this);
			about.setAttributes(rawInfo);

		} else {

			if (!about.isNewObject()) {
				about.delete();
			}
		}
	}

	/**
	 * Builds the SQL condition that selects rows belonging to this detail; for example, an id of 7
	 * gives "detail_id = 7". hasAbout and getAbout query ap_about with it.
	 */
	public String getForeignKeyCondition() {
		return String.format("%s = %s", FOREIGN_KEY, getId());
	}

	/**
	 * Shortcut to the detail of the current appy.
	 */
	public static Detail current() {
		return Appy.current().getDetail();
	}

	/***************************************************************************
	 * Setter
	 **************************************************************************/
	public void setAppy(Appy appy) {
		appyId = appy.getId();
	}

	/***************************************************************************
	 * Getter
	 **************************************************************************/
	public String getFullAddress(boolean newline) {
		// Joins the three address lines, skipping any that Validation rejects, with a newline or a
		// single space between them depending on newline. It then appends phone and fax lines from
		// string resources, each on its own line whatever newline is. For example, "1 Main St",
		// "Springfield" and "" with newline false give "1 Main St Springfield".
		String fullAddress = "";

		for (int i = 0; i < 3; i++) {
			String addressLine = getAddress(i);

			if (Validation.isValid(addressLine)) {

				if (i > 0) {
					if (newline) {
						fullAddress += "\n";

					} else {
						fullAddress += " ";
					}

				}

				fullAddress += addressLine;
			}
		}

		if (Validation.isValid(getPhone())) {
			fullAddress += "\n"
					+ StringHelper.get(R.string.l_sidebar_phone, getPhone());
		}

		if (Validation.isValid(getFax())) {
			fullAddress += "\n"
					+ StringHelper.get(R.string.l_sidebar_fax, getFax());
		}

		return fullAddress;
	}

	public String getLanguage() {
		return language;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	/**
	 * Maps 0, 1 and 2 to the three address lines; any other index returns the empty string.
	 */
	public String getAddress(int line) {
		String address = "";

		switch (line) {
		case 0:
			address = addressLineOne;
			break;

		case 1:
			address = addressLineTwo;
			break;

		case 2:
			address = addressLineThree;
			break;
		}

		return address;
	}

	/**
	 * Same mapping for the welcome lines: 0 to 2, and any other index yields the empty string.
	 */
	public String getWelcome(int line) {
		String welcome = "";

		switch (line) {
		case 0:
			welcome = welcomeLineOne;
			break;

		case 1:
			welcome = welcomeLineTwo;
			break;

		case 2:
			welcome = welcomeLineThree;
			break;
		}

		return welcome;
	}

	public String getWebsite() {
		return website;
	}

	public String getBookingURL() {
		return bookingUrl;
	}

	public boolean hasWebsite() {
		return Validation.isValid(website);
	}

	/***************************************************************************
	 * Get featured Menu
	 **************************************************************************/
	public boolean hasFeaturedMenu() {
		// Only the row count is needed, so the cursor is closed before answering.
		Cursor cursor = IntermediateDetailAndMenu.getMenuCursor(getId(),
				"featured = 1");
		int count = cursor.getCount();
		cursor.close();

		return count > 0;
	}

	public Menu getFeaturedMenu() {
		// Returns the first linked menu with featured = 1, or a fresh Menu with no attributes set
		// when none is linked, so callers should check hasFeaturedMenu first.
		Menu menu = new Menu();
		Cursor cursor = IntermediateDetailAndMenu.getMenuCursor(getId(),
				"featured = 1");

		if (cursor.moveToFirst()) {
			menu.setAttributes(cursor);
		}

		cursor.close();

		return menu;
	}

	public ArrayList<Menu> getMenus(boolean allMenus) {
		ArrayList<Menu> menus = new ArrayList<Menu>();

		String filter = null;

		// With allMenus false the featured menus are filtered out. With true the filter stays null
		// and every linked menu is returned, which the JSON sync relies on to find menus to
		// unlink.
		if (!allMenus) {
			filter = "featured = 0";
		}

		Cursor cursor = IntermediateDetailAndMenu.getMenuCursor(getId(), filter);

		if (cursor.moveToFirst()) {
			do {
				Menu menu = new Menu();
				menu.setAttributes(cursor);

				menus.add(menu);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return menus;
	}

	/***************************************************************************
	 * Get surveys
	 **************************************************************************/
	public boolean hasSurveys() {
		String filter = null;

		// A null filter counts every survey linked to this detail.
		Cursor cursor = DetailSurvey.getSurveyCursor(getId(), filter);
		int count = cursor.getCount();
		cursor.close();

		return count > 0;
	}

	public ArrayList<Survey> getSurveys() {
		ArrayList<Survey> surveys = new ArrayList<Survey>();
		String filter = null;

		Cursor cursor = DetailSurvey.getSurveyCursor(getId(), filter);

		if (cursor.moveToFirst()) {
			do {
				Survey survey = new Survey();
				survey.setAttributes(cursor);

				surveys.add(survey);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return surveys;
	}

	/***************************************************************************
	 * Get contact
	 **************************************************************************/
	public boolean hasContact() {
		String filter = null;

		Cursor cursor = IntermediateDetailAndContact.getContactCursor(getId(),
				filter);
		int count = cursor.getCount();
		cursor.close();

		return count > 0;
	}

	public ArrayList<Contact> getContacts() {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		String filter = null;

		Cursor cursor = IntermediateDetailAndContact.getContactCursor(getId(),
				filter);

		if (cursor.moveToFirst()) {
			do {
				Contact contact = new Contact();
				contact.setAttributes(cursor);

				contacts.add(contact);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return contacts;
	}

	/***************************************************************************
	 * Booking
	 **************************************************************************/

	public ArrayList<Page> getBookablePages() {
		// Walks every linked menu's pages and keeps the ones isService accepts. The ids list makes
		// a page reached through two menus appear once, in the order it was first met.
		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<Page> bookablePages = new ArrayList<Page>();

		ArrayList<Menu> menus = getMenus(true);

		for (Menu menu : menus) {
			for (Page page : menu.getPages()) {

				if (page.isService() && !ids.contains(page.getId())) {
					bookablePages.add(page);
					ids.add(page.getId());
				}
			}
		}

		return bookablePages;
	}

	/***************************************************************************
	 * Get about
	 **************************************************************************/
	public boolean hasAbout() {
		DatabaseHelper.DatabaseQuery query = new DatabaseHelper.DatabaseQuery("ap_about",
				getForeignKeyCondition());

		return DatabaseHelper.count(query) > 0;
	}

	public About getAbout() {
		// Loads the About whose detail_id matches this detail through the base find method.
		return (About) new About().find(getForeignKeyCondition());
	}
}
