/*
 * Configures a traffic search around either a device location or an address, passing 100 and 100.0
 * to the search configuration base. The request body gets the "traffic" command, followed by the
 * base's pagination, sorting, limit and location parameters. It adds no fields of its own, so
 * parceling uses the base layout unchanged.
 */
package de.lanteto.android.net.traffic;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficQueryConfiguration extends SearchQueryConfiguration {

  public TrafficQueryConfiguration(Location location) {
    super(location, 100, 100.0d);
  }

  public TrafficQueryConfiguration(Address address) {
    super(address, 100, 100.0d);
  }

  @Override
  public JSONObject createQueryParameters() {

    JSONObject queryParameters = new JSONObject();

    // append parameters
    appendCommandParameterToQueryParameters(queryParameters);
    appendPaginationAndSortingAndLimitsToQueryParameters(queryParameters);
    appendLocationToQueryParameters(queryParameters);

    return queryParameters;

  }

  @Override
  protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
    try {
      queryParameters.put("command", "traffic");
    } catch (JSONException e) {
    }

  }

  @Override
  public QueryConfigurationType getQueryConfigurationType() {

    return QueryConfigurationType.QUERY_TYPE_TRAFFIC;

  }

  /* Parcelable */

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Restores only the base fields; no writeToParcel override is needed because this class writes
   * nothing else.
   */
  public TrafficQueryConfiguration(Parcel src) {
    super(src);

  }
}
