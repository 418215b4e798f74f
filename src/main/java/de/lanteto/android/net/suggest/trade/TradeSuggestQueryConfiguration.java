/*
 * Describes a trade suggestion request: it holds the typed trade text and builds the body
 * {"command": "tradeSuggest", "trade": {"name": <text>}}. The text also travels through a Parcel,
 * written and read after the superclass's own fields.
 */
package de.lanteto.android.net.suggest.trade;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeSuggestQueryConfiguration extends QueryConfiguration {

  private String mTrade;


  public TradeSuggestQueryConfiguration(String trade) {

    this.mTrade = trade;

  }

  @Override
  protected JSONObject createQueryParameters() {

    JSONObject queryParameters = new JSONObject();

    appendCommandParameterToQueryParameters(queryParameters);

    return queryParameters;

  }

  @Override
  protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {

    try {

      queryParameters.put("command", "tradeSuggest");

      JSONObject trade = new JSONObject();

      // Under org.json rules a null trade text removes the key, so the nested object is then sent
      // empty.
      trade.put("name", mTrade);

      queryParameters.put("trade", trade);

    } catch (JSONException e) {}

  }

  @Override
  public QueryConfigurationType getQueryConfigurationType() {

    return QueryConfigurationType.QUERY_TYPE_TRADE_SUGGEST;

  }

  /* Parcelable */

  @Override
  public int describeContents() {
    return 0;
  }

  public TradeSuggestQueryConfiguration(Parcel src) {
    super(src);

    // Reads back the single value that writeToParcel appends after the superclass data; the two
    // must keep the same order.
    mTrade = (String) src.readValue(String.class.getClassLoader());

  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeValue(mTrade);

  }
}
