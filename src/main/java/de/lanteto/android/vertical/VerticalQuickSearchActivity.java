/*
 * Hosts a QuickSearchFragment set up to load the vertical catalogue. It passes on the launching
 * intent's extras with that flag added.
 */
package de.lanteto.android.vertical;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.quicksearch.QuickSearchFragment;

public class VerticalQuickSearchActivity extends BaseFragmentActivity {
	private static final String VERTICAL_QUICK_SEARCH_FRAGMENT_TAG =
			"VerticalQuickSearchActivity.QUICK_SEARCH_FRAGMENT_TAG";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vertical_quicksearch_activity_layout);

		// Looking the fragment up by tag first keeps a recreated activity, such as after rotation,
		// from adding a second fragment on top of the one the fragment manager restored.
		QuickSearchFragment quickSearchFragment = (QuickSearchFragment) getSupportFragmentManager().findFragmentByTag(VERTICAL_QUICK_SEARCH_FRAGMENT_TAG);
		if (quickSearchFragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			Bundle b = getIntent().getExtras();
			b.putBoolean("SUBMENU_LOAD_VERTICAL_CATALOGUE_INTENT_PARAM", true);
			quickSearchFragment = QuickSearchFragment.newInstance(b);

			ft.replace(R.id.vertical_quicksearch_activity_quicksearch_fragment_container, quickSearchFragment, VERTICAL_QUICK_SEARCH_FRAGMENT_TAG);
			ft.commit();
		}
	}
}
