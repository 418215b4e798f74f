/*
 * Backs a ListView or an AutoCompleteTextView drop-down with one list holding trade rows, a single
 * loading row, a single error row, or nothing. Each setter clears the list, refills it and calls
 * notifyDataSetChanged, so the attached view redraws from getCount, getItem and getView. Rows are
 * inflated through the activity held by the weak reference. Only trade rows are enabled, so
 * loading and error rows cannot be picked. The filter filters nothing and only turns a picked row
 * into its text.
 */
package de.lanteto.android.suggest.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.location.AddressSelectionAdapter;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

public class TradeSuggestListAdapter extends BaseAdapter implements
        Filterable {

    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    private ArrayList<TradeSuggestListItemInterface> mListItems;

    /**
     * getItemViewType returns the ordinal, so the order here fixes the view type ids: LOADING 0,
     * TRADE 1, ERROR 2.
     */
    public static enum ItemViewType {
        LOADING, TRADE, ERROR
    }

    /**
     * Dummy filter implementation to simplify the AutoCompleteTextView
     * implementation.
     */
    @Override
    public Filter getFilter() {
        // performFiltering returns null and publishResults does nothing, so typing never changes
        // the rows; they come only from the setters.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                LogWrapper.d("TradeSuggestListAdapter", "performFiltering");
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                LogWrapper.d("TradeSuggestListAdapter", "publishResults");
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text written into the field when a row is picked; the cast expects a
                // trade row.
                return ((TradeSuggestDataItem) resultValue).getTrade();
            }
        };
    }

    public TradeSuggestListAdapter(
            BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        mListItems = new ArrayList<TradeSuggestListItemInterface>();
        setBaseFragmentActivityWeakReference(baseFragmentActivityWeakReference);
    }

    public void setBaseFragmentActivityWeakReference(
            BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {

        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
    }

    /**
     * Replaces every row, including a loading or error row; an empty list leaves zero rows.
     */
    public void setTradeItems(ArrayList<TradeSuggestDataItem> tradeItems) {
        mListItems.clear();
        mListItems.addAll(tradeItems);
        notifyDataSetChanged();
    }

    public void clear() {
        mListItems.clear();
        notifyDataSetChanged();
    }

    /**
     * A single loading row replaces all current rows until results or an error arrive.
     */
    public void setIsLoading() {
        mListItems.clear();
        mListItems.add(new LoadingItem());

        notifyDataSetChanged();
    }

    /**
     * Codes above 11 only clear the list, e.g. 12 shows nothing, while 11 or lower shows one row
     * with the message.
     */
    public void setError(String mesage, int errorcode) {
        mListItems.clear();

        // If there is an error add the error item to the list.
        if (errorcode <= 11) {
            mListItems.add(new ErrorItem(mesage));
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View itemView, ViewGroup parent) {

        // Without an accessible activity nothing is inflated, and the passed view, or an empty
        // one, is returned.
        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            LayoutInflater inflater = (LayoutInflater) mBaseFragmentActivityWeakReference.get()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TradeSuggestListItemInterface listItem = (TradeSuggestListItemInterface) getItem(pos);

            if (listItem.getViewType().equals(ItemViewType.TRADE)) {
                // A fresh view is inflated on every call; the passed itemView is not reused.
                itemView = inflater.inflate(R.layout.trade_suggest_item, parent, false);
                TradeSuggestDataItem tradeSuggestDataItem = (TradeSuggestDataItem) listItem;

                TextView tradeTextView = (TextView) (itemView
                        .findViewById(R.id.trade_suggest_item_trade_text_view));
                tradeTextView.setText(tradeSuggestDataItem.getTrade());

            } else if (listItem.getViewType().equals(ItemViewType.LOADING)) {
                // Loading and error rows reuse the address selection layouts.
                itemView = inflater.inflate(R.layout.address_selection_loading_item, parent, false);
            } else if (listItem.getViewType().equals(ItemViewType.ERROR)) {
                ErrorItem errorItem = (ErrorItem) listItem;
                itemView = inflater.inflate(R.layout.address_selection_error_item, parent, false);

                TextView errorTextView = (TextView) itemView
                        .findViewById(R.id.address_selection_error_item_text_view);
                errorTextView.setText(errorItem.getMessage());
            }
        }
        return itemView != null ? itemView : new View(parent.getContext());
    }

    @Override
    public int getCount() {
        return (mListItems != null ? mListItems.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return ((mListItems != null && position < mListItems.size()) ? mListItems
                .get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only trade rows are selectable; loading, error and out-of-range positions report false.
        return ((mListItems != null && position < mListItems.size()) ? (mListItems
                .get(position) instanceof TradeSuggestDataItem) : false);
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to 0, the LOADING ordinal.
        return ((mListItems != null && position < mListItems.size()) ? mListItems
                .get(position).getViewType().ordinal() : 0);
    }

    @Override
    public int getViewTypeCount() {
        // Count of possible view types.
        return AddressSelectionAdapter.ItemViewType.values().length;
    }

    /**
     * Row that carries the message shown by the error layout.
     */
    private class ErrorItem implements TradeSuggestListItemInterface {

        private String mMessage;

        public ErrorItem(String message) {
            mMessage = message;
        }

        public String getMessage() {
            return mMessage;
        }

        @Override
        public ItemViewType getViewType() {
            return ItemViewType.ERROR;
        }
    }

    /**
     * Row with no data, shown while a query is running.
     */
    private class LoadingItem implements TradeSuggestListItemInterface {

        @Override
        public ItemViewType getViewType() {
            return ItemViewType.LOADING;
        }
    }
}
