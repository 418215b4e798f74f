/*
 * Shows a screen that asks for an email address and sends a double opt-in request for it. The
 * message and email come from the arguments set by newInstance. onClick validates the input,
 * cancels any earlier query and starts a new one with this fragment as listener. The query's
 * callbacks hop to the UI thread to show the server's message. mDoubleOptInQuery holds at most one
 * query and is cleared when that query finishes, fails or the fragment is destroyed.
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
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.net.userauthentication.DoubleOptInQuery;
import de.lanteto.android.net.userauthentication.DoubleOptInQueryConfiguration;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.StringUtils;

public class DoubleOptInFragment extends BaseFragment implements View.OnClickListener, DoubleOptInQuery.OnDoubleOptInQueryFinishedListener {

    public static final String MESSAGE_INTENT_PARAM = "message";
    public static final String EMAIL_INTENT_PARAM = "email";

    private AppCompatEditText mEmailEditText;
    
    private DoubleOptInQuery mDoubleOptInQuery = null;

    /**
     * Either argument may be null; onCreateView then leaves the matching view untouched.
     */
    public static DoubleOptInFragment newInstance(String message, String email) {
      DoubleOptInFragment f = new DoubleOptInFragment();
      Bundle b = new Bundle();
      b.putString(MESSAGE_INTENT_PARAM, message);
      b.putString(EMAIL_INTENT_PARAM, email);
      f.setArguments(b);
      return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.double_opt_in_fragment, null);
        
        // TextView:
        String message = getArguments().getString(MESSAGE_INTENT_PARAM);
        if (message != null) {
            TextView textView = (TextView) contentView.findViewById(R.id.double_opt_in_fragment_textview);
            textView.setText(message);
        }
        
        // Email-Feld
        mEmailEditText = (AppCompatEditText)contentView.findViewById(R.id.double_opt_in_fragment_email_edittext);
        String email = getArguments().getString(EMAIL_INTENT_PARAM);
        if (email != null) {
            mEmailEditText.setText(email);
        }
        
        // Button
        Button sendButton = (Button) contentView.findViewById(R.id.double_opt_in_fragment_send_button);
        sendButton.setOnClickListener(this);
        
        return contentView;
    }

    @Override
    public String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.user_authentication_register_title);
    }

    @Override
    public void onClick(View v) {
        String errorDialogMessage = null;
        
        // The input is trimmed first, so whitespace-only input like "   " becomes empty and gets
        // the complete-input error rather than the invalid-email error.
        String email = mEmailEditText.getText().toString().trim();

        // email not set?
        if (StringUtils.isNullOrEmpty(email, true)) {
            errorDialogMessage = getString(R.string.user_authentication_complete_input_error);
        } else if (!AccountUtils.validateEmail(email)) {
            errorDialogMessage = getString(R.string.user_authentication_invalid_email_error);
        }
        
        // error occured?
        if (errorDialogMessage ==  null) {
            // cancel old running double opt in query
            if (mDoubleOptInQuery != null) {
                // The earlier query is cancelled before the field is overwritten, so the fragment
                // never keeps more than one query.
                mDoubleOptInQuery.cancelQuery();
            }

            // create double opt in query
            
            DoubleOptInQueryConfiguration doubleOptInQueryConfiguration = new DoubleOptInQueryConfiguration(email);
            mDoubleOptInQuery = new DoubleOptInQuery(doubleOptInQueryConfiguration, this);

            // start double opt in query
            mDoubleOptInQuery.start();
        }
        else {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorDialogMessage);
        }
        
    }

    @Override
    public void onDoubleOptInQueryFinished(final String message) {
        // Clearing the field first stops a later click or onDestroy from cancelling a query that
        // has already finished.
        mDoubleOptInQuery = null;
        // The callback may arrive off the UI thread, so the dialog is posted through
        // runOnUiThread. If the activity is gone, nothing is shown.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showDialog(getWeakReferenceForActivity(), null, message,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // pop back to account view
                                    DoubleOptInFragment.this.getFragmentManager().popBackStack();
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onDoubleOptInQueryError(final String errorMessage, final int errorCode) {
        mDoubleOptInQuery = null;
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For codes 43103 and 43104, the user is logged out and the code then shares
                    // the 43105 handling: the server message in a dialog, whose dismissal leaves
                    // this screen. Any other code shows a plain dialog and keeps the screen open
                    // so the user can try again.
                    switch (errorCode) {
                        case 43103: // 43103 => Email already registered (full account)
                        case 43104: // 43104 => User already confirmed
                            // Clears every stored user field, including the session key.
                            LantetoUser.getInstance().logout();
                            // fall through
                        case 43105: // 43105 => User already promailed

                            DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage,
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // pop back to account view
                                            DoubleOptInFragment.this.getFragmentManager().popBackStack();
                                        }
                                    });
                            break;
                        // Unknown error codes leave the fragment on the back stack so the email
                        // can be corrected.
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
        // Cancels a query still in flight when the screen goes away, so its callbacks do not
        // outlive the fragment.
        if (mDoubleOptInQuery != null) {
            mDoubleOptInQuery.cancelQuery();
            mDoubleOptInQuery = null;
        }
        super.onDestroy();
    }
}
