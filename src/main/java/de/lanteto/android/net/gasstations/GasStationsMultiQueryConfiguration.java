/*
 * Builds the request parameters for the multi fuel type gas station query. The JSON carries the
 * "gasStationsMulti" command, every valid fuel type and the inherited location data, plus a
 * radius-search flag when a device location is used. Both constructors default the sort order to
 * the full tank price. Parceling just delegates to the parent, since no fields are added.
 */
package de.lanteto.android.net.gasstations;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasStationsMultiQueryConfiguration extends SearchQueryConfiguration {
    public GasStationsMultiQueryConfiguration(Location location) {
        super(location);
        this.setSortType(SortType.GASSTATION_FULL_TANK_PRICE);
    }

    public GasStationsMultiQueryConfiguration(Address address) {
        super(address);
        this.setSortType(SortType.GASSTATION_FULL_TANK_PRICE);
    }

    @Override
    public JSONObject createQueryParameters() {
        JSONObject queryParameters = new JSONObject();

        appendCommandParameterToQueryParameters(queryParameters);
        appendFuelTypesToQueryParameters(queryParameters);
        appendLocationToQueryParameters(queryParameters);

        return queryParameters;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        try {
            queryParameters.put("command", "gasStationsMulti");
        } catch (JSONException e) {
        }
    }

    /**
     * Requests every FuelType except INVALID, in enum declaration order, using each constant's
     * toString as the name sent.
     */
    private void appendFuelTypesToQueryParameters(JSONObject queryParameters) {
        try {
            JSONArray petrolTypes = new JSONArray();
            final FuelType[] fuelTypes = FuelType.values();

            for (int i = 0; i < fuelTypes.length; i++) {
                FuelType type = fuelTypes[i];

                if (type != FuelType.INVALID) {
                    petrolTypes.put(type.toString());
                }
            }

            queryParameters.put("petrolTypes", petrolTypes);
        } catch (JSONException e) {
        }
    }

    /**
     * The parent's location parameters are written first, so a "searchOptions" object it may have
     * added is reused here rather than replaced.
     */
    @Override
    protected void appendLocationToQueryParameters(JSONObject queryParameters) {
        // use the default behavior from SearchQueryConfiguration
        super.appendLocationToQueryParameters(queryParameters);
        JSONObject searchOptions = null;

        try {
            // Radius search is requested only when mLocation is set; otherwise the parent's
            // parameters are left as they are.
            if (mLocation != null) {
                // reuse existing search options or start new ones
                try {
                    searchOptions = queryParameters.getJSONObject("searchOptions");
                } catch (JSONException e) {
                    searchOptions = new JSONObject();
                }

                searchOptions.put("useRadiusSearch", true);

                queryParameters.put("searchOptions", searchOptions);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public QueryConfiguration.QueryConfigurationType getQueryConfigurationType() {
        return QueryConfiguration.QueryConfigurationType.QUERY_TYPE_GAS_STATIONS_MULTI;
    }

    // Parcelable-Methoden
    public GasStationsMultiQueryConfiguration(Parcel src) {
        // Reads back only what the parent wrote, which matches writeToParcel, since that adds
        // nothing of its own.
        super(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
