/*
 * Holds one address as plain fields, formats it for display and keeps it in two stores.
 * getStreetNumber feeds getComposedStreetString, while getComposedCityString stands alone; both
 * give an empty string rather than null when their main part is missing. save and load write and
 * read every field under the fixed preference keys below, so the two lists must stay in step. The
 * writeToParcel order must match the private Parcel constructor, which CREATOR calls. getViewType
 * lets the address sit in the address selection list next to other kinds of item.
 */
package de.lanteto.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.location.AddressSelectionAdapter;
import de.lanteto.android.location.AddressSelectionListItemInterface;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.StringUtils;

/**
 * An address as the address lookup of the webservice delivers it (see AddressQuery). The addressId
 * is what a search sends; an addressId of "1" stands for the whole of Germany. save and load keep
 * one address, the one the user entered last, in the preferences.
 */
public class Address implements Parcelable, AddressSelectionListItemInterface {

    /**
     * Tag for the debug lines that save and load write with the full toString of the address.
     */
    private static final String LOG_TAG = Address.class.getSimpleName();

    /**
     * Keys of the saved address in the preferences.
     */
    private static final String PREFERENCE_ADDRESS_ID = "enteredUserLocationAddressId";
    private static final String PREFERENCE_CITY_ID = "enteredUserLocationAddressCityId";
    private static final String PREFERENCE_DISTRICT = "enteredUserLocationAddressDistrict";
    private static final String PREFERENCE_CITY = "enteredUserLocationAddressCity";
    private static final String PREFERENCE_ZIP_CODE = "enteredUserLocationAddressZipCode";
    private static final String PREFERENCE_HOUSE_NUMBER = "enteredUserLocationAddressHouseNumber";
    private static final String PREFERENCE_HOUSE_NUMBER_ADDITION = "enteredUserLocationAddressHouseNumberAddition";
    private static final String PREFERENCE_STREET = "enteredUserLocationAddressStreet";
    private static final String PREFERENCE_LATITUDE = "enteredUserLocationAddressLatitude";
    private static final String PREFERENCE_LONGITUDE = "enteredUserLocationAddressLongitude";

    /**
     * Every string field starts null and may stay null; writeString and readString carry null
     * across a parcel, and load restores a missing key as null.
     */
    private String mAddressId = null;
    private String mCityId = null;
    private String mDistrict = null;
    private String mCity = null;
    private String mZipCode = null;
    /**
     * 0 means no house number.
     */
    private int mHouseNumber = 0;
    private String mHouseNumberAddition = null;
    private String mStreet = null;
    /**
     * Coordinates default to 0, and load also gives 0 when no coordinate was saved, so a saved 0
     * and a missing value read back the same.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;

    public Address() {
    }

    /**
     * The read order must match writeToParcel field for field.
     */
    private Address(Parcel src) {
        mAddressId = src.readString();
        mCityId = src.readString();
        mDistrict = src.readString();
        mCity = src.readString();
        mZipCode = src.readString();
        mHouseNumber = src.readInt();
        mHouseNumberAddition = src.readString();
        mStreet = src.readString();
        mLatitude = src.readDouble();
        mLongitude = src.readDouble();
    }

    public String getAddressId() {
        return mAddressId;
    }

    public void setAddressId(String addressId) {
        mAddressId = addressId;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }

    public void setHouseNumber(int houseNumber) {
        mHouseNumber = houseNumber;
    }

    public void setHouseNumberAddition(String houseNumberAddition) {
        mHouseNumberAddition = houseNumberAddition;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * The house number with its addition, e.g. 5 and "a" give "5a". Null when the address has
     * neither.
     */
    public String getStreetNumber() {
        String streetNumber = null;

        // Only positive numbers are shown, so 0 and any negative value count as no number.
        if (mHouseNumber > 0) {
            streetNumber = String.valueOf(mHouseNumber);
        }
        if (!StringUtils.isNullOrEmpty(mHouseNumberAddition, true)) {
            // An addition without a number stands alone: number 0 with " b " gives "b", while
            // number 5 with "b" gives "5b".
            streetNumber = (streetNumber != null ? streetNumber : "") + mHouseNumberAddition.trim();
        }

        return streetNumber;
    }

    /**
     * The street followed by the street number, e.g. "Hauptstr. 5a". Empty when there is no
     * street.
     */
    public String getComposedStreetString() {
        // Without a street the number is dropped too: street null and number 5 give "". With
        // "Hauptstr." and no number, the street comes back alone and untrimmed.
        if (StringUtils.isNullOrEmpty(mStreet, true)) {
            return "";
        }

        String composedStreetString = mStreet;
        String streetNumber = getStreetNumber();
        if (streetNumber != null) {
            composedStreetString += " " + streetNumber;
        }
        return composedStreetString;
    }

    /**
     * The city, with the zip code in front when withZipCode is set and a zip code exists, e.g.
     * "12345 Musterstadt". Empty when there is no city.
     */
    public String getComposedCityString(boolean withZipCode) {
        // A null city counts as empty, so the zip code can still be shown alone.
        String composedCityString = mCity != null ? mCity : "";

        if (withZipCode && !StringUtils.isNullOrEmpty(mZipCode, true)) {
            composedCityString = mZipCode + " " + composedCityString;
        }
        // The trim removes the space left by an empty city: zip "12345" with city null gives
        // "12345 " and then "12345".
        return composedCityString.trim();
    }

    /**
     * Persists this address as the one the user entered; it replaces the one saved before.
     */
    public void save() {
        Preferences preferences = Preferences.getInstance();
        preferences.setString(PREFERENCE_ADDRESS_ID, mAddressId);
        preferences.setString(PREFERENCE_CITY_ID, mCityId);
        preferences.setString(PREFERENCE_DISTRICT, mDistrict);
        preferences.setString(PREFERENCE_CITY, mCity);
        preferences.setString(PREFERENCE_ZIP_CODE, mZipCode);
        preferences.setInt(PREFERENCE_HOUSE_NUMBER, mHouseNumber);
        preferences.setString(PREFERENCE_HOUSE_NUMBER_ADDITION, mHouseNumberAddition);
        preferences.setString(PREFERENCE_STREET, mStreet);
        // A double is kept as its 64-bit pattern in a long preference, so load gets the same value
        // back bit for bit through longBitsToDouble.
        preferences.setLong(PREFERENCE_LATITUDE, Double.doubleToLongBits(mLatitude));
        preferences.setLong(PREFERENCE_LONGITUDE, Double.doubleToLongBits(mLongitude));

        LogWrapper.d(LOG_TAG, "save() - " + toString());
    }

    /**
     * Fills this address with the one save persisted.
     *
     * @return false, and nothing is changed, when no address was saved.
     */
    public boolean load() {
        Preferences preferences = Preferences.getInstance();
        String addressId = preferences.getString(PREFERENCE_ADDRESS_ID, null);
        String city = preferences.getString(PREFERENCE_CITY, null);

        // Only the id and the city decide whether an address was saved. An address saved with both
        // null reads as none, and the other fields are then left untouched.
        if (addressId == null && city == null) {
            return false;
        }

        // From here on every field is replaced. A missing key resets its field to null or 0 rather
        // than keeping the old value.
        mAddressId = addressId;
        mCityId = preferences.getString(PREFERENCE_CITY_ID, null);
        mDistrict = preferences.getString(PREFERENCE_DISTRICT, null);
        mCity = city;
        mZipCode = preferences.getString(PREFERENCE_ZIP_CODE, null);
        mHouseNumber = preferences.getInt(PREFERENCE_HOUSE_NUMBER, 0);
        mHouseNumberAddition = preferences.getString(PREFERENCE_HOUSE_NUMBER_ADDITION, null);
        mStreet = preferences.getString(PREFERENCE_STREET, null);
        // The default is the bit pattern of 0.0, so a missing coordinate decodes to 0.
        mLatitude = Double.longBitsToDouble(preferences.getLong(PREFERENCE_LATITUDE, Double.doubleToLongBits(0)));
        mLongitude = Double.longBitsToDouble(preferences.getLong(PREFERENCE_LONGITUDE, Double.doubleToLongBits(0)));

        LogWrapper.d(LOG_TAG, "load() - " + toString());
        return true;
    }

    @Override
    public AddressSelectionAdapter.ItemViewType getViewType() {
        // The selection adapter picks the row layout for a plain address from this value.
        return AddressSelectionAdapter.ItemViewType.ADDRESS;
    }

    @Override
    public String toString() {
        return "Address [addressId=" + mAddressId + ", cityId=" + mCityId + ", district=" + mDistrict
                + ", city=" + mCity + ", zipCode=" + mZipCode + ", houseNumber=" + mHouseNumber
                + ", houseNumberAddition=" + mHouseNumberAddition + ", street=" + mStreet
                + ", latitude=" + mLatitude + ", longitude=" + mLongitude + "]";
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order and types here must match the private Parcel constructor, which reads them
        // back one by one. A new field has to go in at the same place in both.
        dest.writeString(mAddressId);
        dest.writeString(mCityId);
        dest.writeString(mDistrict);
        dest.writeString(mCity);
        dest.writeString(mZipCode);
        dest.writeInt(mHouseNumber);
        dest.writeString(mHouseNumberAddition);
        dest.writeString(mStreet);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    /**
     * Android finds this creator by the name CREATOR when it rebuilds an Address from a parcel, so
     * it must stay public static.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            // Gives an array of nulls for the parcel code to fill.
            return new Address[size];
        }
    };
}
