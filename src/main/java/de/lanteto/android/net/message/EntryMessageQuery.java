package de.lanteto.android.net.message;

import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONObject;

/**
 * Concrete implementation of the entry message query.
 */
public class EntryMessageQuery extends TelegateWebserviceQuery {

	private static String LOG_TAG = EntryMessageQuery.class.getSimpleName();

	/**
	 * Listener for entry message request callbacks.
	 */
	private OnEntryMessageQueryFinishedListener mQueryFinishedListener;

	/**
	 * Simple constructor.
	 * 
	 * @param queryConfiguration
	 *            The query configuration.
	 * @param listener
	 *            The listener which handles the result data.
	 */
	public EntryMessageQuery(
			final EntryMessageQueryConfiguration queryConfiguration,
			final OnEntryMessageQueryFinishedListener listener) {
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
			mQueryFinishedListener.onEntryMessageQueryFinished(messageText);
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
			mQueryFinishedListener.onEntryMessageQueryError(errorMessage,
					errorCode);
		}
	}

	/**
	 * The interface needed to get notified about results or errors of entry
	 * message queries.
	 */
	public static interface OnEntryMessageQueryFinishedListener {

		/**
		 * Called by the {@link EntryMessageQuery} when the query for entry
		 * messages has returned results. The information which results to get
		 * is being hold in the query configuration object.
		 * 
		 * @param messageText
		 *            The text of the message from the webservice (if
		 *            available).
		 */
		void onEntryMessageQueryFinished(final String messageText);

		/**
		 * Called by the {@link EntryMessageQuery} when the query for entry
		 * messages could not be run successfully and returned an error.
		 * 
		 * @param errorMessage
		 *            The error message.
		 * @param errorCode
		 *            The error code.
		 */
		void onEntryMessageQueryError(final String errorMessage,
				final int errorCode);
	}
}
