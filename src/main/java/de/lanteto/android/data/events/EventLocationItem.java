/*
 * Search result describing a venue: coordinates, name, address parts, phone, fax, website, opening
 * hours, an event type and the events held there. It supplies the map and phone hooks of
 * SearchResultItem and moves its own values through writeValuesToParcel and readValuesFromParcel.
 * Both keep one order: type ordinal, two doubles, then strings and the street number in a fixed
 * sequence, then a list flag and the events. The events are rebuilt with
 * EventItemAbstract.CREATOR, so each comes back as EventItemMovie or EventItem according to its
 * own type.
 */
package de.lanteto.android.data.events;

import android.os.Parcel;

import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;

public class EventLocationItem extends SearchResultItem {
	/**
	 * A value of 0 here or in mLatitude keeps the venue off the map; see isShowableInMap.
	 */
	private double mLongitude;
	private double mLatitude;
	private String mName;
	private String mCity;
	private String mZip;
	private String mStreet;
	/**
	 * Zero or less means no number; getAddressString then leaves out both the number and its
	 * addition.
	 */
	private int mStreetNumber;
	private String mStreetNumberAddition;
	private String mPhone;
	private String mFax;
	private String mWebsite;
	private String mRegularOpeningHours;
	private EventItemAbstract.EventType mEventType;
	private ArrayList<EventItemAbstract> mEvents = new ArrayList<EventItemAbstract>();

	public EventLocationItem() {
		super();
	}

	public EventLocationItem(EventItemAbstract.EventType type) {
		super();
		mEventType = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	protected SearchResultItem.SearchResultItemType getSearchResultItemType() {
		return SearchResultItemType.ITEM_TYPE_EVENT;
	}

	@Override
	protected void writeValuesToParcel(Parcel dest) {
		// mEventType must be set before writing, since the no-argument constructor leaves it null;
		// it is stored as an ordinal and read back through values().
		dest.writeInt(mEventType.ordinal());

		dest.writeDouble(mLongitude);
		dest.writeDouble(mLatitude);
		dest.writeString(mCity);
		dest.writeString(mZip);
		dest.writeString(mStreet);
		// Opening hours sit between street and street number here, not in declaration order; the
		// reader uses this same position.
		dest.writeString(mRegularOpeningHours);
		dest.writeInt(mStreetNumber);
		dest.writeString(mStreetNumberAddition);
		dest.writeString(mName);
		dest.writeString(mPhone);
		dest.writeString(mFax);
		dest.writeString(mWebsite);
		LogWrapper.d("EventLocationItem", "writeToParcel: mWebsite = "
				+ mWebsite);
		LogWrapper.d("EventLocationItem", "writeToParcel: mEvents = " + mEvents
				+ " mEvents.size() = " + mEvents.size());
		if ((mEvents != null) && (mEvents.size() > 0)) {
			dest.writeByte((byte) 1);
			dest.writeTypedList(mEvents);
		} else {
			dest.writeByte((byte) 0);
		}
	}

	@Override
	protected void readValuesFromParcel(Parcel src) {
		mEventType = EventItemAbstract.EventType.values()[src.readInt()];
		mLongitude = src.readDouble();
		mLatitude = src.readDouble();
		mCity = src.readString();
		mZip = src.readString();
		mStreet = src.readString();
		mRegularOpeningHours = src.readString();
		mStreetNumber = src.readInt();
		mStreetNumberAddition = src.readString();
		// Name is read after the street number addition, matching its place in the write order
		// rather than the declaration order.
		mName = src.readString();
		mPhone = src.readString();
		mFax = src.readString();
		mWebsite = src.readString();
		LogWrapper.d("EventLocationItem", "readFromParcel: mWebsite = "
				+ mWebsite);
		byte hasList = src.readByte();
		// Flag 1 means typed entries follow and are appended to the existing list; flag 0 leaves
		// the list as it was.
		if (hasList > 0) {
			src.readTypedList(mEvents, EventItemAbstract.CREATOR);
		}

		LogWrapper.d("EventLocationItem", "readFromParcel: mEvents = " + mEvents
				+ " mEvents.size() = " + mEvents.size());
	}

	public void setEventType(EventItemAbstract.EventType type) {
		mEventType = type;
	}

	public EventItemAbstract.EventType getEventType() {
		return mEventType;
	}

	public ArrayList<EventItemAbstract> getEvents() {
		return mEvents;
	}

	public void setEvents(ArrayList<EventItemAbstract> events) {
		mEvents = events;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreetNumber(int nr) {
		mStreetNumber = nr;
	}

	public int getStreetNumber() {
		return mStreetNumber;
	}

	public void setStreetNumberAddition(String s) {
		mStreetNumberAddition = s;
	}

	public String getStreetNumberAddition() {
		return mStreetNumberAddition;
	}

	public void setStreet(String street) {
		mStreet = street;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getFax() {
		return mFax;
	}

	public void setFax(String fax) {
		mFax = fax;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public void setWebsite(String website) {
		mWebsite = website;
	}

	/**
	 * Joins city and street with ", ", adds the number after a space only when it is positive, and
	 * appends the addition directly; city "Bonn", street "Marktweg", number 12, addition "a" gives
	 * "Bonn, Marktweg 12a", and an empty city gives "Marktweg 12a" with no leading comma.
	 */
	public String getAddressString() {
		String addressString = "";

		if ((mCity != null) && (mCity.length() > 0)) {
			addressString += mCity;
		}

		if ((mStreet != null) && (mStreet.length() > 0)) {
			if (addressString.length() > 0) {
				addressString += ", ";
			}

			addressString += mStreet;

			if (mStreetNumber > 0) {
				addressString += " " + mStreetNumber;

				if ((mStreetNumberAddition != null)
						&& (mStreetNumberAddition.length() > 0)) {
					addressString += mStreetNumberAddition;
				}
			}
		}

		return addressString;
	}

	public void setRegularOpeningHours(String openingHours) {
		mRegularOpeningHours = openingHours;
	}

	public String getRegularOpeningHours() {
		return mRegularOpeningHours;
	}

	@Override
	public boolean isShowableInMap() {
		// Both coordinates must be strictly positive, so a value of 0 for either one hides the
		// venue from the map, and so does a negative one.
		return (mLongitude > 0) && (mLatitude > 0);
	}

	@Override
	public double getLatitude() {
		return mLatitude;
	}

	@Override
	public double getLongitude() {
		return mLongitude;
	}

	@Override
	public String getMapInfoWindowName() {
		return mName;
	}

	@Override
	public String getMapInfoWindowAddress() {
		return getAddressString();
	}

	@Override
	public boolean isRecommendation() {
		return false;
	}

	@Override
	public boolean isMediaEntry() {
		return false;
	}

	@Override
	public boolean hasPrimaryPhoneNumber() {
		// Delegates to StringUtils.isNullOrEmpty on mPhone and negates it, so a null phone number
		// reports false.
		return !StringUtils.isNullOrEmpty(getPrimaryPhoneNumberString(), true);
	}

	@Override
	public String getPrimaryPhoneNumberString() {
		return mPhone;
	}

	public void setPrimaryPhoneNumberString(String phone) {
		mPhone = phone;
	}
}
