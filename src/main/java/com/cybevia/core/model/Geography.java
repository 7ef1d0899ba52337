/*
 * Stores an appy's location and time-zone data in ap_geography, in a row tied to ap_appy through
 * appy_id. setAttributes(JSONObject) copies the server fields and saves at once, while
 * setAttributes(Cursor) and contentValues move the same fields to and from the row. Coordinates
 * come in two pairs, one given directly and one from a geocoder. The getters prefer the given pair
 * and fall back to the geocoder pair, and the offset getters turn the stored text into ints.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.helper.Validation;

import java.util.ArrayList;

import org.json.JSONObject;

public class Geography extends AbstractModel implements AbstractModel.JSONModel {
	public static final String TABLE_NAME = "ap_geography";
	
	public static final String COLUMN_ADMIN = "admin";
	public static final String COLUMN_ADMIN_ID = "admin_id";
	public static final String COLUMN_CITY = "city";
	public static final String COLUMN_CITY_ID = "city_id";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_COUNTRY_ID = "country_id";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_GEOCODER_LATITUDE = "geocoder_latitude";
	public static final String COLUMN_GEOCODER_LONGTITUDE = "geocoder_longtitude";
	public static final String COLUMN_FORMATTED_ADDRESS = "formatted_address";
	public static final String COLUMN_DST_OFFSET = "dst_offset";
	public static final String COLUMN_TIME_OFFSET = "time_offset";
	public static final String COLUMN_TIMEZONE_ID = "timezone_id";
	public static final String COLUMN_TIMEZONE_NAME = "timezone_name";
	
	long appyId;
	
	String admin;
	String adminId;
	
	String city;
	String cityId;
	
	String country;
	String countryId;
	
	/**
	 * Coordinates and offsets are kept as text, exactly as received, and parsed only in the
	 * getters.
	 */
	String lat;
	String lng;
	
	String geocoderLat;
	String geocoderLng;
	
	String formattedAddress;
	
	String dstOffset;
	String timeOffset;
	
	String timezoneId;
	String timezoneName;
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public ArrayList<String> tableColumns() {
		ArrayList<String> columns = super.tableColumns();
		
		columns.add("admin TEXT");
		columns.add("admin_id TEXT");
		
		columns.add("city TEXT");
		columns.add("city_id TEXT");
		
		columns.add("country TEXT");
		columns.add("country_id TEXT");
		
		columns.add("latitude TEXT");
		columns.add("longitude TEXT");
		
		columns.add("geocoder_latitude TEXT");
		columns.add("geocoder_longtitude TEXT");
		
		columns.add("formatted_address TEXT");
		
		columns.add("dst_offset TEXT");
		columns.add("time_offset TEXT");
		
		columns.add("timezone_id TEXT");
		columns.add("timezone_name TEXT");
		
		columns.add("appy_id INTEGER");
		columns.add(foreignKey("ap_appy", "appy_id", true));
		
		return columns;
	}
	
	@Override
	public ContentValues contentValues() {
		ContentValues cv = super.contentValues();
		
		cv.put("appy_id", appyId);
		
		cv.put("admin", admin);
		cv.put("admin_id", adminId);
		
		cv.put("city", city);
		cv.put("city_id", cityId);
		
		cv.put("country", country);
		cv.put("country_id", countryId);
		
		cv.put("latitude", lat);
		cv.put("longitude", lng);
		
		cv.put("geocoder_latitude", geocoderLat);
		cv.put("geocoder_longtitude", geocoderLng);
		
		cv.put("formatted_address", formattedAddress);
		
		cv.put("dst_offset", dstOffset);
		cv.put("time_offset", timeOffset);
		
		cv.put("timezone_id", timezoneId);
		cv.put("timezone_name", timezoneName);
		
		return cv;
	}
	
	@Override
	public void setAttributes(Cursor cursor) {
		super.setAttributes(cursor);
		
		appyId = getInt(cursor, "appy_id");
		
		admin = getString(cursor, "admin");
		adminId = getString(cursor, "admin_id");
		
		city = getString(cursor, "city");
		cityId = getString(cursor, "city_id");
		
		country = getString(cursor, "country");
		countryId = getString(cursor, "country_id");
		
		lat = getString(cursor, "latitude");
		lng = getString(cursor, "longitude");
		
		geocoderLat = getString(cursor, "geocoder_latitude");
		geocoderLng = getString(cursor, "geocoder_longtitude");
		
		formattedAddress = getString(cursor, "formatted_address");
		
		dstOffset = getString(cursor, "dst_offset");
		timeOffset = getString(cursor, "time_offset");
		
		timezoneId = getString(cursor, "timezone_id");
		timezoneName = getString(cursor, "timezone_name");
	}
	
	@Override
	public void setAttributes(JSONObject geography) {
		// optString yields an empty string for a missing key, so absent fields are stored as ""
		// rather than null. Some JSON keys differ from the column names: lat and lng fill latitude
		// and longitude, geocoder_lat and geocoder_lng fill the geocoder columns, and raw_offset
		// fills time_offset.
		admin = geography.optString("admin");
		adminId = geography.optString("admin_id");
		
		city = geography.optString("city");
		cityId = geography.optString("city_id");
		
		country = geography.optString("country");
		countryId = geography.optString("country_id");
		
		lat = geography.optString("lat");
		lng = geography.optString("lng");

		geocoderLat = geography.optString("geocoder_lat");
		geocoderLng = geography.optString("geocoder_lng");
		
		formattedAddress = geography.optString("formatted_address");
		
		dstOffset = geography.optString("dst_offset");
		timeOffset = geography.optString("raw_offset");
		
		timezoneId = geography.optString("timezone_id");
		timezoneName = geography.optString("timezone_name");
		
		// Saves right after parsing, so the row holds the server data as soon as this returns.
		save();
	}
	
	public void setAppy(Appy appy) {
		appyId = appy.getId();
	}
	
	public String getCity() {
		return city;
	}
	
	public String getCountry() {
		return country;
	}
	
	public Double getLatitude() {
		// Parses whichever coordinate getLatitudeString picks. Double.parseDouble throws when that
		// text is null or not numeric, so callers check hasLocation first.
		return Double.parseDouble(getLatitudeString());
	}
	
	public Double getLongtitude() {
		return Double.parseDouble(getLongtitudeString());
	}
	
	public String getLatitudeString() {
		// The given pair is used only when both lat and lng pass Validation. For example, a valid
		// lat with an empty lng switches both getters to the geocoder pair, so latitude and
		// longitude always come from the same source.
		return hasDefinedLocation() ? lat : geocoderLat;
	}
	
	public String getLongtitudeString() {
		return hasDefinedLocation() ? lng : geocoderLng;
	}

	public boolean hasLocation() {
		// True when either pair is complete; this is the precondition for getLatitude and
		// getLongtitude.
		return hasDefinedLocation() || hasGeocoderLocation();
	}

	public boolean hasDefinedLocation() {
		return Validation.isValid(lat) && Validation.isValid(lng);
	}

	public boolean hasGeocoderLocation() {
		return Validation.isValid(geocoderLat) && Validation.isValid(geocoderLng);
	}
	
	public int getDSTOffset() {
		// Null or empty text gives 0; anything else goes through Integer.parseInt, so "3600" gives
		// 3600 while text with a decimal point throws NumberFormatException.
		return dstOffset != null && !dstOffset.isEmpty() ? Integer.parseInt(dstOffset) : 0;
	}
	
	public int getTimeZoneOffset() {
		// The same rule applies to the offset taken from raw_offset.
		return timeOffset != null && !timeOffset.isEmpty() ? Integer.parseInt(timeOffset) : 0;
	}
}
