/*
 * Parses a multi fuel type response into a table from fuel type to its list of stations. Each
 * entry of "results" names a "petrolType" and holds a "gasStations" array. Stations are built with
 * the inherited createGasStation and kept in array order.
 */
package de.lanteto.android.net.gasstations;

import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasStationsMultiParser extends BaseGasStationsParser {
    public Hashtable<FuelType, ArrayList<GasStation>> parseResponse(final JSONObject response) {
        Hashtable<FuelType, ArrayList<GasStation>> fuelTypeGasStationsMap = new Hashtable<FuelType, ArrayList<GasStation>>();
        JSONArray mappings = response.optJSONArray("results");

        if (mappings != null) {
            for (int j = 0; j < mappings.length(); j++) {
                JSONObject mapping = mappings.optJSONObject(j);

                if (mapping != null) {
                    String fuelTypeString = mapping.optString("petrolType", null);
                    FuelType fuelType = FuelType.getFuelTypeForString(fuelTypeString);

                    // Entries whose type maps to INVALID, and entries without a "gasStations"
                    // array, are left out of the table.
                    if (fuelType != FuelType.INVALID) {
                        JSONArray unparsedGasStations = mapping.optJSONArray("gasStations");

                        if (unparsedGasStations != null) {
                            ArrayList<GasStation> gasStations = new ArrayList<GasStation>();

                            for (int i = 0; i < unparsedGasStations.length(); i++) {
                                JSONObject gasStationObject = unparsedGasStations.optJSONObject(i);

                                if (gasStationObject != null) {
                                    GasStation gasStation = createGasStation(gasStationObject);

                                    if (gasStation != null) {
                                        gasStations.add(gasStation);
                                    }
                                }
                            }

                            // If two entries name the same fuel type, put replaces the earlier
                            // list, so the last one wins. An empty array still stores an empty
                            // list.
                            fuelTypeGasStationsMap.put(fuelType, gasStations);
                        }
                    }
                }
            }
        }

        // Never null; an absent or empty "results" array returns an empty table.
        return fuelTypeGasStationsMap;
    }
}
