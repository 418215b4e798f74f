package de.lanteto.android.net.events;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub class of QuickSearchQueryConfiguration used as fallback for events
 * around a location (it enforces a radius search)
 */
public class EventFallbackQueryConfiguration extends QuickSearchQueryConfiguration {

    /**
     * constructor
     * 
     * @param location
     * @param searchTrade
     */
    public EventFallbackQueryConfiguration(Location location, String searchTrade) {
        super(location, searchTrade);
    }

    /**
     * constructor
     * 
     * @param address
     * @param searchTrade
     */
    public EventFallbackQueryConfiguration(Address address, String searchTrade) {
        super(address, searchTrade);
    }

    /**
     * returns the query configuration type
     */
    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_EVENT_FALLBACK;
    }

    /**
     * Runs the normal location step, then forces a radius search with maxDistance 25. Any
     * "searchOptions" the super step wrote are kept and extended.
     */
    @Override
    protected void appendLocationToQueryParameters(JSONObject queryParameters) {
        super.appendLocationToQueryParameters(queryParameters);
        JSONObject searchOptions = null;
        try {
            // getJSONObject throws when the key is missing or not an object, so the catch is the
            // "no options yet" branch.
            searchOptions = queryParameters.getJSONObject("searchOptions");
        } catch (JSONException e) {
            searchOptions = new JSONObject();
        }
        try {
            searchOptions.put("useRadiusSearch", true);
            searchOptions.put("maxDistance", 25);
            // The options are put back so that a newly created object is attached. Re-putting an
            // existing one just replaces it with itself.
            queryParameters.put("searchOptions", searchOptions);
        } catch (JSONException e) {
        }
    }

    /**
     * constructor
     * 
     * @param src
     */
    public EventFallbackQueryConfiguration(Parcel src) {
        super(src);
    }
}
