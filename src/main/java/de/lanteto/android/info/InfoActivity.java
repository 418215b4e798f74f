/*
 * Hosts the info screen as a full activity: it sets the container layout and adds an InfoFragment
 * whose arguments are the launching intent's extras.
 */
package de.lanteto.android.info;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

public class InfoActivity extends BaseFragmentActivity {

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_activity_layout);

        // The fragment is added only on first creation, because with saved state the fragment
        // manager restores the earlier fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            InfoFragment infoFragment = new InfoFragment();
            infoFragment.setArguments(getIntent().getExtras());

            transaction.add(R.id.info_activity_container,
                            infoFragment);

            transaction.commit();
        }
    }
}
