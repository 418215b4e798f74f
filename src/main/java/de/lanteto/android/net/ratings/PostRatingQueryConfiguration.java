/*
 * Builds the request for saving a star rating with a comment on an entry, and carries those values
 * through a Parcel. createQueryParameters returns a JSON object with the command "saveRating", a
 * "rating" object holding the entry id, stars and text, and a "sessionParams" object holding the
 * session key. The fields are final, so a configuration cannot be reused for a different rating.
 */
package de.lanteto.android.net.ratings;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration for a query used to post a rating for an entry.<br>
 */
public class PostRatingQueryConfiguration extends QueryConfiguration
{
    private final String mEntryId;
    private final String mSessionKey;
    private final int mRating;
    private final String mComment;

    public PostRatingQueryConfiguration(String entryId, String userSessionKey, int rating, String comment)
    {
        mEntryId = entryId;
        mSessionKey = userSessionKey;
        mRating = rating;
        mComment = comment;
    }

    @Override
    public JSONObject createQueryParameters()
    {
        JSONObject queryParameters = new JSONObject();
        appendCommandParameterToQueryParameters(queryParameters);
        return queryParameters;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters)
    {
        // Every put here uses a literal key and a string, int or object value, so the empty catch
        // below is not expected to run.
        try
        {
            queryParameters.put("command", "saveRating");

            JSONObject commandObj = new JSONObject();
            commandObj.put("entryId", mEntryId);
            commandObj.put("stars", mRating);
            // With org.json, putting a null value removes the key, so a null comment sends a
            // "rating" object with no "text" field.
            commandObj.put("text", mComment);
            queryParameters.put("rating", commandObj);

            JSONObject sessionParamObj = new JSONObject();
            // The session key goes in its own top-level object rather than next to the rating
            // data.
            sessionParamObj.put("sessionKey", mSessionKey);
            queryParameters.put("sessionParams", sessionParamObj);

        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType()
    {
        return QueryConfigurationType.QUERY_TYPE_POST_RATING;
    }

    public PostRatingQueryConfiguration(Parcel in)
    {
        // super(in) must run first so the base class reads its share of the parcel. The reads that
        // follow (entry id, session key, rating, comment) must keep the exact order used in
        // writeToParcel, or every later value is read from the wrong position.
        super(in);
        mEntryId = (String) in.readValue(String.class.getClassLoader());
        mSessionKey = (String) in.readValue(String.class.getClassLoader());
        mRating = in.readInt();
        mComment = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeValue(mEntryId);
        dest.writeValue(mSessionKey);
        dest.writeInt(mRating);
        dest.writeValue(mComment);
    }

}
