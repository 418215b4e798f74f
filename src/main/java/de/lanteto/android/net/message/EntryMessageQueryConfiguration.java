package de.lanteto.android.net.message;

import android.os.Parcel;

import de.lanteto.android.entrymessage.EntryMessage;
import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete configuration for sending an email message for an entry (for example
 * to the registered entry owner).
 */
public class EntryMessageQueryConfiguration extends QueryConfiguration {

	/** The container object which holds the data (eg. entry id, message) */
	private final EntryMessage mEntryMessageData;

	/**
	 * Constructor for configurating the message query to send a message to a
	 * registered entry owner.
	 * 
	 * @param entryMessage
	 *            The container for the message data (eg. entry id, message)
	 */
	public EntryMessageQueryConfiguration(final EntryMessage entryMessage) {
		// Must not be null: appendEntryDataToQueryParameters dereferences it for every field.
		mEntryMessageData = entryMessage;
	}

	/*
	 * @see
	 * de.lanteto.android.net.QueryConfiguration#createQueryParameters
	 * ()
	 */
	@Override
	public JSONObject createQueryParameters() {
		JSONObject queryParameters = new JSONObject();

		// The two steps write different keys, so their order does not change the result.
		appendEntryDataToQueryParameters(queryParameters);

		appendCommandParameterToQueryParameters(queryParameters);

		return queryParameters;
	}

	/*
	 * @see
	 * de.lanteto.android.net.QueryConfiguration#appendCommandParameterToQueryParameters
	 * (org.json.JSONObject)
	 */
	@Override
	protected void appendCommandParameterToQueryParameters(
			JSONObject queryParameters) {
		try {
			queryParameters.put("command", "sendContactForm");
		} catch (JSONException e) {
			// Nothing to do.
		}
	}

	/*
	 * @see de.lanteto.android.net.QueryConfiguration#getQueryConfigurationType
	 * ()
	 */
	@Override
	public QueryConfigurationType getQueryConfigurationType() {
		// This is the same type that MissingEntryQueryConfiguration returns.
		return QueryConfigurationType.QUERY_TYPE_MISSING_ENTRY;
	}

	/**
	 * Method to set the necessary entry data.
	 * 
	 * @param queryParameters
	 *            The JSON object holding the already available query
	 *            parameters.
	 */
	private void appendEntryDataToQueryParameters(final JSONObject queryParameters) {

		// If a JSONException occurs, neither "user" nor "entry" is added to the parameters.
		try {
			JSONObject userSubObject = new JSONObject();

			JSONObject entrySubObject = new JSONObject();

			// Each field is added only when StringUtils.isNullOrEmpty rejects it. An absent field
			// leaves its key out; it is never sent as an empty string.
			if (!StringUtils.isNullOrEmpty(mEntryMessageData.getName(), false)) {
				userSubObject.put("name", mEntryMessageData.getName());
			}

			if (!StringUtils
					.isNullOrEmpty(mEntryMessageData.getPhone(), false)) {
				userSubObject.put("phone", mEntryMessageData.getPhone());
			}

			if (!StringUtils
					.isNullOrEmpty(mEntryMessageData.getEmail(), false)) {
				userSubObject.put("email", mEntryMessageData.getEmail());
			}

			if (!StringUtils.isNullOrEmpty(mEntryMessageData.getEmailSubject(),
					false)) {
				userSubObject.put("subject",
						mEntryMessageData.getEmailSubject());
			}

			if (!StringUtils.isNullOrEmpty(mEntryMessageData.getMessage(),
					false)) {
				userSubObject.put("message", mEntryMessageData.getMessage());
			}

			if (!StringUtils.isNullOrEmpty(mEntryMessageData.getEntryId(),
					false)) {
				entrySubObject.put("entryId", mEntryMessageData.getEntryId());
			}

			// "user" and "entry" are always sent, even as empty objects when no field is set.
			queryParameters.put("user", userSubObject);

			queryParameters.put("entry", entrySubObject);

		} catch (JSONException exception) {
			// Nothing to do.
		}
	}

	// ================================================================================================
	// PARCELABLE RELATED
	// ================================================================================================

	public EntryMessageQueryConfiguration(Parcel src) {
		// Reads must mirror writeToParcel: superclass fields, then the entry message. The
		// EntryMessage class loader lets readValue rebuild the object.
		super(src);

		// entry data
		mEntryMessageData = (EntryMessage) src.readValue(EntryMessage.class
				.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Written via writeValue, so EntryMessage must be a type that Parcel.writeValue supports.
		dest.writeValue(mEntryMessageData);
	}
}
