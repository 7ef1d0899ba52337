/*
 * Wraps the app's backend calls: each public method builds a NetworkRequest from url() and
 * params(), hands it to NetworkHandler with a listener, and registers the returned operation with
 * the shared operationHandler so cancelAllOperations() can kill it. init() must run before any
 * request, since it sets the default headers and loads the backend base URL and key that url() and
 * params() read. Each response is parsed by JSONValidator, which judges success by the body's
 * status code and also stores a device_id that params() attaches to later requests. Listeners see
 * onBegin, then onFinish with a success flag that needs both a transport success and a 2xx body
 * status, except for the weather, crash-report and push-registration calls, which go by the
 * transport result alone.
 */
package com.cybevia.core.helper;

import android.content.Context;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.AppManager.AppSetting;
import com.cybevia.core.AppManager.UserData;
import com.cybevia.core.model.AbstractModel.SubmitableModel;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.SearchResult;
import com.cybevia.core.model.SearchResultSection;
import com.cybevia.core.model.WeatherForecast;
import com.cybevia.core.object.User;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.NetworkHandler;
import com.dravotra.helper.NetworkHandler.FileUploadData;
import com.dravotra.helper.NetworkHandler.FormOperationListener;
import com.dravotra.helper.NetworkHandler.JSONOperationListener;
import com.dravotra.helper.NetworkHandler.NetworkOperation;
import com.dravotra.helper.NetworkHandler.NetworkRequest;
import com.dravotra.helper.StringHelper;
import com.dravotra.helper.Validator;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class API {
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_POST = "POST";
	
	/**
	 * Key under which UserData holds the device id; JSONValidator writes it from a "guest" object
	 * and params() reads it back.
	 */
	private static final String DEVICE_ID = "DeviceIDKey";

	private static String backendURL = null;
	private static String backendKey = null;

	/**
	 * Must run before url() or params(), which otherwise work with null fields. The headers go to
	 * NetworkHandler as defaults, and the base URL and key come from string resources.
	 */
	public static void init() {
		ArrayList<NameValuePair> headers = new ArrayList<>();
		headers.add(new BasicNameValuePair("Appy-AppName", DeviceHelper.getBundleName()));
		headers.add(new BasicNameValuePair("Appy-BundleVersion", DeviceHelper.getBundleVersion()));
		headers.add(new BasicNameValuePair("Appy-DeviceName", DeviceHelper.getDeviceName()));
		// The raw device identifier is not sent; it goes through StringHelper.encrypt first.
		headers.add(new BasicNameValuePair("Appy-Identifier", StringHelper.encrypt(DeviceHelper.getUniqueIdentifier())));
		headers.add(new BasicNameValuePair("Appy-Platform", "Android"));
		headers.add(new BasicNameValuePair("Appy-PlatformVersion", DeviceHelper.getAndroidVersion()));
		headers.add(new BasicNameValuePair("Appy-ScreenWidth", String.valueOf(DeviceHelper.getDisplayWidth())));
		headers.add(new BasicNameValuePair("Appy-ScreenHeight", String.valueOf(DeviceHelper.getDisplayHeight())));
		headers.add(new BasicNameValuePair("Accept", "application/json"));

		NetworkHandler.setHeader(headers);

		Context context = AppManager.getContext();
		backendURL = context.getString(R.string.API);
		backendKey = context.getString(R.string.APIKey);
	}

	/**
	 * Joins the base URL and the path pieces, adding "/" only where needed. With base "B" and
	 * pieces ("apps", "42") the result is "B/apps/42"; a piece that starts with "." is appended
	 * directly, so ("apps", ".json") gives "B/apps.json". Each piece must be non-empty, or
	 * substring(0, 1) throws.
	 */
	public static String url(String... paths) {
		String url = backendURL;
		for ( String p : paths ) {
			// No slash is added when the URL so far already ends in "/" or when the next piece
			// begins with ".".
			if ( !(url.substring(url.length()-1).equals("/") || p.substring(0, 1).equals(".")) ) {
				url += "/";
			}
			url += p;
		}
		return url;
	}

	public static ArrayList<NameValuePair> params() {
		return params(null);
	}

	/**
	 * Common parameters plus one pair, which is added only when both key and value pass
	 * Validator.isValid; otherwise the caller gets the common set alone.
	 */
	public static ArrayList<NameValuePair> params(String key, String value) {
		ArrayList<NameValuePair> params = params();
		if ( Validator.isValid(key) && Validator.isValid(value) ) {
			params.add(new BasicNameValuePair(key, value));
		}
		return params;
	}

	/**
	 * Appends the common parameters to the given list and returns that same list, so a list passed
	 * in by the caller is changed. A null list is replaced by a new one.
	 */
	public static ArrayList<NameValuePair> params(ArrayList<NameValuePair> params) {
		if ( params == null ) {
			params = new ArrayList<NameValuePair>();
		}
		// Application Key
		params.add(new BasicNameValuePair("key", backendKey));
		
		// Application Settings
		AppSetting setting = AppManager.getAppSetting();
		UserData userData = AppManager.getUserData();
		
		// Device ID
		String deviceId = userData.getString(DEVICE_ID, null);
		// Sent only once some earlier response has held a "guest" object that JSONValidator
		// stored.
		if ( deviceId != null ) {
			params.add(new BasicNameValuePair("device_id", deviceId));
		}

		// Appy ID
		String appId = userData.getAppId();
		if ( appId != null ) {
			params.add(new BasicNameValuePair("appy_id", appId));
		}

		// Application ID
		String applicationId = setting.getApplicationId();
		if ( Validation.isValid(applicationId) ) {
			params.add(new BasicNameValuePair("application_id", applicationId));
		}
		
		// guest_id is sent only when the loyalty program is enabled and a current user with a
		// valid uid exists.
		if ( User.isEnableLoyaltyProgram() ) {
			User user = User.current();
			if ( user != null && Validator.isValid(user.getUid()) ) {
				params.add(new BasicNameValuePair("guest_id", user.getUid()));
			}
		}

		return params;
	}

	/**
	 * Kill all network operations
	 */
	public static void cancelAllOperations() {
		operationHandler.cancelAll();
	}

	//---------------
	// CALLBACK
	//---------------
	public interface APICallbackListener {
		public void onBegin();
		public void onFinish(boolean success, Object data);
	}


	//---------------
	// APP
	//---------------
	/**
	 * Retrieve app information from the server
	 */
	public static void getApp(final String appyId, final GetAppyListener listener) {
		// GET apps/{appyId}; on success the stored Appy for that id is updated from the response
		// and handed to the listener.
		NetworkRequest request = NetworkRequest.newGet(API.url("apps", appyId), API.params());
		NetworkOperation operation = NetworkHandler.json(request, new JSONOperationListener() {
			Appy appy = null;
			boolean success = false;

			@Override
			public void onBegin() {
				if ( listener != null ) {
					listener.onBegin();
				}
			}

			@Override
			public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
				JSONValidator validator = new JSONValidator(json);
				if ( result && validator.isSuccess() ) {
					try {
						// appy is set before setAttributes, so if setAttributes throws, the
						// listener receives a non-null appy with success false.
						appy = new Appy().findByAppyId(appyId);
						appy.setAttributes(json);
						success = true;
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish(boolean result) {
				// Drops cancelled or finished operations from the shared list before the listener
				// is told.
				operationHandler.validate();
				if ( listener != null ) {
					listener.onFinish(success, appy);
				}
			}
		});
		operationHandler.add(operation);
	}

	/**
	 * Updates app data if new version available
	 */
	public static void refreshApp(final Appy appy, final RefreshAppyListener listener) {
		// Sends the current version so the server can answer with a not-modified status instead of
		// the full app data.
		NetworkRequest request = NetworkRequest.newGet(API.url("apps", appy.getAppyId()), API.params("version", appy.getVersion()));
		NetworkOperation operation = NetworkHandler.json(request, new JSONOperationListener() {
			JSONValidator validator;
			JSONObject newJson = null;
			boolean success = false;

			@Override
			public void onBegin() {
				if ( listener != null ) {
					listener.onBegin();
				}
			}

			@Override
			public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
				validator = new JSONValidator(json);
				if ( result && validator.isSuccess() ) {
					newJson = json;
					success = true;
				}
			}

			@Override
			public void onFinish(boolean result) {
				operationHandler.validate();
				if ( listener != null ) {
					// Three outcomes: success gives (true, appy, new JSON); body status 304 gives
					// (false, appy, null), meaning the app is unchanged; any other result gives
					// (false, null, null).
					if ( success ) {
						listener.onFinish(true, appy, newJson);
					}
					else if ( validator.getStatus() == HttpStatus.SC_NOT_MODIFIED ) {
						listener.onFinish(false, appy, null);
					}
					else {
						listener.onFinish(false, null, null);
					}
				}
			}
		});
		operationHandler.add(operation);
	}

	/**
	 * Search apps by name
	 */
	public static void search(final String query, final SearchAppyListener listener) {
		// The query is trimmed before sending, so a null query throws here; an empty one after
		// trimming adds no name parameter.
		NetworkRequest request = NetworkRequest.newGet(API.url("apps"), API.params("name", query.trim()));
		NetworkOperation operation = NetworkHandler.json(request, new JSONOperationListener() {
			ArrayList<SearchResult> resultList = null;
			boolean success = false;

			@Override
			public void onBegin() {
				if ( listener != null ) {
					listener.onBegin();
				}
			}

			@Override
			public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
				JSONValidator validator = new JSONValidator(json);
				if ( result && validator.isSuccess() ) {
					try {
						// Results are read from data.apps; if "data" is missing, the call throws,
						// the catch leaves success false and the listener gets a null list.
						resultList = SearchResult.createNewList(json.optJSONObject("data").optJSONArray("apps"));
						success = true;
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish(boolean result) {
				operationHandler.validate();
				if ( listener != null ) {
					listener.onFinish(success, resultList);
				}
			}
		});
		operationHandler.add(operation);
	}

	public interface SearchAppyListener {
		public void onBegin();
		public void onFinish(boolean success, ArrayList<SearchResult> results);
	}
	public interface GetAppyListener {
		public void onBegin();
		public void onFinish(boolean success, Appy appy);
	}
	public interface RefreshAppyListener {
		public void onBegin();
		public void onFinish(boolean success, Appy appy, JSONObject json);
	}


	//---------------
	// GROUP
	//---------------
	public interface UpdateGroupListener {
		public void onBegin();
		public void onFinish(boolean success, ArrayList<SearchResultSection> sections);
	}

	/**
	 * Retrieves group information from the server
	 */
	public static void updateGroup(final String groupId, final UpdateGroupListener listener) {
		// GET groups/{groupId}; the sections come from data.sections and reach the listener as a
		// list of SearchResultSection.
		NetworkRequest request = NetworkRequest.newGet(API.url("groups", groupId), API.params());
		NetworkOperation operation = NetworkHandler.json(request, new JSONOperationListener() {
			ArrayList<SearchResultSection> resultList = null;
			boolean success = false;

			@Override
			public void onBegin() {
				if ( listener != null ) {
					listener.onBegin();
				}
			}

			@Override
			public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
				JSONValidator validator = new JSONValidator(json);
				if ( result && validator.isSuccess() ) {
					try {
						resultList = SearchResultSection.createNewList(json.optJSONObject("data").optJSONArray("sections"));
						success = true;
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish(boolean result) {
				operationHandler.validate();
				if ( listener != null ) {
					listener.onFinish(success, resultList);
				}
			}
		});
		operationHandler.add(operation);
	}


	//---------------
	// USER
	//---------------
	public interface BasicFormListener {
		public void onBegin();
		public void onFinish(boolean success, JSONObject json);
	}

	public interface BasicJSONListener {
		public void onBegin();
		public void onFinish(boolean success, JSONObject json);
	}

	/**
	 * Shared form-response handler for the user calls; it adapts FormOperationListener callbacks
	 * to a BasicFormListener.
	 */
	private static class APIFormOperationListener implements FormOperationListener {
		boolean success = false;
		JSONObject json = null;
		BasicFormListener listener = null;

		public APIFormOperationListener(BasicFormListener l) {
			listener = l;
		}

		@Override
		public void onBegin() {
			if ( listener != null ) {
				listener.onBegin();
			}
		}

		@Override
		public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
			JSONValidator validator = new JSONValidator(json);
			// Success here looks only at the body status; the JSON is kept even on failure so the
			// caller can read the error description.
			success = validator.isSuccess();
			this.json = json;
		}

		@Override
		public void onFinish(boolean result) {
			operationHandler.validate();
			if ( listener != null ) {
				// Reports success only when the transport succeeded and the body status was 2xx.
				listener.onFinish(result && success, json);
			}
		}
	}

	/**
	 * Same handling as APIFormOperationListener, for requests sent through NetworkHandler.json
	 * rather than form.
	 */
	private static class APIJSONOperationListener implements JSONOperationListener {
		JSONObject json = null;
		boolean success = false;
		BasicJSONListener listener = null;

		public APIJSONOperationListener(BasicJSONListener l) {
			listener = l;
		}

		@Override
		public void onBegin() {
			if ( listener != null ) {
				listener.onBegin();
			}
		}

		@Override
		public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
			JSONValidator validator = new JSONValidator(json);
			success = validator.isSuccess();
			this.json = json;
		}

		@Override
		public void onFinish(boolean result) {
			operationHandler.validate();
			if ( listener != null ) {
				listener.onFinish(result && success, json);
			}
		}
	}

	/**
	 * Register a new user on the server
	 */
	public static void registerUser(final User user, final BasicFormListener listener) {
		// The user's registration parameters are merged with the common parameters in the same
		// list before posting to guests.
		NetworkRequest request = NetworkRequest.newPost(API.url("guests"), API.params(user.getRegistrationParameters()));
		NetworkOperation operation = NetworkHandler.form(request, new APIFormOperationListener(listener));
		operationHandler.add(operation);
	}

	/**
	 * Update existing user on the server
	 */
	public static void updateUser(final User user, FileUploadData fileUpload, final BasicFormListener listener) {
		NetworkRequest request = NetworkRequest.newPut(API.url("guests", user.getUid()), API.params(user.getUpdateProfileParameters()));
		// PUT to guests/{uid}; a file upload can ride along with the profile fields.
		request.addFileUpload(fileUpload);
		NetworkOperation operation = NetworkHandler.form(request, new APIFormOperationListener(listener));
		operationHandler.add(operation);
	}

	/**
	 * Get user information
	 */
	public static void getUser(final User user, final BasicJSONListener listener) {
		NetworkRequest request = NetworkRequest.newGet(API.url("guests", user.getUid()), API.params());
		NetworkOperation operation = NetworkHandler.json(request, new APIJSONOperationListener(listener));
		operationHandler.add(operation);
	}

	/**
	 * Attempt to login user
	 */
	public static void loginUser(final User user, final BasicFormListener listener) {
		NetworkRequest request = NetworkRequest.newPost(API.url("guest_sessions"), API.params(user.getLoginParameters()));
		NetworkOperation operation = NetworkHandler.form(request, new APIFormOperationListener(listener));
		operationHandler.add(operation);
	}

	/**
	 * Logout user
	 */
	public static void logoutUser(User user, final BasicFormListener listener) {
		// Posts to guest_sessions/destroy with the common parameters and no user-specific fields.
		NetworkRequest request = NetworkRequest.newPost(API.url("guest_sessions", "destroy"), API.params());
		NetworkOperation operation = NetworkHandler.form(request, new APIFormOperationListener(listener));
		operationHandler.add(operation);
	}

	/**
	 * Get user redemption data
	 */
	public static void getUserRedemption(User user, final BasicJSONListener listener) {
		// guest_id goes through params(key, value), so it is left out when the uid fails
		// validation.
		NetworkRequest request = NetworkRequest.newGet(API.url("redeems"), API.params("guest_id", user.getUid()));
		NetworkOperation operation = NetworkHandler.json(request, new APIJSONOperationListener(listener));
		operationHandler.add(operation);
	}

	/**
	 * Get user activities data
	 */
	public static void getUserActivities(User user, int count, int offset, final BasicJSONListener listener) {
		// Paging: count is the page size and offset the start position, both sent as decimal
		// strings, e.g. count 20 and offset 40 for the third page of twenty.
		NetworkRequest request = NetworkRequest.newGet(API.url("activities"), API.params());
		request.addParam("guest_id", user.getUid());
		request.addParam("count", String.valueOf(count));
		request.addParam("offset", String.valueOf(offset));
		NetworkOperation operation = NetworkHandler.json(request, new APIJSONOperationListener(listener));
		operationHandler.add(operation);
	}

	/**
	 * Reset the password for the given email
	 */
	public static void resetPassword(String email, final BasicFormListener listener) {
		NetworkRequest request = NetworkRequest.newPost(API.url("guest_passwords", "lost"), API.params("email", email));
		NetworkOperation operation = NetworkHandler.form(request, new APIFormOperationListener(listener));
		operationHandler.add(operation);
	}

	//---------------
	// Submit
	//---------------
	public interface SubmitDataListener {
		public void onBegin();
		public void onFinish(boolean success, SubmitableModel model, JSONObject json);
	}

	/**
	 * Submit data to the server
	 */
	public static void submit(final SubmitableModel model, final SubmitDataListener listener) {
		// The target URL comes from the model rather than url(), but the common parameters are
		// still added to the model's own.
		NetworkRequest request = NetworkRequest.newPost(model.getUrl(), API.params(model.getParameters()));
		NetworkOperation operation = NetworkHandler.form(request, new FormOperationListener() {
			boolean success = false;
			JSONObject json = null;

			@Override
			public void onBegin() {
				if ( listener != null ) {
					listener.onBegin();
				}
			}

			@Override
			public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
				JSONValidator validator = new JSONValidator(json);
				this.json = json;
				if ( validator.isSuccess() ) {
					success = true;
				}
				// The model is told of the outcome inside onReceiveResponse, so it runs before the
				// listener's onFinish and gets the same combined flag the listener later sees.
				model.submitDidDone(result && success, response, json);
			}

			@Override
			public void onFinish(boolean result) {
				operationHandler.validate();
				if ( listener != null ) {
					listener.onFinish(result && success, model, json);
				}
			}
		});
		operationHandler.add(operation);
	}

	//---------------
	// Weather
	//---------------
	public interface UpdateWeatherListener {
		public void onBegin();
		public void onFinish(boolean success, ArrayList<WeatherForecast> forecast);
	}

	/**
	 * Get weather forecast
	 */
	public static void getWeather(final String latitude, final String longitude, final UpdateWeatherListener listener) {
		// Talks to a separate weather service whose URL and key come from resources, so neither
		// url() nor the common backend parameters are used.
		String url = AppManager.getContext().getResources().getString(R.string.world_weather_online_url);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", AppManager.getContext().getResources().getString(R.string.world_weather_online_key)));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("num_of_days", "5"));
		// The location is sent as "latitude,longitude", e.g. "12.5,-3.0", with a five-day forecast
		// requested.
		params.add(new BasicNameValuePair("q", String.format("%s,%s", latitude, longitude)));
		
		NetworkRequest request = NetworkRequest.newGet(url, params);
		NetworkOperation operation = NetworkHandler.json(request, new JSONOperationListener() {
			ArrayList<WeatherForecast> forecasts = null;
			boolean success = false;
			
			@Override
			public void onBegin() {
				if ( listener != null ) {
					listener.onBegin();
				}
			}
			
			@Override
			public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
				// No JSONValidator check here: a transport success is enough, and the forecast
				// list is read from the "data" object.
				if ( result ) {
					try {
						forecasts = WeatherForecast.updateForecasts(json.optJSONObject("data"));
						success = true;
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFinish(boolean result) {
				operationHandler.validate();
				if ( listener != null ) {
					listener.onFinish(success, forecasts);
				}
			}
		});
		operationHandler.add(operation);
	}

	//---------------
	// Crash Report
	//---------------
	public interface SubmitCrashReportListener {
		public void onBegin();
		public void onFinish(boolean success);
	}

	/**
	 * The operation is not added to operationHandler, so cancelAllOperations leaves it running.
	 * Its onFinish skips validate().
	 */
	public static void submitCrashReport(String log, final SubmitCrashReportListener listener) {
		// Posts to exceptions with a fixed subject and the log text as the body; the response body
		// is ignored.
		NetworkRequest request = NetworkRequest.newPost(API.url("exceptions"), API.params());
		request.addParam("subject", "Android Application Crash Report");
		request.addParam("body", log);
		NetworkHandler.form(request, new FormOperationListener() {
			@Override
			public void onBegin() {
				if ( listener != null ) {
					listener.onBegin();
				}
			}
			
			@Override
			public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
				
			}
			
			@Override
			public void onFinish(boolean result) {
				if ( listener != null ) {
					listener.onFinish(result);
				}
			}
		});
	}

	//---------------
	// Submit GCM ID
	//---------------
	public interface SubmitGCMRegisterIDListener {
		public void onFinish(boolean success);
	}

	/**
	 * Registers a push token with the backend; the listener gets only the transport result, since
	 * the body is ignored.
	 */
	public static void submitGCMRegisterID(String registerID, final SubmitGCMRegisterIDListener listener) {
		Context context = AppManager.getContext();
		NetworkRequest request = NetworkRequest.newPost(API.url("notifications", "register_android"), API.params());
		request.addParam("token", registerID);
		// The configuration id and accepted content values are read from string resources and sent
		// with the token.
		request.addParam("configuration_id", context.getString(R.string.configuration_id));
		request.addParam("accepted_content", context.getString(R.string.accepted_content));
		NetworkOperation operation = NetworkHandler.form(request, new FormOperationListener() {
			@Override
			public void onBegin() {
			}
			
			@Override
			public void onReceiveResponse(boolean result, HttpResponse response, JSONObject json) {
			}
			
			@Override
			public void onFinish(boolean result) {
				operationHandler.validate();
				if ( listener != null ) {
					listener.onFinish(result);
				}
			}
		});
		operationHandler.add(operation);
	}


	//---------------
	// Validator
	//---------------
	private static class JSONValidator {
		int status = 0;
		String message = "";
		String error = "";

		/**
		 * Reads a response body: status.code and status.description set the status and message,
		 * and a top-level error.description overrides the error text. A null body leaves status 0,
		 * which counts as failure.
		 */
		public JSONValidator(JSONObject json) {
			if ( json != null ) {
				JSONObject guestJSON = json.optJSONObject("guest");
				// Stores the device id from any response with a "guest" object, before status is
				// checked, so even failed responses can update it; a missing id is stored as an
				// empty string.
				if ( guestJSON != null ) {
					// Set Device ID
					AppManager.getUserData().setString(DEVICE_ID, guestJSON.optString("device_id", ""));
				}
				
				JSONObject statusJSON = json.optJSONObject("status");
				if ( statusJSON != null ) {
					// optInt yields 0 when the code is missing, which isSuccess treats as failure.
					status = statusJSON.optInt("code");
					message = statusJSON.optString("description");
					error = message;

					JSONObject errorJSON = json.optJSONObject("error");
					if ( errorJSON != null ) {
						error = errorJSON.optString("description");
					}
				}
			}
		}

		public boolean isSuccess() {
			// 2xx codes pass, e.g. 200 and 201; 304 fails, which refreshApp tells apart through
			// getStatus().
			return status >= 200 && status <= 299;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Empty on success; otherwise the error description if non-empty, else the status
		 * description.
		 */
		public String getErrorMessage() {
			if ( isSuccess() ) {
				return "";
			}
			if ( !error.isEmpty() ) {
				return error;
			}
			return message;
		}
	}

	//---------------
	// Operation Handler
	//---------------
	private static NetworkOperationHandler operationHandler = new NetworkOperationHandler();
	/**
	 * Tracks operations that are still in flight so they can be pruned in validate() or killed in
	 * cancelAll().
	 */
	private static class NetworkOperationHandler {
		/**
		 * Static and created on the first add(), so a single list is shared by every request made
		 * through this class.
		 */
		private static ArrayList<NetworkOperation> operations;

		public void add(NetworkOperation operation) {
			if ( operations == null ) {
				operations = new ArrayList<NetworkOperation>();
			}
			operations.add(operation);
		}

		public void validate() {
			// Iterates a copy because removing from the list while looping over it would throw
			// ConcurrentModificationException.
			ArrayList<NetworkOperation> tmp = new ArrayList<NetworkOperation>();
			tmp.addAll(operations);
			for ( NetworkOperation operation : tmp ) {
				if ( operation.isCancelled() || operation.isFinished() ) {
					operations.remove(operation);
				}
			}
		}

		/**
		 * Kills the operation and removes it from the list only when asked, so callers looping
		 * over the list can pass false.
		 */
		public void cancel(NetworkOperation operation, boolean removeFromList) {
			operation.kill();
			if ( removeFromList ) {
				operations.remove(operation);
			}
		}

		public void cancelAll() {
			// Nothing has been added yet
			if ( operations == null ) {
				return;
			}
			for ( NetworkOperation operation : operations ) {
				// Passes false because removing entries during this loop would throw; the list is
				// cleared once the loop ends.
				cancel(operation, false);
			}
			operations.clear();
		}
	}

}
