/*
 * Holds the values of one missing entry as twenty-one mutable strings and one boolean, and lets
 * the object be passed between Android components inside a Parcel. The getters and setters only
 * read and store, with no checks, so any string field may be null. writeToParcel writes the fields
 * in one fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * exactly that order. Adding, removing or reordering a field therefore has to be done in both
 * places at once, or every later value is read into the wrong field.
 */
package de.lanteto.android.missingentry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements Parcelable so an instance can be put into a Bundle or Intent extras and rebuilt on
 * the other side.
 */
public class MissingEntry implements Parcelable {

	private String mSearchCategoryLabel;
    private String mUserEnteredTrade;
	private String mSearchTradeLabel;
	private String mSearchTrade;
	private String mSearchTerm;
	private String mCity;
	private String mStreet;
	private String mStreetNumber;
	private String mZip;
	private String mPhoneAreaCode;
	private String mPhoneNumber;
	private String mUrl;
	private String mEmail;
	private String mEntryName;
	private String mFirstname;
	private String mLastname;
	private String mUserEmail;
	private String mContactAreaCode;
	private String mContactPhoneNumber;
	/**
	 * Parcelled as a single byte rather than as a string, unlike every other field.
	 */
	private boolean mOwnerFlag;
	private String mActionType;
	private String mEntryIdString;

    public String getSearchCategoryLabel() {
        return mSearchCategoryLabel;
    }

    public void setSearchCategoryLabel(String mSearchCategoryLabel) {
        this.mSearchCategoryLabel = mSearchCategoryLabel;
    }

    public String getUserEnteredTrade() {
        return mUserEnteredTrade;
    }

    public void setUserEnteredTrade(String mUserEnteredTrade) {
        this.mUserEnteredTrade = mUserEnteredTrade;
    }

	public String getSearchTradeLabel() {
		return mSearchTradeLabel;
	}

	public void setSearchTradeLabel(String mSearchTradeLabel) {
		this.mSearchTradeLabel = mSearchTradeLabel;
	}

	public String getSearchTrade() {
		return mSearchTrade;
	}

	public void setSearchTrade(String mSearchTrade) {
		this.mSearchTrade = mSearchTrade;
	}

	public String getSearchTerm() {
		return mSearchTerm;
	}

	public void setSearchTerm(String mSearchTerm) {
		this.mSearchTerm = mSearchTerm;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String mStreet) {
		this.mStreet = mStreet;
	}

	public String getStreetNumber() {
		return mStreetNumber;
	}

	public void setStreetNumber(String mStreetNumber) {
		this.mStreetNumber = mStreetNumber;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String mZip) {
		this.mZip = mZip;
	}

	public String getPhoneAreaCode() {
		return mPhoneAreaCode;
	}

	public void setPhoneAreaCode(String mPhoneAreaCode) {
		this.mPhoneAreaCode = mPhoneAreaCode;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getEntryName() {
		return mEntryName;
	}

	public void setEntryName(String mEntryName) {
		this.mEntryName = mEntryName;
	}

	public String getFirstname() {
		return mFirstname;
	}

	public void setFirstname(String mFirstname) {
		this.mFirstname = mFirstname;
	}

	public String getLastname() {
		return mLastname;
	}

	public void setLastname(String mLastname) {
		this.mLastname = mLastname;
	}

	public String getUserEmail() {
		return mUserEmail;
	}

	public void setUserEmail(String mUserEmail) {
		this.mUserEmail = mUserEmail;
	}

	public String getContactAreaCode() {
		return mContactAreaCode;
	}

	public void setContactAreaCode(String mContactAreaCode) {
		this.mContactAreaCode = mContactAreaCode;
	}

	public String getContactPhoneNumber() {
		return mContactPhoneNumber;
	}

	public void setContactPhoneNumber(String mContactPhoneNumber) {
		this.mContactPhoneNumber = mContactPhoneNumber;
	}

	public boolean isOwnerFlag() {
		return mOwnerFlag;
	}

	public void setOwnerFlag(boolean mOwnerFlag) {
		this.mOwnerFlag = mOwnerFlag;
	}

	public String getActionType() {
		return mActionType;
	}

	public void setActionType(String mActionType) {
		this.mActionType = mActionType;
	}

	public String getEntryIdString() {
		return mEntryIdString;
	}

	public void setEntryIdString(String mEntryIdString) {
		this.mEntryIdString = mEntryIdString;
	}

    /**
     * Leaves every string null and the owner flag false until setters are called.
     */
    public MissingEntry() {

    }

    /**
     * Must mirror writeToParcel step by step, because a Parcel stores values without names and is
     * read purely by position.
     */
    public MissingEntry(Parcel p) {
        setSearchCategoryLabel(p.readString());
        setUserEnteredTrade(p.readString());
        setSearchTradeLabel(p.readString());
        setSearchTrade(p.readString());
        setSearchTerm(p.readString());
        setCity(p.readString());
        setStreet(p.readString());
        setStreetNumber(p.readString());
        setZip(p.readString());
        setPhoneAreaCode(p.readString());
        setPhoneNumber(p.readString());
        setUrl(p.readString());
        setEmail(p.readString());
        setEntryName(p.readString());
        setFirstname(p.readString());
        setLastname(p.readString());
        setUserEmail(p.readString());
        setContactAreaCode(p.readString());
        setContactPhoneNumber(p.readString());
        // Any non-zero byte reads back as true, so the 1 or 0 written by writeToParcel round-trips
        // as true or false.
        setOwnerFlag(p.readByte() != 0);
        setActionType(p.readString());
        setEntryIdString(p.readString());
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and a byte, and no file descriptors need
        // special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Parcel.writeString accepts null, and readString returns it as null, so unset fields
        // survive the round trip unchanged.
        p.writeString(getSearchCategoryLabel());
        p.writeString(getUserEnteredTrade());
        p.writeString(getSearchTradeLabel());
        p.writeString(getSearchTrade());
        p.writeString(getSearchTerm());
        p.writeString(getCity());
        p.writeString(getStreet());
        p.writeString(getStreetNumber());
        p.writeString(getZip());
        p.writeString(getPhoneAreaCode());
        p.writeString(getPhoneNumber());
        p.writeString(getUrl());
        p.writeString(getEmail());
        p.writeString(getEntryName());
        p.writeString(getFirstname());
        p.writeString(getLastname());
        p.writeString(getUserEmail());
        p.writeString(getContactAreaCode());
        p.writeString(getContactPhoneNumber());
        // Stored as the byte 1 for true and 0 for false, since the fields are written with
        // writeString and writeByte only.
        p.writeByte((byte) (isOwnerFlag() ? 1 : 0));
        p.writeString(getActionType());
        p.writeString(getEntryIdString());
    }

    /**
     * Android looks this field up by its exact name CREATOR when unparcelling, so it must stay
     * public, static and named this way.
     */
    public static final Parcelable.Creator<MissingEntry> CREATOR = new Parcelable.Creator<MissingEntry>() {
        @Override
        public MissingEntry createFromParcel(Parcel in) {
            return new MissingEntry(in);
        }

        @Override
        public MissingEntry[] newArray(int size) {
            // Returns an array of the requested length with every slot null, for the framework to
            // fill.
            return new MissingEntry[size];
        }
    };
}
