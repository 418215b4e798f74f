package de.lanteto.android.net.gasstations;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete configuration for gas stations webservice query calls.
 */
public class GasStationsQueryConfiguration extends SearchQueryConfiguration {

	/**
	 * The selected fuel type for the query.
	 */
	private FuelType mFuelType;

	/**
	 * Creation of a new query configuration for gas stations requests, using a
	 * location.
	 * 
	 * @param fuelType
	 *            The fuel type.
	 * @param location
	 *            The location object.
	 */
	public GasStationsQueryConfiguration(final FuelType fuelType,
			final Location location) {
		// The superclass receives the location; the radius-search flag in
		// appendLocationToQueryParameters depends on the location being present.
		super(location);

		mFuelType = fuelType;

		// Location-based queries always sort by full-tank price, whatever the fuel type.
		setSortType(SortType.GASSTATION_FULL_TANK_PRICE);
	}

	/**
	 * Creation of a new query configuration for gas stations requests, using an
	 * address.
	 * 
	 * @param fuelType
	 *            The fuel type.
	 * @param address
	 *            The address object.
	 */
	public GasStationsQueryConfiguration(final FuelType fuelType,
			final Address address) {
		super(address);

		mFuelType = fuelType;

		if (StringUtils.isNullOrEmpty(address.getCity(), true)
				|| StringUtils.isNullOrEmpty(address.getStreet(), true)) {
			// Sort by full tank price only if city and street are both
			// given.
			setSortType(SortType.GASSTATION_PRICE);
		} else {
			setSortType(SortType.GASSTATION_FULL_TANK_PRICE);
		}
	}

	/*
	 * @see
	 * de.lanteto.android.net.QueryConfiguration#createQueryParameters
	 * ()
	 */
	@Override
	public JSONObject createQueryParameters() {
		// Create and construct the JSON object.
		final JSONObject queryParameters = new JSONObject();

		appendCommandParameterToQueryParameters(queryParameters);

		appendPaginationAndSortingAndLimitsToQueryParameters(queryParameters);

		appendFuelTypeToQueryParameters(queryParameters);

		// Runs last so the superclass location step can write its keys first; the override below
		// then extends "searchOptions" instead of replacing it.
		appendLocationToQueryParameters(queryParameters);

		return queryParameters;
	}

	/*
	 * @see
	 * de.lanteto.android.net.QueryConfiguration#appendCommandParameterToQueryParameters
	 * (org.json.JSONObject)
	 */
	@Override
	protected void appendCommandParameterToQueryParameters(
			final JSONObject queryParameters) {
		try {
			// The key and value are fixed strings, so the ignored JSONException is not expected
			// here.
			queryParameters.put("command", "gasStations");
		} catch (JSONException e) {
			// Nothing to do.
		}
	}

	/**
	 * Append the fuel type to the query parameters.
	 * 
	 * @param queryParameters
	 *            The JSON object holding the already available query
	 *            parameters.
	 */
	private void appendFuelTypeToQueryParameters(JSONObject queryParameters) {
		try {
			// A null fuel type throws a NullPointerException here, which the JSONException handler
			// does not catch.
			queryParameters.put("petrolType", mFuelType.toString());
		} catch (JSONException e) {
			// Nothing to do.
		}
	}

	/*
	 * @see
	 * de.lanteto.android.net.search.SearchQueryConfiguration#appendLocationToQueryParameters
	 * (org.json.JSONObject)
	 */
	@Override
	protected void appendLocationToQueryParameters(JSONObject queryParameters) {
		// Must run before the block below, so that a "searchOptions" object written by the
		// superclass is reused and keeps its entries.
		super.appendLocationToQueryParameters(queryParameters);

		try {
			// Only location-based queries get the radius flag; address-based ones leave
			// "searchOptions" as the superclass wrote it.
			if (mLocation != null) {
				// For gas stations search, we need to set the useRadiusSearch
				// flag in the searchOptions object.
				JSONObject searchOptions = null;
				// getJSONObject throws when the key is missing or not an object; a fresh object is
				// used then.
				try {
					searchOptions = queryParameters
							.getJSONObject("searchOptions");
				} catch (JSONException e) {
					searchOptions = new JSONObject();
				}

				searchOptions.put("useRadiusSearch", true);

				// Needed when the object was newly created; putting an existing one again just
				// replaces it with itself.
				queryParameters.put("searchOptions", searchOptions);
			}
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
		return QueryConfigurationType.QUERY_TYPE_GAS_STATIONS;
	}

	/**
	 * @return The chosen fuel type for the gas stations query.
	 */
	public FuelType getFuelType() {
		return mFuelType;
	}

	// ***********************************************************************************************
	// PARCELABLE RELATED
	// ***********************************************************************************************

	public GasStationsQueryConfiguration(Parcel src) {
		// Reads must mirror writeToParcel: superclass fields first, then the fuel type ordinal.
		super(src);

		// Fuel type.
		mFuelType = FuelType.values()[src.readInt()];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fuel type is stored as its ordinal, so the order of the FuelType constants is part
		// of the parcel format. A null fuel type throws here.
		super.writeToParcel(dest, flags);

		// Fuel type
		dest.writeInt(mFuelType.ordinal());
	}
}
