/*
 * Binds one gas station to a reusable list row showing name, street, city, an optional distance
 * and the price for the chosen fuel type. getView inflates the row layout only when no view is
 * recycled. At that point it caches the text views and root padding in a ViewHolder kept as the
 * view's tag and sets the fonts/lcd.ttf asset font on the two price views. Recycled rows keep that
 * font and only get their texts rebound. The row also holds a selection flag and returns its
 * station as the associated map item.
 */
package de.lanteto.android.gasstations;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.SelectableSearchResultListItemInterface;

public class GasStationSearchResultListItem implements SelectableSearchResultListItemInterface {

    /**
     * The station, sort type and fuel type are set only in the constructor, so a row always
     * displays with the values it was built with.
     */
    private GasStation mGasStation;
    private SortType mSortType;
    private FuelType mFuelType;
    /**
     * Selection state, read and written only through isSelected and setSelected.
     */
    private boolean mSelected = false;

    public GasStationSearchResultListItem(GasStation gasStation, SortType sortType, FuelType fuelType) {
        super();
        mGasStation = gasStation;
        mSortType = sortType;
        mFuelType = fuelType;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // If no view is recycled and the activity is not accessible, holder stays null, binding is
        // skipped and null is returned.
        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.result_list_item_gasstation, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

                // The font is created from the asset on each new inflation and is not set again on
                // recycled rows.
                Typeface typeFace = Typeface.createFromAsset(baseFragmentActivityWeakReference.get().getAssets(), "fonts/lcd.ttf");
                holder.getPriceTextView().setTypeface(typeFace);
                holder.getPriceThirdDecimalTextView().setTypeface(typeFace);

            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null name, street or city is written as an empty string, so a recycled row does not
        // keep the previous station's text.
        if (holder != null) {

            //Set the data to the views
            if (mGasStation.getName() != null)
                holder.getHeaderTextView().setText(mGasStation.getName());
            else
                holder.getHeaderTextView().setText("");

            if (mGasStation.getAddress().streetDisplayString != null)
                holder.getStreetTextView().setText(mGasStation.getAddress().streetDisplayString);
            else
                holder.getStreetTextView().setText("");

            if (mGasStation.getAddress().cityDisplayString != null)
                holder.getCityTextView().setText(mGasStation.getAddress().cityDisplayString);
            else
                holder.getCityTextView().setText("");

            // Distance is shown only for distance or full-tank-price sorting and only when it is
            // above zero. The value is treated as kilometres: 0.5 becomes "500 m" (truncated) and
            // 2.345 becomes "2.3 km", with the decimal separator taken from the default locale by
            // String.format.
            if (mSortType != null && (mSortType.equals(SortType.GASSTATION_DISTANCE) || mSortType.equals(SortType.GASSTATION_FULL_TANK_PRICE)) && mGasStation.getDistance() > 0.0) {
                    float distance = (float) mGasStation.getDistance();
                    String distanceText;
                    if (distance < 1) {
                        distance *= 1000;
                        distanceText = String.format("%d m", (int) distance);
                    } else {
                        distanceText = String.format("%.1f km", distance);
                    }
                    holder.getDistanceTextView().setText(distanceText);
            } else {
                holder.getDistanceTextView().setText("");
            }

            // The price for the chosen fuel type is split into two strings, the part with two
            // decimals and the third decimal digit, each in its own view.
            holder.getPriceTextView().setText(mGasStation.getPriceWithTwoDecimalPlacesForFuelType(mFuelType));
            holder.getPriceThirdDecimalTextView().setText(mGasStation.getThirdDecimalPlaceForFuelType(mFuelType));
        }

        return convertView;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.GAS_STATION;
    }

    /**
     * Station rows report themselves as enabled, unlike the header row.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    public GasStation getGasStation() {
        return mGasStation;
    }

    /**
     * The view must come from this class's getView, because its tag is cast to this ViewHolder.
     */
    @Override
    public int getDefaultPaddingLeft(View view) {
        return ((ViewHolder) view.getTag()).getContentViewPaddingLeft();
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        return ((ViewHolder) view.getTag()).getContentViewPaddingRight();
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * The station itself serves as the map item, so a row and its map marker refer to the same
     * object.
     */
    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        return getGasStation();
    }

    /**
     * Holds the row's text views, looked up once per inflation, and the root padding read at
     * inflation time, so later padding changes on the view do not affect the returned defaults.
     */
    private static class ViewHolder {
        private TextView mHeaderTextView, mStreetTextView, mDistanceTextView, mCityTextView, mPriceTextView, mPriceThirdDecimalTextView;
        private final int mContentViewPaddingLeft;
        private final int mContentViewPaddingRight;

        private ViewHolder(View contentView) {
            mHeaderTextView = (TextView) contentView.findViewById(R.id.result_list_item_gasstation_header);
            mStreetTextView = (TextView) contentView.findViewById(R.id.result_list_item_gasstation_street);
            mDistanceTextView = (TextView) contentView.findViewById(R.id.result_list_item_gasstation_distance);
            mCityTextView = (TextView) contentView.findViewById(R.id.result_list_item_gasstation_city);
            mPriceTextView = (TextView) contentView.findViewById(R.id.result_list_item_gasstation_price_text_view);
            mPriceThirdDecimalTextView = (TextView) contentView.findViewById(R.id.result_list_item_gasstation_price_third_decimal_place_text_view);
            mContentViewPaddingLeft = contentView.getPaddingLeft();
            mContentViewPaddingRight = contentView.getPaddingRight();
        }

        public TextView getHeaderTextView() {
            return mHeaderTextView;
        }

        public TextView getStreetTextView() {
            return mStreetTextView;
        }

        public TextView getDistanceTextView() {
            return mDistanceTextView;
        }

        public TextView getCityTextView() {
            return mCityTextView;
        }

        public TextView getPriceTextView() {
            return mPriceTextView;
        }

        public TextView getPriceThirdDecimalTextView() {
            return mPriceThirdDecimalTextView;
        }

        public int getContentViewPaddingLeft() {
            return mContentViewPaddingLeft;
        }

        public int getContentViewPaddingRight() {
            return mContentViewPaddingRight;
        }

    }

}
