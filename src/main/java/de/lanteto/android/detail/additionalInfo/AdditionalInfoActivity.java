/*
 * Hosts the additional-info screen: the activity inflates its layout and, on first creation, adds
 * an AdditionalInfoFragment to its container, passing the launching intent's extras as the
 * fragment's arguments.
 */
package de.lanteto.android.detail.additionalInfo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

public class AdditionalInfoActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additional_info_activity_layout);

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            AdditionalInfoFragment additionalInfoDetailViewFragment = new AdditionalInfoFragment();
            additionalInfoDetailViewFragment.setArguments(getIntent().getExtras());
            ft.add(R.id.additional_info_activity_fragment_container, additionalInfoDetailViewFragment);
            ft.commit();
        }
    }
}
