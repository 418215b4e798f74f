/*
 * Hosts RatingsFragment in its container and passes the launching intent's extras through
 * unchanged as the fragment's arguments.
 */
package de.lanteto.android.detail.ratings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

/**
 * Simple Activity to show the ratings for one entry.
 */
public class RatingsActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ratings_activity_layout);

		// On recreation the fragment manager restores the existing fragment, so adding one here
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			RatingsFragment fragment = new RatingsFragment();
			fragment.setArguments(getIntent().getExtras());
			transaction.add(R.id.ratings_activity_fragment_container, fragment);
			transaction.commit();
		}
	}
}
