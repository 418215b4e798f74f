/*
 * Describes the request that fetches the ratings of one entry: the command "ratings" together with
 * an "entry" object holding the entry id. The entry id is the only state this class adds to the
 * base configuration, and it is also the only value it writes to a Parcel.
 */
package de.lanteto.android.net.ratings;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration for a query used to get ratings for an entry.<br>
 */
public class RatingsQueryConfiguration extends QueryConfiguration
{
    private String mEntryId;

    /**
     * Query to get ratings for an entry.
     *
     * @param entryId Entry id to get rating for.
     */
    public RatingsQueryConfiguration(String entryId)
    {
        mEntryId = entryId;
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
        try
        {
            queryParameters.put("command", "ratings");

            JSONObject commandObj = new JSONObject();
            // With org.json a null entryId makes put drop the key, so the request then carries an
            // empty "entry" object.
            commandObj.put("entryId", mEntryId);
            queryParameters.put("entry", commandObj);
        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType()
    {
        return QueryConfigurationType.QUERY_TYPE_RATINGS;
    }

    public RatingsQueryConfiguration(Parcel in)
    {
        // super(in) must read first because writeToParcel writes the base class data before the
        // entry id.
        super(in);
        mEntryId = (String) in.readValue(String.class.getClassLoader());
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
    }
}
