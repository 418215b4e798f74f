package de.lanteto.android.detail.row;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.ToDetailMapFragmentSwitcher;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Simple address data row.
 * 
 */
public class DetailAddressRow implements DetailRowInterface {

    private ToDetailMapFragmentSwitcher mMapSwitcher;
    private String mDisplayName;
    private SearchResultItemEntry.EntryAddress mAddress;
    private boolean mClickable;

    /**
     * @param mapSwitcher
     *            Simple switcher for navigating to map
     * @param address
     *            Address data
     * @param isShowableInMap
     *            Insert true, if entry is showable in map, otherwise false
     */
    public DetailAddressRow(ToDetailMapFragmentSwitcher mapSwitcher, String displayName, SearchResultItemEntry.EntryAddress address, boolean isShowableInMap) {
        this.mMapSwitcher = mapSwitcher;
        this.mDisplayName = displayName;
        this.mAddress = address;
        // Computed once at construction, so later changes in device state do not affect it. The
        // row is clickable only if all of these hold: the entry is showable in the map, Play
        // services are available, an address and a switcher exist, and the phone layout is in use.
        this.mClickable = isShowableInMap && DeviceUtils.isGooglePlayServiceAvailable() && this.mAddress != null && mapSwitcher != null
                && !DeviceUtils.useTabletLayout();
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (view == null) { // create view
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                view = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_address, null);
                viewHolder = new ViewHolder((TextView) view.findViewById(R.id.detailViewAddressTextView), (TextView) view.findViewById(R.id.detailViewCompanyTextView),
                        (TextView) view.findViewById(R.id.detailViewAddressCityTextView));
                view.setTag(viewHolder);
            }
        } else { // reuse view
            viewHolder = (ViewHolder) view.getTag();
        }
        // Runs for both new and reused views. With no accessible activity the holder is null and
        // nothing is bound.
        updateAddress(viewHolder);

        return view;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.ADDRESS_ROW;
    }

    @Override
    public boolean isClickable() {
        return mClickable;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
    }

    /**
     * Updates the addresses, when the view was created.
     * 
     * @param viewHolder
     *            Holder of the current view
     */
    public void updateAddress(ViewHolder viewHolder) {
        // Each text view is set explicitly to VISIBLE or GONE because a recycled view keeps the
        // visibility from its previous binding.
        if (viewHolder != null) {
            if (mDisplayName == null) {
                viewHolder.companyTextView.setVisibility(View.GONE);
            } else {
                viewHolder.companyTextView.setVisibility(View.VISIBLE);
                viewHolder.companyTextView.setText(mDisplayName);
            }

            // A missing address hides both the street line and the city line. Otherwise each line
            // is shown only when its string is non-null and non-empty.
            if (mAddress == null) {
                viewHolder.addressTextView.setVisibility(View.GONE);
                viewHolder.cityTextView.setVisibility(View.GONE);
            } else {
                if (mAddress.streetDisplayString != null && mAddress.streetDisplayString.length() > 0) {
                    viewHolder.addressTextView.setVisibility(View.VISIBLE);
                    viewHolder.addressTextView.setText(mAddress.streetDisplayString);
                } else {
                    viewHolder.addressTextView.setVisibility(View.GONE);
                }

                if (mAddress.cityDisplayString != null && mAddress.cityDisplayString.length() > 0) {
                    viewHolder.cityTextView.setVisibility(View.VISIBLE);
                    viewHolder.cityTextView.setText(mAddress.cityDisplayString);
                } else {
                    viewHolder.cityTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    /**
     * ViewHolder holding all controls of interest.
     * 
     */
    private static class ViewHolder {

        final TextView addressTextView;
        final TextView companyTextView;
        final TextView cityTextView;

        private ViewHolder(TextView addressTextView, TextView companyTextView, TextView cityTextView) {
            this.addressTextView = addressTextView;
            this.companyTextView = companyTextView;
            this.cityTextView = cityTextView;
        }
    }
}
