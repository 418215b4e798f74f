/*
 * Concrete event with only the base fields; the shared CREATOR builds one for each parcelled event
 * whose type is not MOVIES.
 */
package de.lanteto.android.data.events;

import android.os.Parcel;

public class EventItem extends EventItemAbstract {

	public EventItem(EventType eventType) {
		super();
		setEventType(eventType);
	}

	public EventItem(Parcel in) {
		super();
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
