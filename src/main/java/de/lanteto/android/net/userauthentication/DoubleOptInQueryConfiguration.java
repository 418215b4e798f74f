/*
 * Describes an extend-activation request for one email address, producing the body {"command":
 * "extendActivation", "user": {"email": <email>}}. createQueryParameters adds nothing beyond what
 * the command method writes. The email is parceled after the superclass fields and read back in
 * the same position.
 */
package de.lanteto.android.net.userauthentication;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleOptInQueryConfiguration extends QueryConfiguration {

  private String mEmail;

  public DoubleOptInQueryConfiguration(String email) {

    mEmail = email;

  }

  @Override
  public JSONObject createQueryParameters() {

    JSONObject queryParameters = new JSONObject();

    // command
    appendCommandParameterToQueryParameters(queryParameters);

    return queryParameters;

  }

  @Override
  protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {

    try {

      queryParameters.put("command", "extendActivation");

      JSONObject user = new JSONObject();

      // Under org.json rules a null email removes the key, so the "user" object is then sent
      // empty.
      user.put("email", mEmail);

      queryParameters.put("user", user);

    } catch (JSONException e) {
    }
  }

  @Override
  public QueryConfigurationType getQueryConfigurationType() {
    return QueryConfigurationType.QUERY_TYPE_DOUBLE_OPT_IN;

  }

  /* Parcelable */

  @Override
  public int describeContents() {
    return 0;
  }

  public DoubleOptInQueryConfiguration(Parcel src) {
    super(src);

    // Must mirror writeToParcel: superclass data first, then this one value.
    mEmail = (String) src.readValue(String.class.getClassLoader());

  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    super.writeToParcel(dest, flags);

    dest.writeValue(mEmail);

  }

}
