/*
 * Hosts ChangeEntryFragment as a full screen. On first creation it adds the fragment to the layout
 * container, building it from the launching intent's extras. It then shows the change-entry title
 * in the action bar.
 */
package de.lanteto.android.changeentry;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

public class ChangeEntryActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_entry_activity_layout);

        // Add the fragment only on first creation; after recreation the fragment manager restores
        // the one already added, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ChangeEntryFragment changeEntryFragment = ChangeEntryFragment.newInstance(getIntent().getExtras());
            transaction.add(R.id.change_entry_activity_fragment_container, changeEntryFragment);
            transaction.commit();
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.change_entry_page_title));
    }

}
