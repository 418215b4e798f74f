/*
 * Describes an entry-detail request and can be sent as a Parcel. createQueryParameters builds
 * {"command":"entryDetails", the parent's opening-hours data, "entry":{"entryId":core id}}. The
 * location flag is parcelled and readable through isLocationBased but is never written into the
 * request parameters.
 */
package de.lanteto.android.net.detail;

import android.os.Parcel;

import de.lanteto.android.net.search.OpeningHoursRelatedQueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of Parcelable QueryConfiguration. It is Queryconfiguration for
 * Entry Detail Query
 *
 */
public class DetailQueryConfiguration extends OpeningHoursRelatedQueryConfiguration {

  private String mCoreId;
  private boolean mIsLocationBased;

  public DetailQueryConfiguration(String coreId, boolean isLocationBased) {
    super();
    mCoreId = coreId;
    mIsLocationBased = isLocationBased;
  }

  @Override
  public JSONObject createQueryParameters() {
    JSONObject queryParameters = new JSONObject();
    // The command goes in first; the parent's opening-hours step then adds to the same object.
    appendCommandParameterToQueryParameters(queryParameters);
    appendOpeningHoursToQueryParameters(queryParameters);
    JSONObject entry = null;
    try {
      entry = new JSONObject();
      entry.put("entryId", mCoreId);
      queryParameters.put("entry", entry);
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
    return QueryConfigurationType.QUERY_TYPE_DETAIL;
  }

  public boolean isLocationBased() {
    return mIsLocationBased;
  }

  // Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // The Parcel constructor must read these fields after the parent's, in this same order.
    out.writeValue(mCoreId);
    out.writeValue(mIsLocationBased);
  }

  public DetailQueryConfiguration(Parcel src) {
    super(src);
    // Reads mirror writeToParcel: core id first, then the boxed location flag.
    mCoreId = (String)src.readValue(String.class.getClassLoader());
    mIsLocationBased = (Boolean)src.readValue(Boolean.class.getClassLoader());
  }
}
