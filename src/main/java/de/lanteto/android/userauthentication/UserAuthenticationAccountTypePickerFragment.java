/*
 * Shows a screen where the user picks Facebook or lanteto sign-in, and forwards the outcome to
 * whichever screen asked for it. newInstance stores a requester number in the arguments, and
 * onCreate reads it into mRegistrationRequester. The Facebook path runs a profile request and then
 * opens a business-terms page. The lanteto button opens the lanteto login page with the requester
 * shifted by one. Both paths end with a local ACTION_USER_LOGIN_STATUS broadcast, which the
 * receiver registered in onCreate turns into a broadcast carrying the requester's own action and
 * extra names.
 */
package de.lanteto.android.userauthentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.facebook.FacebookManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.TextUtils;

/**
 * Lets the user choose Facebook or lanteto login, then relays the resulting login status to the
 * fragment that asked for it.
 */
public class UserAuthenticationAccountTypePickerFragment extends BaseFragment {
    private static final String LOG_TAG = UserAuthenticationAccountTypePickerFragment.class.getSimpleName();

    /**
     * Requester ids stored under INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER. The receiver
     * compares them to choose the target broadcast, and showLantetoLoginRegistrationPage adds one
     * to them to index the lanteto page's requester enum.
     */
    public static final int REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_DETAIL = 0;
    public static final int REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_FRAGMENT = 1;
    public static final int REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING = 2;
    public static final String INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER = "UserAuthenticationAccountTypePickerFragment.INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER";
    /**
     * Boolean extras read from ACTION_USER_LOGIN_STATUS broadcasts. The receiver checks success
     * first, then pending, then failed, so only the first true flag is forwarded.
     */
    public static final String INTENT_PARAM_LOGIN_SUCCESSFUL = "UserAuthenticationAccountTypePickerFragment.INTENT_PARAM_LOGIN_SUCCESSFUL";
    public static final String INTENT_PARAM_LOGIN_FAILED = "UserAuthenticationAccountTypePickerFragment.INTENT_PARAM_LOGIN_FAILED";
    public static final String INTENT_PARAM_REGISTRATION_STATUS_PENDING = "UserAuthenticationAccountTypePickerFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING";
    public static final String ACTION_USER_LOGIN_STATUS = "UserAuthenticationAccountTypePickerFragment.ACTION_USER_LOGIN_STATUS";
    public static final String USER_AUTHENTICATION_LANTETO_VIEW_FRAGMENT_TAG = "userAuthenticationLantetoFragmentTag";

    /**
     * Writes the requester into the given Bundle itself, so a caller's Bundle comes back changed.
     * A null Bundle is replaced by a fresh one, so the arguments always carry the requester.
     */
    public static UserAuthenticationAccountTypePickerFragment newInstance(Bundle arguments, int registrationOrLoginRequester) {
        UserAuthenticationAccountTypePickerFragment userAuthenticationAccountTypePickerFragment = new UserAuthenticationAccountTypePickerFragment();
        if(arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt(UserAuthenticationAccountTypePickerFragment.INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER, registrationOrLoginRequester);
        userAuthenticationAccountTypePickerFragment.setArguments(arguments);

        return userAuthenticationAccountTypePickerFragment;
    }

    private View mContentView;

    Button mLanteToButton;
    Button mLoginButton;

    //which fragment requested this one; decides where the login status is broadcast to

    private int mRegistrationRequester;

    private BroadcastReceiver mUserRegistrationStatusChangedBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to -1 when the key is absent. Then no requester branch in the receiver
        // matches, and the lanteto page gets enum index 0.
        mRegistrationRequester = getArguments().getInt(INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER, -1);

        //keeping track of user registration status changes occurred internally (when registration or login is successful or failed
        // etc)
        registerUserRegistrationStatusChangedBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate, not onCreateView. The receiver stays alive
        // while the view is destroyed, for example while the lanteto login fragment sits on top
        // of this one, so a status sent from there still reaches it.
        unregisterUserRegistrationStatusChangedBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null root and returned as is, so layout params from the layout's root
        // element are not tied to any container.
        mContentView = inflater.inflate(R.layout.user_authentication_account_type_picker_fragment_layout, null);

        TextView authenticationAccountTypePickerHeaderTextView = ((TextView) mContentView.findViewById(R.id.authentication_account_type_picker_header_text_view));
        // Each text view, and both buttons below, is sized in raw pixels from the same TextUtils
        // value, which keeps every label on this screen the same size.
        authenticationAccountTypePickerHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());

        TextView authenticationAccountTypePickerFacebookTextView = ((TextView) mContentView.findViewById(R.id.authentication_account_type_picker_facebook_textview));
        authenticationAccountTypePickerFacebookTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());

        TextView authenticationAccountTypePickerLantetoTextView = ((TextView) mContentView.findViewById(R.id.authentication_account_type_picker_lanteto_textview));
        authenticationAccountTypePickerLantetoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());

        // Created while the view is being built, so it is bound to that thread's Looper. The posts
        // below run page changes and dialogs on that thread, whichever thread the profile request
        // answers on.
        final Handler handler = new Handler();

        final LoginButton facebookLoginButton = (LoginButton) mContentView.findViewById(R.id.authentication_account_type_picker_facebook_login_button);
        facebookLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());

        // FacebookManager gets this fragment along with the button. Its login result comes back
        // through onActivityResult, which must keep forwarding to onLoginActivityResult.
        FacebookManager.getInstance().initLoginButton(this, facebookLoginButton, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success from the login button alone is not enough. The profile request must also
                // succeed before the terms page is shown.
                FacebookManager.getInstance().performMeRequest(loginResult.getAccessToken(), new FacebookManager.OnFacebookMeRequestFinishedListener() {
                    @Override
                    public void onSuccess() {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                showFacebookBusinessTermsPage();
                            }
                        });
                    }

                    @Override
                    public void onError(String errorTitle, String errorMessage) {

                        // Falls back to a generic message when the profile request gives none. It
                        // is copied into a final local so the Runnable can capture it.
                        if (errorMessage == null) {
                            errorMessage = getString(R.string.authentication_facebook_generall_error_message);
                        }
                        final String errorMessageFinalized = errorMessage;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialog(getWeakReferenceForActivity(), errorTitle, errorMessageFinalized, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Logs out only once the dialog is dismissed, so a failed
                                        // profile request never leaves a half-finished Facebook
                                        // session behind.
                                        FacebookManager.getInstance().logout();
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancel and login errors log out at once and show nothing. The user stays on this
                // picker and can try again.
                FacebookManager.getInstance().logout();
            }

            @Override
            public void onError(FacebookException error) {
                FacebookManager.getInstance().logout();
            }
        });


        mLanteToButton = (Button) mContentView.findViewById(R.id.authentication_account_type_picker_lanteto_login_button);
        mLanteToButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        mLanteToButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLantetoLoginRegistrationPage();
            }
        });

        return mContentView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.authentication_title_text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sent from onActivityCreated, so it fires again whenever the activity is recreated, not
        // only on the first open.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("account_selection");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on, unfiltered by requestCode. FacebookManager itself
        // decides which results belong to the login flow.
        FacebookManager.getInstance().onLoginActivityResult(requestCode, resultCode, data);
    }

    protected void showLantetoLoginRegistrationPage() {
        // The activity is reached through a weak reference. The page is added only while that
        // activity is still accessible, so a click after the activity is gone does nothing.
        if(getWeakReferenceForActivity().isActivityAccessible()) {
            // The lanteto page gets the activity's intent extras, not this fragment's arguments.
            // The requester is passed as the enum constant one place further on (NONE comes first
            // there), so the lanteto page reports the login status to the requester itself.
            addFragmentToCurrentFragmentContainer(UserAuthenticationFragment.newInstance(getWeakReferenceForActivity().get().getIntent().getExtras(),
                    UserAuthenticationFragment.RegistrationOrLoginRequester.values()[mRegistrationRequester + 1]));
        }
    }

    protected void showFacebookBusinessTermsPage() {

        // The terms fragment is added even when the activity is not accessible. In that case it
        // simply has no arguments.
        UserAuthenticationFacebookBusinessTermsFragment userAuthenticationFacebookBusinessTermsFragment = new UserAuthenticationFacebookBusinessTermsFragment();
        if(getWeakReferenceForActivity().isActivityAccessible()) {
            userAuthenticationFacebookBusinessTermsFragment.setArguments(getWeakReferenceForActivity().get().getIntent().getExtras());
        }
        addFragmentToCurrentFragmentContainer(userAuthenticationFacebookBusinessTermsFragment);
    }

    private void registerUserRegistrationStatusChangedBroadcastReceiver() {
        IntentFilter intentFilterUserRegistrationStatus = new IntentFilter();
        intentFilterUserRegistrationStatus.addAction(ACTION_USER_LOGIN_STATUS);

        // Kept in a field so that unregister in onDestroy can remove the same instance that was
        // registered here.
        mUserRegistrationStatusChangedBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // On tablets this picker is shown as a dialog and is closed by a separate local
                // broadcast. On phones it sits on the back stack and is popped instead. Either way
                // this happens before the status is forwarded.
                if (DeviceUtils.useTabletLayout()) {
                    //closing this fragment as it is used as Dialog
                    Intent closeUserAuthenticationAccountTypePickerDialogFragmentIntent = new Intent();
                    closeUserAuthenticationAccountTypePickerDialogFragmentIntent.setAction("ACTION_CLOSE_USER_AUTENTICATION_ACCOUNT_TYPE_PICKER_FRAGMENT");

                    LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(closeUserAuthenticationAccountTypePickerDialogFragmentIntent);
                } else {
                    getFragmentManager().popBackStack();
                }

                // Both the action and the extra names are rebuilt with the requester's prefix. For
                // example, requester 2 with LOGIN_SUCCESSFUL true gives action
                // "PostRatingFragment.ACTION_USER_LOGIN_STATUS" with
                // "PostRatingFragment.INTENT_PARAM_LOGIN_SUCCESSFUL" set to true.
                Intent broadcastIntentRegistrationOrLoginSuccessful = new Intent();
                if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING) {
                    broadcastIntentRegistrationOrLoginSuccessful.setAction("PostRatingFragment.ACTION_USER_LOGIN_STATUS");
                } else if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_DETAIL) {
                    broadcastIntentRegistrationOrLoginSuccessful.setAction("BaseDetailListFragment.ACTION_USER_LOGIN_STATUS");
                } else if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_FRAGMENT) {
                    broadcastIntentRegistrationOrLoginSuccessful.setAction("PhotoUploadFragment.ACTION_USER_LOGIN_STATUS");
                }

                // The checks form an else-if chain. An incoming intent with both LOGIN_SUCCESSFUL
                // and LOGIN_FAILED true is forwarded as success only, and one with no flag set is
                // forwarded with its action but no extras.
                if (intent.getBooleanExtra(INTENT_PARAM_LOGIN_SUCCESSFUL, false)) {
                    if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING) {
                        broadcastIntentRegistrationOrLoginSuccessful.putExtra("PostRatingFragment.INTENT_PARAM_LOGIN_SUCCESSFUL", true);
                    } else if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_DETAIL) {
                        broadcastIntentRegistrationOrLoginSuccessful.putExtra("BaseDetailListFragment.INTENT_PARAM_LOGIN_SUCCESSFUL", true);
                    } else if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_FRAGMENT) {
                        broadcastIntentRegistrationOrLoginSuccessful.putExtra("PhotoUploadFragment.INTENT_PARAM_LOGIN_SUCCESSFUL", true);
                    }
                } else if (intent.getBooleanExtra(INTENT_PARAM_REGISTRATION_STATUS_PENDING, false)) {
                    if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING) {
                        broadcastIntentRegistrationOrLoginSuccessful.putExtra("PostRatingFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING", true);
                    } else if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_DETAIL) {
                        broadcastIntentRegistrationOrLoginSuccessful.putExtra("BaseDetailListFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING", true);
                    } else if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_FRAGMENT) {
                        broadcastIntentRegistrationOrLoginSuccessful.putExtra("PhotoUploadFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING", true);
                    }
                } else if (intent.getBooleanExtra(INTENT_PARAM_LOGIN_FAILED, false)) {
                    if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING) {
                        broadcastIntentRegistrationOrLoginSuccessful.putExtra("PostRatingFragment.INTENT_PARAM_LOGIN_FAILED", true);
                    } else if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_DETAIL) {
                        broadcastIntentRegistrationOrLoginSuccessful.putExtra("BaseDetailListFragment.INTENT_PARAM_LOGIN_FAILED", true);
                    } else if(mRegistrationRequester == REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_FRAGMENT) {
                        broadcastIntentRegistrationOrLoginSuccessful.putExtra("PhotoUploadFragment.INTENT_PARAM_LOGIN_FAILED", true);
                    }
                }
                // Sent after the close or pop above, and every time a status arrives, even if the
                // incoming intent carried no known flag.
                LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(broadcastIntentRegistrationOrLoginSuccessful);
            }
        };
        // Registered on the application context's LocalBroadcastManager, so only broadcasts sent
        // inside this app process reach it. It is tied to the application rather than to the
        // activity, and it lives until onDestroy.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mUserRegistrationStatusChangedBroadcastReceiver, intentFilterUserRegistrationStatus);
    }

    private void unregisterUserRegistrationStatusChangedBroadcastReceiver() {
        // The field is set only in register, so the null check covers a destroy without a
        // receiver. The field is not cleared afterwards.
        if (mUserRegistrationStatusChangedBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mUserRegistrationStatusChangedBroadcastReceiver);
        }
    }
}
