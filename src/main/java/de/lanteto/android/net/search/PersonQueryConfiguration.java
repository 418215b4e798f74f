/*
 * Configures a person search by forename and last name near a location or an address. The request
 * carries the "person" command with a "name" object, paging, sorting and limits, and the location
 * block; unlike the other search configurations here, it adds no opening-hours options. Both names
 * are parceled after the superclass fields.
 */
package de.lanteto.android.net.search;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonQueryConfiguration extends SearchQueryConfiguration {

    private String mForename;
    private String mLastname;

    /**
     * Instantiates a new PersonQueryConfiguration.
     * 
     * @param location
     */
    public PersonQueryConfiguration(Location location, String forename, String lastname) {
        // Either name may be null or empty; neither is checked here, only when the request is
        // built.
        super(location);
        mForename = forename;
        mLastname = lastname;
    }

    public PersonQueryConfiguration(Address address, String forename, String lastname) {
        super(address);
        mForename = forename;
        mLastname = lastname;
    }


    /*
     * { "command": "person", "name": { "first": "...", "last": "..." } }
     */
    @Override
    public JSONObject createQueryParameters() {
        JSONObject jsonRequestObject = new JSONObject();
        // query
        appendCommandParameterToQueryParameters(jsonRequestObject);

        appendPaginationAndSortingAndLimitsToQueryParameters(jsonRequestObject);
        appendLocationToQueryParameters(jsonRequestObject);

        return jsonRequestObject;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(final JSONObject queryParameters) {
        try {
            
            // A JSONException anywhere in this block is swallowed, leaving the request with only
            // the keys put before it.
            queryParameters.put("command", "person");

            JSONObject jsonNameObject = new JSONObject();
            
            // Each name part is sent only when non-null and non-empty; the "name" object is always
            // attached, so with no names given it goes out as an empty object.
            if (mForename != null && mForename.length() > 0)
                jsonNameObject.put("first", mForename);
            
            if (mLastname != null && mLastname.length() > 0)
            	jsonNameObject.put("last", mLastname);
            
            queryParameters.put("name", jsonNameObject);

        } catch (JSONException je) {
            // do nothing...
        }

    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_PERSON;
    }

    public String getForename() {
        return mForename;
    }

    public String getLastname() {
        return mLastname;
    }

    /**
     * Reads forename then last name, matching writeToParcel's order.
     */
    public PersonQueryConfiguration(final Parcel in) {
        super(in);
        mForename = (String) in.readValue(String.class.getClassLoader());
        mLastname = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mForename);
        dest.writeValue(mLastname);
    }
}
