/*
 * Map counterpart of the favorites list, which names FavoritesResultActivityViewModel as its view
 * model class and adds no content view of its own.
 */
package de.lanteto.android.favorites;

import android.view.View;

import de.lanteto.android.favorites.viewmodel.FavoritesResultActivityViewModel;
import de.lanteto.android.result.ResultMapFragment;

public class FavoritesResultMapFragment extends ResultMapFragment {

    public static FavoritesResultMapFragment newInstance() {
        return new FavoritesResultMapFragment();
    }

    @Override
    protected Class getMapFragmentViewModelClass() {
        return FavoritesResultActivityViewModel.class;
    }

    @Override
    protected void onCreateContentView(View contentView) {
        // do nothing
    }

}
