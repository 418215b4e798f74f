/*
 * Describes a login through a Facebook account id plus email, sending {"command": "loginfb",
 * "user": {"facebookId": <id>, "email": <email>}}. It reports the same query type as
 * LoginQueryConfiguration. Both values are final and are set once by either constructor.
 */
package de.lanteto.android.net.userauthentication;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.utils.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFBQueryConfiguration extends QueryConfiguration {

  private final String mUserEmail;
  private final String mUserId;

  public LoginFBQueryConfiguration(String userId, String userEmail) {

    mUserId = userId;
    mUserEmail = userEmail;

    LogWrapper.d("LoginFBQueryConfiguration", "userId = " + mUserId);
    LogWrapper.d("LoginFBQueryConfiguration", "mUserEmail = " + mUserEmail);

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

      queryParameters.put("command", "loginfb");

      JSONObject user = new JSONObject();

      // Under org.json rules a null value drops its key from the "user" object.
      user.put("facebookId", mUserId);
      user.put("email", mUserEmail);

      queryParameters.put("user", user);

    } catch (JSONException e) {
    }

  }

  @Override
  public QueryConfigurationType getQueryConfigurationType() {

    return QueryConfigurationType.QUERY_TYPE_LOGIN;

  }

  /* Parcelable */

  @Override
  public int describeContents() {
    return 0;
  }

  public LoginFBQueryConfiguration(Parcel src) {
    super(src);

    // The parcel order is email then id, the reverse of the constructor's parameter order; reading
    // and writing must both keep email first.
    mUserEmail = (String) src.readValue(String.class.getClassLoader());

    mUserId = (String) src.readValue(String.class.getClassLoader());

  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    super.writeToParcel(dest, flags);

    dest.writeValue(mUserEmail);
    dest.writeValue(mUserId);

  }

}
