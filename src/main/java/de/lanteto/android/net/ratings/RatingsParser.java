/*
 * Turns a ratings response into a list of RatingDataItem objects. parseRatings takes the "ratings"
 * array and maps each element through createDataItemFromJson. That method fills an item field by
 * field, using defaults for missing keys, blanks the placeholder display name "ID_UNKNOWN", and
 * rewrites the update date into a display form.
 */
package de.lanteto.android.net.ratings;

import de.lanteto.android.detail.ratings.RatingDataItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingsParser
{

    public ArrayList<RatingDataItem> parseRatings(JSONObject jsonObject)
    {
        ArrayList<RatingDataItem> ratingDataItems = new ArrayList<RatingDataItem>();

        // A missing or non-array "ratings" key is swallowed here and leaves ratingsArray null, so
        // the method returns an empty list and never null.
        JSONArray ratingsArray = null;
        try
        {
            ratingsArray = jsonObject.getJSONArray("ratings");
        }
        catch (JSONException e)
        {

        }
        if (ratingsArray != null)
        {
            for (int i = 0; i < ratingsArray.length(); i++)
            {
                RatingDataItem ratingDataItem = createDataItemFromJson(ratingsArray.optJSONObject(i));

                if (ratingDataItem != null)
                {
                    ratingDataItems.add(ratingDataItem);
                }
            }
        }

        return ratingDataItems;
    }

    public RatingDataItem createDataItemFromJson(JSONObject jsonObject)
    {
        RatingDataItem ratingDataItem = new RatingDataItem();

        ratingDataItem.setId(jsonObject.optString("id", null));
        // The values -1 for pid and 0 for score are what the item gets when the key is missing or
        // is not a number.
        ratingDataItem.setPid(jsonObject.optInt("pid", -1));
        ratingDataItem.setRatingId(jsonObject.optString("ratingId", null));
        ratingDataItem.setUserDisplayName(jsonObject.optString("userDisplayName", ""));
        if (ratingDataItem.getUserDisplayName().equals("ID_UNKNOWN"))
        {
            ratingDataItem.setUserDisplayName("");
        }
        ratingDataItem.setRatingScore(jsonObject.optInt("score", 0));
        // isNull is checked first because optString on a JSON null returns the string "null"
        // instead of the fallback.
        ratingDataItem.setLastUserUpdate(jsonObject.isNull("lastUserUpdate") ? null : jsonObject.optString("lastUserUpdate", null));
        // Characters 0-3, 5-6 and 8-9 become year, month and day, so a value shaped like
        // yyyy-MM-ddThh is stored as dd.MM.yyyy. The separators at positions 4 and 7 are not
        // checked, and values shorter than ten characters are kept as they are.
        if (ratingDataItem.getLastUserUpdate() != null && ratingDataItem.getLastUserUpdate().length() >= 10)
        {
            // Convert "yyyy-MM-dd..." to "dd.MM.yyyy"
            String tmp = ratingDataItem.getLastUserUpdate();
            String year = tmp.substring(0, 4);
            String month = tmp.substring(5, 7);
            String day = tmp.substring(8, 10);
            ratingDataItem.setLastUserUpdate(day + "." + month + "." + year);
        }

        ratingDataItem.setSourceLink(jsonObject.optString("sourceLink", null));
        // Unlike the fields above, text has no explicit fallback, so a missing key gives an empty
        // string.
        ratingDataItem.setRatingText(jsonObject.optString("text"));

        return ratingDataItem;
    }
}
