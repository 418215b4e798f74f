package de.lanteto.android.net.gasstations;

import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStationsSearchResult;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.SearchQueryConfiguration;

import org.json.JSONObject;

/**
 * Concrete implementation of the search query for gas station requests.
 */
public class GasStationsSearchQuery extends SearchQuery {

	/**
	 * Simple constructor.
	 * 
	 * @param queryConfiguration
	 *            The query configuration.
	 * @param listener
	 *            The listener which handles the result data.
	 */
	public GasStationsSearchQuery(final SearchQueryConfiguration queryConfiguration,
			final OnSearchQueryFinishedListener listener) {
		super(queryConfiguration, listener);
	}

	/**
	 * Execute the callback method to notify the listener that the query could
	 * be run successfully.
	 */
	@Override
	protected void onQuerySuccess(final JSONObject response) {
		// Without a listener the response is not parsed at all.
		if (mQueryFinishedListener != null) {
			final GasStationsParser gasStationsParser = new GasStationsParser();
			// Assumes the configuration given to the constructor is a
			// GasStationsQueryConfiguration; any other type throws a ClassCastException here. The
			// parser gets the requested fuel type along with the response.
			final FuelType fuelType = ((GasStationsQueryConfiguration) mQueryConfiguration)
					.getFuelType();
			GasStationsSearchResult result = gasStationsParser.parseResult(
					response, fuelType);
			mQueryFinishedListener.onSearchQueryFinished(result);
		}
	}
}
