/*
 * Lets the user write a message about one entry: the entry's title and id come from the fragment
 * arguments, and the subject choices come from the EntryMessagePresetValues singleton. Tapping
 * send runs checkUserEnteredData, which stops at the first missing field and shows an error
 * dialog. When every check passes, sendButtonClicked builds an EntryMessage and starts an
 * EntryMessageQuery with this fragment as its listener. The two listener callbacks show the
 * outcome in a dialog on the UI thread. Success closes the tablet dialog by broadcast or finishes
 * the activity on phones, while an error pops the back stack once the dialog is dismissed.
 */
package de.lanteto.android.entrymessage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.net.message.EntryMessageQuery;
import de.lanteto.android.net.message.EntryMessageQueryConfiguration;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;

/**
 * Fragment for sending a message to some entity
 */
public class EntryMessageFragment extends BaseFragment implements EntryMessageQuery.OnEntryMessageQueryFinishedListener
{
	/**
	 * Argument keys read in onCreate; callers put the entry title and id under these names.
	 */
	public static final String ENTRY_MESSAGE_ENTRY_TITLE_PARAM = "entryMessageEntryTitle";
	public static final String ENTRY_MESSAGE_ENTRY_ID_PARAM = "entryMessageEntryId";

	private static final String LOG_TAG = "EntryMessageFragment";
	
	private String mEntryTitle;
	private String mEntryId;
	
	private View mContentView;
	
	private Button mSendButton;
	private TextView mSubtitleTextView;
	
	private EditText mCommentEditText;
	private EditText mPhoneEditText;
	private EditText mEmailEditText;
	private EditText mNameEditText;
	
	private Spinner mSubjectSelectionSpinner;
	private EntryMessage mEntryMessage;
	/**
	 * The running query, or null when none is running; both callbacks reset it.
	 */
	private EntryMessageQuery mEntryMessageQuery = null;
	private LinearLayout mHeaderLinearLayout;
	
	public static EntryMessageFragment newInstance(Bundle b)
	{
		EntryMessageFragment f = new EntryMessageFragment();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle b = getArguments();
		
		if (b != null)
		{
			// Without arguments both stay null; a null id still goes into the message, and a null
			// title selects the generic subtitle.
			mEntryTitle = b.getString(EntryMessageFragment.ENTRY_MESSAGE_ENTRY_TITLE_PARAM);
			mEntryId = b.getString(EntryMessageFragment.ENTRY_MESSAGE_ENTRY_ID_PARAM);
		}
	}

	@Override
	public String getTitle()
	{
		return "Kontakt";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		mContentView = inflater.inflate(R.layout.entry_send_message_fragment_layout, null);
		mSendButton = (Button) mContentView.findViewById(R.id.entry_send_message_button);
		mSendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendButtonClicked();
			}
		});
		mSubtitleTextView = (TextView) mContentView.findViewById(R.id.entry_send_message_subtitle);
		mCommentEditText = (EditText) mContentView.findViewById(R.id.entry_send_message_comment);
		mPhoneEditText = (EditText) mContentView.findViewById(R.id.entry_send_message_phone);
		mEmailEditText = (EditText) mContentView.findViewById(R.id.entry_send_message_email);
		mNameEditText = (EditText) mContentView.findViewById(R.id.entry_send_message_name);
		mSubjectSelectionSpinner = (Spinner) mContentView.findViewById(R.id.entry_send_message_subject_spinner);
		// Zeroes only the left padding and keeps the other three sides.
		mSubjectSelectionSpinner.setPadding(0, mSubjectSelectionSpinner.getPaddingTop(), mSubjectSelectionSpinner.getPaddingRight(), mSubjectSelectionSpinner.getPaddingBottom());
		
		
		EntryMessagePresetValues.getInstance().getDropdownLabels();
		
		// The adapter gets the singleton's live label list, so the selected item is one of the
		// labels that getEmailSubjectForDropdownLabel searches.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, EntryMessagePresetValues.getInstance().getDropdownLabels());
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubjectSelectionSpinner.setAdapter(spinnerArrayAdapter);

		// Empty and null titles both get the subtitle without a name.
		if (mEntryTitle != null && mEntryTitle.length() > 0)
		{
			String subTitle = "Nehmen Sie jetzt Kontakt auf zu " + mEntryTitle;
			mSubtitleTextView.setText(subTitle);
		}
		else
		{
			mSubtitleTextView.setText("Nehmen Sie jetzt Kontakt auf");
		}

		return mContentView;
	}

	/**
	 * Checks run in a fixed order (name, email or phone, subject, comment), and only the first
	 * failure shows a dialog. Email is trimmed before its check but phone and name are not, so a
	 * name made only of spaces passes.
	 */
	private boolean checkUserEnteredData()
	{
		boolean success = false;
		if (mNameEditText.length() == 0)
		{
			showErrorDialog(getResources().getString(R.string.entry_send_message_missing_name));
		}
		else if (mEmailEditText.getText().toString().trim().length() == 0 && mPhoneEditText.getText().toString().length() == 0)
		{
			showErrorDialog(getResources().getString(R.string.entry_send_message_missing_mail_or_phone));
		}
		else
		{
			// Subject fails only when the presets map the label to a blank subject, since an
			// unknown label maps to itself. For example, an entry with dropdown "Anfrage" and no
			// email gives "" here and shows the missing-subject error.
			String selectedLabel = mSubjectSelectionSpinner.getSelectedItem().toString(); 
			
			if 
			(
				EntryMessagePresetValues
					.getInstance()
					.getEmailSubjectForDropdownLabel(selectedLabel)
					.trim()
					.equals("")
			)
			{
				showErrorDialog(getResources().getString(R.string.entry_send_message_missing_subject));
			}
			else if (mCommentEditText.length() == 0)
			{
				showErrorDialog(getResources().getString(R.string.entry_send_message_missing_comment));
			}
			else
			{
				success = true;
			}
		}
		
		return success;
	}

	private void showErrorDialog(String errorMessage)
	{
		DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage, null);
	}

	private void sendButtonClicked()
	{
		if (checkUserEnteredData())
		{
			// Built only after validation passes, copying the field texts as typed, without
			// trimming.
			mEntryMessage = new EntryMessage();
			mEntryMessage.setEntryId(mEntryId);
			mEntryMessage.setName(mNameEditText.getText().toString());
			mEntryMessage.setEmail(mEmailEditText.getText().toString());
			mEntryMessage.setPhone(mPhoneEditText.getText().toString());
			mEntryMessage.setMessage(mCommentEditText.getText().toString());
			String selectedLabel = mSubjectSelectionSpinner.getSelectedItem().toString();
			// Validation already rejected a blank subject for this same label, so this guard
			// passes whenever sending reaches this point.
			if 
			(
				! EntryMessagePresetValues
					.getInstance()
					.getEmailSubjectForDropdownLabel(selectedLabel)
					.trim()
					.equals("")
			)
			{
				mEntryMessage.setEmailSubject(EntryMessagePresetValues.getInstance().getEmailSubjectForDropdownLabel(selectedLabel));
			}
			
			EntryMessageQueryConfiguration queryConfiguration = new EntryMessageQueryConfiguration(mEntryMessage);
			
			// A second tap while a query runs cancels the old query before the new one starts, so
			// this field holds at most one query.
			if (mEntryMessageQuery != null)
			{
				mEntryMessageQuery.cancelQuery();
			}
			
			mEntryMessageQuery = new EntryMessageQuery(queryConfiguration, this);
			mEntryMessageQuery.start();
		}
	}

	@Override
	public void onEntryMessageQueryFinished(final String message)
	{
		// Cleared first so a later send has nothing left to cancel.
		mEntryMessageQuery = null;
		final boolean useTabletLayout = DeviceUtils.useTabletLayout();
		
		// In tablet layout this broadcast asks EntryMessageDialogFragment to dismiss itself; phone
		// layout instead finishes the activity once the result dialog below is dismissed.
		if(useTabletLayout)
		{
			Intent closeMissingEntryDialogFragmentIntent = new Intent();
			closeMissingEntryDialogFragmentIntent.setAction(EntryMessageDialogFragment.ACTION_CLOSE_ENTRY_MESSAGE_DIALOG_FRAGMENT);
			LocalBroadcastManager.getInstance
				(
					LantetoApplication.getComponent().context().getApplicationContext()
				).sendBroadcast
				(
					closeMissingEntryDialogFragmentIntent
				);
		}
		
		// No dialog is shown when the activity is no longer accessible. runOnUiThread is used
		// because Android views may only be touched on the UI thread.
		if (getWeakReferenceForActivity().isActivityAccessible())
		{
			getWeakReferenceForActivity().get().runOnUiThread
			(
				new Runnable()
				{
				
					@Override
					public void run()
					{
						DialogUtils.showDialog
						(
							getWeakReferenceForActivity(), 
							null,
							message, 
							new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									// The activity is checked again because it may have gone away
									// while the dialog was open.
									if(!useTabletLayout && getWeakReferenceForActivity().isActivityAccessible())
									{
										getWeakReferenceForActivity().get().finish();
									}
								}
							}
						);
					}
				}
			);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.lanteto.android.net.message.EntryMessageQuery.OnEntryMessageQueryFinishedListener#onEntryMessageQueryError(java.lang.String, int)
	 */
	@Override
	public void onEntryMessageQueryError(final String errorMessage, int errorCode)
	{
		// Cleared so the next send starts without cancelling a finished query.
		mEntryMessageQuery = null;
		
		if (getWeakReferenceForActivity().isActivityAccessible())
		{
			getWeakReferenceForActivity().get().runOnUiThread
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						DialogUtils.showDialog
						(
							getWeakReferenceForActivity(),
							null,
							errorMessage, 
							new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									// Once the error dialog closes, the top back-stack entry is
									// popped.
									getFragmentManager().popBackStack();
								}
							}
						);
					}
				}
			);
		}
	}
}
