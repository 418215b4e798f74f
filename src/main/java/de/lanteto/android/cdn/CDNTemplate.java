/*
 * Describes one CDN image template, with its id, pixel width and height, type and file extension.
 * It is built either from a JSON object or from a Parcel.
 */
package de.lanteto.android.cdn;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CDNTemplate implements Parcelable {

	private int mID;
	private int mWidth;
	private int mHeight;
	private String mType;
	private String mExtension;

	/**
	 * optInt and optString do not throw on missing keys; they give their default values, so a
	 * partial template object still yields an instance.
	 */
	public CDNTemplate(JSONObject template) {
		this.setID(template.optInt("id"));
		this.setWidth(template.optInt("width"));
		this.setHeight(template.optInt("height"));
		this.setType(template.optString("type"));
		this.setExtension(template.optString("extension"));
	}

	public int getID() {
		return mID;
	}

	public void setID(int ID) {
		this.mID = ID;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

	public String getExtension() {
		return mExtension;
	}

	public void setExtension(String extension) {
		this.mExtension = extension;
	}

	public static final Creator<CDNTemplate> CREATOR = new Creator<CDNTemplate>() {
		public CDNTemplate createFromParcel(Parcel in) {
			return new CDNTemplate(in);
		}

		public CDNTemplate[] newArray(int size) {
			return new CDNTemplate[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, three ints and then two values,
	 * so the two methods must always change together.
	 */
	public CDNTemplate(Parcel src) {
		this.setID(src.readInt());
		this.setWidth(src.readInt());
		this.setHeight(src.readInt());
		this.setType((String) src.readValue(String.class.getClassLoader()));
		this.setExtension((String) src.readValue(String.class.getClassLoader()));
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * writeValue is used for the strings so that a null type or extension survives the round trip
	 * through readValue.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(getID());
		out.writeInt(getWidth());
		out.writeInt(getHeight());
		out.writeValue(getType());
		out.writeValue(getExtension());
	}

}
