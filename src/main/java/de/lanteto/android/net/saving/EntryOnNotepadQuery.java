/*
 * Sends an add-to- or remove-from-notepad request and reports the outcome to an optional listener:
 * success only signals completion, as the result JSON is not read, while failure passes on the
 * message and code.
 */
package de.lanteto.android.net.saving;

import de.lanteto.android.net.TelegateWebserviceQuery;
import de.lanteto.android.utils.LogWrapper;

import org.json.JSONObject;

public class EntryOnNotepadQuery extends TelegateWebserviceQuery {

    /**
     * May be null; both callbacks check it, so a query without a listener still runs but reports
     * nothing.
     */
    private OnEntryOnNotepadQueryFinishedListener mQueryFinishedListener;

    public EntryOnNotepadQuery(final EntryOnNotepadQueryConfiguration configuration,
            final OnEntryOnNotepadQueryFinishedListener listener) {
        super(configuration);
        mQueryFinishedListener = listener;
    }

    @Override
    protected void onQuerySuccess(final JSONObject result) {
        if (mQueryFinishedListener != null) {
            mQueryFinishedListener.onEntryOnNotepadQueryFinished();
        }
    }

    @Override
    protected void onQueryFailure(final String errorMessage, final int errorCode) {
        LogWrapper.d("EntryOnNotepadQuery", "onQueryFailure");
        if (mQueryFinishedListener != null) {
            mQueryFinishedListener.onEntryOnNotepadQueryError(errorMessage, errorCode);
        }
    }

    public interface OnEntryOnNotepadQueryFinishedListener {

        void onEntryOnNotepadQueryFinished();

        void onEntryOnNotepadQueryError(String errorMessage, int errorCode);
    }

}
