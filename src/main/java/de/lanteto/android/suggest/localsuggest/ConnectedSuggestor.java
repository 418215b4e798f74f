/*
 * Fetches suggestion entries for typed text from a remote completion service and caches them under
 * the lowercased query string. request() waits for one location fix, builds a URL with the query,
 * an optional geo part and a page size, and starts a ServerQuery thread unless the same URL is
 * still in progress. That thread reads the body, gunzipping it if the server says so. parseResult
 * then fills mResultCache, and the listener's onQueryFinished tells the caller to read the cache
 * through hasResult, hasValidResult and addEntries. Failures cache a null list for the text, and
 * the first fix is kept so hasResult can drop the cache once the user has moved far.
 */
package de.lanteto.android.suggest.localsuggest;

import android.location.Location;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.suggest.SuggestDataItemAbstract;
import de.lanteto.android.suggest.SuggestDataItemDivider;
import de.lanteto.android.utils.EntryIdConverter;
import de.lanteto.android.utils.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedSuggestor {

	private static final String LOG_TAG = ConnectedSuggestor.class.getSimpleName();

	private static final String BASE_URL = "https://lookup-service.example/complete";
	private static final String BASE_URL_OLD = "http://legacy-lookup.example/complete";

	/**
	 * Kilometres: hasResult clears the cache and resets the first-request position when the
	 * current fix is farther than this from it.
	 */
	private static final int CLEAR_CACHE_ON_DISTANCE = 150;

	/**
	 * States kept per URL string in mServerQueryStats; request() holds back a new query for a URL
	 * only while its state is in progress.
	 */
	private static final int SERVER_QUERY_IN_PROGRESS = 0;

	private static final int SERVER_QUERY_SUCCESSFULL = 1;

	private static final int SERVER_QUERY_FAILED = 2;

	private SuggestDataAvailableListener mSuggestDataReceivedListener;

	/**
	 * -1 means no position is recorded yet. Both coordinates are set together from the first fix
	 * with nonzero coordinates, and reset together when the cache is cleared.
	 */
	private double mFirstRequestGeoLat = -1;

	private double mFirstRequestGeoLong = -1;

	/**
	 * Written from query threads and read in location callbacks, which Hashtable's synchronized
	 * methods allow. The key is the whole URL, so the same text with another geo part counts as
	 * another query.
	 */
	private Hashtable<String, Integer> mServerQueryStats = new Hashtable<>();

	public interface SuggestDataAvailableListener {
		void onQueryFinished(CharSequence constraint);
	}

	/**
	 * One HTTP round trip for one URL, run on its own thread and reporting through the outer
	 * class's cache and listener.
	 */
	private class ServerQuery implements Runnable {

		private CharSequence mConstraint;
		private URL mUrl;
		private boolean mIsWarmUp;
		private boolean mCompression;

		public ServerQuery(CharSequence constraint, URL url, boolean isWarmUp, boolean compression) {
			mConstraint = constraint;
			mUrl = url;
			mIsWarmUp = isWarmUp;
			mCompression = compression;
		}

		final public void query() {
			// Marked before the thread starts, so a request() for the same URL arriving meanwhile
			// already sees it as in progress.
			mServerQueryStats.put(mUrl.toString(), SERVER_QUERY_IN_PROGRESS);

			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		final public void run() {
			// Set only when a Content-Encoding header says gzip; it decides below whether the body
			// is wrapped in a GZIPInputStream.
			boolean isCompressed = false;

			LogWrapper.d("ConnectedSuggestor", "mUrl = " + mUrl);

			HttpURLConnection connection;

			try {
				connection = (HttpURLConnection) mUrl.openConnection();
			} catch (IOException e) {
				handleConnectionError(mConstraint, mUrl, e);
				return;
			}

			try {
				connection.setRequestMethod("POST");
			} catch (ProtocolException e) {
				handleConnectionError(mConstraint, mUrl, e);
				return;
			}

			connection.setDoOutput(true);
			connection.setConnectTimeout(3000);
			connection.setRequestProperty("Content-Type", "application/json");

			// identity asks the server not to compress; with gzip the header scan below finds out
			// whether it actually did.
			if (!mCompression) {
				connection.setRequestProperty("Accept-Encoding", "identity");
			} else {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}

			try {
				connection.connect();
			} catch (IOException e) {
				handleConnectionError(mConstraint, mUrl, e);
				return;
			}

			Map<String, List<String>> headerfields = connection.getHeaderFields();
			if (headerfields != null) {
				// Header keys are read by index; null keys are skipped, and every value is logged
				// while only Content-Encoding affects isCompressed.
				for (int i = 0; i < headerfields.size(); i++) {
					String key = connection.getHeaderFieldKey(i);
					if (key != null) {
						LogWrapper.d(LOG_TAG, "Header field: " + key);

						List<String> l = headerfields.get(key);
						if (l != null) {
							for (int j = 0; j < l.size(); j++) {
								if ("Content-Encoding".equalsIgnoreCase(key)) {
									if ("gzip".equalsIgnoreCase(l.get(j))) {
										isCompressed = true;
									}
								}
								LogWrapper.d(LOG_TAG, l.get(j));
							}
						}
					}
				}
			}

			String userAgent = System.getProperty("http.agent");
			LogWrapper.d(LOG_TAG, "userAgent = " + userAgent);

			String response = null;

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				LogWrapper.d(LOG_TAG, "connection.getResponseCode() = " + connection.getResponseCode());
				// Any status other than 200 is reported as a failure with no exception, leaving
				// response null so nothing is parsed.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in;
					in = connection.getInputStream();
					if (isCompressed) {
						in = new GZIPInputStream(in);
					}
					// Reads 4096-byte chunks until end of stream and decodes the whole buffer at
					// once, so a UTF-8 character split across chunks still decodes whole.
					byte[] data = new byte[4096];
					int rd;
					while ((rd = in.read(data, 0, data.length)) != -1) {
						baos.write(data, 0, rd);
					}
					in.close();

					baos.close();
					response = new String(baos.toByteArray(), "UTF-8");
					LogWrapper.d(LOG_TAG, "response = " + response);
				} else {
					handleConnectionError(mConstraint, mUrl, null);
				}
			} catch (Exception e) {
				handleConnectionError(mConstraint, mUrl, e);
			}

			// Only a fully read body marks success and is parsed; on failure handleConnectionError
			// has already set the state and told the listener.
			if (response != null) {
				mServerQueryStats.put(mUrl.toString(), SERVER_QUERY_SUCCESSFULL);
				parseResult(mConstraint, response, mIsWarmUp);
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static final int MAX_CACHE_SIZE = 100;

	private Map<String, ArrayList<SuggestDataItemEntry>> mResultCache;

	public ConnectedSuggestor() {
		super();

		// Insertion-ordered and synchronized, since parseResult and the error handlers write from
		// query threads. removeEldestEntry evicts the oldest entry once a put lifts the size above
		// 100. A null value marks a query that ended without results.
		mResultCache = Collections.synchronizedMap(new LinkedHashMap<String, ArrayList<SuggestDataItemEntry>>(
				MAX_CACHE_SIZE) {

					private static final long serialVersionUID = 7745690801264925276L;

					@Override
					protected boolean removeEldestEntry(Map.Entry<String, ArrayList<SuggestDataItemEntry>> eldest) {
						return size() > MAX_CACHE_SIZE && size() > MAX_CACHE_SIZE;
					}
				});
	}

	/**
	 * Sends an empty query, which request() lets through only for warm-up. Its results are cached,
	 * but parseResult does not notify the listener for it.
	 */
	final public void warmUp(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
		this.request("", true, baseFragmentActivityWeakReference);
	}
	
	final public void setSuggestDataAvailableListener(SuggestDataAvailableListener suggestDataReceivedListener) {
		mSuggestDataReceivedListener = suggestDataReceivedListener;
	}

	/**
	 * Returns true for any cached key, null results included; hasValidResult tells those apart.
	 * Before the lookup, a move beyond the distance limit empties the cache, and the lookup then
	 * returns false.
	 */
	final public boolean hasResult(CharSequence constraint) {
		if (mFirstRequestGeoLat != -1 && mFirstRequestGeoLong != -1) {
			Location location = NewLocationHelper.getInstance().getLocation(false);
			// A coordinate of exactly 0.0 is treated as no usable fix, so no distance is computed.
			if (location != null && location.getLongitude() != 0.0d && location.getLatitude() != 0.0d) {
				// Great-circle distance in km (spherical law of cosines)
				double currentDistance = 6378.388 * Math.acos(Math.sin(Math.toRadians(location.getLatitude()))
						* Math.sin(Math.toRadians(mFirstRequestGeoLat)) + Math.cos(Math.toRadians(location.getLatitude()))
						* Math.cos(Math.toRadians(mFirstRequestGeoLat))
						* Math.cos(Math.toRadians(mFirstRequestGeoLong - location.getLongitude())));
	
				LogWrapper.i(LOG_TAG, "Current distance: " + currentDistance);
	
				// Example: if the first request came from a point and the user is now 200 km away,
				// 200 > 150 clears the cache, and the next request records the new position.
				if (currentDistance > CLEAR_CACHE_ON_DISTANCE) {
					LogWrapper.d(LOG_TAG, "Cache cleared");
					mResultCache.clear();
	
					mFirstRequestGeoLat = -1;
					mFirstRequestGeoLong = -1;
				}
			}
		}

		return mResultCache.containsKey(constraint);
	}

	/**
	 * True only when a non-null list is cached. Otherwise the key is removed, so a failed query
	 * stops counting in hasResult and can be asked again.
	 */
	final public boolean hasValidResult(CharSequence constraint) {
		if (mResultCache.containsKey(constraint) && mResultCache.get(constraint) != null) {
			return true;
		}

		mResultCache.remove(constraint);
		return false;
	}

	/**
	 * Puts a divider before each entry whenever itemList is already nonempty. Example: an empty
	 * list with two cached entries gives e1, divider, e2; a list holding one item gives item,
	 * divider, e1, divider, e2.
	 */
	final public void addEntries(CharSequence constraint, ArrayList<SuggestDataItemAbstract> itemList) {
		if (this.hasValidResult(constraint)) {
			ArrayList<SuggestDataItemEntry> suggestorElements = mResultCache.get(constraint);
			for (int i = 0; i < suggestorElements.size(); i++) {
				if (itemList.size() > 0) {
					itemList.add(new SuggestDataItemDivider());
				}
				itemList.add(suggestorElements.get(i));
			}
		}
	}

	final public void request(CharSequence constraint, final boolean isWarmUp, final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
		// Null is always ignored; empty text passes only for warm-up.
		if (constraint == null || (constraint.length() == 0 && !isWarmUp)) {
			return;
		}

		final CharSequence finalConstraint = constraint;

		// Asks for a single low-accuracy fix; the URL is built and the query started only in the
		// callback.
		NewLocationHelper.getInstance().requestLocation(baseFragmentActivityWeakReference,
				new NewLocationHelper.OnLocationChangeListener() {

					@Override
					public void onLocationChanged(Location location) {
						String geo = "";
						// With a zero coordinate the geo parameter is left out and no
						// first-request position is recorded.
						if (location.getLongitude() != 0.0d && location.getLatitude() != 0.0d) {
							if (mFirstRequestGeoLat == -1 || mFirstRequestGeoLong == -1) {
								mFirstRequestGeoLong = location.getLongitude();
								mFirstRequestGeoLat = location.getLatitude();
							}

							geo = "&geo=" + location.getLongitude() + ";" + location.getLatitude();
						}

						URL url = null;

						try {
							// Warm-up asks for 50 results, a normal query for 20. Both lowercase
							// the text to match the lowercase cache keys.
							if (isWarmUp) {
								url = new URL(BASE_URL + "/"
										+ "?query="
										+ URLEncoder.encode(finalConstraint.toString().toLowerCase(), "UTF-8")
										+ geo + "&offset=0&size=50");
							} else {
								url = new URL(BASE_URL + "/"
										+ "?query="
										+ URLEncoder.encode(finalConstraint.toString().toLowerCase(), "UTF-8")
										+ geo + "&offset=0&size=20");
							}

						} catch (Exception e) {
							// If the URL can't be built, the error is only logged: nothing is
							// cached and the listener is not called.
							LogWrapper.e(LOG_TAG, "request(): " + e);
							return;
						}
						// A query still running reports itself when it ends; a finished or failed
						// one is asked again, as its results may have left the cache.
						if (mServerQueryStats.containsKey(url.toString())
								&& mServerQueryStats.get(url.toString()) == SERVER_QUERY_IN_PROGRESS) {
							LogWrapper.d(LOG_TAG, "url request already in progress");
						} else {
							new ServerQuery(finalConstraint, url, isWarmUp, false).query();
						}
					}

					@Override
					public void onLocationError(int errorcode) {
						// With no location, no query is sent. The text is cached as null and the
						// listener is told, as for a connection error.
						handleGpsCoordsNotAvailable(finalConstraint);
					}
				}, NewLocationHelper.ACCURACY_CRITERIA_LOW, -1, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
	}

	private void handleGpsCoordsNotAvailable(CharSequence constraint) {
		LogWrapper.d(LOG_TAG, "handleGpsCoordsNotAvailable(): constraint = " + constraint);

		mResultCache.put(constraint.toString().toLowerCase(), null);

		if (mSuggestDataReceivedListener != null) {
			mSuggestDataReceivedListener.onQueryFinished(constraint);
		}
	}

	private void handleConnectionError(CharSequence constraint, URL url, Exception e) {
		LogWrapper.d(LOG_TAG, "handleConnectionError(): constraint = " + constraint + " url = " + url.toString()
				+ ": " + e);

		// Marking the URL failed instead of leaving it in progress lets the next request() for it
		// start a new query.
		mServerQueryStats.put(url.toString(), SERVER_QUERY_FAILED);

		mResultCache.put(constraint.toString().toLowerCase(), null);

		if (mSuggestDataReceivedListener != null) {
			mSuggestDataReceivedListener.onQueryFinished(constraint);
		}
	}

	/**
	 * Expects a JSON array of objects, each holding "query" and "suggests", and caches each
	 * object's list under its lowercased query, so one response can fill several keys. Suggestions
	 * without meta or without an id are skipped. A JSONException stops at that point but keeps the
	 * keys already stored, and the finally block notifies the listener even then, except for
	 * warm-up.
	 */
	private void parseResult(CharSequence constraint, String response, boolean isWarmUp) {
		try {
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject suggestionObject = jsonArray.getJSONObject(i);
				JSONArray suggestionArray = suggestionObject.getJSONArray("suggests");
				ArrayList<SuggestDataItemEntry> suggestorElements = new ArrayList<>();
				if (suggestionArray.length() > 0) {
					for (int j = 0; j < suggestionArray.length(); j++) {
						JSONObject termObject = suggestionArray.getJSONObject(j);
						if (!termObject.isNull("meta")) {
							JSONObject meta = termObject.getJSONObject("meta");

							// use uid_grisu if available, else use legacy entry id
							String entryId = meta.optString("uid_grisu", null);
							if (entryId == null) {
								EntryIdConverter entryIdConverter = new EntryIdConverter();
								entryId = entryIdConverter.convertLegacyEntryId(meta.getString("uid"));
							}

							if (entryId != null) {
								suggestorElements.add(new SuggestDataItemEntry(meta.getString("name"), meta
										.getString("city"), meta.getString("category"), entryId));
							}
						}
					}
				}

				// An empty suggests array still caches an empty list, so hasValidResult is true
				// while addEntries adds nothing.
				mResultCache.put(suggestionObject.getString("query").toLowerCase(), suggestorElements);
			}
		} catch (JSONException e) {
			LogWrapper.d(LOG_TAG, "parseResult: " + e);
		} finally {
			if (mSuggestDataReceivedListener != null && !isWarmUp) {
				mSuggestDataReceivedListener.onQueryFinished(constraint);
			}
		}
	}
}
