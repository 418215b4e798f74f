/*
 * Describes a request for the details of several entries at once. Its parameters carry command
 * "entryDetails", the parent's opening-hours data and an "entries" array built from the ids. The
 * id array round-trips through a Parcel after the parent's fields.
 */
package de.lanteto.android.net.detail;

import android.os.Parcel;

import de.lanteto.android.net.search.SearchQueryConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryDetailsMultipleQueryConfiguration extends SearchQueryConfiguration {

  /**
   * Ids are sent in array order.
   */
  private String[] mEntryIds;

  public EntryDetailsMultipleQueryConfiguration(String[] entryIds) {
    mEntryIds = entryIds;
  }

  @Override
  public JSONObject createQueryParameters() {
    JSONObject queryParameters = new JSONObject();
    appendCommandParameterToQueryParameters(queryParameters);
    appendOpeningHoursToQueryParameters(queryParameters);
    JSONArray entries = null;
    try {
      // Each id becomes one string element, e.g. {"a","b"} gives ["a","b"]; if building fails, the
      // parameters go out without "entries".
      entries = new JSONArray(mEntryIds);
      queryParameters.put("entries", entries);
    } catch (JSONException e) {
    }
    return queryParameters;
  }

  @Override
  protected void appendCommandParameterToQueryParameters(JSONObject queryParameters)
  {
    try {
      queryParameters.put("command", "entryDetails");
    } catch (JSONException e) {
    }
  }

  @Override
  public QueryConfigurationType getQueryConfigurationType() {
    return QueryConfigurationType.QUERY_TYPE_ENTRY_DETAILS_MULTIPLE;
  }

  // Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // Read back with createStringArray in the Parcel constructor, after the parent's data.
    out.writeStringArray(mEntryIds);
  }

  public EntryDetailsMultipleQueryConfiguration(Parcel src) {
    super(src);
    mEntryIds = src.createStringArray();
  }
}
