package de.lanteto.android.net.search;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abfragekonfiguration für Branchensuche
 */
public class TradeQueryConfiguration extends SearchQueryConfiguration {

    private String mTrade;

    /**
     * Konstruktor
     *
     * @param location
     *            Standort an Hand dessen die Branchensuche nach der übergebenen <b>trade</b> durchgeführt werden soll
     * @param trade
     *            Branche, nach der gesucht werden soll
     */
    public TradeQueryConfiguration(Location location, String trade) {
        // This leaves the limit unset and the max distance null, so no distance filter is sent.
        super(location);

        mTrade = trade;
    }

    public TradeQueryConfiguration(Address address, String trade) {
        super(address);

        mTrade = trade;
    }

    /**
     * Liefert die konfigurierte Branche
     *
     * @return konfigurierte Branche
     */
    public String getTrade() {
        return mTrade;
    }

    @Override
    public JSONObject createQueryParameters() {

        JSONObject queryParameters = new JSONObject();

        // The command is set first. The later steps merge into shared "searchOptions" and
        // "pagination" objects, so their order does not drop keys.
        appendCommandParameterToQueryParameters(queryParameters);
        appendPaginationAndSortingAndLimitsToQueryParameters(queryParameters);
        appendOpeningHoursToQueryParameters(queryParameters);
        appendLocationToQueryParameters(queryParameters);

        return queryParameters;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        try {
            queryParameters.put("command", "trade");
            JSONObject jsonObject = new JSONObject();
            // The trade string is sent as the value of "names".
            jsonObject.put("names", mTrade);
            queryParameters.put("trade", jsonObject);
        } catch (JSONException e) {
        }

    }

    @Override
    public QueryConfiguration.QueryConfigurationType getQueryConfigurationType() {
        return QueryConfiguration.QueryConfigurationType.QUERY_TYPE_TRADE;
    }

    /**
     * Der Konstruktor der Klasse, der Parcel auswertet.
     *
     * @param in
     *            Parcel, mit dem das Objekt erzeugt wird
     */
    public TradeQueryConfiguration(Parcel in) {
        // Superclass fields are read first, then the trade, mirroring writeToParcel.
        super(in);
        mTrade = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after all superclass fields, and it must stay last to match the Parcel
        // constructor.
        dest.writeValue(mTrade);
    }

}
