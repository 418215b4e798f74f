/*
 * Backs a list that shows either one loading row, one error row, or one row per address, and each
 * setter replaces the whole content. Addresses and the private loading and error items share one
 * list typed by AddressSelectionListItemInterface. Each item's ItemViewType decides which layout
 * getView inflates, which view type the list is told, and whether the row can be clicked. Rows are
 * built only while the activity in the weak reference is accessible.
 */
package de.lanteto.android.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.Address;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;

public class AddressSelectionAdapter extends BaseAdapter {
    /**
     * The ordinals 0 to 2 serve as view-type ids, so the list sees three types; reordering the
     * constants changes those ids.
     */
    public enum ItemViewType {
        LOADING, ADDRESS, ERROR
    }

    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    private ArrayList<AddressSelectionListItemInterface> mListItems = new ArrayList<>();
    /**
     * Stays false until letStreetViewCollapseWhenNoValueAvailable is called; nothing here resets
     * it.
     */
    private boolean mLetStreetViewCollapseWhenNoValueAvailable;

    public AddressSelectionAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        setBaseFragmentActivityWeakReference(baseFragmentActivityWeakReference);
    }

    public void setBaseFragmentActivityWeakReference(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        // Each setter clears first, so loading, error and address states never mix, then
        // notifyDataSetChanged refreshes the list.
        mListItems.clear();
        mListItems.addAll(addresses);
        notifyDataSetChanged();
    }

    public void setIsLoading() {
        mListItems.clear();
        mListItems.add(new LoadingItem());
        notifyDataSetChanged();
    }

    public void setError(String message) {
        mListItems.clear();
        mListItems.add(new ErrorItem(message));
        notifyDataSetChanged();
    }

    public void letStreetViewCollapseWhenNoValueAvailable() {
        mLetStreetViewCollapseWhenNoValueAvailable = true;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // Without an accessible activity the recycled view, or an empty one, is returned.
        if (!mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            return view != null ? view : new View(parent.getContext());
        }

        LayoutInflater inflater = (LayoutInflater) mBaseFragmentActivityWeakReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AddressSelectionListItemInterface addressSelectionListItemInterface = (AddressSelectionListItemInterface) getItem(pos);
        // A new row is inflated on every call, and the recycled view is not reused here.
        if (addressSelectionListItemInterface.getViewType().equals(ItemViewType.ADDRESS)) {
            view = inflater.inflate(R.layout.address_selection_address_item, parent, false);
            Address address = (Address) addressSelectionListItemInterface;
            TextView streetTextView = (TextView) view.findViewById(R.id.address_selection_address_item_street);
            TextView cityTextView = (TextView) view.findViewById(R.id.address_selection_address_item_city);
            // an address may have no street; if enabled, the street view is hidden in that case
            if (StringUtils.isNullOrEmpty(address.getComposedStreetString(), true)) {
                if (mLetStreetViewCollapseWhenNoValueAvailable) {
                    streetTextView.setVisibility(View.GONE);
                }
            } else {
                streetTextView.setText(address.getComposedStreetString());
            }
            // The city line is filled whatever the street holds.
            cityTextView.setText(address.getComposedCityString(true));
        } else if (addressSelectionListItemInterface.getViewType().equals(ItemViewType.LOADING)) {
            view = inflater.inflate(R.layout.address_selection_loading_item, parent, false);
        } else if (addressSelectionListItemInterface.getViewType().equals(ItemViewType.ERROR)) {
            ErrorItem errorItem = (ErrorItem) addressSelectionListItemInterface;
            view = inflater.inflate(R.layout.address_selection_error_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.address_selection_error_item_text_view);
            textView.setText(errorItem.getMessage());
        }
        return view;
    }

    @Override
    public int getCount() {
        return mListItems != null ? mListItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        return mListItems != null && position < mListItems.size() ? mListItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item across setter calls.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only address rows are clickable; loading and error rows are not.
        return mListItems != null && position < mListItems.size() ? mListItems.get(position) instanceof Address : false;
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to type 0 for positions past the end.
        return mListItems != null && position < mListItems.size() ? mListItems.get(position).getViewType().ordinal() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return ItemViewType.values().length;
    }

    private class LoadingItem implements AddressSelectionListItemInterface {
        @Override
        public ItemViewType getViewType() {
            return ItemViewType.LOADING;
        }
    }

    private class ErrorItem implements AddressSelectionListItemInterface {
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
}
