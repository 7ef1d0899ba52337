/*
 * Holds a stay request built from an Appy, with an optional room number and check-in and check-out
 * dates set afterwards. The getters give display strings, while getCheckInParameters turns the
 * same state into request name/value pairs, omitting the room number unless Validation accepts it
 * and each null date.
 */
package com.cybevia.core.object;

import android.text.format.DateFormat;

import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Appy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckIn {
	private String appyId;
	private String appyName;
	private String roomNumber;
	private Date checkInDate;
	private Date checkOutDate;
	
	public CheckIn(Appy appy) {
		appyId = appy.getAppyId();
		appyName = appy.getTitle();
	}
	
	public void setRoomNumber(String value) {
		// Trims surrounding spaces so " 204 " is stored as "204"; null stays null.
		roomNumber = value != null ? value.trim() : value;
	}
	
	public void setCheckInDate(Date date) {
		checkInDate = date;
	}
	
	public void setCheckOutDate(Date date) {
		checkOutDate = date;
	}
	
	public String getAppyName() {
		return appyName;
	}
	
	public String getRoomNumber() {
		return roomNumber;
	}
	
	public String getCheckInDateString() {
		// Uses the device time zone and a two-digit day, short month name and four-digit year; a
		// null date gives an empty string.
		return checkInDate == null ? "" : DateFormat.format("dd MMM yyyy", checkInDate).toString();
	}
	
	public String getCheckOutDateString() {
		return checkOutDate == null ? "" : DateFormat.format("dd MMM yyyy", checkOutDate).toString();
	}
	
	public ArrayList<NameValuePair> getCheckInParameters() {
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("appy_id", appyId));
		if(Validation.isValid(roomNumber)) {
			parameters.add(new BasicNameValuePair("room_number", roomNumber));
		}
		// A fixed US locale and UTC zone keep the sent timestamps independent of device settings,
		// unlike the display strings, which use the device zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		if(checkInDate != null) {
			parameters.add(new BasicNameValuePair("check_in_date", formatter.format(checkInDate)));
		}
		if(checkOutDate != null) {
			parameters.add(new BasicNameValuePair("check_out_date", formatter.format(checkOutDate)));
		}
		return parameters;
	}
}
