/*
 * Builds a detail-list row that shows a table of fuel prices for one gas station, with one table
 * row for each fuel type the station has a price for. getView inflates the table only when no view
 * is passed in, then refills it through updatePrices. updatePrices first takes back the TableRows
 * from the previous binding and inflates new ones only when those run out. Each row keeps a
 * RowViewHolder in its tag, so a reused row can be refilled without looking up its views again.
 * The price is split across two text views, the two-decimal price and its third decimal, both set
 * in a font loaded from assets.
 */
package de.lanteto.android.gasstations.detail.row;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.detail.row.DetailRowInterface;
import de.lanteto.android.detail.row.DetailRowViewType;

import java.util.ArrayList;

public class GasStationDetailRowFuelPrice implements DetailRowInterface {

    /**
     * The station whose prices are shown; it is read again on every getView, so a changed station
     * shows its new prices on the next bind.
     */
    private GasStation mGasStation;

    public GasStationDetailRowFuelPrice(GasStation gasStation) {
        mGasStation = gasStation;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {

        // Only a missing view is inflated; a passed-in convertView is taken to be the fuel price
        // table from an earlier call and is refilled in place.
        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.gas_station_detail_fuel_price, null);
            }
        }

        // set fuel prices
        updatePrices(baseFragmentActivityWeakReference, ((TableLayout) convertView));

        return convertView;
    }

    /**
     * Rebuilds the table in FuelType.values() order and adds a row only for priced types. For
     * example, three old rows and two priced types reuse two rows and drop the third.
     */
    private void updatePrices(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, TableLayout tableLayout) {
        //collect old rows
        ArrayList<TableRow> reusableRows = new ArrayList<TableRow>();
        // Only TableRow children are kept for reuse; any other child is discarded by
        // removeAllViews below.
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            View subview = tableLayout.getChildAt(i);
            if (subview instanceof TableRow) {
                reusableRows.add((TableRow) subview);
            }
        }
        // Detaching every child first lets rows be added back in fuel type order, and a reused row
        // must have no parent before addView accepts it.
        tableLayout.removeAllViews();
        for (FuelType fuelType : FuelType.values()) {
            if (mGasStation.hasPriceForFuelType(fuelType)) {
                TableRow row;
                RowViewHolder holder;

                if (reusableRows.isEmpty()) {
                    //create new
                    row = (TableRow) LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.gas_station_detail_fuel_price_row, null);
                    holder = new RowViewHolder(row);
                    row.setTag(holder);
                    // The font is loaded from assets once for each newly inflated row; a reused
                    // row already has it set.
                    Typeface tf = Typeface.createFromAsset(baseFragmentActivityWeakReference.get().getAssets(), "fonts/lcd.ttf");
                    holder.getFuelPriceTextView().setTypeface(tf);
                    holder.getThirdDecimalTextView().setTypeface(tf);
                } else {
                    //re-use
                    row = reusableRows.get(0);
                    reusableRows.remove(0);
                    holder = (RowViewHolder) row.getTag();
                }

                holder.getFuelTypeTextView().setText(fuelType.toHumanReadableString());
                holder.getFuelPriceTextView().setText(mGasStation.getPriceWithTwoDecimalPlacesForFuelType(fuelType));
                holder.getThirdDecimalTextView().setText(mGasStation.getThirdDecimalPlaceForFuelType(fuelType));
                tableLayout.addView(row);
            }
        }
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.GAS_STATION_PRICE_ROW;
    }

    /**
     * The row is not clickable, so onItemClick below has nothing to do.
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    /**
     * Caches the three text views of one price row: fuel type name, two-decimal price and third
     * decimal.
     */
    private class RowViewHolder {

        private TextView mFuelTypeTextView;
        private TextView mFuelPriceTextView;
        private TextView mThirdDecimalTextView;

        private RowViewHolder(TableRow row) {
            setFuelTypeTextView((TextView) row.findViewById(R.id.gas_station_detail_fuel_price_row_type_textview));
            setFuelPriceTextView((TextView) row.findViewById(R.id.gas_station_detail_fuel_price_row_price_textview));
            setThirdDecimalTextView((TextView) row.findViewById(R.id.gas_station_detail_fuel_price_row_third_digit_textview));
        }

        public TextView getFuelTypeTextView() {
            return mFuelTypeTextView;
        }

        public void setFuelTypeTextView(TextView mFuelTypeTextView) {
            this.mFuelTypeTextView = mFuelTypeTextView;
        }

        public TextView getFuelPriceTextView() {
            return mFuelPriceTextView;
        }

        public void setFuelPriceTextView(TextView mFuelPriceTextView) {
            this.mFuelPriceTextView = mFuelPriceTextView;
        }

        public TextView getThirdDecimalTextView() {
            return mThirdDecimalTextView;
        }

        public void setThirdDecimalTextView(TextView mThirdDecimalTextView) {
            this.mThirdDecimalTextView = mThirdDecimalTextView;
        }
    }
}
