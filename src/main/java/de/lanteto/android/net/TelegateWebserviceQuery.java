/*
 * Runs one webservice request on its own thread and reports the outcome through abstract success
 * and failure callbacks. run() builds the URL from the currently selected server, then posts the
 * configuration's parameters together with a shared auth token and a client description, either
 * URL-encoded or as multipart. It then parses the reply as JSON. A challenge in the reply
 * refreshes the static auth token, which is also persisted in Preferences, and an authentication
 * error triggers one retry with that new token. Local error codes, or codes read from the reply,
 * are turned into a message and passed to onQueryFailure.
 */
package de.lanteto.android.net;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the result handling. Callers set an optional listener and timeout before
 * start(), and may call cancelQuery() from another thread.
 */
public abstract class TelegateWebserviceQuery extends Thread
{
	private static String LOG_TAG = TelegateWebserviceQuery.class.getSimpleName();

	/**
	 * Local failure codes passed to onQueryFailure. Codes read from a reply's error object, such
	 * as 40101, arrive through the same parameter.
	 */
	public static final int ERROR_PREPARE_CONNECTION = 1;
	public static final int ERROR_OPEN_CONNECTION = 2;
	public static final int ERROR_CLOSE_CONNECTION = 3;
	public static final int ERROR_READ_CONNECTION = 4;
	public static final int ERROR_WRITE_CONNECTION = 5;
	public static final int ERROR_ILLEGAL_METHOD = 6;
	public static final int ERROR_ILLEGAL_ENCODING = 7;
	public static final int ERROR_HTTP_RESPONSE = 8;
	public static final int ERROR_BAD_DATA = 9;
	public static final int ERROR_AUTH_TOKEN = 10;
	public static final int ERROR_APPENDING_MULTIPART = 11;

	/**
	 * Names compared with LantetoApplication.getCurrentServer() in getUrl to choose the base URL
	 * resource.
	 */
	public static final String SERVER_LIVE = "live";
	public static final String SERVER_STAGING = "staging";
	public static final String SERVER_STAGING_1 = "staging1";
	public static final String SERVER_STAGING_2 = "staging2";
	public static final String SERVER_INTEGRATION = "integration";

	private static final String SHARED_PRFERENCES_KEY_AUTH_TOKEN = "authToken";

	public static final int  CONNECTION_USE_HTTP   = 0;
	public static final int  CONNECTION_USE_HTTPS  = 1;

	private Context mContext;
	private     int             timeout;
	private	QueryStateListener mQueryStateListener;
	/**
	 * Volatile because cancelQuery writes it on the caller's thread and run reads it on this
	 * thread.
	 */
	private volatile boolean isQueryCanceled = false;

	protected QueryConfiguration mQueryConfiguration;

	/**
	 * Shared by all queries in the process. It is loaded lazily from Preferences and replaced
	 * whenever a reply carries a challenge.
	 */
	private static String authToken = null;
	/**
	 * Per-instance cache of the client description; getClientObject refreshes only its location
	 * keys.
	 */
	private JSONObject clientObject = null;

	public TelegateWebserviceQuery(QueryConfiguration queryConfiguration)
	{
		mQueryConfiguration = queryConfiguration;
	}

	public void setQueryStateListener(QueryStateListener queryStateListener)
	{
		mQueryStateListener = queryStateListener;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	@Override
	public void run()
	{
		HttpURLConnection c;
		int errorCode = 0;
		String errorMessage = null;

		if(mQueryStateListener != null)
			mQueryStateListener.onQueryStarted();

		// At most two attempts: j is 1 on the first and 0 on the second. An authentication error
		// on the first attempt continues to the second.
		for (int j = 1; j >= 0; j--)
		{
			c = null;
			errorCode = 0;
			errorMessage = null;
			JSONObject response = null;
			try {
				// setFollowRedirects is static, so it applies to every HttpURLConnection created
				// afterwards, not just this one.
				HttpURLConnection.setFollowRedirects(true);
				URL obj = new URL(getUrl());
				c = (HttpURLConnection) obj.openConnection();

				LogWrapper.d(LOG_TAG, "Using: " + c.getURL().toString());

			} catch (MalformedURLException e) {
				LogWrapper.d(LOG_TAG, "Bad URL " + e);
				errorCode = ERROR_PREPARE_CONNECTION;
			} catch (IOException e) {
				LogWrapper.d(LOG_TAG, "IOException preparing connection. " + e);
				errorCode = ERROR_PREPARE_CONNECTION;
			}

			// Prepare the connection
			if (c != null) 
			{
				// Reached only when the URL opened, so the request is written only on a live
				// connection.
				if (errorCode == 0) 
				{					
					errorCode = initializeConnection(c);
					LogWrapper.d("TelegateWebserviceQuery", "error code: " + errorCode);

					// Start the connection
					if (errorCode == 0) 
					{
						int httpResponseCode = 0;
						// Catch the first error response
						try 
						{
							// Reading the status code completes the request written in
							// initializeConnection. An IOException leaves httpResponseCode at 0,
							// and the else branch below then keeps ERROR_OPEN_CONNECTION rather
							// than overwriting it.
							httpResponseCode = c.getResponseCode();
						} catch (IOException e) 
						{
							LogWrapper.d(LOG_TAG, "Unable to start connection. Exception: " + e);
							errorCode = ERROR_OPEN_CONNECTION;
						}

						if (httpResponseCode == HttpURLConnection.HTTP_OK) 
						{
							response = handleResponse(c);

							if (response == null) 
							{
								LogWrapper.d(LOG_TAG, "Response is not a valid JSON");
								errorCode = ERROR_BAD_DATA;
							}
						} else 
						{
							LogWrapper.d(LOG_TAG, "Bad http response code: " + httpResponseCode);
							if (errorCode == 0)
								errorCode = ERROR_HTTP_RESPONSE;
						}
					}
				}
				// Disconnected after every attempt, so a retry opens a fresh connection.
				c.disconnect();
			}

			LogWrapper.d("TelegateWebserviceQuery", this + ": isQueryCanceled = " + isQueryCanceled);
			
			// Checked only once the attempt is over. After a cancel, neither callback nor
			// onQueryFinished is invoked.
			if (isQueryCanceled)
			{
				// do not post anything after the query has been canceled
				break;
			}
			
			String challenge = null;
			// Here response is non-null, because a zero code after a connection means status 200
			// and a reply that parsed as JSON.
			if (errorCode == 0) 
			{				
				try 
				{
					challenge = response.getJSONObject("statistics").getString("challenge");
				}catch (JSONException e) 
				{
					// Ignore this error. Response does not always have a challenge
				}

				if (challenge != null) 
				{
					// The token is updated before the error check, so the retry after 40101
					// already sends the new token.
					updateAuthenticationString(challenge);
				}

				if (!response.has("error")) 
				{
					onQuerySuccessInternal(response);
					return;
				}

				// If the code is read but the text is missing, the server code is kept and
				// generateSearchQueryConnectionErrorMessage supplies the message. If the code
				// itself is missing, ERROR_BAD_DATA is used.
				try
				{
					errorCode = response.getJSONObject("error").getInt("code");
					errorMessage = response.getJSONObject("error").getString("text");
				} catch (JSONException e)
				{
					if (errorCode == 0)
						errorCode = ERROR_BAD_DATA;
				}

				LogWrapper.d(LOG_TAG, "found error code in response: " + errorCode);

				// A 40101 on the first attempt repeats the loop with the refreshed token. On the
				// second attempt it becomes ERROR_AUTH_TOKEN.
				if (errorCode == 40101)
				{
					// authentication failed, retry once with the recently updated challenge
					if(j == 0)
					{
						// retry already used up
						errorCode = ERROR_AUTH_TOKEN;
					}else
					{
						continue;
					}
				}
			}

			if (errorCode != 0)
			{
				if(errorMessage == null)
					errorMessage = generateSearchQueryConnectionErrorMessage(errorCode);
				onQueryFailureInternal(errorMessage, errorCode);

				return;
			}
		}
	}

	/**
	 * The scheme is always https. A null or unrecognised server name falls back to the live
	 * resource; for example, "staging1" selects the staging_1 resource.
	 */
	private String getUrl()
	{
		String urlBase = "https://";

		String server = LantetoApplication.getCurrentServer();

		if(server == null || server.equals(SERVER_LIVE))
		{
			return urlBase + LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.telegate_server_base_url_live);
		}else if(server.equals(SERVER_STAGING))
		{
            return urlBase + LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.telegate_server_base_url_staging);
        }else if(server.equals(SERVER_STAGING_1))
        {
            return urlBase + LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.telegate_server_base_url_staging_1);
        }else if(server.equals(SERVER_STAGING_2))
		{
			return urlBase + LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.telegate_server_base_url_staging_2);
		}else if(server.equals(SERVER_INTEGRATION))
		{
			return urlBase + LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.telegate_server_base_url_integration);
		}

		return urlBase + LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.telegate_server_base_url_live);
	}

	/**
	 * Only the read timeout is set, and only for positive values. setDoOutput(true) turns the
	 * request into a POST. With org.json, putting a null token removes the auth key, so a request
	 * made before any token exists is sent without it. Returns 0 or the send method's error code;
	 * no reply has been read yet.
	 */
	private int initializeConnection(HttpURLConnection c)
	{
		if (timeout > 0)
		{
			c.setReadTimeout(timeout);
		}

		c.setDoInput(true);
		c.setDoOutput(true);

		JSONObject queryParametersObject = mQueryConfiguration.createQueryParameters();
		try
		{
			queryParametersObject.put("auth", getAuthToken());
			queryParametersObject.put("client", getClientObject());
		} catch (JSONException e)
		{
			LogWrapper.e(LOG_TAG, "Failed to add client info for query configuration of type: " + mQueryConfiguration.getClass().getSimpleName());
		}
		String postData = queryParametersObject.toString();

		LogWrapper.d(LOG_TAG, "Postdata for request: " + postData);

		int errorCode = 0;

		if(mQueryConfiguration.sendAsMultipartPostRequest())
		{
			errorCode = sendAsMultipart(c, postData);
		}else
		{
			errorCode = sendAsJSON(c, postData);
		}

		return errorCode;
	}

	/**
	 * Sends the body as a single form field, query=<URL-encoded JSON>, as UTF-8 bytes. A failed
	 * connect() records ERROR_PREPARE_CONNECTION and skips the write. A failed write returns
	 * ERROR_WRITE_CONNECTION and disconnects at once.
	 */
	private int sendAsJSON(HttpURLConnection c, String postData)
	{
		int errorCode = 0;
		byte[] data = null;
		OutputStream os = null;

		try
		{
			c.connect();
		} catch (IOException e)
		{
			LogWrapper.d(LOG_TAG, "Unable to open connection. Exception: " + e);
			errorCode = ERROR_PREPARE_CONNECTION;
		}

		try 
		{
			// Prepare data
			String baseParameterKey = "query";
			String urlEncodedPostData = StringUtils.urlEncode(postData);
			data = (baseParameterKey + "=" + urlEncodedPostData).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) 
		{
			LogWrapper.d(LOG_TAG, "Unable to prepare post data. Exception: " + e);
			errorCode = ERROR_ILLEGAL_ENCODING;
		}

		if (errorCode == 0 && data != null) 
		{
			 os = null;
			 
			try {
				os = c.getOutputStream();
				os.write(data);
				os.flush();
			} catch (IOException e) {
				LogWrapper.d(LOG_TAG, "Unable to write post data. Exception: " + e);
				errorCode = ERROR_WRITE_CONNECTION;
				c.disconnect();
			}finally 
			{
                try {
					if (os != null)
					{
						os.close();
					}
                } catch (IOException e) {
                }
            }
		}

		return errorCode;
	}

	/**
	 * The JSON goes into a text part named query with type application/json, and then the
	 * configuration appends its own parts. A false return aborts with ERROR_APPENDING_MULTIPART
	 * before any connect. The headers come from the built entity and have to be set before
	 * connect(), because HttpURLConnection rejects request properties once connected.
	 */
	private int sendAsMultipart(HttpURLConnection c, String postData)
	{
		int errorCode = 0;

		OutputStream os = null;

		c.	setUseCaches	(	false	);

		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		// Prepare data
		String baseParameterKey = "query";
		multipartEntityBuilder.addTextBody(baseParameterKey, postData, ContentType.APPLICATION_JSON);
		LogWrapper.d(LOG_TAG, baseParameterKey + " = " + postData);

		if(mQueryConfiguration.appendPartsToEntityBuilder(multipartEntityBuilder) == false)
		{
			errorCode = ERROR_APPENDING_MULTIPART;
			return errorCode;
		}

		HttpEntity httpEntity = multipartEntityBuilder.build();
		c.setRequestProperty("Connection", "Keep-Alive");
		c.addRequestProperty("Content-length", "" + httpEntity.getContentLength());
		c.addRequestProperty(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());




		try
		{
			c.connect();
		} catch (IOException e)
		{
			LogWrapper.d(LOG_TAG, "Unable to open connection. Exception: " + e);
			errorCode = ERROR_PREPARE_CONNECTION;
		}

		if(errorCode == 0)
		{
			os = null;

			try {
				os = c.getOutputStream();
				httpEntity.writeTo(os);
				os.flush();
			} catch (IOException e) {
				LogWrapper.d(LOG_TAG, "Unable to write post data. Exception: " + e);
				errorCode = ERROR_WRITE_CONNECTION;
				c.disconnect();
			}finally
			{
				try {
					if (os != null)
					{
						os.close();
					}
				} catch (IOException e) {
				}
			}
		}

		return errorCode;
	}

	/**
	 * Splits the challenge at its first colon and hashes the two halves, joined without the colon,
	 * followed by the app key. For example, challenge "ab:cd" hashes "abcd" plus the key, and the
	 * token becomes "ab:cd:" plus that hash. With no colon, or a colon at index 0, both halves
	 * stay empty and only the key is hashed.
	 */
	private static void updateAuthenticationString(String challenge)
	{
		String before = "";
		String after = "";

		final String appKey = "APP_KEY_PLACEHOLDER";

		if (challenge != null)
		{
			int colon = challenge.indexOf(':');
			if (colon > 0)
			{
				before = challenge.substring(0, colon);
				after = challenge.substring(colon + 1);
			}
		}

		String passwordMD5 = StringUtils.generateMD5Hash(before + after + appKey, false);

		setAuthToken(challenge + ":" + passwordMD5);
	}

	/**
	 * Returns null when nothing is stored, in which case Preferences is read again on the next
	 * call.
	 */
	private static String getAuthToken()
	{
		if(authToken == null)
		{
			authToken = Preferences.getInstance().getString(SHARED_PRFERENCES_KEY_AUTH_TOKEN, null);
		}
		return authToken;
	}

	/**
	 * Written to Preferences as well as the static field, so a later process starts with the last
	 * token received.
	 */
	private static void setAuthToken(String token)
	{
		Preferences.getInstance().setString(SHARED_PRFERENCES_KEY_AUTH_TOKEN, token);
		authToken = token;
	}

	/**
	 * The fixed fields are built once per instance. The geo keys are removed and re-added on each
	 * call, so a request carries only the current last-known location, or none. GPS is tried first
	 * and the network provider is the fallback. A missing permission throws SecurityException,
	 * which leaves location null. Longitude is sent as geoX and latitude as geoY, both as strings.
	 */
	private JSONObject getClientObject()
	{
		if(clientObject == null)
		{
			clientObject = new JSONObject();
			try
			{
				clientObject.put("brand", LantetoApplication.getStringMetaData("app_brand"));
				clientObject.put("source", "Telegate-App");
				clientObject.put("sysCategory", "Android");
				clientObject.put("version", LantetoApplication.getAppVersion());
				clientObject.put("sysVersion", Build.VERSION.RELEASE);
				clientObject.put("webserviceVersion", "2.0");
				clientObject.put("uniqueId", DeviceUtils.getUniqueDeviceId());
				clientObject.put("device", Build.MODEL);
			} catch (JSONException e)
			{
				LogWrapper.d(LOG_TAG, "Error creating client object: " + e);
			}
		}

		clientObject.remove("geoX");
		clientObject.remove("geoY");

		Location location = null;
		try
		{
			location = ((LocationManager)LantetoApplication.getComponent().context().getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location == null)
			{
				location = ((LocationManager)LantetoApplication.getComponent().context().getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}catch(SecurityException e)
		{
			// no location permission, send without location
		}

		if(location != null)
		{
			try
			{
				clientObject.put("geoX", "" + location.getLongitude());
				clientObject.put("geoY", "" + location.getLatitude());
			} catch (JSONException e)
			{
				LogWrapper.d(LOG_TAG, "Error creating client object: " + e);
			}
		}
		LogWrapper.d(LOG_TAG, "Client object: " + clientObject.toString());
		return clientObject;
	}

	/**
	 * The listener is notified on the calling thread before the flag is set. run reads the flag
	 * only after its current attempt, and interrupt() just signals this thread.
	 */
	public void cancelQuery()
	{
		if(mQueryStateListener != null)
		mQueryStateListener.onQueryCanceled();
        
        isQueryCanceled = true;
		this.interrupt();
	}

	/**
	 * Reads the whole body in 4096-byte chunks and decodes it as UTF-8. A read failure leaves
	 * responseText null, so the JSONObject constructor throws and null is returned, the same as
	 * for non-JSON text. run maps both cases to ERROR_BAD_DATA.
	 */
	private JSONObject handleResponse(HttpURLConnection c) 
	{		
		String responseText = null;
		InputStream is = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();		
		
		try 
		{	
			is = c.getInputStream();
			byte[] buf = new byte[4096];
			int bytesRead = 0;
			while ((bytesRead = is.read(buf, 0, buf.length)) != -1) 
			{
				os.write(buf, 0, bytesRead);
			}
			
			responseText = new String(os.toByteArray(), "UTF-8");
			LogWrapper.d(LOG_TAG, "Response: " + responseText);
						
		} catch (IOException e) 
		{
		} finally 
		{
			try 
			{
				if (is != null) 
					is.close();
			} catch (IOException e) 
			{
				
			}
			
			try 
			{				
				os.close();
			} catch (IOException e) 
			{
			}		
		}
		
		//Convert responseText to JSONObject
		JSONObject responseJSONObject = null;
		try
		{
			responseJSONObject = new JSONObject(responseText);
		} catch (Exception e) {
			
		}
		
		return responseJSONObject;
	}
	
	/**
	 * Generate an error message based on the error code produced by a search query.
	 * @param errorCode - The result code that the query produced.
	 * @return - The error message to report to the user.
	 */
	private static String generateSearchQueryConnectionErrorMessage(int errorCode) 
	{
		String errorMessage = null;
		
		// Only the two connection-setup codes get the server message. Every other local or server
		// code gets the general one.
		switch (errorCode) {
		case ERROR_PREPARE_CONNECTION:
		case ERROR_OPEN_CONNECTION:
			errorMessage = LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(R.string.telegate_webservice_query_server_error_message);
			break;
			
		default:
			errorMessage = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.telegate_webservice_query_general_error_message);
			break;
		}
		return errorMessage;
	}

	/**
	 * The listener's onQueryFinished runs on this worker thread. If mContext is an Activity, the
	 * result is posted to its UI thread, and it is dropped when that Activity is finishing.
	 * Otherwise onQuerySuccess runs directly on the worker thread.
	 */
	private void onQuerySuccessInternal(final JSONObject response)
	{
		if(mQueryStateListener != null)
			mQueryStateListener.onQueryFinished();

		if(mContext instanceof Activity)
		{
			if(!((Activity) mContext).isFinishing())
			{
				((Activity) mContext).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onQuerySuccess(response);
					}
				});
			}
		}else
		{
			onQuerySuccess(response);
		}
	}

	protected abstract void onQuerySuccess(JSONObject response);

	/**
	 * Follows the same thread rules as onQuerySuccessInternal: listener first, then a UI-thread
	 * post for a running Activity, a drop for a finishing one, or a direct call otherwise.
	 */
	private void onQueryFailureInternal(final String errorMessage, final int errorCode)
	{
		if(mQueryStateListener != null)
			mQueryStateListener.onQueryFinished();

		if(mContext instanceof Activity)
		{
			if(!((Activity) mContext).isFinishing())
			{
				((Activity) mContext).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onQueryFailure(errorMessage, errorCode);
					}
				});
			}
		}else
		{
			onQueryFailure(errorMessage, errorCode);
		}
	}

	protected abstract void onQueryFailure(String errorMessage, int errorCode);

	/**
	 * onQueryStarted and onQueryFinished are called from the query thread, while onQueryCanceled
	 * is called from whichever thread calls cancelQuery.
	 */
	public interface QueryStateListener
	{
		public void onQueryStarted();
		public void onQueryFinished();
		public void onQueryCanceled();
	}
}
