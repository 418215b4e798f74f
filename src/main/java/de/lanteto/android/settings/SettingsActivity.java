/*
 * Sets the settings layout and, on first creation only, adds a SettingsFragment built from the
 * launching intent's extras to the layout's container.
 */
package de.lanteto.android.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

/**
 * Shows the settings on phones; tablets show them in SettingsDialogFragment instead.
 */
public class SettingsActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity_layout);

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second SettingsFragment in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The extras are passed on unchanged and are null when the intent carries none.
            transaction.add(R.id.settings_activity_container, SettingsFragment.newInstance(getIntent().getExtras()));
            transaction.commit();
        }
    }
}
