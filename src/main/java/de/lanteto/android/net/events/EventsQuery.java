/*
 * Runs an events search. It reuses SearchQuery's listener and failure handling and replaces only
 * success parsing: an EventsResponseParser bound to the configured event type turns the response
 * into an EventsSearchResult.
 */
package de.lanteto.android.net.events;

import de.lanteto.android.data.events.EventsSearchResult;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.SearchQueryConfiguration;

import org.json.JSONObject;

/**
 * Subclass of SearchQuery that executes the events search for a query configuration.
 */
public class EventsQuery extends SearchQuery {
    
    public EventsQuery(SearchQueryConfiguration queryConfiguration, OnSearchQueryFinishedListener listener) {
        super(queryConfiguration, listener);
    }
    
    @Override
    protected void onQuerySuccess(JSONObject response) {
        if (mQueryFinishedListener != null) {
            // The configuration is expected to be an EventsQueryConfiguration, even though the
            // constructor takes any SearchQueryConfiguration.
            EventsResponseParser eventsResponseParser = new EventsResponseParser(
                    ((EventsQueryConfiguration)mQueryConfiguration).getEventType());
            EventsSearchResult result = eventsResponseParser.parseEvents(response);
            mQueryFinishedListener.onSearchQueryFinished(result);
        }
    }
   
}
