/*
 * Holds the signed-in loyalty member's profile and points in one process-wide instance, persists
 * it to a private SharedPreferences file, and syncs it with the server. current() builds that
 * instance lazily from the stored preferences, but only while the loyalty program is enabled.
 * setCurrentUser and unsetCurrentUser replace or wipe it and broadcast USER_DID_UPDATE locally.
 * Server data comes in through updateWithJSON or updateWithFacebook, and request parameters are
 * built only from fields that hasAttribute reports as present. refresh starts the profile,
 * redemption and activity fetches, parses each reply on a background task, and reports one
 * combined result once the expected callbacks have all arrived.
 */
package com.cybevia.core.object;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.API.BasicJSONListener;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Activity;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Reward;
import com.facebook.model.GraphUser;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.SimpleBackgroundTask;
import com.dravotra.helper.SimpleBackgroundTask.BackgroundTaskListener;
import com.dravotra.helper.StringHelper;
import com.dravotra.helper.Validator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
	/**
	 * Action codes for refresh; each one starts one server fetch, and a code listed twice starts
	 * that fetch twice.
	 */
	public static final int UPDATE_PROFILE = 1001;
	public static final int UPDATE_REDEMPTION = 1002;
	public static final int UPDATE_ACTIVITY = 1003;
	
	/**
	 * Local broadcast action sent when the current user is replaced after a successful save, when
	 * it is cleared, and when a refresh batch completes.
	 */
	public static final String USER_DID_UPDATE = "UserDidUpdate";
	public static final String DID_SUBMIT_USER_UPDATE = "DidSubmitUserUpdate";
	/**
	 * save() clears this whole file before writing, so any other key stored in it is lost on each
	 * save.
	 */
	private static final String PREFS_FILE = "appy_user.xml";
	/**
	 * These keys name the stored preference entries and are also the names that hasAttribute
	 * accepts, compared without regard to case.
	 */
	public static final String AVAILABLE_POINTS = "AttrKeyAvailablePoints";
	public static final String BADGE_URL = "AttrKeyBadgeURL";
	public static final String STATUS = "AttrKeyStatus";
	public static final String TIER_DESCRIPTION = "AttrKeyTierDescription";
	public static final String LIFETIME_POINTS = "AttrKeyLifetimePoints";
	public static final String POINTS_TO_PROMOTE = "AttrKeyPointsToPromote";
	public static final String FACEBOOK_ID = "AttrKeyFacebookId";
	public static final String UID = "AttrKeyUid";
	public static final String FIRST_NAME = "AttrKeyFirstName";
	public static final String LAST_NAME = "AttrKeyLastName";
	public static final String EMAIL = "AttrKeyEmail";
	public static final String PASSWORD = "AttrKeyPassword";
	public static final String PHONE = "AttrKeyPhone";
	public static final String BIRTH_DATE = "AttrKeyBirthDate";
	public static final String GENDER = "AttrKeyGender";
	public static final String ADDRESS = "AttrKeyAddress";
	public static final String CITY = "AttrKeyCity";
	public static final String COUNTRY = "AttrKeyCountry";
	public static final String PROFILE_PICTURE_URL = "AttrKeyProfilePictureURL";	

	private String uid;
	private String firstName;
	private String lastName;
	private String email;
	private String password;
	private String phone;
	private String gender;
	private String address;
	private String city;
	private String country;
	private String countryCode;
	private String profilePictureURL;
	private String profilePicturePath;
	private String facebookId;
	private String status;
	private String badgeURL;
	private String tierDescription;
	/**
	 * The point counters read 0 when the JSON or the preferences lack them.
	 */
	private int availablePoints;
	private int lifetimePoints;
	private int pointsToPromote;
	/**
	 * Groups thousands with the default locale's separator, e.g. 1234567 becomes "1,234,567" in an
	 * English locale.
	 */
	private DecimalFormat formatter;
	private Date birthDate;
	private CheckIn checkIn;
	/**
	 * True while a refresh batch is running; a refresh called during that time fails at once
	 * instead of starting a second batch.
	 */
	private boolean refreshing;

	private static User currentUser = null;

	public User () {
		formatter = new DecimalFormat("#,###,###");
	}

	private static Context getContext () {
		return AppManager.getContext();
	}
	
	private static SharedPreferences getSharedPreferences () {
		return getContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}
	
	/**
	 * A key that holds JSON null gives the default too, instead of a text form of null from
	 * optString.
	 */
	protected String getString (JSONObject json, String key, String defaultValue) {
		return json.has(key) && !json.isNull(key) ? json.optString(key) : defaultValue;
	}

	/**
	 * Returns null whenever the program is disabled, even if a user is stored. Otherwise it
	 * returns the cached instance, or loads one from preferences and caches it through
	 * setCurrentUser, which also saves it again and broadcasts.
	 */
	public static User current () {
		User user;
		
		if (!isEnableLoyaltyProgram())
			user = null;
		else if (currentUser != null)
			user = currentUser;
		else {
			user = new User();
			// load fails only when no UID entry was ever stored.
			if (!user.load())
				user = null;
			else
				setCurrentUser(user);
		}
		
		return user;
	}
	
	/**
	 * The instance is cached even when saving fails; only the broadcast depends on a successful
	 * commit.
	 */
	public static void setCurrentUser (User user) {
		currentUser = user;
		
		if (user.save())
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(USER_DID_UPDATE));
	}
	
	/**
	 * Clears every key in the preferences file and broadcasts whether or not the commit succeeded.
	 */
	public static void unsetCurrentUser () {
		currentUser = null;
		getSharedPreferences().edit().clear().commit();
		
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(USER_DID_UPDATE));
	}
	
	/**
	 * All four checks must pass; an Appy that is still a new object turns the program off
	 * regardless of the settings.
	 */
	public static boolean isEnableLoyaltyProgram () {
		Appy appy = Appy.current();
		
		return !appy.isNewObject() && DeviceHelper.isPhone() &&
				AppManager.getAppSetting().isEnableRoyaltyProgram() && appy.getPlan().isEnableRoyaltyProgram();
	}

	/**
	 * Missing string keys become "" and missing numbers become 0. Status, tier and badge are only
	 * overwritten when a "status" object is present, so otherwise the old values stay. uid is
	 * never touched. The final save persists the parsed values.
	 */
	public void updateWithJSON (JSONObject json) {
		firstName = getString(json, "first_name", "");
		lastName = getString(json, "last_name", "");
		email = getString(json, "email", "");
		phone = getString(json, "phone", "");
		gender = getString(json, "gender", "");
		address = getString(json, "address", "");
		city = getString(json, "city", "");
		country = getString(json, "country", "");
		profilePictureURL = getString(json, "avatar", "");
		availablePoints = json.optInt("available_points");
		lifetimePoints = json.optInt("total_points");
		pointsToPromote = json.optInt("points_to_next_status");
		
		try {
			// Expects e.g. "1990-05-17", parsed as local midnight; a missing key yields "", which
			// fails to parse and clears the date.
			birthDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(json.optString("birthdate"));
		}
		catch (Exception e) {
			birthDate = null;
		}
		
		JSONObject statusJSON = json.optJSONObject("status");
		if (statusJSON != null) {
			status = getString(statusJSON, "name", "");
			tierDescription = getString(statusJSON, "description", "");

			JSONObject badgeJSON = statusJSON.optJSONObject("badge");
			if (badgeJSON != null)
				badgeURL = badgeJSON.optString("ah_medium");
		}
		
		// A single "facebook_id" wins; otherwise the last entry of "facebook_ids" is used. With
		// neither key present, the old id is kept.
		try {
			if (json.has("facebook_id"))
				facebookId = json.optString("facebook_id");
			else if (json.has("facebook_ids")) {
				JSONArray facebookIds = json.optJSONArray("facebook_ids");
				facebookId = facebookIds.getString(facebookIds.length() - 1);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		save();
	}

	/**
	 * Only the id, names, email, gender and picture URL change, and nothing is saved here. The
	 * picture URL is built from the id, so it needs the id assigned first.
	 */
	public void updateWithFacebook (GraphUser facebookUser) {
		facebookId = facebookUser.getId(); 
		firstName = facebookUser.getFirstName();
		lastName = facebookUser.getLastName();
		email = (String)facebookUser.getProperty("email");
		gender = (String)facebookUser.getProperty("gender");
		profilePictureURL = String.format("https://graph.facebook.com/%s/picture?type=large", facebookId);
	}
	
	/**
	 * The clear is committed on its own first; if that commit fails, false is returned and the old
	 * entries stay. The password, country code, picture path and check-in are kept only in memory.
	 */
	public boolean save () {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		
		if (!editor.clear().commit())
			return false;
		
		editor.putString(UID, uid);
		editor.putString(FIRST_NAME, firstName);
		editor.putString(LAST_NAME, lastName);
		editor.putString(EMAIL, email);
		editor.putString(PHONE, phone);
		editor.putString(GENDER, gender);
		editor.putString(ADDRESS, address);
		editor.putString(CITY, city);
		editor.putString(COUNTRY, country);
		editor.putString(PROFILE_PICTURE_URL, profilePictureURL);
		editor.putString(FACEBOOK_ID, facebookId);
		editor.putString(STATUS, status);
		editor.putString(BADGE_URL, badgeURL);
		editor.putString(TIER_DESCRIPTION, tierDescription);
		editor.putInt(AVAILABLE_POINTS, availablePoints);
		editor.putInt(LIFETIME_POINTS, lifetimePoints);
		editor.putInt(POINTS_TO_PROMOTE, pointsToPromote);
		
		// With no date, the key is absent after the clear, and load then leaves birthDate as it
		// was.
		if (birthDate != null)
			editor.putLong(BIRTH_DATE, birthDate.getTime());
		
		return editor.commit();
	}
	
	/**
	 * Absent strings load as "" and absent counters as 0.
	 */
	public boolean load () {
		SharedPreferences prefs = getSharedPreferences();
		
		if (!prefs.contains(UID))
			return false;
		
		uid = prefs.getString(UID, "");
		firstName = prefs.getString(FIRST_NAME, "");
		lastName = prefs.getString(LAST_NAME, "");
		email = prefs.getString(EMAIL, "");
		password = prefs.getString(PASSWORD, "");
		phone = prefs.getString(PHONE, "");
		gender = prefs.getString(GENDER, "");
		address = prefs.getString(ADDRESS, "");
		city = prefs.getString(CITY, "");
		country = prefs.getString(COUNTRY, "");
		profilePictureURL = prefs.getString(PROFILE_PICTURE_URL, "");
		facebookId = prefs.getString(FACEBOOK_ID, "");
		status = prefs.getString(STATUS, "");
		badgeURL = prefs.getString(BADGE_URL, "");
		tierDescription = prefs.getString(TIER_DESCRIPTION, "");
		availablePoints = prefs.getInt(AVAILABLE_POINTS, 0);
		lifetimePoints = prefs.getInt(LIFETIME_POINTS, 0);
		pointsToPromote = prefs.getInt(POINTS_TO_PROMOTE, 0);
		
		// 0 means "not stored", so a date of exactly the epoch millisecond also reads as absent.
		long millisecond = prefs.getLong(BIRTH_DATE, 0);
		if (millisecond != 0)
			birthDate = new Date(millisecond);
		
		return true;
	}

	/**
	 * Strings count as present when Validator.isValid accepts them, and the birth date counts when
	 * it is non-null. A name that matches no key gives false.
	 */
	public boolean hasAttribute (String attribute) {
		boolean result = false;

		if (attribute.equalsIgnoreCase(UID))
			result = Validator.isValid(uid);
		else if (attribute.equalsIgnoreCase(FIRST_NAME))
			result = Validator.isValid(firstName);
		else if (attribute.equalsIgnoreCase(LAST_NAME))
			result = Validator.isValid(lastName);
		else if (attribute.equalsIgnoreCase(EMAIL))
			result = Validator.isValid(email);
		else if (attribute.equalsIgnoreCase(PASSWORD))
			result = Validator.isValid(password);
		else if (attribute.equalsIgnoreCase(PHONE))
			result = Validator.isValid(phone);
		else if (attribute.equalsIgnoreCase(BIRTH_DATE)) {
			if (birthDate != null)
				result = true;
		}
		else if (attribute.equalsIgnoreCase(GENDER))
			result = Validator.isValid(gender);
		else if (attribute.equalsIgnoreCase(ADDRESS))
			result = Validator.isValid(address);
		else if (attribute.equalsIgnoreCase(CITY))
			result = Validator.isValid(city);
		else if (attribute.equalsIgnoreCase(COUNTRY))
			result = Validator.isValid(country);
		else if (attribute.equalsIgnoreCase(FACEBOOK_ID))
			result = Validator.isValid(facebookId);
		else if (attribute.equalsIgnoreCase(PROFILE_PICTURE_URL))
			result = Validator.isValid(profilePictureURL);

		return result;
	}

	/**
	 * With no names it returns true. Once one check fails, && stops calling hasAttribute for the
	 * rest.
	 */
	public boolean hasAttributes (String... attributes) {
		boolean result = true;
		
		for (int i = 0; i < attributes.length; i++)
			result = result && hasAttribute(attributes[i]);
		
		return result;
	}
	
	/**
	 * Each field is added only if present, under a "guest[...]" form name, so the list may be
	 * empty.
	 */
	public ArrayList<NameValuePair> getRegistrationParameters () {
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		if (hasAttribute(FIRST_NAME))
			parameters.add(new BasicNameValuePair("guest[first_name]", firstName));
		if (hasAttribute(LAST_NAME))
			parameters.add(new BasicNameValuePair("guest[last_name]", lastName));
		if (hasAttribute(EMAIL))
			parameters.add(new BasicNameValuePair("guest[email]", email));
		if (hasAttribute(PASSWORD))
			parameters.add(new BasicNameValuePair("guest[password]", password));
		if (hasAttribute(FACEBOOK_ID))
			parameters.add(new BasicNameValuePair("guest[facebook_id]", facebookId));
		if (hasAttribute(PROFILE_PICTURE_URL))
			parameters.add(new BasicNameValuePair("guest[avatar_url]", profilePictureURL));
		
		return parameters;
	}

	/**
	 * Adds the remaining profile fields after the registration ones. The birth date is sent with a
	 * time part, e.g. "1990-05-17 00:00:00". Check-in parameters go last, when a check-in is set.
	 */
	public ArrayList<NameValuePair> getUpdateProfileParameters () {
		ArrayList<NameValuePair> parameters = getRegistrationParameters();

		if (hasAttribute(BIRTH_DATE))
			parameters.add(new BasicNameValuePair("guest[birthdate]", DateFormat.format("yyyy-MM-dd HH:mm:ss", birthDate).toString()));
		if (hasAttribute(PHONE))
			parameters.add(new BasicNameValuePair("guest[phone]", phone));
		if (hasAttribute(GENDER))
			parameters.add(new BasicNameValuePair("guest[gender]", gender));
		if (hasAttribute(ADDRESS))
			parameters.add(new BasicNameValuePair("guest[address]", address));
		if (hasAttribute(CITY))
			parameters.add(new BasicNameValuePair("guest[city]", city));
		if (hasAttribute(COUNTRY))
			parameters.add(new BasicNameValuePair("guest[country]", country));
		if (checkIn != null)
			parameters.addAll(checkIn.getCheckInParameters());

		return parameters;
	}

	/**
	 * At most one credential is sent: a present Facebook id takes precedence, and the password is
	 * added only when there is no id.
	 */
	public ArrayList<NameValuePair> getLoginParameters () {
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		if (hasAttribute(EMAIL))
			parameters.add(new BasicNameValuePair("email", email));
		
		if (hasAttribute(FACEBOOK_ID))
			parameters.add(new BasicNameValuePair("facebook_id", facebookId));
		else if (hasAttribute(PASSWORD))
			parameters.add(new BasicNameValuePair("password", password));
			
		return parameters;
	}
	
	/**
	 * Copies the Activity.findWithUser result into an array of the same size.
	 */
	public Activity[] getActivities () {
		ArrayList<Activity> activities = Activity.findWithUser(this);
		
		return activities.toArray(new Activity[activities.size()]);
	}

	public void refresh (final UpdateUserListener listener, int... actions) {
		// When any guard fails, the listener gets false and nothing is broadcast or fetched.
		if (actions.length == 0 || refreshing || !Validation.isValid(uid)) {
			if (listener != null)
				listener.onFinish(false);
			
			return;
		}
		
		refreshing = true;
		
		// The shared listener counts callbacks down from actions.length and ANDs their results.
		// When the count reaches zero, it clears refreshing, broadcasts and reports once. For
		// example, {UPDATE_PROFILE, UPDATE_ACTIVITY} with profile OK and activity failing reaches
		// zero on the second callback and reports false.
		BasicJSONListener refreshListener = new BasicJSONListener() {
			protected int totalProcess = actions.length;
			protected boolean allResult = true;
						
			@Override
			public void onBegin () {
			}

			@Override
			public void onFinish (boolean result, JSONObject json) {
				allResult = allResult && result;
				
				totalProcess --;
				
				if (totalProcess == 0) {
					refreshing = false;
					LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(new Intent(USER_DID_UPDATE));

					if (listener != null)
						listener.onFinish(allResult);
				}
			}
		};
		
		for (int i = 0; i < actions.length; i ++) {
			switch (actions[i]) {
				case UPDATE_PROFILE:
					updateProfile(refreshListener);
					break;
				
				case UPDATE_REDEMPTION:
					updateRedemption(refreshListener);
					break;
					
				case UPDATE_ACTIVITY:
					updateActivity(refreshListener);
					break;
			}
		}
	}

	/**
	 * The reply's "data" object is parsed on a background task, and the listener is told
	 * afterwards. So when onFinish runs, the fields are updated and saved. A failed call still
	 * reaches the listener, with the fields unchanged.
	 */
	public void updateProfile (final BasicJSONListener listener) {
		API.getUser(this, new BasicJSONListener() {
			@Override
			public void onBegin () {
				if (listener != null)
					listener.onBegin();
			}

			@Override
			public void onFinish (final boolean result, final JSONObject json) {
				SimpleBackgroundTask.createTask(new BackgroundTaskListener() {
					@Override
					public void onExecute () {
						if (result && json != null)
							updateWithJSON(json.optJSONObject("data"));
					}
					
					@Override
					public void onPostExecute () {
						if (listener != null)
							listener.onFinish(result, json);
					}
				});
			}
		});
	}
	
	/**
	 * On success the "redeems" array is handed to Reward.create with this user; the caller's
	 * listener then receives the raw result and reply.
	 */
	public void updateRedemption (final BasicJSONListener listener) {
		final User user = this;
		
		API.getUserRedemption(this, new BasicJSONListener() {
			@Override
			public void onBegin () {
				if (listener != null)
					listener.onBegin();
			}

			@Override
			public void onFinish (final boolean result, final JSONObject json) {
				SimpleBackgroundTask.createTask(new BackgroundTaskListener() {
					@Override
					public void onExecute () {
						if (result && json != null) {
							JSONObject dataJSON = json.optJSONObject("data");
							Reward.create(dataJSON.optJSONArray("redeems"), user);
						}
					}
					
					@Override
					public void onPostExecute () {
						if (listener != null)
							listener.onFinish(result, json);
					}
				});
			}
		});
	}

	/**
	 * onBegin fires here, before any request, because the paging helper's listener ignores its own
	 * begin callbacks. Paging then starts at offset 0 with an empty list.
	 */
	public void updateActivity (final BasicJSONListener listener) {
		if (listener != null)
			listener.onBegin();
		
		updateActivity(0, new ArrayList<Activity>(), new UpdateActivityListener () {
			@Override
			public void onFinish (boolean result, ArrayList<Activity> activities, JSONObject json) {
				if (listener != null)
					listener.onFinish(result, json);
			}
		});
	}
	
	// Loads activities page by page (100 at a time) until the reported total is reached
	private void updateActivity (final int offset, final ArrayList<Activity> activities, final UpdateActivityListener listener) {
		final User user = this;
		
		// Each page gets a new listener, so success starts false there. The background step passes
		// its values to onPostExecute through these fields.
		API.getUserActivities(this, 100, offset, new BasicJSONListener() {
			boolean success;
			int newOffset, total;
			
			@Override
			public void onBegin () {
			}

			@Override
			public void onFinish (final boolean result, final JSONObject json) {
				// On a failed page, the list gathered so far is reported with success still false,
				// even if earlier pages loaded.
				if (!result || json == null) {
					listener.onFinish(success, activities, json);
					return;
				}
				
				SimpleBackgroundTask.createTask(new BackgroundTaskListener() {
					@Override
					public void onExecute () {
						// The offset advances by the number of activities parsed. For total 250:
						// pages at 0 and 100 each add 100, the page at 200 adds 50, and 250 is not
						// below 250, so paging stops.
						JSONObject dataJSON = json.optJSONObject("data");
						ArrayList<Activity> newActivities = Activity.create(dataJSON.optJSONArray("activities"), user);
						activities.addAll(newActivities);
						newOffset = offset + newActivities.size();
						total = dataJSON.optInt("total");
						success = result;
					}
					
					@Override
					public void onPostExecute () {
						// An empty page ends the paging, or the same page would be asked for again.
						if (total > newOffset && newOffset > offset)
							updateActivity(newOffset, activities, listener);
						else if (listener != null)
							listener.onFinish(success, activities, json);
					}
				});
			}
		});
	}

	public void setUid (String uid) {
		this.uid = uid;
	}

	/**
	 * The string setters trim their input and let null through; they change memory only, so a
	 * later save is needed to persist.
	 */
	public void setFirstName (String firstName) {
		this.firstName = firstName != null ? firstName.trim() : firstName;
	}

	public void setLastName (String lastName) {
		this.lastName = lastName != null ? lastName.trim() : lastName;
	}

	public void setEmail (String email) {
		this.email = email != null ? email.trim() : email;
	}

	public void setPassword (String password) {
		this.password = password != null ? password.trim() : password;
	}
	
	public void setBirthDate (Date birthDate) {
		this.birthDate = birthDate;
	}

	public void setPhone (String phone) {
		this.phone = phone != null ? phone.trim() : phone;
	}

	/**
	 * Stored as given, without trimming; getGenderString matches it case-insensitively.
	 */
	public void setGender (String gender) {
		this.gender = gender;
	}

	public void setAddress (String address) {
		this.address = address != null ? address.trim() : address;
	}

	public void setCity (String city) {
		this.city = city != null ? city.trim() : city;
	}

	public void setCountry (String country) {
		this.country = country != null ? country.trim() : country;
	}

	public void setCountryCode (String countryCode) {
		this.countryCode = countryCode != null ? countryCode.trim() : countryCode;
	}

	public void setProfilePicturePath (String profilePicturePath) {
		this.profilePicturePath = profilePicturePath;
	}
	
	public void setCheckIn (CheckIn checkIn) {
		this.checkIn = checkIn;
	}
	
	/**
	 * Unlike the other setters, this one saves the whole user right away.
	 */
	public void setAvailablePoints (int availablePoints) {
		this.availablePoints = availablePoints;
		save();
	}

	public String getUid () {
		return uid;
	}

	public String getFirstName () {
		return firstName;
	}

	public String getLastName () {
		return lastName;
	}

	/**
	 * Joins only the valid parts with a space: first "Ana" and an empty last name give "Ana", and
	 * neither gives "".
	 */
	public String getFullName () {
		ArrayList<String> components = new ArrayList<String>();
		if (Validation.isValid(firstName))
			components.add(firstName);
		if (Validation.isValid(lastName))
			components.add(lastName);
		
		return TextUtils.join(" ", components);
	}
	
	public String getEmail () {
		return email;
	}

	public String getPassword () {
		return password;
	}
	
	public String getPhone () {
		return phone;
	}
	
	public Date getBirthDate () {
		return birthDate;
	}
	
	public String getBirthDateString () {
		// Formats with English month names, e.g. "17 May 1990"; a null date gives "".
		return birthDate == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(birthDate);
	}

	public String getGender () {
		return gender;
	}
	
	public String getGenderString () {
		// Any value other than male or female, including null, gives "".
		return "male".equalsIgnoreCase(gender) ? StringHelper.get(R.string.l_gender_male) :
						"female".equalsIgnoreCase(gender) ? StringHelper.get(R.string.l_gender_female) : "";
	}
	
	public String getAddress () {
		return address;
	}
	
	public String getCity () {
		return city;
	}
	
	public String getCountry () {
		return country;
	}
	
	public String getCountryCode () {
		return countryCode;
	}

	public String getFacebookId () {
		return facebookId;
	}

	public String getProfilePictureURL () {
		return profilePictureURL;
	}
	
	public String getStatus () {
		return status;
	}

	public String getBadgeURL () {
		return badgeURL;
	}

	public int getAvailablePoints () {
		return availablePoints;
	}

	public int getLifetimePoints () {
		return lifetimePoints;
	}

	public int getPointsToPromote () {
		return pointsToPromote;
	}

	/**
	 * These three getters format the counters through the shared formatter.
	 */
	public String getAvailablePointsString () {
		return formatter.format(availablePoints);
	}

	public String getLifetimePointsString () {
		return formatter.format(lifetimePoints);
	}

	public String getPointsToPromoteString () {
		return formatter.format(pointsToPromote);
	}
	
	public String getTierDescription () {
		return tierDescription;
	}

	public String getProfilePicturePath () {
		return profilePicturePath;
	}
	
	public CheckIn getCheckIn () {
		return checkIn;
	}

	/**
	 * Internal callback for the paging helper; it carries the list built up over all pages.
	 */
	private interface UpdateActivityListener {
		public void onFinish (boolean result, ArrayList<Activity> activities, JSONObject json);
	}
	
	/**
	 * Receives the combined result of one refresh batch, or false at once when refresh refuses to
	 * start.
	 */
	public interface UpdateUserListener {
		public void onFinish (boolean result);
	}
}
