/*
 * Turns a webservice reply into a list of trade suggestions and hands it, or a failure, to one
 * listener. The base query calls onQuerySuccess with the reply JSON or onQueryFailure with a
 * message and error id. Each forwards to the listener given to the constructor or the setter.
 * Items come from the reply's "results" array, one per element, each taking "name" and "id" where
 * present.
 */
package de.lanteto.android.net.suggest.trade;

import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.net.TelegateWebserviceQuery;
import de.lanteto.android.net.address.AddressQuery;
import de.lanteto.android.suggest.trade.TradeSuggestDataItem;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeSuggestQuery extends TelegateWebserviceQuery {

  private static String LOG_TAG = AddressQuery.class.getSimpleName();

  /**
   * Receives every outcome and may be null, in which case both callbacks return without parsing or
   * notifying anyone.
   */
  private OnTradeSuggestQueryFinishedListener mOnTradeSuggestQueryFinishedListener = null;

  public TradeSuggestQuery(QueryConfiguration configuration, OnTradeSuggestQueryFinishedListener onQueryFinishedListener) {

    super(configuration);

    setOnTradeSuggestQueryFinishedListener(onQueryFinishedListener);

  }

  public void setOnTradeSuggestQueryFinishedListener(OnTradeSuggestQueryFinishedListener listener) {

    mOnTradeSuggestQueryFinishedListener = listener;

  }

  public OnTradeSuggestQueryFinishedListener getOnQueryFinishedListener() {

    return mOnTradeSuggestQueryFinishedListener;

  }

  @Override
  protected void onQuerySuccess(JSONObject result) {

    if (mOnTradeSuggestQueryFinishedListener != null) {

      ArrayList<TradeSuggestDataItem> tradeSuggestDataItems = new ArrayList<TradeSuggestDataItem>();

        // Without a "results" key the listener is still called below, with an empty list.
        if (result.has("results")) {

          try {

            JSONArray suggestResults = result.getJSONArray("results");

            // One item is added per array element, even one with neither "name" nor "id"; a
            // missing key just leaves that setter uncalled.
            for (int i = 0; i < suggestResults.length(); i++) {

              JSONObject tradeSuggest = suggestResults.getJSONObject(i);

              TradeSuggestDataItem tradeSuggestDataItem = new TradeSuggestDataItem();

              if (tradeSuggest.has("name")) {

                tradeSuggestDataItem.setTrade(tradeSuggest.getString("name"));

              }

              if (tradeSuggest.has("id")) {

                tradeSuggestDataItem.setId(tradeSuggest.getInt("id"));

              }

              tradeSuggestDataItems.add(tradeSuggestDataItem);

            }

          } catch (JSONException e) {

            // A bad element ends the loop here, but items parsed before it stay in the list and
            // are still delivered below, so a three-element array failing at index 2 yields two
            // items.
            LogWrapper.e(LOG_TAG, "Parsing failure: " + e.toString());

          }

        }

      mOnTradeSuggestQueryFinishedListener.onTradeSuggestQueryFinished(tradeSuggestDataItems);

    }

  }

  @Override
  protected void onQueryFailure(String errorMessage, int errorId) {

    if (mOnTradeSuggestQueryFinishedListener != null) {

      mOnTradeSuggestQueryFinishedListener.onTradeSuggestQueryError(errorMessage, errorId);

    }

  }

}
