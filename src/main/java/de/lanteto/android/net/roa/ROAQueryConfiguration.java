/*
 * Builds the JSON body and parcel form for an ROA tracking request, pairing one ROAAction with an
 * entry ID.
 */
package de.lanteto.android.net.roa;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.net.roa.ROAManager.ROAAction;
import de.lanteto.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ROAQueryConfiguration extends QueryConfiguration {

    private ROAAction mRoaAction;
    private String mEntryId;

    public ROAQueryConfiguration(final ROAAction action, final String entryId) {
        mRoaAction = action;
        mEntryId = entryId;

    }

    /*
     * "command": "trackRoA", "roa": { "action": "trefferDetail", "entryId": "1" } }
     */
    @Override
    public JSONObject createQueryParameters() {
        // Produces {"command":"trackRoA","roa":{"action":...,"entryId":...}}; every key is added
        // by appendCommandParameterToQueryParameters.
        JSONObject jsonRequestObject = new JSONObject();
        appendCommandParameterToQueryParameters(jsonRequestObject);
        return jsonRequestObject;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(final JSONObject queryParameters) {

        try {
            // A JSONException here is swallowed, so the returned object keeps only the keys put
            // before it.
            queryParameters.put("command", "trackRoA");

            JSONObject jsonRoAObject = new JSONObject();
            // The wire value comes from the constant's overridden toString, e.g.
            // ROA_ACTION_NAVIGATION becomes "routing".
            jsonRoAObject.put("action", mRoaAction.toString());
            // entryId is left out of the "roa" object when empty, though sendAction already
            // filters out such IDs before creating this object.
            if (!StringUtils.isNullOrEmpty(mEntryId, true)) {
                jsonRoAObject.put("entryId", mEntryId);
            }

            queryParameters.put("roa", jsonRoAObject);

        } catch (JSONException je) {
            // do nothing...
        }

    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_ROA;
    }

    public ROAQueryConfiguration(final Parcel in) {
        super(in);
        // Reads in the order writeToParcel writes: superclass fields, then the action ordinal,
        // then the nullable entry ID.
        mRoaAction = ROAAction.values()[in.readInt()];
        mEntryId = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mRoaAction.ordinal());
        dest.writeValue(mEntryId);
    }

}
