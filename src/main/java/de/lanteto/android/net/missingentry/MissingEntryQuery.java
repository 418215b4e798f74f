package de.lanteto.android.net.missingentry;

import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONObject;

/**
 * Concrete implementation of the missing entry query.
 */
public class MissingEntryQuery extends TelegateWebserviceQuery {

	private static String LOG_TAG = MissingEntryQuery.class.getSimpleName();

	/**
	 * Listener for missing entry request callbacks.
	 */
	private OnMissingEntryQueryFinishedListener mQueryFinishedListener;

	/**
	 * Simple constructor.
	 * 
	 * @param queryConfiguration
	 *            The query configuration.
	 * @param listener
	 *            The listener which handles the result data.
	 */
	public MissingEntryQuery(
			final MissingEntryQueryConfiguration queryConfiguration,
			final OnMissingEntryQueryFinishedListener listener) {
		super(queryConfiguration);

		mQueryFinishedListener = listener;
	}

	/*
	 * @see
	 * de.lanteto.android.net.TelegateWebserviceQuery#onQuerySuccess
	 * (org.json.JSONObject)
	 */
	@Override
	protected void onQuerySuccess(JSONObject response) {
		// Without a listener the response is dropped.
		if (mQueryFinishedListener != null) {
			String messageText = null;
			// optJSONObject yields null when "success" is missing or not an object. messageText
			// then stays null, and the listener is still called.
			final JSONObject success = response.optJSONObject("success");
			if (success != null) {
				// A missing "text" gives null, not an empty string, so listeners must accept a
				// null message.
				messageText = success.optString("text", null);
			}
			mQueryFinishedListener.onMissingEntryQueryFinished(messageText);
		}
	}

	/*
	 * @see
	 * de.lanteto.android.net.TelegateWebserviceQuery#onQueryFailure
	 * (java.lang.String, int)
	 */
	@Override
	protected void onQueryFailure(String errorMessage, int errorCode) {
		// The error message and code are passed on unchanged; without a listener the failure is
		// dropped.
		if (mQueryFinishedListener != null) {
			mQueryFinishedListener.onMissingEntryQueryError(errorMessage,
					errorCode);
		}
	}

	/**
	 * The interface needed to get notified about results or errors of missing
	 * entry queries.
	 */
	public static interface OnMissingEntryQueryFinishedListener {

		/**
		 * Called by the {@link MissingEntryQuery} when the query for missing
		 * entries has returned results. The information which results to get is
		 * being hold in the query configuration object.
		 * 
		 * @param messageText
		 *            The text of the message from the webservice (if
		 *            available).
		 */
		void onMissingEntryQueryFinished(final String messageText);

		/**
		 * Called by the {@link MissingEntryQuery} when the query for missing
		 * entries could not be run successfully and returned an error.
		 * 
		 * @param errorMessage
		 *            The error message.
		 * @param errorCode
		 *            The error code.
		 */
		void onMissingEntryQueryError(final String errorMessage,
				final int errorCode);
	}
}
