/*
 * Keeps one shared login helper that connects a login button to the SDK callback manager, forwards
 * activity results to it and loads the signed-in user's id, email and name. Calls must come in
 * order: initLoginButton creates the callback manager, so onLoginActivityResult forwards nothing
 * before it has run. performMeRequest fills the cached profile fields from an asynchronous Graph
 * "me" request, and the getters return null until such a request has succeeded.
 */
package de.lanteto.android.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    /**
     * Created on the first getInstance call; after that every caller gets the same object.
     */
    private static FacebookManager mInstance;

    /**
     * Written only by the me-request callback; logout leaves the values in place.
     */
    private String mFacebookUserId;
    private String mFacebookUserEmail;
    private String mFacebookUserName;

    /**
     * Each initLoginButton call replaces this, so forwarded results reach only the most recently
     * set up button's callback.
     */
    private CallbackManager mFacebookCallbackManager;

    /**
     * Read permissions requested by every button passed to initLoginButton.
     */
    public static final List<String> FACEBOOK_READ_PERMISSIONS = Arrays.asList("public_profile", "email");

    public static FacebookManager getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookManager();
        }

        return mInstance;
    }

    private FacebookManager() {

    }

    /**
     * Because the login flow is started from the given fragment, that fragment's onActivityResult
     * must pass its arguments to onLoginActivityResult for facebookCallBack to fire.
     */
    public void initLoginButton(Fragment fragment, LoginButton loginButton, FacebookCallback<LoginResult> facebookCallBack) {
        mFacebookCallbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(FACEBOOK_READ_PERMISSIONS);
        loginButton.setFragment(fragment);
        loginButton.registerCallback(mFacebookCallbackManager, facebookCallBack);
    }

    public void onLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any button was set up are dropped.
        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public String getFacebookUserId() {
        return mFacebookUserId;
    }

    public String getFacebookUserEmail() {
        return mFacebookUserEmail;
    }

    public String getFacebookUserName() {
        return mFacebookUserName;
    }

    /**
     * The listener is called once the request completes, not before this method returns. A Graph
     * error passes its user-facing title and message, and a JSON parse failure passes null for
     * both, so the listener must accept null texts.
     */
    public void performMeRequest(AccessToken accessToken, final OnFacebookMeRequestFinishedListener listener) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() != null) {
                            listener.onError(response.getError().getErrorUserTitle(), response.getError().getErrorUserMessage());
                        } else {
                            try {
                                mFacebookUserId = object.getString("id");
                                mFacebookUserEmail = object.optString("email", null);
                                mFacebookUserName = object.getString("name");
                                listener.onSuccess();

                            } catch (JSONException e) {
                                listener.onError(null, null);

                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Only these three fields are requested. The callback reads id and name with getString,
        // which throws when either is absent; a missing email is stored as null.
        parameters.putString("fields", "id,email,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * onSuccess means the getters now hold the new profile values.
     */
    public interface OnFacebookMeRequestFinishedListener {
        void onSuccess();

        void onError(String errorTitle, String errorMessage);
    }

}
