/*
 * Shows the missing-entry screen as an activity by setting its layout and action-bar title and, on
 * first creation only, adding a MissingEntryFragment built from the launching intent's extras with
 * true as its second argument.
 */
package de.lanteto.android.missingentry;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

public class MissingEntryActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missing_entry_activity_layout);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.missing_entry_page_title));

		// After recreation the fragment manager restores the fragment already added, so adding it
		// again would put a second copy in the container.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			MissingEntryFragment fragment = MissingEntryFragment.newInstance(getIntent().getExtras(), true);
			ft.add(R.id.missing_entry_activity_fragment_container, fragment);
			ft.commit();
		}
	}
}
