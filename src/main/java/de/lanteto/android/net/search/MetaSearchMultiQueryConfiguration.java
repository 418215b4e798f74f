/*
 * Configures a meta search over trade names, starting from a location or an address. The request
 * holds the "MetaSearch" command with the names, paging, sorting and limits, opening-hours options
 * unless the names contain "y3AppNotapotheken", and always the location block.
 */
package de.lanteto.android.net.search;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.startup.ServerTime;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaSearchMultiQueryConfiguration extends SearchQueryConfiguration {

    /**
     * Must be non-null before createQueryParameters runs, since indexOf is called on it there.
     */
    private String mSearchTrade = null;

    public MetaSearchMultiQueryConfiguration(Location location, String searchTrade) {
        super(location);
        mSearchTrade = searchTrade;
    }

    public MetaSearchMultiQueryConfiguration(Address address, String searchTrade) {
        super(address);
        mSearchTrade = searchTrade;
    }

    /**
     * Reads the trade names after the superclass fields, in the order writeToParcel writes them.
     */
    public MetaSearchMultiQueryConfiguration(Parcel in) {
        super(in);
        mSearchTrade = (String) in.readValue(String.class.getClassLoader());
    }

    /*
     * { "command": "MetaSearch", "metaSearch": { "names": "y3AppKfzWerkstatt" }, "offset":
     * 0, "limit": 10, "sort": { "by": "distance", "asc": true }, "location": { "longitude": 0.0, "latitude": 0.0 }, "searchOptions":
     * { "openingHours": { "time": "11:10", "date": "2013-09-12", "onlyOpen": false } } }
     */

    @Override
    public JSONObject createQueryParameters() {
        JSONObject jsonRequestObject = new JSONObject();
        // query
        appendCommandParameterToQueryParameters(jsonRequestObject);

        appendPaginationAndSortingAndLimitsToQueryParameters(jsonRequestObject);
        // A contains-check, unlike the prefix check in QuickSearchQueryConfiguration: a names
        // string holding "y3AppNotapotheken" anywhere skips the openingHours block. The timestamp
        // is still set from ServerTime, so getRequestTimestamp returns a value for these requests
        // too.
        if (-1 != mSearchTrade.indexOf("y3AppNotapotheken")) {
            mRequestTimestamp = ServerTime.getInstance().getServerTimeInMilliseconds();
        } else {
            appendOpeningHoursToQueryParameters(jsonRequestObject);
        }
        appendLocationToQueryParameters(jsonRequestObject);
        return jsonRequestObject;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        try {
            queryParameters.put("command", "MetaSearch");

            JSONObject jsonMetaSearchObject = new JSONObject();
            jsonMetaSearchObject.put("names", mSearchTrade);
            queryParameters.put("metaSearch", jsonMetaSearchObject);

        } catch (JSONException je) {
            // do nothing...
        }

    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_METASEARCH_MULTI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mSearchTrade);
    }

    public String getSearchTrade() {
        return mSearchTrade;
    }

    /**
     * Changing the names after construction affects the next createQueryParameters call and the
     * parcel, as both read this field.
     */
    public void setSearchTrade(String searchTrade) {
        this.mSearchTrade = searchTrade;
    }
}
