/*
 * Supplies grid cells for a list of quick-search icons. Each cell is built by the item at that
 * position and sized to the adapter's cell width and height, and the item's icon type selects the
 * view type. Query results and errors from the gas station multi-query are passed on to every item
 * that listens for them. The list and cell size are set from outside; getCount reports 0 until a
 * list is set, so no other position-based method is reached before then.
 */
package de.lanteto.android.quicksearch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.net.gasstations.GasStationsMultiQuery;

import java.util.ArrayList;
import java.util.Hashtable;

public class QuickSearchGridViewAdapter extends BaseAdapter implements GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener {

    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    /**
     * Shared with callers by reference through the setter and getter and this public field, so
     * changes they make to the list show up in the grid.
     */
    public ArrayList<QuickSearchIconAbstract> mItemList;
    private int mCellWidth;
    private int mCellHeight;

    public QuickSearchGridViewAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
    }

    public ArrayList<QuickSearchIconAbstract> getItemList() {
        return mItemList;
    }

    public void setItemList(ArrayList<QuickSearchIconAbstract> itemList) {
        mItemList = itemList;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public void setCellWidth(int cellWidth) {
        mCellWidth = cellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public void setCellHeight(int cellHeight) {
        mCellHeight = cellHeight;
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per IconType constant. getItemViewType returns the ordinal, so
        // each type falls within 0 to count - 1 as the list view requires.
        return QuickSearchIconAbstract.IconType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position).getViewType();
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // convertView is ignored and null is passed on, so every call builds a new view; the cell
        // size goes in so the item can size its icon.
        View v = mItemList.get(position).getView(mBaseFragmentActivityWeakReference, null, mCellWidth, mCellHeight);
        if (v != null) {
            // The item's own layout params are replaced with grid cell params of exactly
            // mCellWidth by mCellHeight.
            v.setLayoutParams(new AbsListView.LayoutParams(mCellWidth, mCellHeight));
        }
        return v;
    }

    public int positionOfItem(QuickSearchIconAbstract item) {
        // indexOf uses equals() and returns -1 for an item not in the list.
        return mItemList.indexOf(item);
    }

    @Override
    public void onGasStationsMultiQueryFinished(Hashtable<FuelType, ArrayList<GasStation>> fuelTypesGasStationsMapping) {
        // Items that do not implement the listener are skipped, so only gas-station-aware tiles
        // receive the mapping.
        for (QuickSearchIconAbstract item : mItemList) {
            if (item instanceof GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener) {
                ((GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener) item).onGasStationsMultiQueryFinished(fuelTypesGasStationsMapping);
            }
        }
    }

    @Override
    public void onGasStationsMultiQueryError(String errorMessage, int errorCode) {
        for (QuickSearchIconAbstract item : mItemList) {
            if (item instanceof GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener) {
                ((GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener) item).onGasStationsMultiQueryError(errorMessage, errorCode);
            }
        }
    }
}
