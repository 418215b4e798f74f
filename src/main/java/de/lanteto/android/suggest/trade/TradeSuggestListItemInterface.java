package de.lanteto.android.suggest.trade;

/**
 * Common type for adapter rows; each row names the view type used to inflate it.
 */
public interface TradeSuggestListItemInterface {
    public TradeSuggestListAdapter.ItemViewType getViewType();
}
