/*
 * Holds one time slot of a date range as five strings: start time, end time, schedule, schedule
 * note and admission. It copies them through a Parcel in a fixed order that readFromParcel
 * repeats. Null fields travel as empty strings and are read back as null, so an empty string set
 * by a caller also returns as null.
 */
package de.lanteto.android.data.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.utils.LogWrapper;

public class EventDurationTimeSet implements Parcelable {
	public String startTime;
	public String endTime;
	public String schedule;
	public String scheduleNote;
	public String admission;

	public EventDurationTimeSet(String startTime, String endTime,
			String schedule, String scheduleNote, String admission) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.schedule = schedule;
		this.scheduleNote = scheduleNote;
		this.admission = admission;
	}

	/**
	 * Called by CREATOR, which EventDurationSet passes to readTypedList when it rebuilds its
	 * slots.
	 */
	public EventDurationTimeSet(Parcel src) {
		readFromParcel(src);
	}

	private void readFromParcel(Parcel src) {
		// Each readString below relies on the writer never writing null, so length() can be called
		// directly.
		startTime = src.readString();
		if (startTime.length() == 0) {
			startTime = null;
		}

		endTime = src.readString();
		if (endTime.length() == 0) {
			endTime = null;
		}

		schedule = src.readString();
		if (schedule.length() == 0) {
			schedule = null;
		}

		scheduleNote = src.readString();
		if (scheduleNote.length() == 0) {
			scheduleNote = null;
		}

		admission = src.readString();
		if (admission.length() == 0) {
			admission = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel exactly; a new field has to go in at the same
		// position in both methods.
		dest.writeString((startTime != null) ? startTime : "");
		dest.writeString((endTime != null) ? endTime : "");
		dest.writeString((schedule != null) ? schedule : "");
		dest.writeString((scheduleNote != null) ? scheduleNote : "");
		LogWrapper.d("EventDurationTimeSet", "admission = " + admission);
		dest.writeString((admission != null) ? admission : "");
	}

	public static final Parcelable.Creator<EventDurationTimeSet> CREATOR = new Parcelable.Creator<EventDurationTimeSet>() {
		@Override
		public EventDurationTimeSet createFromParcel(final Parcel in) {
			return new EventDurationTimeSet(in);
		}

		@Override
		public EventDurationTimeSet[] newArray(final int size) {
			return new EventDurationTimeSet[size];
		}
	};
}
