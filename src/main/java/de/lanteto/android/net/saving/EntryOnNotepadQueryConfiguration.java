/*
 * Describes a request that adds an entry to or deletes it from the notepad for a session.
 * createQueryParameters puts the "EntryOnNotepad" command first and then a "data" object holding
 * entry ID, session key and the action word; the same three fields are parceled after the
 * superclass fields.
 */
package de.lanteto.android.net.saving;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryOnNotepadQueryConfiguration extends QueryConfiguration {

    private String mEntryId;
    private String mSessionKey;
    private NotepadAction mNotepadAction;

    /**
     * The parcel stores a constant by ordinal, so reordering these constants changes what a
     * written int decodes to.
     */
    public enum NotepadAction {
        NOTEPAD_ACTION_ADD, NOTEPAD_ACTION_DELETE,
    }

    /**
     * action must be non-null: the switch in appendEntryDataToQueryParameters and writeToParcel
     * both dereference it.
     */
    public EntryOnNotepadQueryConfiguration(final String entryId, final String sessionKey,
            final NotepadAction action) {
        super();
        mEntryId = entryId;
        mSessionKey = sessionKey;
        mNotepadAction = action;
    }

    /*
     * "command": "EntryOnNotepad", "data": { "entryId": 123456789, "sessionKey": "<session-key>",
     * "action": "ADD" } }
     */
    @Override
    public JSONObject createQueryParameters() {
        JSONObject jsonRequestObject = new JSONObject();
        appendCommandParameterToQueryParameters(jsonRequestObject);
        appendEntryDataToQueryParameters(jsonRequestObject);
        return jsonRequestObject;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(final JSONObject queryParameters) {

        try {
            queryParameters.put("command", "EntryOnNotepad");
        } catch (JSONException je) {
            // do nothing...
        }

    }

    private void appendEntryDataToQueryParameters(final JSONObject queryParameters) {
        try {
            JSONObject jsonSavingObject = new JSONObject();
            // Entry ID and session key are each left out of "data" when StringUtils reports them
            // empty, so the request can go out without them.
            if (!StringUtils.isNullOrEmpty(mEntryId, false)) {
                jsonSavingObject.put("entryId", mEntryId);
            }
            if (!StringUtils.isNullOrEmpty(mSessionKey, false)) {
                jsonSavingObject.put("sessionKey", mSessionKey);
            }

            // Maps the enum to the server's words, e.g. NOTEPAD_ACTION_DELETE becomes
            // "action":"DELETE"; the default branch leaves "action" out.
            switch (mNotepadAction) {

                case NOTEPAD_ACTION_ADD: {
                    jsonSavingObject.put("action", "ADD");
                    break;
                }
                case NOTEPAD_ACTION_DELETE: {
                    jsonSavingObject.put("action", "DELETE");
                    break;
                }
                default:
                    break;

            }

            // "data" is attached only after all its fields are set; a JSONException earlier in the
            // block skips this put and the request holds just the command.
            queryParameters.put("data", jsonSavingObject);
        } catch (JSONException je) {
            // do nothing...
        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_ENTRY_ON_NOTEPAD;
    }

    /**
     * Reads entry ID, session key and action ordinal in the order writeToParcel writes them.
     */
    public EntryOnNotepadQueryConfiguration(final Parcel in) {
        super(in);
        mEntryId = (String) in.readValue(String.class.getClassLoader());
        mSessionKey = (String) in.readValue(String.class.getClassLoader());
        mNotepadAction = NotepadAction.values()[in.readInt()];

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mEntryId);
        dest.writeValue(mSessionKey);
        dest.writeInt(mNotepadAction.ordinal());
    }
}
