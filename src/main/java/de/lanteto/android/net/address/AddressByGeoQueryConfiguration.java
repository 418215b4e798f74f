/*
 * Builds the JSON request for finding addresses near a coordinate and carries that coordinate
 * through an Android Parcel. createQueryParameters adds the command, then the geo and
 * searchOptions nodes; the Parcel constructor must read the fields in the order writeToParcel
 * writes them.
 */
package de.lanteto.android.net.address;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressByGeoQueryConfiguration extends QueryConfiguration {

    // longitude
    private double mLongitude = 0D;

    // latitude
    private double mLatitude = 0D;

    /**
     * Arguments come as longitude then latitude, the reverse of the usual order.
     */
    public AddressByGeoQueryConfiguration(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
    }

    @Override
    public JSONObject createQueryParameters() {
        // prepare the json object
        final JSONObject queryParameters = new JSONObject();

        // command
        appendCommandParameterToQueryParameters(queryParameters);

        // location
        appendLocationToQueryParameters(queryParameters);

        return queryParameters;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        // A JSONException is swallowed, which would leave the command key out of the request.
        try {
            queryParameters.put("command", "addressbygeo");
        } catch (JSONException e) {
        }
    }

    private void appendLocationToQueryParameters(JSONObject queryParameters) {
        try {
            // prepare the geo node
            final JSONObject geoObject = new JSONObject();

            // longitude is given
            if (mLongitude != 0D) {
                geoObject.put("x", mLongitude);
            }

            // latitude is given
            if (mLatitude != 0D) {
                geoObject.put("y", mLatitude);
            }

            // add it to the main object
            queryParameters.put("geo", geoObject);

            // search options
            final JSONObject searchOptions = new JSONObject();
            // maxDistance is fixed here and is neither part of the configuration nor written to
            // the parcel.
            searchOptions.put("maxDistance", 5);
            queryParameters.put("searchOptions", searchOptions);

        } catch (JSONException e) {
        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_ADDRESS_BY_GEO;
    }

    /**
     * Reads base fields, then longitude, then latitude, matching writeToParcel; swapping the two
     * reads would exchange the axes.
     */
    public AddressByGeoQueryConfiguration(Parcel src) {
        super(src);
        // read the longitude
        mLongitude = src.readDouble();

        // read the latitude
        mLatitude = src.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // call super
        super.writeToParcel(out, flags);

        // longitude
        out.writeDouble(mLongitude);

        // latitude
        out.writeDouble(mLatitude);
    }
}
