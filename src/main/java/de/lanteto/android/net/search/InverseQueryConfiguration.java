/*
 * Configures a reverse lookup by phone number: the request carries the "reverse" command with the
 * number, paging, sorting and limit fields and the opening-hours options, but no location. The
 * number is the only field this class adds to the parcel.
 */
package de.lanteto.android.net.search;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class InverseQueryConfiguration extends SearchQueryConfiguration {

    private String mPhoneNumber;

    public InverseQueryConfiguration(final String phoneNumber) {
        super();
        mPhoneNumber = phoneNumber;
    }

    /*
     * { "command": "reverse", "reverse": { "phoneNumber": "<phone-number>" },
     * "offset": 0, "limit": 10, "sort": { "by": "entryName", "asc": true } }
     */
    @Override
    public JSONObject createQueryParameters() {
        JSONObject jsonRequestObject = new JSONObject();
        // query
        appendCommandParameterToQueryParameters(jsonRequestObject);

        // Paging first, then opening hours, which also records the request timestamp returned by
        // getRequestTimestamp.
        appendPaginationAndSortingAndLimitsToQueryParameters(jsonRequestObject);
        appendOpeningHoursToQueryParameters(jsonRequestObject);

        // no location data is appended for the reverse lookup

        return jsonRequestObject;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(final JSONObject queryParameters) {
        try {
            queryParameters.put("command", "reverse");

            JSONObject jsonReverseObject = new JSONObject();
            // With a null number, org.json's put removes the key, so "reverse" is sent as an empty
            // object.
            jsonReverseObject.put("phoneNumber", mPhoneNumber);
            queryParameters.put("reverse", jsonReverseObject);

        } catch (JSONException je) {
            // do nothing...
        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_INVERSE;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Reads the number after the superclass fields, matching writeToParcel.
     */
    public InverseQueryConfiguration(final Parcel in) {
        super(in);
        mPhoneNumber = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mPhoneNumber);
    }
}
