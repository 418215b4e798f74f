/*
 * Turns a JSON search response into a list of EventTileData, one entry per element of the optional
 * "eventTiles" array. The returned list is never null. It stays empty when the key is missing or
 * when getJSONArray throws because the value is not an array.
 */
package de.lanteto.android.data.events;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTilesResultParser {

	public static ArrayList<EventTileData> parseResult(JSONObject result) {
		ArrayList<EventTileData> eventTiles = new ArrayList<EventTileData>();

		// get statistics object
		result.optJSONObject("statistics");

		// get success object
		if (result.optJSONObject("success") != null) {
			// get paginationState
			result.optJSONObject("paginationState");
		}

		try {
			// get eventTiles
			JSONArray items = null;
			if (result.has("eventTiles")) {
				items = result.getJSONArray("eventTiles");
			}

			// parse list
			if (items != null) {
				int len = items.length();
				for (int i = 0; i < len; i++) {
					// optJSONObject returns null for an element that is not a JSON object, so in
					// that case EventTileData receives null.
					EventTileData eventTileData = new EventTileData(items.optJSONObject(i));
					eventTiles.add(eventTileData);
				}
			}
		} catch (JSONException e) {
		}

		return eventTiles;
	}
}
