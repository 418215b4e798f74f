package de.lanteto.android.net.search;

import de.lanteto.android.data.searchresult.SearchResult;

import org.json.JSONObject;

/**
 * StandardSearchQuery stellt die Standard-Implementation von {@link SearchQuery} da. Sie parst die Antwort und stellt das Ergebnis bereit.
 */
public class StandardSearchQuery extends SearchQuery {

    /**
     * Konstruktor für die {@link StandardSearchQuery}-Klasse.
     *
     * @param searchQueryConfiguration
     *            Konfiguration der Abfrage
     * @param queryFinishedListener
     *            Listener, der benachrichtigt wird. Hat keinen Einfluss darauf, wie die Anfrage ausgeführt wird
     */
    public StandardSearchQuery(SearchQueryConfiguration searchQueryConfiguration,
                    OnSearchQueryFinishedListener queryFinishedListener) {
        super(searchQueryConfiguration, queryFinishedListener);
    }

    /**
     * Die Methode parsed das empfangene JSON-Objekt und benachrichtigt den angemeldeten Listener
     *
     * @param data
     *            Daten in Form eines JSONObjekts
     */
    @Override
    protected void onQuerySuccess(JSONObject data) {

        // Without a listener, the response is not parsed at all.
        if (mQueryFinishedListener != null) {
            SearchResultParser searchResultParser = new SearchResultParser();
            // The configuration must be a SearchQueryConfiguration. A null timestamp leaves the
            // entries unstamped.
            SearchResult result = searchResultParser.parseResult(data, (
                            (SearchQueryConfiguration) mQueryConfiguration)
                            .getRequestTimestamp());
            mQueryFinishedListener.onSearchQueryFinished(result);
        }
    }

}
