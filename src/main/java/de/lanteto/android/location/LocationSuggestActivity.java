/*
 * Hosts a LocationSuggestFragment in its container, letting the user pick a location from
 * autocomplete suggestions.
 */
package de.lanteto.android.location;

import android.os.Bundle;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

/**
 * Activity for selecting a location based on an autocomplete suggestion.
 */
public class LocationSuggestActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.location_suggest_activity_layout);
        
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            LocationSuggestFragment f = new LocationSuggestFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.location_suggest_activity_fragment_container, f).commit();
        }
    }
}
