/*
 * Describes a multi-search detail request for one entry. Here the "entry" object is added during
 * the command step rather than afterwards. A null or empty id leaves that object empty instead of
 * omitting it. Opening-hours data comes from the parent, and the id is the only field this class
 * adds to the Parcel.
 */
package de.lanteto.android.net.detail;

import android.os.Parcel;

import de.lanteto.android.net.search.OpeningHoursRelatedQueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of Parcelable QueryConfiguration. It is Queryconfiguration for
 * MultiSearch Detail Query
 *
 */
public class MultiSearchDetailQueryConfiguration extends OpeningHoursRelatedQueryConfiguration {

  private String mEntryId;

  public MultiSearchDetailQueryConfiguration(String entryId) {
    super();
    mEntryId = entryId;
  }

  @Override
  public JSONObject createQueryParameters() {
    JSONObject queryParameters = new JSONObject();
    appendCommandParameterToQueryParameters(queryParameters);
    // Command and entry are written first, then the opening-hours data.
    appendOpeningHoursToQueryParameters(queryParameters);
    return queryParameters;
  }

  @Override
  protected void appendCommandParameterToQueryParameters(JSONObject queryParameters)
  {
    try {
      queryParameters.put("command", "MultiSearchDetail");
      JSONObject entry = new JSONObject();
      // With a null or empty id, "entry" is still sent, but as an empty object {}.
      if (mEntryId != null && mEntryId.length() > 0){
        entry.put("entryId", mEntryId);
      }
      queryParameters.put("entry", entry);
    } catch (JSONException e) {
    }
  }

  @Override
  public QueryConfigurationType getQueryConfigurationType() {
    return QueryConfigurationType.QUERY_TYPE_MULTI_SEARCH_DETAIL;
  }

  // Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // writeValue also accepts a null id; the Parcel constructor reads it back after the parent's
    // data.
    out.writeValue(mEntryId);
  }

  public MultiSearchDetailQueryConfiguration(Parcel src) {
    super(src);
    mEntryId = (String)src.readValue(String.class.getClassLoader());
  }

}
