/*
 * Hosts a LocationFragment, passing the launching intent's extras to it as fragment arguments.
 */
package de.lanteto.android.location;

import android.os.Bundle;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

/**
 * Activity to choose a city, street and number.
 */
public class LocationActivity extends BaseFragmentActivity {

    /**
     * The fragment managing and displaying the city/street/number choice.
     */
    private LocationFragment mLocationFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_activity_layout);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it itself; in that case mLocationFragment stays null.
        if(savedInstanceState == null){
            mLocationFragment = LocationFragment.newInstance(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.location_activity_location_fragment_container_linear_layout, mLocationFragment)
                    .commit();
        }
    }
}
