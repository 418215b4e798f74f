/*
 * Describes a forgot-password request for one identifier that may be a user name or an email, sent
 * as {"command": "forgotPassword", "user": {"nameOrEmail": <value>}}. The identifier is parceled
 * after the superclass fields.
 */
package de.lanteto.android.net.userauthentication;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordQueryConfiguration extends QueryConfiguration {

  private String mEmailOrUsername;

  public ForgotPasswordQueryConfiguration(String emailOrUsername) {

    mEmailOrUsername = emailOrUsername;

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

      queryParameters.put("command", "forgotPassword");

      JSONObject user = new JSONObject();

      // One key serves both forms, so the identifier is sent exactly as entered; the client does
      // not check which form it is.
      user.put("nameOrEmail", mEmailOrUsername);

      queryParameters.put("user", user);

    } catch (JSONException e) {
    }

  }

  @Override
  public QueryConfigurationType getQueryConfigurationType() {

    return QueryConfigurationType.QUERY_TYPE_FORGOT_PASSWORD;

  }

  /* Parcelable */

  @Override
  public int describeContents() {
    return 0;
  }

  public ForgotPasswordQueryConfiguration(Parcel src) {
    super(src);

    // Reads the one value that writeToParcel appends after the superclass data, keeping the two in
    // the same order.
    mEmailOrUsername = (String) src.readValue(String.class.getClassLoader());

  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    super.writeToParcel(dest, flags);

    dest.writeValue(mEmailOrUsername);

  }
}
