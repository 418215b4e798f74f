/*
 * Configures a quick search for one trade name near a location or an address, with optional result
 * limit, distance limit and media-only filter. createQueryParameters adds the "quickSearch"
 * command with the trade, paging, sorting and limits, then opening-hours options unless the trade
 * starts with "y3AppNotapotheken", then location unless isServiceNumberSearch is true. Only the
 * trade name is parceled after the superclass fields.
 */
package de.lanteto.android.net.search;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.startup.ServerTime;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickSearchQueryConfiguration extends SearchQueryConfiguration {

    private String mSearchTrade = null;
    /**
     * Not written to or read from the parcel, so a configuration rebuilt from a Parcel has false
     * here.
     */
    private boolean mOnlyMediaEntries = false;

    public QuickSearchQueryConfiguration(Location location, String searchTrade) {
        super(location);
        mSearchTrade = searchTrade;
    }

    public QuickSearchQueryConfiguration(Location location, String searchTrade, Integer maxResultsCount,
            Double maxDistance, boolean onlyMediaEntries) {
        super(location, maxResultsCount, maxDistance);
        mSearchTrade = searchTrade;
        mOnlyMediaEntries = onlyMediaEntries;
    }

    public QuickSearchQueryConfiguration(Parcel in) {
        super(in);
        mSearchTrade = (String) in.readValue(String.class.getClassLoader());
    }

    public QuickSearchQueryConfiguration(Address address, String searchTrade) {
        super(address);
        mSearchTrade = searchTrade;
    }

    public QuickSearchQueryConfiguration(Address address, String searchTrade, Integer maxResultsCount,
            Double maxDistance, boolean onlyMediaEntries) {
        super(address, maxResultsCount, maxDistance);
        mSearchTrade = searchTrade;
        mOnlyMediaEntries = onlyMediaEntries;
    }

    /**
     * Service number searches are sent without location data.
     */
    public boolean isServiceNumberSearch() {
        // True when the trade starts with "y3AppRuf" or "y3AppGiftnotruf"; mSearchTrade must be
        // non-null, since startsWith is called on it here and in createQueryParameters.
        return mSearchTrade.startsWith("y3AppRuf") || mSearchTrade.startsWith("y3AppGiftnotruf");
    }

    /*
     * example: { "command": "quickSearch", "trade": { "name":
     * "y3AppKfzWerkstatt" }, "offset": 0, "limit": 10, "sort": { "by": "distance", "asc": true }, "location": { "longitude": 0.0,
     * "latitude": 0.0 }, "searchOptions": { "openingHours": { "time": "11:10", "date": "2013-09-12", "onlyOpen": false } } }
     */

    @Override
    public JSONObject createQueryParameters() {
        JSONObject jsonRequestObject = new JSONObject();
        // query
        appendCommandParameterToQueryParameters(jsonRequestObject);

        appendPaginationAndSortingAndLimitsToQueryParameters(jsonRequestObject);
        // A prefix check: such trades get no openingHours block, but the timestamp is still taken
        // from ServerTime so getRequestTimestamp has a value.
        if (mSearchTrade.startsWith("y3AppNotapotheken")) {
            mRequestTimestamp = ServerTime.getInstance().getServerTimeInMilliseconds();
        } else {
            appendOpeningHoursToQueryParameters(jsonRequestObject);
        }
        // For example, a trade starting with "y3AppGiftnotruf" sends no location block, while
        // "y3AppKfzWerkstatt" sends one.
        if (!isServiceNumberSearch()) {
            appendLocationToQueryParameters(jsonRequestObject);
        }

        return jsonRequestObject;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        JSONObject jsonSearchOptionsObject = null;

        try {
            queryParameters.put("command", "quickSearch");

            JSONObject jsonTradeObject = new JSONObject();
            jsonTradeObject.put("name", mSearchTrade);
            queryParameters.put("trade", jsonTradeObject);

        } catch (JSONException je) {
            // do nothing...
        }

        // Only a true flag writes "searchOptions" here; appendOpeningHoursToQueryParameters later
        // fetches this same object and adds "openingHours", so with the flag set and a trade like
        // "y3AppKfzWerkstatt" the request carries
        // "searchOptions":{"onlyMediaEntries":true,"openingHours":{...}}.
        if (mOnlyMediaEntries) {

            try {
                jsonSearchOptionsObject = queryParameters.getJSONObject("searchOptions");
            } catch (JSONException ex) {
                jsonSearchOptionsObject = new JSONObject();
            }
            try {
                jsonSearchOptionsObject.put("onlyMediaEntries", mOnlyMediaEntries);
                queryParameters.put("searchOptions", jsonSearchOptionsObject);
            } catch (JSONException e1) {
            }
        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_QUICKSEARCH;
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
     * Later createQueryParameters calls, the prefix checks and the parcel all read the new value.
     */
    public void setSearchTrade(String searchTrade) {
        this.mSearchTrade = searchTrade;
    }

}
