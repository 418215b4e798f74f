/*
 * Movie event that adds a numeric id and strings for cast, direction, duration, script, year and
 * country to the base fields. Both parcel methods call the base version first and then handle the
 * movie fields in the same order, so the movie data sits after the base list in the parcel.
 */
package de.lanteto.android.data.events;

import android.os.Parcel;

public class EventItemMovie extends EventItemAbstract {
	private int mMovieId;
	private String mActors;
	private String mDirectors;
	private String mDuration;
	private String mScript;
	private String mYearOfPublication;
	private String mPublicationCountry;

	public EventItemMovie() {
		super();
		setEventType(EventType.MOVIES);
	}

	/**
	 * Reached through the base CREATOR after it has consumed the type ordinal; readFromParcel
	 * resolves to the override below, so both base and movie fields are read, and CREATOR sets the
	 * type afterwards.
	 */
	public EventItemMovie(Parcel in) {
		super();
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Parcel.writeString and readString carry null as null, so these fields need no
		// empty-string mapping.
		dest.writeInt(mMovieId);
		dest.writeString(mActors);
		dest.writeString(mDirectors);
		dest.writeString(mDuration);
		dest.writeString(mScript);
		dest.writeString(mYearOfPublication);
		dest.writeString(mPublicationCountry);
	}

	@Override
	public void readFromParcel(Parcel src) {
		// Must run first, because the base fields precede the movie fields in the parcel.
		super.readFromParcel(src);

		mMovieId = src.readInt();
		mActors = src.readString();
		mDirectors = src.readString();
		mDuration = src.readString();
		mScript = src.readString();
		mYearOfPublication = src.readString();
		mPublicationCountry = src.readString();
	}

	public void setMovieId(int movieId) {
		mMovieId = movieId;
	}

	public int getMovieId() {
		return mMovieId;
	}

	public void setActors(String actors) {
		mActors = actors;
	}

	public String getActors() {
		return mActors;
	}

	public void setDirectors(String directors) {
		mDirectors = directors;
	}

	public String getDirectors() {
		return mDirectors;
	}

	public void setDuration(String duration) {
		mDuration = duration;
	}

	public String getDuration() {
		return mDuration;
	}

	public void setScript(String script) {
		mScript = script;
	}

	public String getScript() {
		return mScript;
	}

	public void setYearOfPublication(String yearOfPublication) {
		mYearOfPublication = yearOfPublication;
	}

	public String getYearOfPublication() {
		return mYearOfPublication;
	}

	public void setCountryOfPublication(String countryOfPublication) {
		mPublicationCountry = countryOfPublication;
	}

	public String getCountryOfPublication() {
		return mPublicationCountry;
	}
}
