/*
 * Turns a search response JSON into a SearchResult. It first unwraps "modules.direct" when
 * present, then copies the totals, random seed, sort strategy and flags from "statistics". Each
 * element of the first item array it finds becomes a SearchResultItemEntry. The id and pid of the
 * last item are kept as the pagination cursor. An optional "vertical" object is attached as well.
 */
package de.lanteto.android.net.search;

import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResult;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.vertical.Vertical;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bekommt einen {@link JSONObject} und erzeugt ein {@link SearchResult}
 */
public class SearchResultParser {

    /** Erzeugt ein {@link SearchResult} mit den Daten aus dem {@link JSONObject} result */
    public SearchResult parseResult(JSONObject result, Long requestTimestamp) {
        if (result.has("modules")) {
            JSONObject modules = result.optJSONObject("modules");
            // Without a "direct" module the outer object is parsed as it is.
            if (modules.has("direct")) {
                result = modules.optJSONObject("direct");
            }
        }

        SearchResult resultList = new SearchResult();

        JSONObject statistics = result.optJSONObject("statistics");
        // Missing values fall back to defaults: totalCount -1, randomSeed 0, sortStrategy "" and
        // both flags false.
        resultList.setResultsAvailable(statistics.optInt("totalCount", -1));
        resultList.setRandomSeed(statistics.optLong("randomSeed", 0));
        resultList.setSortType(SortType.getSortTypeForString(statistics.optString("sortStrategy", "")));
        resultList.setIsFuzzy(statistics.optBoolean("isFuzzy", false));
        resultList.setIsRadiusSearch(statistics.optBoolean("isRadiusSearch", false));

        // The more-results flag is only read when the response has a "success" object; otherwise
        // it keeps the SearchResult default.
        if (result.optJSONObject("success") != null) {
            resultList.setHasMoreResults(result.optJSONObject("paginationState")
                            .optBoolean("next", false));
        }

        JSONArray resultArray = null;

        try {
            // Only one array is used, checked in this order, so "entries" wins when several are
            // present.
            if (result.has("entries")) {

                resultArray = result.getJSONArray("entries");
            } else if (result.has("locations")) {

                resultArray = result.getJSONArray("locations");
            } else if (result.has("traffic")) {

                resultArray = result.getJSONArray("traffic");
            } else if (result.has("events")) {

                resultArray = result.getJSONArray("events");
            }
        } catch (JSONException e) {
        }

        // Nur vorhandene Einträge übernehmen
        if (resultArray != null) {
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject data = resultArray.optJSONObject(i);

                // The timestamp is written into each item's JSON before the item is built, which
                // changes the response object itself.
                if (requestTimestamp != null) {
                    try {
                        data.put("requestTimestamp", requestTimestamp);
                    } catch (JSONException e) {
                    }
                }
                SearchResultItem item = new SearchResultItemEntry(data);
                resultList.addItem(item);
                // Overwritten on every pass, so after the loop the cursor holds the id and pid of
                // the last item.
                resultList.setPaginationId(item.getId());
                resultList.setPaginationPid(item.getPid());
            }
        }

        if (result.has("vertical")) {
            try {
                Vertical vertical = new Vertical(result.getJSONObject("vertical"));
                resultList.setVertical(vertical);
            } catch (JSONException e) {
                // A broken vertical is only logged; the result is still returned without it.
                LogWrapper.d("SearchResultParser", "Error fetching or creating vertical object: " + e);
            }
        }
        return resultList;
    }

}
