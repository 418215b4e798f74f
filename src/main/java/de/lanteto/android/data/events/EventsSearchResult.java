/*
 * Adds an event type to the shared search result base and carries it through a Parcel. The type is
 * written after the base fields and read back after them, so super must run first in both
 * directions. The type is stored as its enum ordinal, so reordering the EventType constants
 * changes which constant a written int maps back to.
 */
package de.lanteto.android.data.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.data.searchresult.SearchResultAbstract;

public class EventsSearchResult extends SearchResultAbstract implements Parcelable {

	private EventItemAbstract.EventType mEventType;

	public EventsSearchResult(EventItemAbstract.EventType eventType) {
		mEventType = eventType;
	}

	private EventsSearchResult(Parcel src) {
		readFromParcel(src);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// mEventType must be set before parcelling, because ordinal() is called on it directly.
		dest.writeInt(mEventType.ordinal());
	}

	@Override
	protected void readFromParcel(Parcel src) {
		super.readFromParcel(src);

		// Indexing values() turns the stored ordinal back into a constant; for example, 2 yields
		// the third declared EventType.
		mEventType = EventItemAbstract.EventType.values()[src.readInt()];
	}

	public EventItemAbstract.EventType getEventType() {
		return mEventType;
	}

	public void setEventType(EventItemAbstract.EventType eventType) {
		mEventType = eventType;
	}

    public static final Parcelable.Creator<EventsSearchResult> CREATOR
            = new Parcelable.Creator<EventsSearchResult>() {
        @Override
		public EventsSearchResult createFromParcel(Parcel in) {
            return new EventsSearchResult(in);
        }

        @Override
		public EventsSearchResult[] newArray(int size) {
            return new EventsSearchResult[size];
        }
    };
}
