/*
 * Describes one event-type tile: its type, a default drawable, whether it has an image or events,
 * and candidate images with their sizes. It is built either from a type, with everything else
 * reset, or from a JSON object whose "type" is matched against the server names. Both paths must
 * set mType before the default drawable is chosen. The image pickers choose a URL by size, and the
 * parcel methods store the type by its display name and read it back through getEventTypeByValue.
 */
package de.lanteto.android.data.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTileData implements Parcelable {
	private EventItemAbstract.EventType mType;
	private boolean mHasImage;
	private boolean mHasEvents;
	private int mDefaultImageId;
	private ArrayList<EventTileImage> mEventTileImages = new ArrayList<EventTileImage>();

	public EventTileData(EventItemAbstract.EventType type) {
		super();

		mType = type;
		// Must follow the assignment of mType, because the drawable is chosen from it.
		mDefaultImageId = getDefaultImageDrawableFromType();
		reset();
	}

	/**
	 * Clears the flags and images but keeps the type and the default drawable.
	 */
	public void reset() {
		mHasImage = false;
		mHasEvents = false;
		mEventTileImages.clear();
	}

	public EventTileData(JSONObject data) {
		super();

		String type = data.optString("type");
		mType = EventItemAbstract.getEventTypeByServerKnownValue(type);
		mDefaultImageId = getDefaultImageDrawableFromType();

		// optBoolean yields false for a missing key, and optInt below yields 0, so an image
		// without sizes counts as 0x0.
		mHasImage = data.optBoolean("hasImage");
		mHasEvents = data.optBoolean("hasEvents");

		JSONArray imageArray = data.optJSONArray("media");

		if (imageArray != null) {
			for (int i = 0; i < imageArray.length(); i++) {
				JSONObject image = imageArray.optJSONObject(i);

				// Entries that are not JSON objects are skipped, and a missing "url" is stored as
				// null.
				if (image != null) {
					mEventTileImages.add(new EventTileImage(image.optString(
							"url", null), image
							.optInt("width"),
							image.optInt("height")));
				}
			}
		}
	}

	public int getDefaultImageId() {
		return mDefaultImageId;
	}

	public EventItemAbstract.EventType getType() {
		return mType;
	}

	public boolean hasImage() {
		return mHasImage;
	}

	public void setHasImage(boolean state) {
		mHasImage = state;
	}

	public boolean hasEvents() {
		return mHasEvents;
	}

	public void setHasEvents(boolean state) {
		mHasEvents = state;
	}

	public ArrayList<EventTileImage> getEventTileImages() {
		return mEventTileImages;
	}

	public void setEventTileImages(ArrayList<EventTileImage> images) {
		mEventTileImages = images;
	}

	/**
	 * Tracks the widest square image and the widest non-square image separately, and returns the
	 * square one if any has a width above 0, else the widest other one; for 400x300 and 200x200 it
	 * returns the 200x200 URL. Ties keep the earlier image, and images of width 0 are never
	 * chosen, so no images or all-zero sizes give null.
	 */
	public String getBiggestButPreferSquareEventTileImagesUrl() {
		String biggestImageUrl = null;
		int biggestImageWidth = 0;

		String squareImageUrl = null;
		int biggestSquareImageWidth = 0;

		for (EventTileImage image : mEventTileImages) {
			if (image.getWidth() == image.getHeight()) {
				if (image.getWidth() > biggestSquareImageWidth) {
					squareImageUrl = image.getUrl();
					biggestSquareImageWidth = image.getWidth();
				}
			} else {
				if (image.getWidth() > biggestImageWidth) {
					biggestImageUrl = image.getUrl();
					biggestImageWidth = image.getWidth();
				}
			}
		}

		if (squareImageUrl == null) {
			squareImageUrl = biggestImageUrl;
		}

		return squareImageUrl;
	}

	/**
	 * Picks by width times height with a strict comparison, so the first of equal areas wins;
	 * 400x300 (area 120000) beats 200x200 (40000). Returns null when the list is empty or every
	 * area is 0.
	 */
	public String getBiggestEventTileImagesUrl() {
		String biggestImageUrl = null;
		int biggestImageArea = 0;

		for (EventTileImage image : mEventTileImages) {
			if ((image.getWidth() * image.getHeight()) > biggestImageArea) {
				biggestImageUrl = image.getUrl();
				biggestImageArea = image.getWidth() * image.getHeight();
			}
		}

		return biggestImageUrl;
	}

	private int getDefaultImageDrawableFromType() {
		int id;

		switch (mType) {
		case MUSIC:
			id = R.drawable.event_konzert_white;
			break;

		case MOVIES:
			id = R.drawable.event_kino_white;
			break;

		case STAGE:
			id = R.drawable.event_buehne_white;
			break;

		case PARTY:
			id = R.drawable.event_party_white;
			break;

		// EXHIBITION and INVALID both fall through to here.
		default:
			id = R.drawable.event_ausstellung_white;
			break;
		}

		return id;
	}

	/**
	 * Returns a fixed search string for each type; INVALID matches no case and yields null.
	 */
	public String getFallbackTrade() {
		String trade = null;

		switch (mType) {
		case MUSIC:
			trade = "y3AppKonzerthäuser";
			break;

		case MOVIES:
			trade = "y3AppKinos";
			break;

		case STAGE:
			trade = "y3AppTheater";
			break;

		case PARTY:
			trade = "y3AppDiskotheken";
			break;

		case EXHIBITION:
			trade = "y3AppAusstellungen";
			break;
		}

		return trade;
	}

	public boolean isIsFallbackSearchSortableByRating() {
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the display name, not the ordinal; readFromParcel maps it back with
		// getEventTypeByValue, which also resolves INVALID through its constant name.
		dest.writeString(mType.toString());

		if (mHasImage) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}

		if (mHasEvents) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}

		dest.writeInt(mDefaultImageId);

		if ((mEventTileImages != null) && (mEventTileImages.size() > 0)) {
			dest.writeInt(1);
			dest.writeTypedList(mEventTileImages);
		} else {
			dest.writeInt(0);
		}
	}

	public void readFromParcel(Parcel src) {
		mType = EventItemAbstract.getEventTypeByValue(src.readString());

		if (src.readInt() == 1) {
			mHasImage = true;
		} else {
			mHasImage = false;
		}

		if (src.readInt() == 1) {
			mHasEvents = true;
		} else {
			mHasEvents = false;
		}

		mDefaultImageId = src.readInt();

		// A list is written only when it is non-empty, with flag 1; otherwise the current list is
		// kept unchanged.
		if (src.readInt() > 0) {
			mEventTileImages = new ArrayList<EventTileImage>();
			src.readTypedList(mEventTileImages, EventTileImage.CREATOR);
		}
	}
}
