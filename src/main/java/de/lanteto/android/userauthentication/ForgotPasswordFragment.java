/*
 * Shows a screen that takes an email address or user name and sends a password-reset query for it.
 * It follows the same cycle as the double opt-in screen: validate on click, replace any running
 * query, and handle the callbacks on the UI thread. A success message pops the screen once its
 * dialog is dismissed. An activation-pending error instead opens the double opt-in screen, passing
 * the server message and, when the input is an email, that address. mForgotPasswordQuery holds at
 * most one query and is cleared on finish, error or destroy.
 */
package de.lanteto.android.userauthentication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.net.userauthentication.ForgotPasswordQuery;
import de.lanteto.android.net.userauthentication.ForgotPasswordQueryConfiguration;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.StringUtils;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener, ForgotPasswordQuery.OnForgotPasswordQueryFinishedListener {

    public static final String FORGOT_PASSWORD_EMAIL_OR_USERNAME_INTENT_PARAM = "emailOrUsername";

    private AppCompatEditText mEmailOrUsernameEditText;

    private ForgotPasswordQuery mForgotPasswordQuery = null;

    /**
     * The value may be null; onCreateView only prefills the field when it is set.
     */
    public static ForgotPasswordFragment newInstance(String emailOrUsername) {
        ForgotPasswordFragment f = new ForgotPasswordFragment();
        Bundle b = new Bundle();
        b.putString(FORGOT_PASSWORD_EMAIL_OR_USERNAME_INTENT_PARAM, emailOrUsername);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.forgot_password_fragment, null);

        // email/username Feld
        mEmailOrUsernameEditText = (AppCompatEditText) contentView.findViewById(R.id.forgot_password_fragment_email_or_username_edittext);
        String emailOrUsername = getArguments().getString(FORGOT_PASSWORD_EMAIL_OR_USERNAME_INTENT_PARAM);
        if (emailOrUsername != null) {
            mEmailOrUsernameEditText.setText(emailOrUsername);
        }

        // Button
        Button sendButton = (Button) contentView.findViewById(R.id.forgot_password_fragment_send_button);
        sendButton.setOnClickListener(this);

        return contentView;
    }


    @Override
    public String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.forgot_password_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the screen opening once the host activity exists.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("forgot_password");
    }

    @Override
    public void onClick(View v) {
        String errorDialogMessage = null;

        // Trimmed, so input made only of spaces counts as empty.
        String usernameOrEmail = mEmailOrUsernameEditText.getText().toString().trim();

        // email not set?
        if (StringUtils.isNullOrEmpty(usernameOrEmail, true)) {
            errorDialogMessage = getString(R.string.user_authentication_complete_input_error);
        } else { // check for a valid email or username
            boolean validEmail = AccountUtils.validateEmail(usernameOrEmail);
            boolean validUsername = AccountUtils.validateUsername(usernameOrEmail);

            if (!(validEmail || validUsername)) {
                errorDialogMessage = getString(R.string.forgot_password_invalid_email_or_username);
            }
        }

        // error occured?
        if (errorDialogMessage ==  null) {
            // cancel old running query
            if (mForgotPasswordQuery != null) {
                // Cancels the previous query before replacing the reference, so the fragment holds
                // at most one query.
                mForgotPasswordQuery.cancelQuery();
            }

            // create forgot password query
            ForgotPasswordQueryConfiguration forgotPasswordQueryConfiguration = new ForgotPasswordQueryConfiguration(usernameOrEmail);
            mForgotPasswordQuery = new ForgotPasswordQuery(forgotPasswordQueryConfiguration, this);

            // start forgot password query
            mForgotPasswordQuery.start();
        }
        else {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorDialogMessage);
        }

    }

    @Override
    public void onForgotPasswordQueryFinished(final String message) {
        // Cleared first so a later click or onDestroy does not cancel a finished query.
        mForgotPasswordQuery = null;
        // Callbacks may come from another thread. UI work is posted through runOnUiThread and
        // skipped when the activity is gone.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showDialog(getWeakReferenceForActivity(), null, message,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // pop back to account view
                                    ForgotPasswordFragment.this.getFragmentManager().popBackStack();
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onForgotPasswordQueryError(final String errorMessage, final int errorCode) {
        mForgotPasswordQuery = null;
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (errorCode) {
                        // The account exists but is not yet activated, so the user is sent to the
                        // double opt-in screen instead of a dialog.
                        case ForgotPasswordQuery.USER_STATUS_ACTIVATION_PENDING_ERROR: //No email address set for specified user.
                            // Reads the field's current text when the error arrives, which may
                            // differ from what was sent if the user edited it in the meantime.
                            String usernameOrEmail = mEmailOrUsernameEditText.getText().toString().trim();
                            DoubleOptInFragment doubleOptInFragment = null;

                            // Only input that looks like an email prefills the opt-in field. A
                            // user name is not passed on, so the field starts empty.
                            if (AccountUtils.validateEmail(usernameOrEmail)) {
                                doubleOptInFragment = DoubleOptInFragment.newInstance(errorMessage, usernameOrEmail);
                            } else {
                                // username without email set
                                doubleOptInFragment = DoubleOptInFragment.newInstance(errorMessage, null);
                            }
                            // Opens the opt-in screen on top of this one in the current container.
                            addFragmentToCurrentFragmentContainer(doubleOptInFragment);
                            break;
                        // Other errors show the message and keep this screen open for another
                        // attempt.
                        default:
                            DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a query still running when the screen is destroyed.
        if (mForgotPasswordQuery != null) {
            mForgotPasswordQuery.cancelQuery();
            mForgotPasswordQuery = null;
        }
        super.onDestroy();
    }
}
