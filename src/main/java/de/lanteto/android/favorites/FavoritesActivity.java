package de.lanteto.android.favorites;

import de.lanteto.android.result.ResultActivity;
import de.lanteto.android.result.ResultMapFragment;
import de.lanteto.android.searchresult.ResultListFragment;

/**
 * Class implementing a result activity to display search results of type {@link FavoritesSearchResult}.
 */
public class FavoritesActivity extends ResultActivity {

    /**
     * Supplies the favorites list and map fragments to the shared result activity. The list
     * variant cannot be overridden further.
     */
    @Override
    public final ResultListFragment getResultListFragment() {
        return FavoritesResultListFragment.newInstance();
    }

    @Override
    protected ResultMapFragment getResultMapFragment() {
        return FavoritesResultMapFragment.newInstance();
    }

}
