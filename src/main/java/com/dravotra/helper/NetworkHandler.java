/*
 * Runs HTTP GET, POST and PUT requests on AsyncTask background threads and hands the parsed JSON
 * body and the outcome to a listener. Callers build a NetworkRequest with its factory methods,
 * addParam and addFileUpload, then pass it to json (URL-encoded body or query string) or form
 * (multipart body with file parts); both start the task and return it for polling or kill. The
 * static header list set by setHeader is shared by every operation and copied onto each request
 * just before it is sent. Listeners get onBegin on the main thread, then onReceiveResponse on the
 * background thread, then onFinish on the main thread unless the task was cancelled.
 */
package com.dravotra.helper;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NetworkHandler {

	/**
	 * One list for the whole process, read by every operation; null or empty means no extra
	 * headers are added.
	 */
	private static ArrayList<NameValuePair> headers = null;
	
	/* Header */
	public static void setHeader(ArrayList<NameValuePair> _headers) {
		// Keeps the caller's list itself, so later edits to that list affect requests sent
		// afterwards.
		headers = _headers;
	}
	
	/**
	 * Uses setHeader, which replaces a header of the same name already on the request, so with two
	 * entries sharing a name the later one in the list wins.
	 */
	public static void addCustomHeader(final HttpRequestBase hrb) {
		if (headers == null || headers.size() == 0)
			return;
		
		for (NameValuePair nvp : headers) {
			hrb.setHeader(nvp.getName(), nvp.getValue());
		}
	}
	
	/* Network Operation */
	public static NetworkOperation json(NetworkRequest networkRequest, JSONOperationListener listener) {
		// execute() returns the task itself, so the cast only exposes it as a NetworkOperation for
		// isFinished, getJSON or kill.
		return (NetworkOperation) new JSONOperation(networkRequest, listener).execute();
	}

	public static NetworkOperation form(NetworkRequest networkRequest, FormOperationListener listener) {
		return (NetworkOperation) new FormOperation(networkRequest, listener).execute();
	}
	
	/**
	 * The fields are written by doInBackground on the worker thread and read through the getters;
	 * url starts as the request URL and JSONOperation may extend it with a query string.
	 */
	public static abstract class NetworkOperation extends AsyncTask<Void, Void, Void> {
		HttpResponse response = null;
		NetworkRequest networkRequest = null;
		JSONObject json = null;
		/**
		 * Set to true only when the status is exactly 200, so 201 or 204 are reported as failures.
		 */
		boolean success = false;
		boolean finished = false;
		boolean killed = false;
		String url = "";
		int tag = 0;
		
		public boolean isFinished() {
			return finished;
		}
		
		public boolean isSuccess() {
			return success;
		}
		
		public String getUrl() {
			return url;
		}
		
		public NetworkRequest getNetworkRequest() {
			return networkRequest;
		}
		
		public JSONObject getJSON() {
			return json;
		}
		
		public int getTag() {
			return tag;
		}
		
		public void setTag(int _tag) {
			tag = _tag;
		}
		
		/**
		 * The killed flag is checked in doInBackground just before sending, and cancel(true) may
		 * interrupt the worker; a request already sent still completes, but listeners then receive
		 * false.
		 */
		public void kill() {
			killed = true;
			if (!isCancelled())
				cancel(true);
		}
	};
	
	/* FormOperation */
	public static class FormOperation extends NetworkOperation {
		private FormOperationListener listener;
		
		public FormOperation(NetworkRequest networkRequest, FormOperationListener listener) {
			this.networkRequest = networkRequest;
			this.listener = listener;
			this.url = networkRequest.url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (listener != null)
				listener.onBegin();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try
			{				
				HttpClient client = new DefaultHttpClient();
				// Only POST and PUT carry a body here; a GET request falls to the else branch,
				// sends nothing, and the finally block reports onReceiveResponse(false, null,
				// null).
				HttpEntityEnclosingRequestBase ereb = null;
				
				// Instantiate
				if (networkRequest.method instanceof NetworkMethodPOST)
				{
					ereb = new HttpPost(url);
				}
				else if (networkRequest.method instanceof NetworkMethodPUT)
				{
					ereb = new HttpPut(url);
				}
				else
				{
					// Do Nothing
					return null;
				}

				// Build Multipart
				MultipartEntityBuilder meb = MultipartEntityBuilder.create();
				meb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				if (networkRequest.params != null)
				{
					for (NameValuePair nvp : networkRequest.params)
					{
						// Each parameter becomes its own text part; duplicate names produce
						// duplicate parts.
						meb.addTextBody(nvp.getName(), nvp.getValue());
					}
				}
				
				if (networkRequest.datas != null)
				{
					FileUploadData fud = null;
					
					for (int i = 0; i < networkRequest.datas.size(); i++)
					{
						fud = networkRequest.datas.get(i);
						// In-memory bytes take priority over a file; a part with an empty byte
						// array and a missing, unreadable or directory file is dropped without
						// notice.
						if (fud.hasData())
						{
							meb.addBinaryBody(fud.name, fud.data, fud.contentType, fud.fileName);
						}
						else if (fud.hasFile()) {
							meb.addBinaryBody(fud.name, fud.file, fud.contentType, fud.fileName);
						}
					}
				}
				
				ereb.setEntity(meb.build());
				
				// Checked after the body is built but before headers and execute, so a kill up to
				// here means no network traffic while the listener is still told false.
				if (killed || isCancelled())
				{
					return null;
				}
				
				addCustomHeader(ereb);
				
				// Execute
				response = client.execute(ereb);
				
				// Interpret
				json = JSONHelper.jsonObjectFromInputStream(response.getEntity().getContent());
				
				// The body is parsed before the status is checked, so a JSON error body still
				// reaches the listener through json even though success is false.
				int status = response.getStatusLine().getStatusCode();
				success = status == HttpStatus.SC_OK;
			}
			catch (Exception e)
			{
				// Network and parse exceptions leave success false; response can already be set
				// when the failure happened while reading the body.
				e.printStackTrace();
				return null;
			}
			finally
			{
				// Always report the response, once, on every path
				if (listener != null)
					listener.onReceiveResponse(success && !killed && !isCancelled(), response, json);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// finished is only set here, on the main thread, after onReceiveResponse has already
			// run.
			finished = true;
			if (listener != null)
				listener.onFinish(success && !killed && !isCancelled());
		}
	}
	
	public interface FormOperationListener {
		public void onBegin();
		public void onReceiveResponse(boolean success, HttpResponse response, JSONObject _json);
		public void onFinish(boolean success);
	};
	
	/* JSONOperation */
	public static class JSONOperation extends NetworkOperation {
		JSONOperationListener listener;
		
		public JSONOperation(NetworkRequest networkRequest, JSONOperationListener listener) {
			this.networkRequest = networkRequest;
			this.listener = listener;
			this.url = networkRequest.url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (listener != null)
				listener.onBegin();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try
			{
				HttpClient client = new DefaultHttpClient();
				HttpRequestBase httpRequest = null;
				
				if (networkRequest.method instanceof NetworkMethodPOST)
				{
					httpRequest = new HttpPost(url);
					// Parameters are sent as an application/x-www-form-urlencoded body.
					if (networkRequest.params != null)
					{
						((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(networkRequest.params));
					}
				}
				else if (networkRequest.method instanceof NetworkMethodPUT)
				{
					httpRequest = new HttpPut(url);
					if (networkRequest.params != null)
					{
						((HttpPut)httpRequest).setEntity(new UrlEncodedFormEntity(networkRequest.params));
					}
				}
				else if (networkRequest.method instanceof NetworkMethodGET)
				{
					if (networkRequest.params != null)
					{
						String parameters = URLEncodedUtils.format(networkRequest.params, "UTF-8");
						// Rewrites the url field, so getUrl afterwards returns the full URL
						// including the query string.
						url = url + "?" + parameters;
					}
					httpRequest = new HttpGet(url);
				}
				else
				{
					// Reached only for a NetworkMethod subclass other than the three shown; the
					// listener is told false with null response and json.
					return null;
				}
				
				if (killed || isCancelled())
				{
					return null;
				}
				
				addCustomHeader(httpRequest);
				
				// Execute
				response = client.execute(httpRequest);
				
				// Interpret
				json = JSONHelper.jsonObjectFromInputStream(response.getEntity().getContent());
				
				int status = response.getStatusLine().getStatusCode();
				success = status == HttpStatus.SC_OK;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				// Always report the response, once, on every path
				if (listener != null)
					listener.onReceiveResponse(success && !killed && !isCancelled(), response, json);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finished = true;
			if (listener != null)
				listener.onFinish(success && !killed && !isCancelled());
		}
	}
	
	public interface JSONOperationListener {
		public void onBegin();
		public void onReceiveResponse(boolean success, HttpResponse response, JSONObject _json);
		public void onFinish(boolean success);
	};

	/* NetworkRequest */
	public static class NetworkRequest {
		String url;
		NetworkMethod method = null;
		ArrayList<NameValuePair> params = null;
		ArrayList<FileUploadData> datas = null;
		
		/**
		 * Private so requests come only from the factories, each of which pairs the URL with a new
		 * method marker.
		 */
		private NetworkRequest(String _url, NetworkMethod _method) {
			url = _url;
			method = _method;
		}
		
		public static NetworkRequest newGet(String url) {
			return new NetworkRequest(url, new NetworkMethodGET());
		}
		
		public static NetworkRequest newPost(String url) {
			return new NetworkRequest(url, new NetworkMethodPOST());
		}
		
		public static NetworkRequest newPut(String url) {
			return new NetworkRequest(url, new NetworkMethodPUT());
		}
		
		public static NetworkRequest newGet(String url, ArrayList<NameValuePair> params) {
			NetworkRequest nr = new NetworkRequest(url, new NetworkMethodGET());
			nr.params = params;
			return nr;
		}
		
		public static NetworkRequest newPost(String url, ArrayList<NameValuePair> params) {
			NetworkRequest nr = new NetworkRequest(url, new NetworkMethodPOST());
			nr.params = params;
			return nr;
		}
		
		public static NetworkRequest newPut(String url, ArrayList<NameValuePair> params) {
			NetworkRequest nr = new NetworkRequest(url, new NetworkMethodPUT());
			nr.params = params;
			return nr;
		}
		
		public NetworkRequest addParam(String name, String value) {
			addParam(new BasicNameValuePair(name, value));
			return this;
		}
		
		/**
		 * Creates the list on first use; when params came from a factory, items are appended to
		 * the caller's own list.
		 */
		public NetworkRequest addParam(NameValuePair item) {
			if (params == null)
				params = new ArrayList<NameValuePair>();
			params.add(item);
			return this;
		}
		
		public NetworkRequest addParams(ArrayList<NameValuePair> items) {
			for (NameValuePair nvp : items)
				addParam(nvp);
			return this;
		}
		
		/**
		 * The list is created even for a null argument, but null entries are never added.
		 */
		public void addFileUpload(FileUploadData fud) {
			if (datas == null)
				datas = new ArrayList<FileUploadData>();
			
			if (fud != null)
				datas.add(fud);
		}
	};

	public static class FileUploadData {
		String name;
		File file = null;
		byte[] data;
		ContentType contentType;
		String fileName;

		public FileUploadData(String name, File file, ContentType contentType, String fileName) {
			this.name = name;
			this.file = file;
			this.contentType = contentType;
			this.fileName = fileName;
		}

		public FileUploadData(String name, byte[] data,
				ContentType contentType, String fileName) {
			this.name = name;
			this.data = data;
			this.contentType = contentType;
			this.fileName = fileName;
		}
		
		protected boolean hasData() {
			return data != null && data.length > 0; 
		}
		
		protected boolean hasFile() {
			// Checked when the request is built, not at construction, so a file deleted in between
			// is skipped.
			return file != null && file.exists() && file.canRead() && !file.isDirectory();
		}
	}

	/* HELPER */
	public static abstract class NetworkMethod {};
	/**
	 * These empty markers carry no data; the operations choose the HTTP method by instanceof on
	 * them.
	 */
	public static class NetworkMethodGET extends NetworkMethod {};
	public static class NetworkMethodPOST extends NetworkMethod {};
	public static class NetworkMethodPUT extends NetworkMethod {};
	
}
