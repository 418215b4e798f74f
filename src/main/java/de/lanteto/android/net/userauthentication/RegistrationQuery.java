/*
 * Runs a registration request built from RegistrationQueryConfiguration and reports the outcome to
 * one listener. A successful reply is parsed by UserAuthenticationParser. Its user id, name,
 * email, message and session key are forwarded in that order. A failure forwards the message and
 * error id unchanged, and a null listener makes both callbacks no-ops.
 */
package de.lanteto.android.net.userauthentication;

import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONObject;

public class RegistrationQuery extends TelegateWebserviceQuery {

  private static String LOG_TAG = RegistrationQuery.class.getSimpleName();

  private OnRegistrationQueryFinishedListener mQueryFinishedListener;

  public interface OnRegistrationQueryFinishedListener {

    public void onRegistrationQueryError(String errorMessage, int errorId);

    public void onRegistrationQueryFinished(String userId, String username, String email, String message, String sessionId);
  }

  public RegistrationQuery(RegistrationQueryConfiguration configuration, OnRegistrationQueryFinishedListener listener) {

    super(configuration);

    this.mQueryFinishedListener = listener;
  }

  @Override
  protected void onQuerySuccess(JSONObject result) {

    if (mQueryFinishedListener != null) {

      UserAuthenticationParser parser = new UserAuthenticationParser();

      UserAuthenticationResponseData responseData = parser.parseResponse(result);

      // The parser's session key arrives in the listener's sessionId parameter.
      mQueryFinishedListener.onRegistrationQueryFinished(
              responseData.getUserId(), responseData.getUsername(),
              responseData.getEmail(), responseData.getMessage(), responseData.getSessionKey()
      );
    }

  }

  @Override
  protected void onQueryFailure(String errorMessage, int errorId) {

    if (mQueryFinishedListener != null) {

      mQueryFinishedListener.onRegistrationQueryError(errorMessage, errorId);
    }

  }

}
