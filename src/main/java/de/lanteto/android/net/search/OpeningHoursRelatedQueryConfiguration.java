/*
 * Base for queries that send opening-hours options: appendOpeningHoursToQueryParameters stamps the
 * request with the server time, formats it as date and hour-minute, and merges an "openingHours"
 * object into any existing "searchOptions". The stamp is kept in mRequestTimestamp, which
 * subclasses may also set directly and which is parceled, while the opening-state filter is not.
 */
package de.lanteto.android.net.search;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.searchresult.OpeningStateType;
import de.lanteto.android.startup.ServerTime;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OpeningHoursRelatedQueryConfiguration extends QueryConfiguration {

    private OpeningStateType mOpeningStateType;
    /**
     * Null until a request is built or a parcel restores it; written with writeValue so null
     * survives parceling.
     */
    protected Long mRequestTimestamp = null;

    public OpeningHoursRelatedQueryConfiguration() {
    }

    public OpeningHoursRelatedQueryConfiguration(final Parcel in) {
        super(in);
        mRequestTimestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    public void setOpeningStateType(final OpeningStateType openingStateType) {
        mOpeningStateType = openingStateType;
    }

    public OpeningStateType getOpeningStateType() {
        return mOpeningStateType;
    }

    /*
     * 
     * Appends following lines under indicated condition:
     * 
     * "searchOptions": { }, ...
     * 
     * 
     * "searchOptions": { "openingHours": { "time": "11:10", "date": "2013-09-12", "onlyOpen": false } }, ...
     */

    protected void appendOpeningHoursToQueryParameters(final JSONObject queryParameters) {
        JSONObject jsonSearchOptionsObject;

        try {
            // Reuses a "searchOptions" object that earlier steps put, such as onlyMediaEntries
            // from QuickSearchQueryConfiguration, so both options end up in one object; when the
            // key is missing getJSONObject throws and a new object is used.
            jsonSearchOptionsObject = queryParameters.getJSONObject("searchOptions");
        } catch (JSONException ex) {
            jsonSearchOptionsObject = new JSONObject();
        }

        try {
            mRequestTimestamp = ServerTime.getInstance().getServerTimeInMilliseconds();

            // Both patterns format the same stamp in the default time zone, giving values like
            // "2013-09-12" and "11:10".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
            String serverDate = dateFormat.format(mRequestTimestamp);
            dateFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
            String serverTime = dateFormat.format(mRequestTimestamp);

            JSONObject jsonOpeningHoursObject = new JSONObject();
            jsonOpeningHoursObject.put("date", serverDate);
            jsonOpeningHoursObject.put("time", serverTime);
            // onlyOpen is true only for OPENING_STATE_TYPE_OPENED_ONLY; a null or any other state
            // sends false.
            if (getOpeningStateType() != null
                    && getOpeningStateType().equals(OpeningStateType.OPENING_STATE_TYPE_OPENED_ONLY)) {
                jsonOpeningHoursObject.put("onlyOpen", true);
            } else {
                jsonOpeningHoursObject.put("onlyOpen", false);
            }
            jsonSearchOptionsObject.put("openingHours", jsonOpeningHoursObject);

            queryParameters.put("searchOptions", jsonSearchOptionsObject);
        } catch (JSONException je) {
            // do nothing...
        }
    }

    /**
     * Written after the superclass fields; subclass constructors read their own fields after this
     * value, so the order has to match.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mRequestTimestamp);
    }

    public Long getRequestTimestamp() {
        return mRequestTimestamp;
    }
}
