/*
 * Reads the search query configuration from the launching intent and uses it to build the map
 * fragment for the results, passing on the query's location-based flag and location.
 */
package de.lanteto.android.searchresult;

import android.os.Bundle;

import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.result.ResultActivity;
import de.lanteto.android.result.ResultMapFragment;

public abstract class SearchResultActivity extends ResultActivity {

    public static final String QUERY_CONFIGURATION_INTENT_PARAM = "SearchResultActivityQueryConfiguration";

    private SearchQueryConfiguration mQueryConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            mQueryConfiguration = getIntent().getExtras().getParcelable(QUERY_CONFIGURATION_INTENT_PARAM);
        }
    }

    @Override
    protected ResultMapFragment getResultMapFragment() {
        // Reads the configuration again from the intent extras; if there are no extras, the value
        // kept from onCreate stays.
        if (getIntent().getExtras() != null) {
            mQueryConfiguration = getIntent().getExtras().getParcelable(QUERY_CONFIGURATION_INTENT_PARAM);
        }

        // Without a configuration the map fragment gets false, no location and -1; otherwise it
        // gets the query's flag, its location and 1000.
        return mQueryConfiguration == null ? SearchResultMapFragment.newInstance(false, null, -1) : SearchResultMapFragment.newInstance(mQueryConfiguration.isLocationBased(), mQueryConfiguration.getLocation(), 1000);
    }

    @Override
    public void onMapInitialized() {
        // Nothing to do here
    }

    @Override
    public boolean showToolbarDivider() {
        return false;
    }
}
