/*
 * Models one gas station in a search result: its address, opening data, phone numbers, payment
 * cards, distance and a Bundle of prices keyed by FuelType.toString(). The price helpers read that
 * Bundle and format a value for display, splitting off the third decimal digit. The fields are
 * serialized through the writeValuesToParcel and readValuesFromParcel overrides of
 * SearchResultItem, and both must keep the same field order. The map and phone accessors derive
 * their results from the address and from the first phone number.
 */
package de.lanteto.android.data.gasstations;

import android.os.Bundle;
import android.os.Parcel;

import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

public class GasStation extends SearchResultItem {

	private SearchResultItemEntry.EntryAddress mAddress;
	private boolean mIsOpen24h;
	private Date mLastPriceUpdatedDate;
	private String mName;
	private SearchResultItemEntry.OpeningHours mOpeningHours;
	/**
	 * Keys are FuelType.toString() values and values are doubles. This must be set before any
	 * price method runs, because those methods call containsKey on it directly.
	 */
	private Bundle mPrices;
	/**
	 * These lists start empty rather than null. When the parcel flag for a list is 0,
	 * readValuesFromParcel leaves the field as it was instead of assigning it.
	 */
	private ArrayList<SearchResultItemEntry.EntryPhoneNumber> mPhoneNumbers = new ArrayList<SearchResultItemEntry.EntryPhoneNumber>();
	private ArrayList<String> mPaymentCards = new ArrayList<String>();
	private double mDistance;

	private String mGasStationId;
	private String mMTSKFeedbackButtonLabel;
	private String mMTSKFeedbackButtonFormUrl;

	public GasStation() {
		super();
	}

	/**
	 * The lookup uses the machine key; for example, SUPER_E5 looks up "superE5".
	 */
	public boolean hasPriceForFuelType(FuelType fuelType) {
		return mPrices.containsKey(fuelType.toString());
	}

	/**
	 * @return the price with two decimal places or null when there is no price
	 *         for the given fuel type
	 */
	public String getPriceWithTwoDecimalPlacesForFuelType(FuelType fuelType) {
		String price = null;
		if (mPrices.containsKey(fuelType.toString())) {
			double value = mPrices.getDouble(fuelType.toString());
			// BigDecimal.valueOf uses the double's shortest decimal string, so 1.459 stays 1.459
			// instead of becoming a long binary expansion. setScale(2, DOWN) then truncates it to
			// "1.45" rather than rounding it to "1.46".
			BigDecimal bigValue = BigDecimal.valueOf(value);
			price = bigValue.setScale(2, RoundingMode.DOWN).toPlainString();
		}
		return price;
	}

	/**
	 * @return the third decimal place of the price as string or null when
	 *         there is no price
	 */
	public String getThirdDecimalPlaceForFuelType(FuelType fuelType) {
		String price = null;
		if (mPrices.containsKey(fuelType.toString())) {
			double value = mPrices.getDouble(fuelType.toString());
			// The price is scaled to thousandths and rounded before the last digit is taken: 1.459
			// * 1000 rounds to 1459, and 1459 % 10 gives 9. abs keeps the digit non-negative.
			int thirdDecimalPlace = (int) (Math.abs(Math.round(value * 1000)) % 10);
			price = String.valueOf(thirdDecimalPlace);
		}
		return price;
	}

	public SearchResultItemEntry.EntryAddress getAddress() {
		return mAddress;
	}

	public void setAddress(SearchResultItemEntry.EntryAddress address) {
		mAddress = address;
	}

	public String getGasStationId() {
		return mGasStationId;
	}

	public void setGasStationId(String gasStationId) {
		mGasStationId = gasStationId;
	}

	public boolean isOpen24h() {
		return mIsOpen24h;
	}

	public void setIsOpen24h(boolean isOpen24h) {
		mIsOpen24h = isOpen24h;
	}

	public Date getLastPriceUpdatedDate() {
		return mLastPriceUpdatedDate;
	}

	public void setLastPriceUpdatedDate(Date lastPriceUpdatedDate) {
		mLastPriceUpdatedDate = lastPriceUpdatedDate;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public SearchResultItemEntry.OpeningHours getOpeningHours() {
		return mOpeningHours;
	}

	public void setOpeningHours(SearchResultItemEntry.OpeningHours openingHours) {
		mOpeningHours = openingHours;
	}

	public ArrayList<SearchResultItemEntry.EntryPhoneNumber> getPhoneNumbers() {
		return mPhoneNumbers;
	}

	public void setPhoneNumbers(ArrayList<SearchResultItemEntry.EntryPhoneNumber> phoneNumbers) {
		mPhoneNumbers = phoneNumbers;
	}

	public ArrayList<String> getPaymentCards() {
		return mPaymentCards;
	}

	public void setPaymentCards(ArrayList<String> paymentCards) {
		mPaymentCards = paymentCards;
	}

	public Bundle getPrices() {
		return mPrices;
	}

	public void setPrices(Bundle prices) {
		mPrices = prices;
	}

	public double getDistance() {
		return mDistance;
	}

	public void setDistance(double distance) {
		mDistance = distance;
	}

	public void setMTSKFeedbackButtonLabel(String mTSKFeedbackButtonLabel) {
		this.mMTSKFeedbackButtonLabel = mTSKFeedbackButtonLabel;
	}

	public String getMTSKFeedbackButtonLabel() {
		return mMTSKFeedbackButtonLabel;
	}

	public void setMTSKFeedbackButtonFormUrl(String mTSKFeedbackButtonFormUrl) {
		this.mMTSKFeedbackButtonFormUrl = mTSKFeedbackButtonFormUrl;
	}

	public String getMTSKFeedbackButtonFormUrl() {
		return mMTSKFeedbackButtonFormUrl;
	}

	// //// Parcelable ///////

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	protected void writeValuesToParcel(Parcel dest) {
		dest.writeValue(mAddress);
		dest.writeValue(mEntryId);
		dest.writeValue(mGasStationId);
		// The boolean is stored as a byte, 1 or 0; on reading, any non-zero byte means true.
		dest.writeByte((byte) (mIsOpen24h ? 1 : 0));
		dest.writeString(mMTSKFeedbackButtonLabel);
		dest.writeString(mMTSKFeedbackButtonFormUrl);
		dest.writeValue(mLastPriceUpdatedDate);
		dest.writeValue(mName);
		dest.writeValue(mOpeningHours);
		// A leading int flag (1 or 0) tells the reader whether a typed list follows, so a null or
		// empty list is written as the flag 0 alone.
		if (mPhoneNumbers != null && mPhoneNumbers.size() > 0) {
			dest.writeInt(1);
			dest.writeTypedList(mPhoneNumbers);
		} else {
			dest.writeInt(0);
		}
		if (mPaymentCards != null && mPaymentCards.size() > 0) {
			dest.writeInt(1);
			dest.writeStringList(mPaymentCards);
		} else {
			dest.writeInt(0);
		}
		dest.writeBundle(mPrices);
		dest.writeDouble(mDistance);
	}

	@Override
	protected void readValuesFromParcel(Parcel src) {
		// The reads must follow the write order exactly: address, entry id, station id, 24h flag,
		// the two feedback strings, date, name, opening hours, phone flag and list, card flag and
		// list, prices, distance.
		mAddress = (SearchResultItemEntry.EntryAddress) src.readValue(SearchResultItemEntry.EntryAddress.class.getClassLoader());
		// The inherited entry id is also carried by this subclass's values.
		mEntryId = (String) src.readValue(String.class.getClassLoader());
		mGasStationId = (String) src.readValue(String.class.getClassLoader());
		mIsOpen24h = src.readByte() != 0;
		mMTSKFeedbackButtonLabel = src.readString();
		mMTSKFeedbackButtonFormUrl = src.readString();
		mLastPriceUpdatedDate = (Date) src.readValue(String.class.getClassLoader());
		mName = (String) src.readValue(String.class.getClassLoader());
		mOpeningHours = (SearchResultItemEntry.OpeningHours) src.readValue(SearchResultItemEntry.OpeningHours.class.getClassLoader());
		int hasPhoneNumbers = src.readInt();
		if (hasPhoneNumbers > 0) {
			mPhoneNumbers = new ArrayList<SearchResultItemEntry.EntryPhoneNumber>();
			src.readTypedList(mPhoneNumbers, SearchResultItemEntry.EntryPhoneNumber.CREATOR);
		}
		int hasPaymentCards = src.readInt();
		if (hasPaymentCards > 0) {
			mPaymentCards = new ArrayList<String>();
			src.readStringList(mPaymentCards);
		}
		mPrices = src.readBundle();
		mDistance = src.readDouble();
	}

	// //// SearchResultItem ///////

	@Override
	protected SearchResultItemType getSearchResultItemType() {
		return SearchResultItemType.ITEM_TYPE_GAS_STATION;
	}

	@Override
	public String getMapInfoWindowName() {
		return mName;
	}

	@Override
	public String getMapInfoWindowAddress() {
		return (mAddress != null) ? mAddress.getAddressString(false) : null;
	}

	@Override
	public double getLongitude() {
		// Without an address this returns 0.0, which isShowableInMap then treats as not showable.
		return (mAddress != null) ? mAddress.longitude : 0.0;
	}

	@Override
	public double getLatitude() {
		return (mAddress != null) ? mAddress.latitude : 0.0;
	}

	@Override
	public boolean isRecommendation() {
		return false;
	}

	@Override
	public boolean isShowableInMap() {
		// Only strictly positive coordinates count. A station without an address (0.0, 0.0) is
		// excluded, and so is any coordinate of 0 or below.
		return (getLongitude() > 0.0 && getLatitude() > 0.0);
	}

	/**
	 * The primary phone number is the first one, unless it is of type "fax".
	 *
	 * @return The primary {@link SearchResultItemEntry.EntryPhoneNumber} of
	 *         this gas station or null if no such exists.
	 */
	public SearchResultItemEntry.EntryPhoneNumber getPrimaryPhoneNumber() {
		return hasPrimaryPhoneNumber() ? mPhoneNumbers.get(0) : null;
	}

	/**
	 * Checks if a primary phone number exists.
	 *
	 * @see #getPrimaryPhoneNumber()
	 */
	@Override
	public boolean hasPrimaryPhoneNumber() {
		// The short-circuit order keeps get(0) from running on a null or empty list. Only the
		// first entry is considered, so a list that starts with a "fax" entry has no primary
		// number even if a later entry is a phone.
		return (mPhoneNumbers != null && mPhoneNumbers.size() > 0 && !mPhoneNumbers.get(0).type.equals("fax"));
	}

	@Override
	public String getPrimaryPhoneNumberString() {
		return hasPrimaryPhoneNumber() ? mPhoneNumbers.get(0).getCallNumber() : null;
	}

	@Override
	public boolean isMediaEntry() {
		return false;
	}
}
