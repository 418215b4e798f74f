/*
 * Converts a traffic search reply into a TrafficSearchResult. parseResult reads the "statistics"
 * object for the total count, random seed and radius flag, then the pagination flag. It then
 * builds one Traffic per object in the "traffic" array through createTraffic. Missing scalar keys
 * fall back to fixed defaults instead of failing, and array entries that are not objects are
 * skipped.
 */
package de.lanteto.android.net.traffic;

import de.lanteto.android.data.traffic.Traffic;
import de.lanteto.android.data.traffic.TrafficSearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficParser {

	public TrafficParser() {}

	public TrafficSearchResult parseResult(JSONObject result) {

		TrafficSearchResult resultObject = new TrafficSearchResult();

		JSONObject statistics = result.optJSONObject("statistics");

		// Absent keys give -1 for the count, 0 for the seed and false for the radius flag.
		resultObject.setResultsAvailable(statistics.optInt("totalCount", -1));
		resultObject.setRandomSeed(statistics.optLong("randomSeed", 0l));
		resultObject.setIsRadiusSearch(statistics.optBoolean("isRadiusSearch", false));

		JSONObject succObject = result.optJSONObject("success");

		if (succObject != null) {
		    // The "next" flag is read only when the reply has a "success" object; otherwise
		    // hasMoreResults is not set here.
		    JSONObject paginationObject = result.optJSONObject("paginationState");
			resultObject.setHasMoreResults(paginationObject.optBoolean("next", false));
		}

		JSONArray trafficArray = result.optJSONArray("traffic");

		if (trafficArray != null) {
			Traffic traffic;

			for (int i = 0; i < trafficArray.length(); i++) {

				JSONObject trafficObject = trafficArray.optJSONObject(i);

				if (trafficObject != null) {

					traffic = createTraffic(trafficObject);
					if (traffic != null) {

						resultObject.addItem(traffic);
						// Overwritten for each added item, so after the loop the pagination id and
						// pid are those of the last traffic entry.
						resultObject.setPaginationId(traffic.getId());
						resultObject.setPaginationPid(traffic.getPid());

					}
				}

			}
		}

		return resultObject;

	}

	protected Traffic createTraffic(JSONObject trafficInfo) {

		if (trafficInfo == null) {
			return null;
		}

		Traffic t = new Traffic();

		t.setSegmentName(trafficInfo.optString("segmentName", null));
		t.setMessage(trafficInfo.optString("message", null));
		t.setStreet(trafficInfo.optString("street", null));
		t.setTrend(trafficInfo.optString("trend", null));
		t.setLastUpdate(trafficInfo.optString("lastUpdate", null));
		t.setJamLength(trafficInfo.optInt("length", -1));

		JSONObject center = null;

		// Start coordinates of traffic jam
		try {
			// Any missing level in this chain throws, which leaves center null and the start
			// coordinates unset; a center that lacks "x" or "y" gives -1 for that value.
			center = trafficInfo.getJSONObject("location2").getJSONObject("geo").getJSONObject("wgs").getJSONObject("center");
		}
		catch (JSONException e) {
			center = null;
		}

		if (center != null) {
			t.setLongitudeStart(center.optDouble("x", -1d));
			t.setLatitudeStart(center.optDouble("y", -1d));
		}

		// End coordinates of traffic jam
		try {
			center = trafficInfo.getJSONObject("location1").getJSONObject("geo").getJSONObject("wgs").getJSONObject("center");
		}
		catch (JSONException e) {
			center = null;
		}

		if (center != null) {
			t.setLongitudeEnd(center.optDouble("x", -1d));
			t.setLatitudeEnd(center.optDouble("y", -1d));
		}

		t.setId(trafficInfo.optString("id", null));
		t.setPid(trafficInfo.optInt("pid", -1));

		return t;
	}

}
