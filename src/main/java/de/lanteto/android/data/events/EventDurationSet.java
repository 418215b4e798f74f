/*
 * Holds one date range, a start and an end date string, together with the time slots inside it,
 * and copies them through an Android Parcel. writeToParcel and readFromParcel must keep the same
 * order: start date, end date, a list-present byte, then the typed list of EventDurationTimeSet
 * entries.
 */
package de.lanteto.android.data.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

public class EventDurationSet implements Parcelable {

	/**
	 * Filled by addDurationTime or by readFromParcel; it starts empty, so a parcel without a list
	 * leaves it empty rather than null.
	 */
	public ArrayList<EventDurationTimeSet> durationTimeSets = new ArrayList<EventDurationTimeSet>();
	public String startDate;
	public String endDate;

	public EventDurationSet() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private EventDurationSet(Parcel src) {
		readFromParcel(src);
	}

	private void readFromParcel(Parcel src) {
		startDate = src.readString();
		// The writer turns null into "", so the string read here is non-null; an empty result,
		// whether it was null or "" before writing, comes back as null.
		if (startDate.length() == 0) {
			startDate = null;
		}

		endDate = src.readString();
		if (endDate.length() == 0) {
			endDate = null;
		}

		byte hasList = src.readByte();

		// The flag is 1 only when entries follow, and those entries are read into the existing
		// list instance.
		if (hasList > 0) {
			src.readTypedList(durationTimeSets, EventDurationTimeSet.CREATOR);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString((startDate != null) ? startDate : "");
		LogWrapper.d("EventDurationSet", "endDate = " + endDate);
		dest.writeString((endDate != null) ? endDate : "");
		// A null or empty list is sent as flag 0 with no list data after it.
		if ((durationTimeSets != null) && (durationTimeSets.size() > 0)) {
			dest.writeByte((byte) 1);
			dest.writeTypedList(durationTimeSets);
		} else {
			dest.writeByte((byte) 0);
		}
	}

	public static final Parcelable.Creator<EventDurationSet> CREATOR = new Parcelable.Creator<EventDurationSet>() {
		@Override
		public EventDurationSet createFromParcel(final Parcel in) {
			return new EventDurationSet(in);
		}

		@Override
		public EventDurationSet[] newArray(final int size) {
			return new EventDurationSet[size];
		}
	};

	public void addDurationTime(String startTime, String endTime, String schedule, String scheduleNote, String admission) {
		durationTimeSets.add(new EventDurationTimeSet(startTime, endTime, schedule, scheduleNote, admission));
	}

}
