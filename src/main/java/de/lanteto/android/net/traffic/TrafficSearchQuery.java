package de.lanteto.android.net.traffic;

import de.lanteto.android.data.traffic.TrafficSearchResult;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.SearchQueryConfiguration;

import org.json.JSONObject;

/**
 * Executes traffic search query.
 * 
 */
public class TrafficSearchQuery extends SearchQuery {

	public TrafficSearchQuery(SearchQueryConfiguration configuration, OnSearchQueryFinishedListener listener) {
		super(configuration, listener);
	}

	/**
	 * Parses the traffic search result and passes it to the listener.
	 * 
	 * @param result
	 *            raw response
	 */
	@Override
	protected void onQuerySuccess(JSONObject result) {

		// Without a listener, the response is not parsed at all.
		if (mQueryFinishedListener != null) {

			TrafficParser trafficParser = new TrafficParser();

			// Uses a new parser for each response, since TrafficParser holds no state.
			TrafficSearchResult searchResult = trafficParser.parseResult(result);

			mQueryFinishedListener.onSearchQueryFinished(searchResult);

		}
	}
}
