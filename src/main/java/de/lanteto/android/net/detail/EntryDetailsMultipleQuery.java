package de.lanteto.android.net.detail;

import de.lanteto.android.data.searchresult.SearchResult;
import de.lanteto.android.net.TelegateWebserviceQuery;
import de.lanteto.android.net.search.SearchResultParser;

import org.json.JSONObject;

/**
 * Query that fetches several entries by id in one request and hands the parsed SearchResult to a
 * listener.
 */
public class EntryDetailsMultipleQuery extends TelegateWebserviceQuery {

  /**
   * Interface to get callback when EntryDetailsMultipleQuery is finished
   */
  public interface OnEntryDetailsMultipleQueryFinishedListener {
    /**
     * This callback is called when the EntryDetailsMultipleQuery is finished
     * successfully
     *
     * @param searchResult search result data which are retrieved by the query
     *
     */
    void onEntryDetailsMultipleQueryFinished(SearchResult searchResult);

    /**
     * This callback is called when the EntryDetailsMultipleQuery got an error
     *
     * @param errorMessage message of the error, null if no error message is available
     * @param statusCode error code, -1 if no status code was available
     */
    void onEntryDetailsMultipleQueryError(String errorMessage, int statusCode);
  }

  private OnEntryDetailsMultipleQueryFinishedListener mOnEntryDetailsMultipleQueryFinishedListener;

  /**
   * Constructor
   *
   * @param queryConfiguration QueryConfiguration containing list of entry ids
   * @param listener the listener for callbacks
   */
  public EntryDetailsMultipleQuery(EntryDetailsMultipleQueryConfiguration queryConfiguration,
                                   OnEntryDetailsMultipleQueryFinishedListener listener)
  {
    super(queryConfiguration);
    mOnEntryDetailsMultipleQueryFinishedListener = listener;
  }

  @Override
  protected void onQuerySuccess(JSONObject response) {
    // With no listener set, the response is neither parsed nor delivered.
    if (mOnEntryDetailsMultipleQueryFinishedListener != null) {
      SearchResultParser searchResultParser = new SearchResultParser();
      // The whole response goes through SearchResultParser with the configuration's request
      // timestamp. The single detail query instead reads only the first entry. The cast relies on
      // the constructor taking an EntryDetailsMultipleQueryConfiguration.
      SearchResult result = searchResultParser.parseResult(response,
                                ((EntryDetailsMultipleQueryConfiguration)mQueryConfiguration).getRequestTimestamp());
      mOnEntryDetailsMultipleQueryFinishedListener.onEntryDetailsMultipleQueryFinished(result);
    }
  }

  @Override
  protected void onQueryFailure(String errorMessage, int errorCode) {
    if (mOnEntryDetailsMultipleQueryFinishedListener != null) {
      // Error message and code are passed on unchanged.
      mOnEntryDetailsMultipleQueryFinishedListener.onEntryDetailsMultipleQueryError(errorMessage, errorCode);
    }
  }

}
