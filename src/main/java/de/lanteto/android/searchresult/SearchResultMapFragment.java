/*
 * Map fragment for search results that uses the activity's SearchResultActivityViewModel as its
 * map view model and allows polygon drawing only for quick and trade searches. Callers create it
 * through newInstance, which packs the location flag and optional search center into its
 * arguments.
 */
package de.lanteto.android.searchresult;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.result.ResultMapFragment;
import de.lanteto.android.searchresult.viewmodel.SearchResultActivityViewModel;

import java.util.ArrayList;

public class SearchResultMapFragment extends ResultMapFragment {

    @Override
    protected void onCreateContentView(View contentView) {
    }

    @Override
    protected Class getMapFragmentViewModelClass() {
        return SearchResultActivityViewModel.class;
    }

    /**
     * The center Location becomes a LatLng under the radius-search key; with a null location that
     * key is omitted, leaving only the location flag in the arguments.
     */
    public static SearchResultMapFragment newInstance(boolean itemIsLocationBased, Location radiusSearchCenterLocation, int radiusSearchRadius) {
        final SearchResultMapFragment searchResultMapFragment = new SearchResultMapFragment();
        Bundle args = new Bundle();
        args.putBoolean("mapFragmentItemIsLocationBased", itemIsLocationBased);
        if (radiusSearchCenterLocation != null) {
            args.putParcelable("RADIUS_SEARCH_CENTER_LONG_LAT_BUNDLE_KEY", new LatLng(radiusSearchCenterLocation.getLatitude(), radiusSearchCenterLocation.getLongitude()));
        }
        searchResultMapFragment.setArguments(args);
        return searchResultMapFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the seek bars held by the shared manager singleton, as the list fragment also
        // does.
        DistanceSeekBarManager.getIntance().detachSeekBars();
    }

    @Override
    protected boolean enablePolygonSearch(){
        // The configuration is read from the shared view model; a null configuration returns false
        // because instanceof is false for null.
        SearchQueryConfiguration tempSearchQueryConfig = ((SearchResultActivityViewModel)mMapFragmentViewModel).getSearchQueryConfiguration();
        return tempSearchQueryConfig instanceof QuickSearchQueryConfiguration || tempSearchQueryConfig instanceof TradeQueryConfiguration;
    }

    @Override
    protected void onPolygonDrawFinished(ArrayList<LatLng> listOfCoords) {
        super.onPolygonDrawFinished(listOfCoords);
    }

}
