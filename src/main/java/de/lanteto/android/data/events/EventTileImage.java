/*
 * Holds an image reference for an event tile, made of a URL and a pixel width and height, and lets
 * Android pass it between components as a Parcelable. writeToParcel and readFromParcel must keep
 * the same field order: the string first, then width, then height. The Parcel constructor that
 * CREATOR calls reads the values back by position.
 */
package de.lanteto.android.data.events;

import android.os.Parcel;
import android.os.Parcelable;

public class EventTileImage implements Parcelable {

	private String mUrl;
	private int mWidth;
	private int mHeight;

	public EventTileImage(String url, int width, int height) {
		mUrl = url;
		mWidth = width;
		mHeight = height;
	}

	public EventTileImage(Parcel src) {
		readFromParcel(src);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeInt(mWidth);
		dest.writeInt(mHeight);
	}

	private void readFromParcel(Parcel src) {
		mUrl = src.readString();
		mWidth = src.readInt();
		mHeight = src.readInt();
	}

	public String getUrl() {
		return mUrl;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

    /**
     * Android uses this to rebuild instances and arrays; createFromParcel delegates to the Parcel
     * constructor, which fills all three fields.
     */
    public static final Parcelable.Creator<EventTileImage> CREATOR
            = new Parcelable.Creator<EventTileImage>() {
        @Override
		public EventTileImage createFromParcel(Parcel in) {
            return new EventTileImage(in);
        }

        @Override
		public EventTileImage[] newArray(int size) {
            return new EventTileImage[size];
        }
    };
}
