package de.lanteto.android.net.address;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request parameters for the "address" command, built either from separate fields or from one
 * free-text line.
 */
public class AddressQueryConfiguration extends QueryConfiguration {

    // zip city
    private String zipCity;

    // street
    private String street;

    // streetNumber
    private String streetNumber;
    
    // single line address
    private String mSingleLineAddress;

    /**
     * Structured form. Any of the three fields may be null or empty, and such fields are left out
     * of the request.
     */
    public AddressQueryConfiguration(String zipCity, String street, String streetNumber) {
        this.zipCity = zipCity;
        this.street = street;
        this.streetNumber = streetNumber;
    }
    
    /**
     * Single-line form. A non-empty value here makes the structured fields ignored.
     */
    public AddressQueryConfiguration(String singleLineAddress) {
        mSingleLineAddress = singleLineAddress;
    }

    @Override
    public JSONObject createQueryParameters() {
        // prepare the json object
        final JSONObject queryParameters = new JSONObject();

        // command
        appendCommandParameterToQueryParameters(queryParameters);

        // location
        appendLocationToQueryParameters(queryParameters);

        return queryParameters;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        // A failed put is swallowed, and the command is then missing from the request.
        try {
            queryParameters.put("command", "address");
        } catch (JSONException e) {
        }
    }

    private void appendLocationToQueryParameters(JSONObject queryParameters) {
        try {
            // prepare the address node
            final JSONObject addressSubObject = new JSONObject();

            // single line address is given
            if (!StringUtils.isNullOrEmpty(mSingleLineAddress, true)) {
                addressSubObject.put("meta", mSingleLineAddress);
            } else {
                // zipCity is given
                if (!StringUtils.isNullOrEmpty(zipCity, true)) {
                    addressSubObject.put("zipCity", zipCity);
                }

                // street is given
                if (!StringUtils.isNullOrEmpty(street, true)) {
                    addressSubObject.put("street", street);
                }

                // streetNumber is given
                if (!StringUtils.isNullOrEmpty(streetNumber, true)) {
                    // The field is named streetNumber here but is sent as "houseNumber".
                    addressSubObject.put("houseNumber", streetNumber);
                }
            }

            // add it to the main object
            queryParameters.put("address", addressSubObject);
        } catch (JSONException e) {
        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_ADDRESS;
    }

    /**
     * Reads must follow writeToParcel: the superclass fields, then zipCity, street, streetNumber,
     * single line address.
     * readValue restores null values as null.
     */
    public AddressQueryConfiguration(Parcel src) {
        super(src);
        // read the zip city
        zipCity = (String) src.readValue(String.class.getClassLoader());

        // read the street
        street = (String) src.readValue(String.class.getClassLoader());

        // read the streetNumber
        streetNumber = (String) src.readValue(String.class.getClassLoader());

        // read the single line address
        mSingleLineAddress = (String) src.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor. writeValue also accepts null strings.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // call super
        super.writeToParcel(out, flags);

        // zipCity
        out.writeValue(zipCity);

        // street
        out.writeValue(street);

        // streetNumber
        out.writeValue(streetNumber);

        // single line address
        out.writeValue(mSingleLineAddress);
    }
}
