/*
 * Shows the send-message screen by placing an EntryMessageFragment, built from this activity's
 * intent extras, into the layout's fragment container.
 */
package de.lanteto.android.entrymessage;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

/**
 * Activity for sending a message to some entry
 */
public class EntryMessageActivity extends BaseFragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry_send_message_activity_layout);

		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// the one already added, and adding again would stack a duplicate.
		if (savedInstanceState == null)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			EntryMessageFragment entryMessageFragment = EntryMessageFragment.newInstance(getIntent().getExtras());
			ft.add(R.id.entry_send_message_activity_fragment_container, entryMessageFragment);
			ft.commit();
		}
	}
}
