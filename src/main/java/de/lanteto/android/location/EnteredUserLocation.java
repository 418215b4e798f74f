package de.lanteto.android.location;

import de.lanteto.android.data.Address;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.StringUtils;

/**
 * A singleton class, which stores city, street and streetNumber address parts, usually filled by the
 * various ways to input location (e.g. LocationFragment)
 */
public class EnteredUserLocation {

    private String mCity               = null;
    private String mStreet             = null;
    private String mStreetNumber       = null;
    private boolean mUseCurrentLocation = true;
    private String mOneLineAddress;
    private Address mAddress = null;

    private boolean mForceNewAddressResolveRequest;

    /**
     * Created lazily by getInstance, which also restores the last saved address and the
     * current-location preference.
     */
    private static EnteredUserLocation instance = null;

    private EnteredUserLocation() {
    }

    /**
     * Creates the singleton if necessary and returns it.
     *
     * @return The EnteredUserLocation singleton instance.
     */
    public static EnteredUserLocation getInstance() {
        if (instance == null) {
            instance = new EnteredUserLocation();
            instance.load();
        }
        return instance;
    }

    /**
     * The street number of the users search location.
     *
     * @return The street number.
     */
    public String getStreetNumber() {
        return mStreetNumber;
    }

    /**
     * Set the street number for the users search location.
     *
     * @param streetNumber The street number.
     */
    public void setStreetNumber(String streetNumber) {
        // A value that differs beyond letter case flags a new resolve request. Null is stored as
        // null; anything else is stored trimmed.
        if(!StringUtils.isStringEqualIgnoreCase(mStreetNumber, streetNumber)){
            mForceNewAddressResolveRequest = true;
        }

        if(streetNumber == null){
            mStreetNumber = streetNumber;
        } else {
            mStreetNumber = streetNumber.trim();
        }
    }

    public boolean useCurrentLocation(){
        return mUseCurrentLocation;
    }

    public void setUseCurrentLocation(boolean useCurrentLocation){
        mUseCurrentLocation = useCurrentLocation;
    }

    /**
     * The city of the users search location.
     *
     * @return The city.
     */
    public String getCity() {
        return mCity;
    }

    /**
     * Set the city for the users search location.
     *
     * @param city The city.
     */
    public void setCity(String city) {
        // Same rule as setStreetNumber: a change flags a new resolve, and the value is stored
        // trimmed.
        if(!StringUtils.isStringEqualIgnoreCase(mCity, city)){
            mForceNewAddressResolveRequest = true;
        }

        if(city == null){
            mCity = city;
        } else {
            mCity = city.trim();
        }
    }

    /**
     * The street of the users search location.
     *
     * @return The street.
     */
    public String getStreet() {
        return mStreet;
    }

    /**
     * Set the street for the users search location.
     *
     * @param street The street.
     */
    public void setStreet(String street) {
        // Same rule as setStreetNumber: a change flags a new resolve, and the value is stored
        // trimmed.
        if(!StringUtils.isStringEqualIgnoreCase(mStreet, street)){
            mForceNewAddressResolveRequest = true;
        }

        if(street == null){
            mStreet = street;
        } else {
            mStreet = street.trim();
        }
    }

    /**
     * Getter for the Address object of the users location.
     *
     * @return The address
     */
    public Address getAddress(){
        return mAddress;
    }

    /**
     * Returns null when no address is set. Otherwise it returns the city string, followed by ", "
     * and the street string when that is not empty.
     */
    public String getComposedAddressString(boolean withZipCode){
        String composedAddressString = null;

        if(mAddress != null){
            composedAddressString = EnteredUserLocation.getInstance().getAddress().getComposedCityString(withZipCode);

            if(!StringUtils.isNullOrEmpty(EnteredUserLocation.getInstance().getAddress().getComposedStreetString(), true)){
                composedAddressString += ", " + EnteredUserLocation.getInstance().getAddress().getComposedStreetString();
            }
        }

        return composedAddressString;
    }

    /**
     * Setter for the Address object.
     *
     * @param address Address to be set.
     */
    public void setAddress(Address address){
        // The address must not be null. Its parts replace the separate fields, and the resolve
        // flag is cleared because this address counts as resolved. The address is persisted at
        // once.
        mAddress = address;

        mCity           = address.getCity();
        mStreet         = address.getStreet();
        mStreetNumber   = address.getStreetNumber();

        mForceNewAddressResolveRequest = false;

        mAddress.save();
    }

    /**
     * Persists the address, if any, and the current-location choice. load reads both back.
     */
    public void save(){
        if(mAddress != null){
            mAddress.save();
        }
        Preferences.getInstance().setBoolean("enteredUserLocationUseCurrentLocation", mUseCurrentLocation);
    }

    private void load(){
        mAddress = new Address();
        // If nothing was saved, mAddress stays null. getForceNewAddressResolveRequest then returns
        // true, unless the current location is used.
        if (false == mAddress.load()) {
            mAddress = null;
        } else {
            mCity         = mAddress.getCity();
            mStreet       = mAddress.getStreet();
            mStreetNumber = mAddress.getStreetNumber();
        }
        // Defaults to using the current location when the preference was never saved.
        setUseCurrentLocation(Preferences.getInstance().getBoolean("enteredUserLocationUseCurrentLocation", true));
    }

    public boolean getForceNewAddressResolveRequest(){
        // Resolving applies only to a manually entered location. It is true when parts changed or
        // no address exists, and never while the current location is used.
        return (mForceNewAddressResolveRequest || mAddress == null) && !mUseCurrentLocation;
    }
}
