/*
 * Shows the terms step of a Facebook sign-in, where the user must tick a checkbox before the app
 * logs in to its backend with the Facebook id and email. onCreateView inflates the layout, looks
 * up the controls and builds two dismiss listeners. The OK button leads to
 * requestLanteToUserNameWithFacebookUserInfo, which starts a LoginQuery with this fragment as its
 * listener. On success, the callback stores the user's id, email, name, origin and session key in
 * LantetoUser and shows the server's message; on error, it shows the error text. Dismissing either
 * dialog pops this fragment and reports the result to UserAuthenticationFragment, and the failure
 * path also logs out of Facebook.
 */
package de.lanteto.android.userauthentication;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.facebook.FacebookManager;
import de.lanteto.android.net.userauthentication.LoginFBQueryConfiguration;
import de.lanteto.android.net.userauthentication.LoginQuery;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.StringUtils;

public class UserAuthenticationFacebookBusinessTermsFragment extends BaseFragment implements LoginQuery.OnLoginQueryFinishedListener {

    public static final String USER_LOGIN_SUCCESSFUL_INTENT_PARAM = "UserAuthenticationFacebookBusinessTermsFragment.USER_LOGIN_SUCCESSFUL_INTENT_PARAM";

    private static final String LOG_TAG = UserAuthenticationFacebookBusinessTermsFragment.class.getSimpleName();

    CheckBox mBusinessTermsCheckBox;

    Button mFacebookBusinessTermsOkButton;

    Button mFacebookBusinessTermsCancelButton;

    TextView mBusinessTermsTextView;

    private DialogInterface.OnDismissListener mLoginSuccessfulDismissListener;

    private DialogInterface.OnDismissListener mLoginFailedDismissListener;

    private View mContentView;

    private TextView mTermsOfUseHyperlinkTextView;

    /**
     * Holds the running backend query, or null. Both callbacks clear it, so a new request only
     * cancels a query that is still held.
     */
    private LoginQuery mLoginQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so the layout params of the layout root are not resolved
        // against the container.
        mContentView = inflater.inflate(R.layout.user_authentication_facebook_businessterms_fragment, null);

        // Must run before the span setup below, because mTermsOfUseHyperlinkTextView is assigned
        // inside it.
        findAllUserControls();

        // The whole label, from index 0 to its length, is underlined so it reads as a link.
        SpannableString content = new SpannableString(getString(R.string.user_authentication_accept_terms_of_use));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTermsOfUseHyperlinkTextView.setText(content);
        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mTermsOfUseHyperlinkTextView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.selector_gray_drawable));
        } else {
            mTermsOfUseHyperlinkTextView.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.selector_gray_drawable));
        }

        mTermsOfUseHyperlinkTextView.setBackgroundResource(R.drawable.selector_gray_drawable);
        mTermsOfUseHyperlinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms link in whatever app handles ACTION_VIEW, but only while the
                // activity can still be reached through the weak reference.
                if (getWeakReferenceForActivity().isActivityAccessible()) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getResources().getString(R.string.business_terms_link)));
                    getWeakReferenceForActivity().get().startActivity(i);
                }
            }
        });

        // Popping the back stack removes this fragment before the success result is passed to
        // UserAuthenticationFragment.
        mLoginSuccessfulDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                getFragmentManager().popBackStack();
                UserAuthenticationFragment.onFacebookLoginResult(true);
            }
        };

        mLoginFailedDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // the facebook user is logged out as the login of this user
                // at the lanteto backend failed
                FacebookManager.getInstance().logout();
                getFragmentManager().popBackStack();

                UserAuthenticationFragment.onFacebookLoginResult(false);
            }
        };

        return mContentView;
    }

    @Override
    public String getTitle() {
        // Reads the title through the application context rather than the fragment, so no attached
        // activity is needed to get it.
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.authentication_facebook_business_terms_title_text);
    }



    private void findAllUserControls () {
        mBusinessTermsCheckBox = (CheckBox) mContentView.findViewById(R.id.user_authentication_facebook_businessterms_check_box);

        mBusinessTermsTextView = (TextView) mContentView.findViewById(R.id.user_authentication_terms_of_use_text);

        mFacebookBusinessTermsOkButton = (Button) mContentView.findViewById(R.id.user_authentication_facebook_businessterms_button_ok);
        mFacebookBusinessTermsOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                businessTermsAccepted();
            }
        });

        mFacebookBusinessTermsCancelButton = (Button) mContentView.findViewById(R.id.user_authentication_facebook_businessterms_button_cancel);
        mFacebookBusinessTermsCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                businessTermsRejected();
            }
        });
        mTermsOfUseHyperlinkTextView = (TextView) mContentView.findViewById(R.id.user_authentication_terms_of_use_hyperlink);
    }

    protected void businessTermsAccepted() {
        // Only a ticked checkbox moves on to the backend login. Otherwise a dialog asks the user
        // to accept, and this fragment stays open.
        boolean businessTermsAccepted = mBusinessTermsCheckBox.isChecked();
        if (businessTermsAccepted) {
            requestLanteToUserNameWithFacebookUserInfo();
        } else {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, getResources().getString(R.string.authentication_facebook_acceptUserAgreement_text));
        }
    }

    protected void businessTermsRejected() {
        // Rejecting logs out of Facebook and leaves this step. Unlike the dismiss listeners, this
        // path reports no result to UserAuthenticationFragment.
        FacebookManager.getInstance().logout();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onLoginQueryFinished(String userId, String userName, String email, final String message, String sessionKey) {
        // The finished query is dropped, so a later request does not try to cancel it.
        mLoginQuery = null;

        // store user token
        LantetoUser.getInstance().setAndStoreId(userId);

        // store user email
        LantetoUser.getInstance().setAndStoreEmail(email);

        // store facebook user name as lanteTo user name
        LantetoUser.getInstance().setAndStoreUsername(FacebookManager.getInstance().getFacebookUserName());

        // store facebook as origin
        LantetoUser.getInstance().setAndStoreUserOrigin("facebook");

        // The session key is stored last, after the id, email, name and origin.
        LantetoUser.getInstance().setAndStoreSessionKey(sessionKey);

        // The user data is stored even if the activity is gone. Only the confirmation dialog
        // depends on the activity being reachable, and with it the pop and the success report that
        // its dismissal triggers.
        if (getWeakReferenceForActivity().isActivityAccessible()) {

            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

                public void run() {
                    DialogUtils.showDialog(getWeakReferenceForActivity(), null, message, mLoginSuccessfulDismissListener);
                }
            });
        }
    }

    @Override
    public void onLoginQueryError(final String errorMessage, int errorId) {
        mLoginQuery = null;
        // Dismissing this dialog logs out of Facebook, pops this fragment and reports failure. Like
        // the success dialog, it is posted to the UI thread, since the callback runs on the query's.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                public void run() {
                    DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage, mLoginFailedDismissListener);
                }
            });
        }
    }

    public void requestLanteToUserNameWithFacebookUserInfo() {
        String facebookUserId = FacebookManager.getInstance().getFacebookUserId();
        String facebookUserEmail = FacebookManager.getInstance().getFacebookUserEmail();

        // Stops the login if either value is null or empty according to StringUtils.isNullOrEmpty.
        // It shows an error dialog with no dismiss listener and logs out of Facebook, and this
        // fragment stays on screen.
        if (StringUtils.isNullOrEmpty(facebookUserId, true) || StringUtils.isNullOrEmpty(facebookUserEmail, true)) {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, getString(R.string.authentication_facebook_values_error_text), null);
            FacebookManager.getInstance().logout();
            return;
        }

        // Any earlier query still held here is cancelled before it is replaced, so this field
        // refers to at most one query.
        if (mLoginQuery != null) {
            mLoginQuery.cancelQuery();
        }
        LoginFBQueryConfiguration config = new LoginFBQueryConfiguration(facebookUserId, facebookUserEmail);
        mLoginQuery = new LoginQuery(config, this);
        // The result arrives through onLoginQueryFinished or onLoginQueryError.
        mLoginQuery.start();
    }
}
