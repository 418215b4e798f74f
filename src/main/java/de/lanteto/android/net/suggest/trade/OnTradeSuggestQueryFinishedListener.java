/*
 * Receives the outcome of a trade suggestion query: either an error message with its id, or the
 * list of parsed items.
 */
package de.lanteto.android.net.suggest.trade;

import de.lanteto.android.suggest.trade.TradeSuggestDataItem;

import java.util.ArrayList;

public interface OnTradeSuggestQueryFinishedListener {

  public void onTradeSuggestQueryError(String errorMessage, int errorId);

  public void onTradeSuggestQueryFinished(ArrayList<TradeSuggestDataItem> items);
}
