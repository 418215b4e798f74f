package de.lanteto.android.net.missingentry;

import android.os.Parcel;

import de.lanteto.android.missingentry.MissingEntry;
import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete configuration for sending missing entry information.
 */
public class MissingEntryQueryConfiguration extends QueryConfiguration {

	/** The container object which holds the data (eg. entry id, phone number) */
	MissingEntry mEntryData;

	/** The user id of the logged in user if available */
	String mUserId;

	/**
	 * Constructor for configurating the missing entry query.
	 * 
	 * @param missingEntry
	 *            The container for the missing entry data (eg. phone number,
	 *            entry id)
	 * @param userId
	 *            The id of the user if he is logged in into the app.
	 */
	public MissingEntryQueryConfiguration(MissingEntry missingEntry,
			String userId) {
		// The entry data must not be null, since every parameter is read from it. A null user id
		// only leaves out "insertUserId".
		mEntryData = missingEntry;

		mUserId = userId;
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
		appendCommandParameterToQueryParameters(queryParameters);

		appendEntryDataToQueryParameters(queryParameters);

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
			queryParameters.put("command", "saveResponse");
		} catch (JSONException e) {
			// Nothing to do.
		}
	}

	/**
	 * Method to set the necessary entry data.
	 * 
	 * @param queryParameters
	 *            The JSON object holding the already available query
	 *            parameters.
	 */
	private void appendEntryDataToQueryParameters(
			final JSONObject queryParameters) {

		// If a JSONException occurs, the whole "response" object is left out of the parameters.
		try {
			JSONObject responseSubObject = new JSONObject();

			if (!StringUtils
					.isNullOrEmpty(mEntryData.getEntryName(), false)) {
				responseSubObject.put("company", mEntryData.getEntryName());
			}

			// Build the trade string. The search term comes first (prefixed
			// with the user entered trade if available). Without a search
			// term, the user entered trade is combined with the search
			// category label and the search trade. Otherwise the category
			// and trade labels are used, or the category label alone.
			String trade = "";

			if (!StringUtils
					.isNullOrEmpty(mEntryData.getSearchTerm(), false)) {
				if (!StringUtils.isNullOrEmpty(
						mEntryData.getUserEnteredTrade(), false)) {
					// For example, user trade "Bakery" with search term "bread" gives "Bakery
					// (bread)".
					trade = mEntryData.getUserEnteredTrade() + " ("
							+ mEntryData.getSearchTerm() + ")";
				} else {
					trade = mEntryData.getSearchTerm();
				}
			} else if (!StringUtils.isNullOrEmpty(
					mEntryData.getUserEnteredTrade(), false)) {
				// If we get here, we know that the user entered trade is
				// available, but not the search term.
				if (!StringUtils.isNullOrEmpty(mEntryData.getSearchTrade(),
						false)) {
					// For example, user trade "Bakery", category label "Food" and search trade
					// "F1" give "Bakery Food (F1)".
					trade = mEntryData.getUserEnteredTrade() + " "
							+ mEntryData.getSearchCategoryLabel() + " ("
							+ mEntryData.getSearchTrade() + ")";
				} else {
					trade = mEntryData.getUserEnteredTrade() + " ("
							+ mEntryData.getSearchCategoryLabel() + ")";
				}
			} else if (!StringUtils.isNullOrEmpty(
					mEntryData.getSearchTradeLabel(), false)
					&& !StringUtils.isNullOrEmpty(mEntryData.getSearchTrade(),
							false)) {
				trade = mEntryData.getSearchCategoryLabel() + " "
						+ mEntryData.getSearchTradeLabel() + " ("
						+ mEntryData.getSearchTrade() + ")";
			} else {
				// This can leave trade null, in which case no "tradeName" is sent.
				trade = mEntryData.getSearchCategoryLabel();
			}

			// The trade string is cut to at most 250 characters.
			if (trade != null) {
				// Longer strings keep their first 250 characters; a 300-character trade is sent as
				// characters 0 to 249.
				if (trade.length() > 250) {
					responseSubObject.put("tradeName", trade.substring(0, 250));
				} else {
					responseSubObject.put("tradeName", trade);
				}
			}

			if (!StringUtils.isNullOrEmpty(mEntryData.getCity(), false)) {
				responseSubObject.put("city", mEntryData.getCity());
			}

			// Owners send a contact person and a contact phone; other users send only their email.
			if (mEntryData.isOwnerFlag()) {
				responseSubObject.put("insertUserType", "OWNER");

				String contactPerson = null;

				if (!StringUtils.isNullOrEmpty(mEntryData.getFirstname(),
						false)) {
					contactPerson = mEntryData.getFirstname();
				}

				if (!StringUtils.isNullOrEmpty(mEntryData.getLastname(), false)) {
					if (contactPerson == null) {
						contactPerson = mEntryData.getLastname();
					} else {
						// First and last name are joined by one space; either one alone is sent as
						// it is.
						contactPerson += (" " + mEntryData.getLastname());
					}
				}

				if (!StringUtils.isNullOrEmpty(contactPerson, false)) {
					responseSubObject.put("contactPerson", contactPerson);
				}

				String contactPhone = null;

				if (!StringUtils.isNullOrEmpty(mEntryData.getContactAreaCode(),
						false)) {
					// For example, area code "030" with number "123456" gives "(030) 123456"; an
					// area code alone gives "(030)".
					contactPhone = "(" + mEntryData.getContactAreaCode() + ")";
				}

				if (!StringUtils.isNullOrEmpty(
						mEntryData.getContactPhoneNumber(), false)) {
					if (contactPhone == null) {
						contactPhone = mEntryData.getContactPhoneNumber();
					} else {
						contactPhone += (" " + mEntryData
								.getContactPhoneNumber());
					}
				}

				if (!StringUtils.isNullOrEmpty(contactPhone, false)) {
					responseSubObject.put("contactPhone", contactPhone);
				}
			} else {
				responseSubObject.put("insertUserType", "USER");

				if (!StringUtils.isNullOrEmpty(mEntryData.getUserEmail(),
						false)) {
					responseSubObject.put("insertUserEmail",
							mEntryData.getUserEmail());
				}
			}

			// Only null is checked here, so an empty user id is still sent.
			if (mUserId != null) {
				responseSubObject.put("insertUserId", mUserId);
			}

			if (!StringUtils
					.isNullOrEmpty(mEntryData.getEntryIdString(), false)) {
				responseSubObject.put("entryId", mEntryData.getEntryIdString());
			}

			if (!StringUtils.isNullOrEmpty(mEntryData.getActionType(), false)) {
				responseSubObject.put("action", mEntryData.getActionType());
			}

			if (!StringUtils.isNullOrEmpty(mEntryData.getUrl(), false)) {
				if (mEntryData.getUrl().startsWith("http")) {
					responseSubObject.put("homepage", mEntryData.getUrl());
				} else {
					responseSubObject.put("homepage",
							"http://" + mEntryData.getUrl());
				}
			}

			if (!StringUtils.isNullOrEmpty(mEntryData.getEmail(), false)) {
				responseSubObject.put("email", mEntryData.getEmail());
			}

			String street = null;

			if (!StringUtils.isNullOrEmpty(mEntryData.getStreet(), false)) {
				street = mEntryData.getStreet();
			}

			// Street and number are joined by one space; either one alone is sent as it is.
			if (!StringUtils.isNullOrEmpty(mEntryData.getStreetNumber(), false)) {
				if (street == null) {
					street = mEntryData.getStreetNumber();
				} else {
					street += (" " + mEntryData.getStreetNumber());
				}
			}

			if (!StringUtils.isNullOrEmpty(street, false)) {
				responseSubObject.put("street", street);
			}

			if (!StringUtils.isNullOrEmpty(mEntryData.getZip(), false)) {
				responseSubObject.put("zipCode", mEntryData.getZip());
			}

			String phoneNumber = null;

			if (!StringUtils.isNullOrEmpty(mEntryData.getPhoneAreaCode(), false)) {
				// Uses the same format as the contact phone: "(area code) number", or either part
				// alone.
				phoneNumber = "(" + mEntryData.getPhoneAreaCode() + ")";
			}

			if (!StringUtils.isNullOrEmpty(mEntryData.getPhoneNumber(), false)) {
				if (phoneNumber == null) {
					phoneNumber = mEntryData.getPhoneNumber();
				} else {
					phoneNumber += (" " + mEntryData.getPhoneNumber());
				}
			}

			if (!StringUtils.isNullOrEmpty(phoneNumber, false)) {
				responseSubObject.put("phoneNumber", phoneNumber);
			}

			queryParameters.put("response", responseSubObject);
		} catch (JSONException exception) {
			// Nothing to do.
		}
	}

	/*
	 * @see de.lanteto.android.net.QueryConfiguration#getQueryConfigurationType
	 * ()
	 */
	@Override
	public QueryConfigurationType getQueryConfigurationType() {
		return QueryConfigurationType.QUERY_TYPE_MISSING_ENTRY;
	}

	// ================================================================================================
	// PARCELABLE RELATED
	// ================================================================================================

	public MissingEntryQueryConfiguration(Parcel src) {
		// Reads must mirror writeToParcel: superclass fields, then the entry data, then the user
		// id (which may be null).
		super(src);

		// entry data
		mEntryData = (MissingEntry) src.readValue(MissingEntry.class
				.getClassLoader());

		// user id
		mUserId = (String) src.readValue(String.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeValue(mEntryData);

		// writeValue also accepts a null user id, which is read back as null.
		dest.writeValue(mUserId);
	}
}
