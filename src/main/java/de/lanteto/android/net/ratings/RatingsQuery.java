/*
 * Runs the ratings request and passes its outcome to a listener. On success a new RatingsParser
 * turns the response into a list. On failure the server's message and code are passed on
 * unchanged. With a null listener both outcomes are ignored and the response is not parsed.
 */
package de.lanteto.android.net.ratings;

import de.lanteto.android.detail.ratings.RatingDataItem;
import de.lanteto.android.net.TelegateWebserviceQuery;

import java.util.ArrayList;

import org.json.JSONObject;

public class RatingsQuery extends TelegateWebserviceQuery
{

    private OnRatingsQueryFinishedListener mQueryFinishedListener;

    public interface OnRatingsQueryFinishedListener
    {
        void onRatingsQueryFinished(ArrayList<RatingDataItem> ratingDataItems);

        void onRatingsQueryError(String errorMessage, int errorCode);
    }

    public RatingsQuery(RatingsQueryConfiguration queryConfiguration, OnRatingsQueryFinishedListener listener)
    {
        super(queryConfiguration);
        mQueryFinishedListener = listener;
    }

    @Override
    protected void onQuerySuccess(JSONObject responseJsonObject)
    {
        if (mQueryFinishedListener != null)
        {
            RatingsParser ratingsParser = new RatingsParser();
            // parseRatings never returns null, so an entry without ratings reaches the listener as
            // an empty list.
            mQueryFinishedListener.onRatingsQueryFinished(ratingsParser.parseRatings(responseJsonObject));
        }
    }

    @Override
    protected void onQueryFailure(String errorMessage, int errorCode)
    {
        if (mQueryFinishedListener != null)
        {
            mQueryFinishedListener.onRatingsQueryError(errorMessage, errorCode);
        }
    }

}
