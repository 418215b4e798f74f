/*
 * Turns a webservice response for a coordinate lookup into a list of Address objects and hands it
 * to a listener. The base query class, built from an AddressByGeoQueryConfiguration, calls
 * onQuerySuccess with the parsed JSON or onQueryFailure with a message and code, and each forwards
 * to the single listener held here. With no listener set, both callbacks do nothing and the
 * response is never parsed.
 */
package de.lanteto.android.net.address;

import de.lanteto.android.data.Address;
import de.lanteto.android.net.TelegateWebserviceQuery;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressByGeoQuery extends TelegateWebserviceQuery {

    private static String LOG_TAG = AddressByGeoQuery.class.getSimpleName();

    /**
     * The listener to call if we got a query result or an error
     */
    private OnAddressByGeoQueryFinishedListener mOnAddressByGeoQueryFinishedListener = null;

    /**
     * The configuration goes to the base class, which builds the request from it; the listener may
     * be null and can be replaced later through setOnQueryFinishedListener.
     */
    public AddressByGeoQuery(AddressByGeoQueryConfiguration queryConfiguration, OnAddressByGeoQueryFinishedListener listener) {
        super(queryConfiguration);
        setOnQueryFinishedListener(listener);
    }

    /**
     * Sets the query finished listener implementation
     * 
     * @param listener
     *            the {@link OnAddressByGeoQueryFinishedListener} to set
     */
    public void setOnQueryFinishedListener(OnAddressByGeoQueryFinishedListener listener) {
        mOnAddressByGeoQueryFinishedListener = listener;
    }

    /**
     * Returns the current query finished listener implementation
     * 
     * @return the {@link OnAddressByGeoQueryFinishedListener}
     */
    public OnAddressByGeoQueryFinishedListener getOnQueryFinishedListener() {
        return mOnAddressByGeoQueryFinishedListener;
    }

    @Override
    protected void onQuerySuccess(JSONObject response) {
        if (mOnAddressByGeoQueryFinishedListener != null) {
            // addresses
            final ArrayList<Address> unambiguousAddresses = new ArrayList<Address>();

            // test if we have locations found
            if (response.has("locations")) {
                // One try covers the whole loop, so a JSONException in any entry stops parsing
                // there, but the addresses already added stay and the listener still receives that
                // partial list. For example, with three locations where the second has a
                // houseNumber that can't be read as an int, only the first address is delivered.
                try {
                    JSONArray locations = response.getJSONArray("locations");
                    for (int i = 0; i < locations.length(); i++) {
                        JSONObject location = locations.getJSONObject(i);

                        // put the data into the address object
                        final Address address = new Address();

                        // addressId
                        if (location.has("addressId")) {
                            address.setAddressId(location.getString("addressId"));
                        }

                        // cityId
                        if (location.has("cityId")) {
                            address.setCityId(location.getString("cityId"));
                        }

                        // admin district
                        if (location.has("adminDistrict")) {
                            address.setDistrict(location.getString("adminDistrict"));
                        }

                        // city
                        if (location.has("city")) {
                            address.setCity(location.getString("city"));
                        }

                        // zip
                        if (location.has("zipCode")) {
                            address.setZipCode(location.getString("zipCode"));
                        }

                        // housenumber
                        if (location.has("houseNumber")) {
                            address.setHouseNumber(location.getInt("houseNumber"));
                        }

                        // housenumberaddition
                        if (location.has("houseNumberAddition")) {
                            address.setHouseNumberAddition(location.getString("houseNumberAddition"));
                        }

                        // street
                        if (location.has("street")) {
                            address.setStreet(location.getString("street"));
                        }

                        // location
                        if (location.has("geo")) {
                            // The coordinate sits at geo.wgs.center; if any of these levels is
                            // missing the address keeps no coordinate, but once center exists both
                            // y and x are required and a missing one throws.
                            final JSONObject geoMap = location.getJSONObject("geo");
                            if (geoMap.has("wgs")) {
                                final JSONObject wgsMap = geoMap.getJSONObject("wgs");
                                if (wgsMap.has("center")) {
                                    final JSONObject centerMap = wgsMap.getJSONObject("center");

                                    // latitude
                                    address.setLatitude(centerMap.getDouble("y"));

                                    // longitude
                                    address.setLongitude(centerMap.getDouble("x"));
                                }
                            }
                        }

                        // add the address to result
                        unambiguousAddresses.add(address);
                    }
                } catch (JSONException e) {
                    // Errors are only logged, so the listener cannot tell a parse failure from a
                    // short result.
                    LogWrapper.e(LOG_TAG, "Parsing failure: " + e.toString());
                }
            }

            // Called whether or not locations was present, so a response without it gives an empty
            // list rather than an error.
            mOnAddressByGeoQueryFinishedListener.onAddressQueryFinished(unambiguousAddresses);
        }
    }

    @Override
    protected void onQueryFailure(String errorMessage, int errorCode) {
        if (mOnAddressByGeoQueryFinishedListener != null) {
            mOnAddressByGeoQueryFinishedListener.onAddressQueryError(errorMessage, errorCode);
        }
    }
}
