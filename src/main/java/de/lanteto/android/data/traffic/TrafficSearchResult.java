/*
 * Holds traffic search results and adds no fields or behaviour to SearchResultAbstract. It only
 * supplies a private Parcel constructor and a CREATOR, so a parcelled result can be rebuilt, with
 * its items recreated through SearchResultItem.CREATOR.
 */
package de.lanteto.android.data.traffic;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.data.searchresult.SearchResultAbstract;

public class TrafficSearchResult extends SearchResultAbstract {

    private static final String LOG_TAG = TrafficSearchResult.class.getSimpleName();

    public TrafficSearchResult() {
        super();
    }

    private TrafficSearchResult(Parcel src) {
        super(src);
    }

    public static final Parcelable.Creator<TrafficSearchResult> CREATOR = new Parcelable.Creator<TrafficSearchResult>() {
        @Override
        public TrafficSearchResult createFromParcel(Parcel in) {
            return new TrafficSearchResult(in);
        }

        @Override
        public TrafficSearchResult[] newArray(int size) {
            return new TrafficSearchResult[size];
        }
    };
}
