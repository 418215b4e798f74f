/*
 * Parses a single fuel type gas station search response into a GasStationsSearchResult.
 * Statistics, sort strategy and the more-results flag are read first. Then each object in
 * "gasStations" is built with the inherited createGasStation and added in order.
 */
package de.lanteto.android.net.gasstations;

import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.gasstations.GasStationsSearchResult;
import de.lanteto.android.data.gasstations.SortType;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasStationsParser extends BaseGasStationsParser {

    public GasStationsSearchResult parseResult(final JSONObject response, final FuelType fuelType) {
        GasStationsSearchResult result = new GasStationsSearchResult(fuelType);

        JSONObject statistics = response.optJSONObject("statistics");
        result.setResultsAvailable(statistics.optInt("totalCount", -1));
        result.setRandomSeed(statistics.optLong("randomSeed"));
        // An absent "sortStrategy" is passed to SortType's lookup as the empty string.
        result.setSortType(SortType.getSortTypeForString(statistics.optString("sortStrategy", "")));
        result.setIsRadiusSearch(statistics.optBoolean("isRadiusSearch", false));

        JSONObject success = response.optJSONObject("success");

        // As in the events parser, the "next" flag is read from the top-level "paginationState"
        // only when a "success" object exists.
        if (success != null) {
            JSONObject paginationState = response.optJSONObject("paginationState");
            result.setHasMoreResults(paginationState.optBoolean("next", false));
        }

        JSONArray unparsedGasStations = response.optJSONArray("gasStations");

        if (unparsedGasStations != null) {
            for (int i = 0; i < unparsedGasStations.length(); i++) {
                JSONObject gasStationObject = unparsedGasStations.optJSONObject(i);

                if (gasStationObject != null) {
                    GasStation gasStation = createGasStation(gasStationObject);

                    if (gasStation != null) {
                        result.addItem(gasStation);
                        // These are overwritten for each station, so the pagination fields end up
                        // with the last station's id and pid; with no stations they stay unset.
                        result.setPaginationId(gasStation.getId());
                        result.setPaginationPid(gasStation.getPid());
                    }
                }
            }
        }

        return result;
    }
}
