/*
 * Shows a combined login and registration form, checks the input, runs the matching network query,
 * stores the returned account data and then tells whichever screen asked for authentication how it
 * went. The switch link flips mMode between LOGIN and REGISTER, and setContent shows or hides the
 * fields that only registration needs. A submit runs onClick, then checkForm, then
 * commitLoginRegisterForm; the query answers through the listener methods, which show a message
 * whose dismissal calls onLoginOrRegistrationResult. That method pops this fragment and sends a
 * local broadcast whose action and extra names depend on the requester passed to newInstance.
 * Facebook sign-in goes through FacebookManager, a follow-up terms page and the static
 * onFacebookLoginResult, whose broadcast reaches the receiver that lives from onCreate to
 * onDestroy.
 */
package de.lanteto.android.userauthentication;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.facebook.FacebookManager;
import de.lanteto.android.net.userauthentication.LoginQuery;
import de.lanteto.android.net.userauthentication.LoginQueryConfiguration;
import de.lanteto.android.net.userauthentication.RegistrationQuery;
import de.lanteto.android.net.userauthentication.RegistrationQueryConfiguration;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.utils.TextUtils;

/**
 * Deprecation warnings are suppressed for setBackgroundDrawable, which is only called on devices
 * below API 16, where setBackground does not exist.
 */
@SuppressWarnings("deprecation")
public class UserAuthenticationFragment extends BaseFragment implements View.OnClickListener,
        LoginQuery.OnLoginQueryFinishedListener, RegistrationQuery.OnRegistrationQueryFinishedListener {

    private static final String LOG_TAG = "LantetoRegistrationLoginActivity";

    public static final String USER_LOGIN_SUCCESSFUL_INTENT_PARAM = "userLoginSuccessful";

    /**
     * Each query field holds the query in flight or null; cancelUserAuthenticationQueries and the
     * query's own result callbacks set it back to null.
     */
    private LoginQuery mLoginQuery = null;
    private RegistrationQuery mRegisterQuery = null;
    /**
     * Created in onActivityCreated, so it is null before then; onDestroy checks for null before
     * dismissing it.
     */
    private ProgressDialog mProgressDialog;

    private View mContentView;

    /**
     * This initial REGISTER is always replaced in onCreate, by LOGIN on first creation or by the
     * saved mode on recreation.
     */
    private AuthenticationMode mMode = AuthenticationMode.REGISTER;

    private TextView mTermsOfUseHyperlinkTextView;

    private RelativeLayout mTermsOfUseRelativeLayout;

    private TextView mLoginRegisterSwitchLink;

    private TextView mLoginRegisterSwitchPrefix;

    private CheckBox mCheckTermsOfUseCheckBox;

    private CheckBox mCheckShowPasswordCheckBox;

    private Button mRegisterLoginButton;

    private TextView mForgotPasswordLinkTextView;

    private LoginButton mFacebookLoginButton;

    /**
     * Decoded from the arguments in onCreate; onLoginOrRegistrationResult uses it to choose which
     * action and extra names the final broadcast carries.
     */
    private RegistrationOrLoginRequester mRegistrationRequester;

    /**
     * Created in onCreateView and attached to the success dialogs, so the result is handed on only
     * after the user closes the message, not when the query returns.
     */
    private DialogInterface.OnDismissListener mLoginSuccessfulDismissListener;

    private DialogInterface.OnDismissListener mRegisterSuccessfulDismissListener;

    private AppCompatEditText mUsernameField;

    private AppCompatEditText mUserEmailField;

    private AppCompatEditText mUserPasswordField;

    private AppCompatEditText mUserPasswordRepetitionField;

    /**
     * Arguments key under which newInstance stores the requester's ordinal.
     */
    public static final String INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER =
            "UserAuthenticationFragment.INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER";

    /**
     * These two extras and INTENT_PARAM_LOGIN_FAILED go on the internal result intent;
     * onLoginOrRegistrationResult reads each with a default of false and copies it under the
     * requester's own extra name.
     */
    public static final String INTENT_PARAM_REGISTRATION_STATUS_PENDING =
            "UserAuthenticationFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING";

    public static final String INTENT_PARAM_LOGIN_SUCCESSFUL = "UserAuthenticationFragment.INTENT_PARAM_LOGIN_SUCCESSFUL";

    public static final String INTENT_PARAM_LOGIN_FAILED = "UserAuthenticationFragment.INTENT_PARAM_LOGIN_FAILED";

    /**
     * Set on the internal intents built by the dismiss listeners; onLoginOrRegistrationResult
     * reads only their extras, never this action.
     */
    public static final String ACTION_USER_LOGIN_STATUS = "UserAuthenticationFragment.ACTION_USER_LOGIN_STATUS";

    /**
     * Local broadcast action sent by onFacebookLoginResult and matched by the receiver built in
     * registerOnFacebookLoginResultBroadcastReceiver.
     */
    public static final String ACTION_RECEIVE_FACEBOOK_LOGIN_RESULT = "ACTION_RECEIVE_FACEBOOK_LOGIN_RESULT";

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the fragment's whole
     * life, including while its view is gone on the back stack.
     */
    private BroadcastReceiver mOnFacebookLoginResultBroadcastReceiver;

    private BroadcastReceiver mUserRegistrationStatusChangedBroadcastReceiver;

    /**
     * This key and the ones after it are written in onSaveInstanceState; onCreate reads the mode
     * key back and onCreateView reads the field keys.
     */
    public static final String USERNAME_INSTANCE_BUNDLE_KEY = "username";

    public static final String EMAIL_INSTANCE_BUNDLE_KEY = "email";

    public static final String PASSWORD_INSTANCE_BUNDLE_KEY = "password";

    public static final String PASSWORD_REPETITION_INSTANCE_BUNDLE_KEY = "passwordRepetition";

    public static final String SHOW_PASSWORD_INSTANCE_BUNDLE_KEY = "showPassword";

    public static final String AUTHENTICATION_MODE_INSTANCE_BUNDLE_KEY = "authenticationMode";

    /**
     * Passed through the arguments by ordinal, so reordering these constants changes what already
     * stored bundles decode to. Each constant except NONE maps to one action and extra prefix in
     * onLoginOrRegistrationResult.
     */
    public static enum RegistrationOrLoginRequester {

        /**
         * no registration or login query are requested by the user.
         */
        REGISTRATION_OR_LOGIN_REQUESTER_NONE,

        /**
         * the photo upload on the detail page has requested a registration or
         * login.
         */
        REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_DETAIL,

        /**
         * the photo upload fragment has requested a registration or login.
         */
        REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_FRAGMENT,

        /**
         * the post rating fragment has requested a registration or login.
         */
        REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING,

        /**
         * the entry save manager has requested a registration or login.
         */
        REGISTRATION_OR_LOGIN_REQUESTER_SAVE_ENTRY,

        /**
         * the notepad fragment has requested a registration or login.
         */
        REGISTRATION_OR_LOGIN_REQUESTER_NOTEPAD
    }

    /**
     * Saved across recreation by ordinal: REGISTER is 0 and LOGIN is 1.
     */
    private static enum AuthenticationMode {
        /**
         * For performing a registration.
         */
        REGISTER,

        /**
         * For performing a login.
         */
        LOGIN
    }

    /**
     * Writes the requester's ordinal into the given bundle, which is changed in place, or into a
     * new bundle when null is passed. The requester must not be null, since ordinal() is called on
     * it. Example: REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING is stored as 3.
     */
    public static UserAuthenticationFragment newInstance(Bundle arguments,
            RegistrationOrLoginRequester registrationOrLoginRequester) {
        UserAuthenticationFragment fragment = new UserAuthenticationFragment();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt(INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER, registrationOrLoginRequester.ordinal());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the stored ordinal back into the enum, falling back to NONE when the key is
        // absent; for example 3 gives REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING.
        mRegistrationRequester = RegistrationOrLoginRequester.values()[getArguments().getInt(
                INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER,
                RegistrationOrLoginRequester.REGISTRATION_OR_LOGIN_REQUESTER_NONE.ordinal())];
        // A fresh fragment opens in login mode; a recreated one takes the saved ordinal, and a
        // bundle without that key yields 0, which is REGISTER.
        if (savedInstanceState == null) {
            mMode = AuthenticationMode.LOGIN;
        } else {
            mMode = AuthenticationMode.values()[savedInstanceState.getInt(AUTHENTICATION_MODE_INSTANCE_BUNDLE_KEY)];
        }

        // Registered here rather than with the view, so a Facebook result broadcast still reaches
        // this fragment while its view is destroyed.
        registerOnFacebookLoginResultBroadcastReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog needs the activity as its context, which is attached by this point;
        // commitLoginRegisterForm assumes the dialog already exists.
        mProgressDialog = new ProgressDialog(getWeakReferenceForActivity().get());

        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(this.getString(R.string.progress_dialog_network));

        // Because the dialog is cancelable, backing out of the wait also cancels and forgets
        // whichever query is running.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUserAuthenticationQueries();
            }
        });
    }

    @Override
    public String getTitle() {
        // The title follows the current mode; setContent calls setTitle after each mode change so
        // the shown title updates.
        return (mMode == AuthenticationMode.REGISTER? LantetoApplication.getComponent().context().getApplicationContext()
                .getString(R.string.user_authentication_register_title): LantetoApplication.getComponent().context().getApplicationContext()
                        .getString(R.string.user_authentication_login_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup below depends on this layout; setContent at the end needs all of these
        // fields set.
        mContentView = inflater.inflate(R.layout.user_authentication_fragment, null);

        mUsernameField = (AppCompatEditText) mContentView.findViewById(R.id.user_authentication_user_name);
        mUserEmailField = (AppCompatEditText) mContentView.findViewById(R.id.user_authentication_user_email);
        mUserPasswordField = (AppCompatEditText) mContentView.findViewById(R.id.user_authentication_user_password);
        mUserPasswordRepetitionField = (AppCompatEditText) mContentView.findViewById(R.id.user_authentication_user_password_repeat);

        mCheckShowPasswordCheckBox = (CheckBox) mContentView.findViewById(R.id.user_authentication_show_password_check_box);
        // The show-password box, the submit button and the terms box all route to onClick(View),
        // which tells them apart by reference.
        mCheckShowPasswordCheckBox.setOnClickListener(this);


        mRegisterLoginButton = (Button) mContentView.findViewById(R.id.user_authentication_register_login_button);
        // The button label stays the same in both modes; only the hints, visible fields and switch
        // text change.
        mRegisterLoginButton.setText(getString(R.string.user_authentication_send_button_label));
        mRegisterLoginButton.setOnClickListener(this);

        mCheckTermsOfUseCheckBox = (CheckBox) mContentView.findViewById(R.id.user_authentication_terms_of_use_check_box);
        // set the terms of use onClickListener.
        mCheckTermsOfUseCheckBox.setOnClickListener(this);

        mTermsOfUseRelativeLayout = (RelativeLayout) mContentView
                .findViewById(R.id.user_authentication_terms_of_use_relative_layout);

        mTermsOfUseHyperlinkTextView = (TextView) mContentView
                .findViewById(R.id.user_authentication_terms_of_use_hyperlink);
        SpannableString content = new SpannableString(getString(R.string.user_authentication_accept_terms_of_use));
        // The underline covers the whole string, from index 0 to its length, so the text looks
        // like a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTermsOfUseHyperlinkTextView.setText(content);
        // setBackground only exists from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable with the same selector drawable; the same split is repeated for
        // the other two links.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mTermsOfUseHyperlinkTextView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_drawable));
        } else {
            mTermsOfUseHyperlinkTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_drawable));
        }
        mTermsOfUseHyperlinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browser is started only when the hosting activity can still be reached
                // through the weak reference; otherwise the tap does nothing.
                if (getWeakReferenceForActivity().isActivityAccessible()) {
                    getWeakReferenceForActivity()
                            .get()
                            .startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(
                                            R.string.business_terms_link))));
                }
            }
        });

        // Initialize the login register switch link.
        mLoginRegisterSwitchLink = (TextView) mContentView
                .findViewById(R.id.user_authentication_login_register_switch_link);
        mLoginRegisterSwitchPrefix = (TextView) mContentView
                .findViewById(R.id.user_authentication_login_register_switch_prefix);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mLoginRegisterSwitchLink.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_drawable));
        } else {
            mLoginRegisterSwitchLink.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_drawable));
        }
        // Toggling only flips mMode and reruns setContent; text already typed stays in the fields,
        // including hidden ones.
        mLoginRegisterSwitchLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMode == AuthenticationMode.LOGIN) {
                    mMode = AuthenticationMode.REGISTER;
                } else {
                    mMode = AuthenticationMode.LOGIN;
                }
                setContent();
            }
        });

        mForgotPasswordLinkTextView = (TextView) mContentView
                .findViewById(R.id.user_authentication_forgot_password_link);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mForgotPasswordLinkTextView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_drawable));
        } else {
            mForgotPasswordLinkTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_drawable));
        }
        mForgotPasswordLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value for the forgot-password screen is chosen in order: stored account
                // email, then the trimmed username field if StringUtils does not call it null or
                // empty, then the trimmed email field, which may be empty. Example: no stored
                // email and username "  anna " gives "anna".
                String usernameOrEmail;

                if (LantetoUser.getInstance().getEmail() != null) {
                    usernameOrEmail = LantetoUser.getInstance().getEmail();
                } else if (!StringUtils.isNullOrEmpty(mUsernameField.getText().toString(), true)) {
                    usernameOrEmail = mUsernameField.getText().toString().trim();
                } else {
                    usernameOrEmail = mUserEmailField.getText().toString().trim();
                }
                addFragmentToCurrentFragmentContainer(ForgotPasswordFragment.newInstance(usernameOrEmail));
            }
        });

        // Login success reports LOGIN_SUCCESSFUL as true and leaves the other two extras absent,
        // so the requester sees them as false.
        mLoginSuccessfulDismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent();
                intent.setAction(UserAuthenticationFragment.ACTION_USER_LOGIN_STATUS);
                intent.putExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_SUCCESSFUL, true);
                onLoginOrRegistrationResult(intent);
            }
        };

        // Registration success reports REGISTRATION_STATUS_PENDING rather than a login success, so
        // the requester sees the account as not yet logged in.
        mRegisterSuccessfulDismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent();
                intent.setAction(UserAuthenticationFragment.ACTION_USER_LOGIN_STATUS);
                intent.putExtra(UserAuthenticationFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING, true);
                onLoginOrRegistrationResult(intent);
            }
        };

        // Prefill the stored username on first creation.
        if (savedInstanceState == null) {
            // The stored username is prefilled only on first creation; after recreation the saved
            // field text is used instead.
            if (LantetoUser.getInstance().getUsername() != null) {
                mUsernameField.setText(LantetoUser.getInstance().getUsername());
            }
        } else {
            // Restore form content
            mUsernameField.setText(savedInstanceState.getString(USERNAME_INSTANCE_BUNDLE_KEY));
            mUserEmailField.setText(savedInstanceState.getString(EMAIL_INSTANCE_BUNDLE_KEY));
            mUserPasswordField.setText(savedInstanceState.getString(PASSWORD_INSTANCE_BUNDLE_KEY));
            mUserPasswordRepetitionField.setText(savedInstanceState.getString(PASSWORD_REPETITION_INSTANCE_BUNDLE_KEY));
            mCheckShowPasswordCheckBox.setChecked(savedInstanceState.getBoolean(SHOW_PASSWORD_INSTANCE_BUNDLE_KEY));
        }

        // Created while onCreateView runs on the main thread, so runnables posted to it later run
        // on that thread, which the Facebook callbacks use for UI work.
        final Handler handler = new Handler();

        mFacebookLoginButton = (LoginButton) mContentView.findViewById(R.id.facebook_login_button);
        mFacebookLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        // This fragment is passed in, and its onActivityResult forwards the login activity's
        // result back to FacebookManager.
        FacebookManager.getInstance().initLoginButton(this, mFacebookLoginButton, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // A successful SDK login is followed by a me request; only when that also succeeds
                // does the terms page appear.
                FacebookManager.getInstance().performMeRequest(loginResult.getAccessToken(),
                        new FacebookManager.OnFacebookMeRequestFinishedListener() {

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
                            public void onError(final String errorTitle, String errorMessage) {
                                // A null message is replaced by the generic Facebook error string,
                                // while the title is passed through as it is.
                                final String errorMessageFinalized = errorMessage != null? errorMessage :
                                        getString(R.string.authentication_facebook_generall_error_message);
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                            DialogUtils.showDialog(
                                                    getWeakReferenceForActivity(),
                                                    errorTitle,
                                                    errorMessageFinalized,
                                                    new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            // Closing the error dialog logs out of Facebook, so
                                                            // the next attempt starts without the session just
                                                            // opened.
                                                            FacebookManager.getInstance().logout();
                                                        }
                                                    }
                                            );
                                    }
                                });
                            }
                        });
            }

            @Override
            public void onCancel() {
                // Cancelling or failing the SDK login also logs out, and no result broadcast is
                // sent in either case.
                FacebookManager.getInstance().logout();
            }

            @Override
            public void onError(FacebookException error) {
                FacebookManager.getInstance().logout();
            }
        });

        // Applies the mode to the freshly found views; it must come after all the lookups above.
        setContent();

        return mContentView;
    }

    /**
     * Hands the Facebook flow on to a terms screen added to the current container. When the
     * activity is reachable, its launch intent's extras become the new fragment's arguments;
     * otherwise the fragment has none.
     */
    protected void showFacebookBusinessTermsPage() {

        final UserAuthenticationFacebookBusinessTermsFragment businessTermsFragment
                = new UserAuthenticationFacebookBusinessTermsFragment();
        if(getWeakReferenceForActivity().isActivityAccessible()){
            businessTermsFragment.setArguments(getWeakReferenceForActivity().get().getIntent().getExtras());
        }

        addFragmentToCurrentFragmentContainer(businessTermsFragment);
    }

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The masking is set from the checkbox after the framework has restored view state, so
		// fields and box agree after recreation.
		setPasswordVisibility(mCheckShowPasswordCheckBox.isChecked());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save form content
		outState.putString(USERNAME_INSTANCE_BUNDLE_KEY, mUsernameField.getText().toString());
		outState.putString(EMAIL_INSTANCE_BUNDLE_KEY, mUserEmailField.getText().toString());
		outState.putString(PASSWORD_INSTANCE_BUNDLE_KEY, mUserPasswordField.getText().toString());
		outState.putString(PASSWORD_REPETITION_INSTANCE_BUNDLE_KEY, mUserPasswordRepetitionField.getText()
		        .toString());
		outState.putBoolean(SHOW_PASSWORD_INSTANCE_BUNDLE_KEY, mCheckShowPasswordCheckBox.isChecked());
		// The mode is saved as its ordinal so onCreate restores the same form after recreation.
		outState.putInt(AUTHENTICATION_MODE_INSTANCE_BUNDLE_KEY, mMode.ordinal());
	}

    /**
     * Sets the user interface. The displayed views depend on whether this
     * fragment is in registration or login mode.
     */
    private void setContent() {
        // Registration shows the email, password repetition and terms views and hides the
        // forgot-password link and the Facebook button.
        if (mMode == AuthenticationMode.REGISTER) {

            mUsernameField.setHint(getString(R.string.user_authentication_register_username_field_hint_text));
            mUserEmailField.setHint(getString(R.string.user_authentication_email_field_hint_text));

            mUserEmailField.setVisibility(View.VISIBLE);

            mUserPasswordRepetitionField.setVisibility(View.VISIBLE);

            mTermsOfUseRelativeLayout.setVisibility(View.VISIBLE);

            mTermsOfUseHyperlinkTextView.setVisibility(View.VISIBLE);

            mLoginRegisterSwitchLink.setText(R.string.user_authentication_login_link);

            mLoginRegisterSwitchPrefix.setText(R.string.user_authentication_login_hint);

            mForgotPasswordLinkTextView.setVisibility(View.GONE);

            mFacebookLoginButton.setVisibility(View.GONE);

            // A screen event is sent on every call, which means on each view creation and on each
            // mode toggle.
            GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("register");
        }

        else if (mMode == AuthenticationMode.LOGIN) {
            // Login hides the registration-only views and shows the forgot-password link and the
            // Facebook button; the username field here may hold either a username or an email.
            mUsernameField.setHint(getString(R.string.user_authentication_login_username_field_hint_text));
            mUserPasswordField.setHint(getString(R.string.user_authentication_password_field_hint_text));

            mUserEmailField.setVisibility(View.GONE);

            mUserPasswordRepetitionField.setVisibility(View.GONE);

            mTermsOfUseRelativeLayout.setVisibility(View.GONE);

            mTermsOfUseHyperlinkTextView.setVisibility(View.GONE);

            mLoginRegisterSwitchLink.setText(R.string.user_authentication_registration_link);

            mLoginRegisterSwitchPrefix.setText(R.string.user_authentication_registration_hint);

            mForgotPasswordLinkTextView.setVisibility(View.VISIBLE);

            mFacebookLoginButton.setVisibility(View.VISIBLE);

            GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("login");
        }

        // Set the title now, which may vary dependent on the authentication
        // mode.
        setTitle();
    }

    @Override
    public final void onClick(View v) {
        // The submit button commits only when checkForm passes. The terms checkbox has no branch
        // here; its checked state is simply read later by checkForm.
        if (v == mRegisterLoginButton) {
            if (checkForm()) {
                commitLoginRegisterForm();
            }
        } else if (v == mCheckShowPasswordCheckBox) {
			setPasswordVisibility(mCheckShowPasswordCheckBox.isChecked());
        } 
    }

	/**
	 * A null transformation shows plain text and PasswordTransformationMethod masks it; both
	 * password fields always change together.
	 */
	private void setPasswordVisibility(boolean visible) {
		if(visible){
			mUserPasswordField.setTransformationMethod(null);
			mUserPasswordRepetitionField.setTransformationMethod(null);
		} else {
			mUserPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mUserPasswordRepetitionField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

    /**
     * Checks the user input of the registration/login form fields. Returns a
     * boolean value indicating, if the user entered valid data.
     * 
     * @return a boolean value indicating, if the entered user credentials are
     *         valid.
     */
    private boolean checkForm() {
        boolean formValid = false;
        // All four inputs are trimmed before checking, and the same trimmed values are what
        // commitLoginRegisterForm later sends.
        String userName = mUsernameField.getText().toString().trim();
        String email = mUserEmailField.getText().toString().trim();
        String pwd = mUserPasswordField.getText().toString().trim();
        String pwdRep = mUserPasswordRepetitionField.getText().toString().trim();

        String errorDialogMessage = null;

        if (mMode == AuthenticationMode.REGISTER) {
            // Registration checks run in order, and only the first failure is reported: any empty
            // field, then an invalid username, then an invalid email, and only when all of those
            // pass, the unchecked terms box. Example: an empty email with an invalid username
            // reports the incomplete-input message.
            if (StringUtils.isNullOrEmpty(userName, false) || StringUtils.isNullOrEmpty(email, false) || StringUtils.isNullOrEmpty(pwd, false)
                    || StringUtils.isNullOrEmpty(pwdRep, false)) {
                errorDialogMessage = getString(R.string.user_authentication_complete_input_error);
            } else if (!AccountUtils.validateUsername(userName)) {
                errorDialogMessage = getString(R.string.user_authentication_invalid_username_error);
            } else if (!AccountUtils.validateEmail(email)) {
                errorDialogMessage = getString(R.string.user_authentication_invalid_email_error);
            }

            if (errorDialogMessage == null) {
                if (!mCheckTermsOfUseCheckBox.isChecked()) {
                    errorDialogMessage = getString(R.string.user_authentication_please_accept_terms_of_use_error);
                }
            }
        } else if (mMode == AuthenticationMode.LOGIN) {
            // Login starts from the invalid-username-or-email message, swaps it for the
            // incomplete-input message when the field is empty, and clears it when either
            // validator accepts the value. The password field is not checked in this mode.
            errorDialogMessage = getString(R.string.user_authentication_invalid_username_or_email_error);
            if (userName.equals("")) {
                errorDialogMessage = getString(R.string.user_authentication_complete_input_error);
            } else if (AccountUtils.validateEmail(userName) || AccountUtils.validateUsername(userName)) {
                errorDialogMessage = null;
            }
        }

        // Any failure shows one untitled dialog with no dismiss action and returns false, so
        // nothing is sent.
        if (errorDialogMessage != null) {
            DialogUtils.showDialog(
                    getWeakReferenceForActivity(),
                    null,
                    errorDialogMessage,
                    null);
        } else {
            formValid = true;
        }
        return formValid;
    }

    private void commitLoginRegisterForm() {

        // Both queries are cancelled and set to null first, so at most one query runs at a time
        // and a new submit replaces any earlier one.
        cancelUserAuthenticationQueries();

        String username = mUsernameField.getText().toString().trim();
        String password = mUserPasswordField.getText().toString().trim();

        if (mMode == AuthenticationMode.LOGIN) {
            // The progress dialog is shown only when the activity is reachable, but the query
            // starts either way.
            if (getWeakReferenceForActivity().isActivityAccessible()) {
                mProgressDialog.setTitle(getString(R.string.user_authentication_login_title));
                mProgressDialog.show();
            }
            if (mLoginQuery != null) {
                mLoginQuery.cancelQuery();
            }
            // Login sends the trimmed username field, which may contain an email, and the trimmed
            // password.
            LoginQueryConfiguration config = new LoginQueryConfiguration(username, password);
            mLoginQuery = new LoginQuery(config, this);
            mLoginQuery.start();
        } else if (mMode == AuthenticationMode.REGISTER) {
            String email = mUserEmailField.getText().toString().trim();
            String passwordRepetition = mUserPasswordRepetitionField.getText().toString().trim();

            if (getWeakReferenceForActivity().isActivityAccessible()) {
                mProgressDialog.setTitle(getString(R.string.user_authentication_register_title));
                mProgressDialog.show();
            }
            if (mRegisterQuery != null) {
                mRegisterQuery.cancelQuery();
            }
            // Registration sends all four trimmed values.
            RegistrationQueryConfiguration config = new RegistrationQueryConfiguration(username, email, password,
                    passwordRepetition);
            mRegisterQuery = new RegistrationQuery(config, this);
            mRegisterQuery.start();
        }
    }

    /**
     * Does nothing for a query that is already null; it is called before each submit, when the
     * progress dialog is cancelled and from onDestroy.
     */
    private void cancelUserAuthenticationQueries() {
        if (mLoginQuery != null) {
            mLoginQuery.cancelQuery();
            mLoginQuery = null;
        }
        if (mRegisterQuery != null) {
            mRegisterQuery.cancelQuery();
            mRegisterQuery = null;
        }
    }

    @Override
    public void onLoginQueryFinished(String userId, final String username, String email, final String message,
            final String sessionKey) {

        // The reference is dropped first, so a later cancel does not touch a query that has
        // already finished.
        mLoginQuery = null;
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            // Dialog work is posted with runOnUiThread, so it runs on the main thread whatever
            // thread the query reports on.
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.dismiss();
                    DialogUtils.showDialog(
                            getWeakReferenceForActivity(),
                            null,
                            message,
                            mLoginSuccessfulDismissListener);
                }
            });
        }
        // Account data is stored outside the reachability check, so it is saved even when no
        // dialog can be shown; in that case the result is never handed on, because that happens
        // only on dialog dismissal.
        storeAuthenticationData(userId, username, email, sessionKey);

        // Send Google report
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("login_success");
    }

    @Override
    public void onLoginQueryError(final String errorMessage, final int errorCode) {
        mLoginQuery = null;
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.dismiss();
                    switch (errorCode) {
                    // An account still waiting for activation opens the double opt-in screen with
                    // the server message and the email field's text instead of an error dialog.
                    case LoginQuery.USER_STATUS_ACTIVATION_PENDING_ERROR:
                        addFragmentToCurrentFragmentContainer(DoubleOptInFragment.newInstance(errorMessage,
                                mUserEmailField.getText().toString()));
                        break;
                    default:
                        // Any other error code shows the message with no dismiss action, so the
                        // form stays open for another try.
                        DialogUtils.showDialog(
                                getWeakReferenceForActivity(),
                                null,
                                errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public void onRegistrationQueryFinished(String userId, final String username, String email, final String message,
            final String sessionKey) {
        // Same pattern as login: drop the reference, close the progress dialog, show the message
        // and store the account data.
        mRegisterQuery = null;
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.dismiss();
                    DialogUtils.showDialog(getWeakReferenceForActivity(),
                            null, message,
                            mRegisterSuccessfulDismissListener);
                }
            });
        }
        storeAuthenticationData(userId, username, email, sessionKey);

        // Send Google report
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("registration_success");
    }

    @Override
    public void onRegistrationQueryError(final String errorMessage, int errorCode) {
        // A registration error only shows the message; unlike login, no error code gets special
        // treatment.
        mRegisterQuery = null;
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.dismiss();
                    DialogUtils.showDialog(getWeakReferenceForActivity(),
                            null, errorMessage);
                }
            });
        }
    }

    /**
     * Stores the given user authentication data and the user origin.
     * 
     * @param userId
     *            the user-id of the account.
     * @param username
     *            the user-name of the account.
     * @param email
     *            the e-mail address of the account.
     * @param sessionKey
     *            the session-key for the account.
     */
    public void storeAuthenticationData(String userId, String username, String email, String sessionKey) {
        // Each value is written through the shared user instance, followed by a fixed origin value
        // that does not depend on the login method.
        LantetoUser.getInstance().setAndStoreId(userId);
        LantetoUser.getInstance().setAndStoreUsername(username);
        LantetoUser.getInstance().setAndStoreEmail(email);
        LantetoUser.getInstance().setAndStoreSessionKey(sessionKey);
        LantetoUser.getInstance().setAndStoreUserOrigin("11880.com");
    }

    @Override
    public void onDestroy() {
        // Cancel the user authentication queries
        cancelUserAuthenticationQueries();
        // A dialog still showing when its activity goes away leaks its window, so it is closed
        // here along with the cancelled queries.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Unregister the broadcast receiver
        unregisterOnFacebookLoginResultBroadcastReceiver();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogWrapper.d("Facebook", "UserAuthenticationFragment: onActivityResult()");
        // Forwards the result so the SDK login started from the Facebook button in this fragment
        // can complete and call back into the FacebookCallback.
        FacebookManager.getInstance().onLoginActivityResult(requestCode, resultCode, data);
    }

    private void onLoginOrRegistrationResult(Intent intent) {
        // Hides the keyboard first, then pops the top entry of this fragment manager's back stack
        // and closes the authentication dialog fragment.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().hideKeyboard();
        }

        getFragmentManager().popBackStack();

        // Dismiss the authentication dialog fragment
        UserAuthenticationDialogFragment.dismissFragment();

        Intent broadcastIntentRegistrationOrLoginSuccessful = new Intent();
        // Translates the three internal extras into names the requester listens for, each
        // defaulting to false. Example: for NOTEPAD after login success, the action is
        // "NotepadFragment.ACTION_USER_LOGIN_STATUS" with LOGIN_SUCCESSFUL true and the other two
        // false.
        switch (mRegistrationRequester) {
        case REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING:
            broadcastIntentRegistrationOrLoginSuccessful.setAction("PostRatingFragment.ACTION_USER_LOGIN_STATUS");
            broadcastIntentRegistrationOrLoginSuccessful.putExtra("PostRatingFragment.INTENT_PARAM_LOGIN_SUCCESSFUL",
                    intent.getBooleanExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_SUCCESSFUL, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra(
                    "PostRatingFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING", intent.getBooleanExtra(
                            UserAuthenticationFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra("PostRatingFragment.INTENT_PARAM_LOGIN_FAILED",
                    intent.getBooleanExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_FAILED, false));
            break;
        case REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_DETAIL:
            broadcastIntentRegistrationOrLoginSuccessful.setAction("BaseDetailListFragment.ACTION_USER_LOGIN_STATUS");
            broadcastIntentRegistrationOrLoginSuccessful.putExtra(
                    "BaseDetailListFragment.INTENT_PARAM_LOGIN_SUCCESSFUL", intent.getBooleanExtra(
                            UserAuthenticationFragment.INTENT_PARAM_LOGIN_SUCCESSFUL, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra(
                    "BaseDetailListFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING", intent.getBooleanExtra(
                            UserAuthenticationFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra("BaseDetailListFragment.INTENT_PARAM_LOGIN_FAILED",
                    intent.getBooleanExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_FAILED, false));
            break;
        case REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_FRAGMENT:
            broadcastIntentRegistrationOrLoginSuccessful.setAction("PhotoUploadFragment.ACTION_USER_LOGIN_STATUS");
            broadcastIntentRegistrationOrLoginSuccessful.putExtra(
                    "PhotoUploadFragment.INTENT_PARAM_LOGIN_SUCCESSFUL", intent.getBooleanExtra(
                            UserAuthenticationFragment.INTENT_PARAM_LOGIN_SUCCESSFUL, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra(
                    "PhotoUploadFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING", intent.getBooleanExtra(
                            UserAuthenticationFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra("PhotoUploadFragment.INTENT_PARAM_LOGIN_FAILED",
                    intent.getBooleanExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_FAILED, false));
            break;
        case REGISTRATION_OR_LOGIN_REQUESTER_SAVE_ENTRY:
            broadcastIntentRegistrationOrLoginSuccessful.setAction("SaveEntryManager.ACTION_USER_LOGIN_STATUS");
            broadcastIntentRegistrationOrLoginSuccessful.putExtra("SaveEntryManager.INTENT_PARAM_LOGIN_SUCCESSFUL",
                    intent.getBooleanExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_SUCCESSFUL, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra(
                    "SaveEntryManager.INTENT_PARAM_REGISTRATION_STATUS_PENDING", intent.getBooleanExtra(
                            UserAuthenticationFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra("SaveEntryManager.INTENT_PARAM_LOGIN_FAILED",
                    intent.getBooleanExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_FAILED, false));
            break;
        case REGISTRATION_OR_LOGIN_REQUESTER_NOTEPAD:
            broadcastIntentRegistrationOrLoginSuccessful.setAction("NotepadFragment.ACTION_USER_LOGIN_STATUS");
            broadcastIntentRegistrationOrLoginSuccessful.putExtra("NotepadFragment.INTENT_PARAM_LOGIN_SUCCESSFUL",
                    intent.getBooleanExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_SUCCESSFUL, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra("NotepadFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING",
                    intent.getBooleanExtra(UserAuthenticationFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING, false));
            broadcastIntentRegistrationOrLoginSuccessful.putExtra("NotepadFragment.INTENT_PARAM_LOGIN_FAILED",
                    intent.getBooleanExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_FAILED, false));
            break;
        // For REGISTRATION_OR_LOGIN_REQUESTER_NONE the intent gets no action and no extras, yet it
        // is still broadcast below.
        default:
            break;
        }
        // The local broadcast is delivered only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(
                broadcastIntentRegistrationOrLoginSuccessful);
    }

    private void registerOnFacebookLoginResultBroadcastReceiver() {
        IntentFilter intentFilterFacebookLoginResult = new IntentFilter();
        intentFilterFacebookLoginResult.addAction(ACTION_RECEIVE_FACEBOOK_LOGIN_RESULT);
        // The received intent is forwarded unchanged, so its LOGIN_SUCCESSFUL or LOGIN_FAILED
        // extra is what onLoginOrRegistrationResult copies for the requester.
        mOnFacebookLoginResultBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                onLoginOrRegistrationResult(intent);
            }

        };
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(
                mOnFacebookLoginResultBroadcastReceiver, intentFilterFacebookLoginResult);
    }

    private void unregisterOnFacebookLoginResultBroadcastReceiver() {
        // The null check covers the case where onCreate never registered the receiver.
        if (mOnFacebookLoginResultBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(
                    mOnFacebookLoginResultBroadcastReceiver);
        }
    }

    /**
     * Static, so code without a reference to this fragment can report the Facebook outcome. It
     * reaches an instance only while that instance's receiver is registered, and exactly one of
     * the two extras is set to true.
     */
    public static final void onFacebookLoginResult(boolean success) {
        Intent intent = new Intent();
        intent.setAction(UserAuthenticationFragment.ACTION_RECEIVE_FACEBOOK_LOGIN_RESULT);
        if (success) {
            intent.putExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_SUCCESSFUL, true);
        } else {
            intent.putExtra(UserAuthenticationFragment.INTENT_PARAM_LOGIN_FAILED, true);
        }
        // LocalBroadcastManager delivers this asynchronously on the main thread, so the receiver
        // runs after the caller returns.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
    }

}
