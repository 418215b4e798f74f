/*
 * Base for parcelable events. It holds a type, an index, a title, a genre, two descriptions, an
 * image URL and a list of date ranges, plus the EventType enum with its display, analytics and
 * server strings. writeToParcel puts the type ordinal first. CREATOR reads that ordinal, picks
 * EventItemMovie for MOVIES or EventItem otherwise, lets the subclass constructor call
 * readFromParcel for the rest, and then sets the type. readFromParcel therefore starts after the
 * ordinal, and a subclass appends its extra fields after the base ones on both sides. mIndex is
 * not parcelled.
 */
package de.lanteto.android.data.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public abstract class EventItemAbstract implements Parcelable {
	private EventType mEventType;
	private int mIndex;

	private String mTitle;
	private String mGenre;

	private String mShortDescription;
	private String mLongDescription;

	private String mImageUrl;

	/**
	 * Starts empty; readFromParcel fills it in place only when the list flag is set.
	 */
	private ArrayList<EventDurationSet> mDurationSets = new ArrayList<EventDurationSet>();

	public void readFromParcel(Parcel src) {
		// Written with writeValue, so each string carries its own type tag and may be null; the
		// order title, genre, long, short, image must stay as written.
		mTitle = (String) src.readValue(String.class.getClassLoader());
		mGenre = (String) src.readValue(String.class.getClassLoader());
		mLongDescription = (String) src.readValue(String.class.getClassLoader());
		mShortDescription = (String) src
				.readValue(String.class.getClassLoader());
		mImageUrl = (String) src.readValue(String.class.getClassLoader());

		byte hasList = src.readByte();

		if (hasList > 0) {
			src.readTypedList(mDurationSets, EventDurationSet.CREATOR);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mEventType must be set before writing, because CREATOR reads this ordinal back through
		// EventType.values(); reordering the enum constants changes these numbers.
		dest.writeInt(mEventType.ordinal());
		dest.writeValue(mTitle);
		dest.writeValue(mGenre);
		dest.writeValue(mLongDescription);
		dest.writeValue(mShortDescription);
		dest.writeValue(mImageUrl);

		if ((mDurationSets != null) && (mDurationSets.size() > 0)) {
			dest.writeByte((byte) 1);
			dest.writeTypedList(mDurationSets);
		} else {
			dest.writeByte((byte) 0);
		}
	}

	public static final Parcelable.Creator<EventItemAbstract> CREATOR = new Parcelable.Creator<EventItemAbstract>() {
		@Override
		public EventItemAbstract createFromParcel(final Parcel in) {
			// The ordinal is consumed here, before the subclass constructor runs readFromParcel on
			// the rest of the parcel.
			EventType eventType = EventType.values()[in.readInt()];
			EventItemAbstract searchResultEventItem;
			// the reading order must match the writing order of writeToParcel
			if (eventType == EventType.MOVIES) {
				searchResultEventItem = new EventItemMovie(in);
			} else {
				searchResultEventItem = new EventItem(in);
			}

			// Needed because the Parcel constructors do not set the type; only the ordinal read
			// above holds it.
			searchResultEventItem.setEventType(eventType);

			return searchResultEventItem;
		}

		@Override
		public EventItemAbstract[] newArray(final int size) {
			return new EventItemAbstract[size];
		}
	};

	public void setEventType(EventType type) {
		mEventType = type;
	}

	public EventType getEventType() {
		return mEventType;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setGenre(String genre) {
		mGenre = genre;
	}

	public String getGenre() {
		return mGenre;
	}

	/**
	 * Prefers the short description whenever it is non-null, even if empty, and falls back to the
	 * long one; with short null and long "x" the result is "x".
	 */
	public String getDescription() {
		String des = getLongDescription();

		if (getShortDescription() != null) {
			des = getShortDescription();
		}

		return des;
	}

	public String getShortDescription() {
		return mShortDescription;
	}

	public String getLongDescription() {
		return mLongDescription;
	}

	public void setShortDescription(String description) {
		mShortDescription = description;
	}

	public void setLongDescription(String description) {
		mLongDescription = description;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String url) {
		mImageUrl = url;
	}

	public ArrayList<EventDurationSet> getDurationSets() {
		return mDurationSets;
	}

	public void setDurationSets(ArrayList<EventDurationSet> al) {
		mDurationSets = al;
	}

	/**
	 * Each constant gives a display name through toString, an analytics label and the name the
	 * server uses; INVALID keeps the default toString, which is its constant name.
	 */
	public static enum EventType {
		MOVIES {
			@Override
			public String toString() {
				return "Kino";
			}

			@Override
			public String convertEventTypeToGoogleAnalyticsString() {
				return "movies";
			}

			@Override
			public String convertEventTypeToServerKnownEventType() {
				return "Kino";
			}
		},
		STAGE {
			@Override
			public String toString() {
				return "Bühne";
			}

			@Override
			public String convertEventTypeToGoogleAnalyticsString() {
				return "stage";
			}

			@Override
			public String convertEventTypeToServerKnownEventType() {
				return "Bühne";
			}
		},
		MUSIC {
			@Override
			public String toString() {
				return "Konzerte";
			}

			@Override
			public String convertEventTypeToGoogleAnalyticsString() {
				return "music";
			}

			@Override
			public String convertEventTypeToServerKnownEventType() {
				return "Musik";
			}
		},
		PARTY {
			@Override
			public String toString() {
				return "Partys";
			}

			@Override
			public String convertEventTypeToGoogleAnalyticsString() {
				return "party";
			}

			@Override
			public String convertEventTypeToServerKnownEventType() {
				return "Party";
			}
		},
		EXHIBITION {
			@Override
			public String toString() {
				return "Ausstellungen";
			}

			@Override
			public String convertEventTypeToGoogleAnalyticsString() {
				return "exhibition";
			}

			@Override
			public String convertEventTypeToServerKnownEventType() {
				return "Ausstellung";
			}
		},
		INVALID {
			@Override
			public String convertEventTypeToGoogleAnalyticsString() {
				return "unknown";
			}

			@Override
			public String convertEventTypeToServerKnownEventType() {
				return "unknown";
			}
		};

		public abstract String convertEventTypeToGoogleAnalyticsString();

		public abstract String convertEventTypeToServerKnownEventType();
	}

	/**
	 * Matches the display name, ignoring case, in declaration order; "kino" gives MOVIES,
	 * "invalid" gives INVALID, and an unknown or null value gives null.
	 */
	public static EventType getEventTypeByValue(String value) {
		for (EventType et : EventType.values()) {
			if (et.toString().equalsIgnoreCase(value)) {
				return et;
			}
		}

		return null;
	}

	/**
	 * Same search against the server names, which differ from the display names for MUSIC, PARTY
	 * and EXHIBITION; "Musik" gives MUSIC but "Konzerte" gives null.
	 */
	public static EventType getEventTypeByServerKnownValue(String value) {
		for (EventType et : EventType.values()) {
			if (et.convertEventTypeToServerKnownEventType()
					.equalsIgnoreCase(value)) {
				return et;
			}
		}

		return null;
	}
}
