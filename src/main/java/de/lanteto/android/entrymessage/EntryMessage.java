package de.lanteto.android.entrymessage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form data for a message to an entry. Every field is a String that may be null.
 */
public class EntryMessage implements Parcelable {

	private String mEntryId;
	private String mName;
	private String mEmail;
	private String mPhone;
	private String mMessage;
	private String mEmailSubject;

	public String getEntryId() {
		return mEntryId;
	}

	public void setEntryId(String mEntryId) {
		this.mEntryId = mEntryId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public String getEmailSubject() {
		return mEmailSubject;
	}

	public void setEmailSubject(String mEmailSubject) {
		this.mEmailSubject = mEmailSubject;
	}

    public EntryMessage() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null written with
     * writeString comes back as null.
     */
    public EntryMessage(Parcel p) {
        setEntryId(p.readString());
        setName(p.readString());
        setEmail(p.readString());
        setPhone(p.readString());
        setMessage(p.readString());
        setEmailSubject(p.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(getEntryId());
        p.writeString(getName());
        p.writeString(getEmail());
        p.writeString(getPhone());
        p.writeString(getMessage());
        p.writeString(getEmailSubject());
    }

    /**
     * Parcel.readValue looks up this field by the name CREATOR, so it must stay public static.
     */
    public static final Parcelable.Creator<EntryMessage> CREATOR = new Parcelable.Creator<EntryMessage>() {
        @Override
        public EntryMessage createFromParcel(Parcel in) {
            return new EntryMessage(in);
        }

        @Override
        public EntryMessage[] newArray(int size) {
            return new EntryMessage[size];
        }
    };
}
