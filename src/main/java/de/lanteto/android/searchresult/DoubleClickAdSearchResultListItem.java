/*
 * A list row showing one banner ad through the Google Mobile Ads publisher API. It inflates its
 * layout and sends a single ad request on the first getView call with an accessible activity, then
 * returns that same cached view on every later call, ignoring convertView. It is never enabled,
 * reports no padding and has no map item.
 */
package de.lanteto.android.searchresult;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;

public class DoubleClickAdSearchResultListItem implements ResultListItemInterface {

    private View mContentView;

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // Until an accessible activity is available nothing is inflated and getView returns null;
        // the next call tries again.
        if (mContentView == null && baseFragmentActivityWeakReference.isActivityAccessible()) {
            mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.result_list_item_double_click_banner, null);

            PublisherAdView mPublisherAdView = (PublisherAdView) mContentView.findViewById(R.id.result_list_item_double_click_banner_ad_view);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mPublisherAdView.loadAd(adRequest);
        }

        return mContentView;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.DOUBLE_CLICK_BANNER;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getDefaultPaddingLeft(View view) {
        // Zero on both sides, whatever view is passed in.
        return 0;
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        return 0;
    }

    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        return null;
    }
}
