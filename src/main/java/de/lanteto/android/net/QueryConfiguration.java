/*
 * Describes one request as a Parcelable object whose concrete subclass supplies JSON query
 * parameters and a type tag. Parceling writes the tag's enum ordinal first. The shared CREATOR
 * reads that ordinal back and passes the rest of the parcel to the matching subclass's Parcel
 * constructor, so each subclass must write its own fields after the leading int and read them back
 * in the same order. By default a request is not a multipart POST; a subclass switches to one by
 * overriding sendAsMultipartPostRequest and appendPartsToEntityBuilder together.
 */
package de.lanteto.android.net;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.net.address.AddressByGeoQueryConfiguration;
import de.lanteto.android.net.address.AddressQueryConfiguration;
import de.lanteto.android.net.detail.DetailQueryConfiguration;
import de.lanteto.android.net.detail.EntryDetailsMultipleQueryConfiguration;
import de.lanteto.android.net.detail.MultiSearchDetailQueryConfiguration;
import de.lanteto.android.net.events.EventFallbackQueryConfiguration;
import de.lanteto.android.net.events.EventTilesQueryConfiguration;
import de.lanteto.android.net.events.EventsQueryConfiguration;
import de.lanteto.android.net.gasstations.GasStationsMultiQueryConfiguration;
import de.lanteto.android.net.gasstations.GasStationsQueryConfiguration;
import de.lanteto.android.net.message.EntryMessageQueryConfiguration;
import de.lanteto.android.net.missingentry.MissingEntryQueryConfiguration;
import de.lanteto.android.net.photoupload.PhotoUploadQueryConfiguration;
import de.lanteto.android.net.ratings.PostRatingQueryConfiguration;
import de.lanteto.android.net.ratings.RatingsQueryConfiguration;
import de.lanteto.android.net.roa.ROAQueryConfiguration;
import de.lanteto.android.net.saving.EntryOnNotepadQueryConfiguration;
import de.lanteto.android.net.search.InverseQueryConfiguration;
import de.lanteto.android.net.search.MetaSearchMultiQueryConfiguration;
import de.lanteto.android.net.search.PersonQueryConfiguration;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.net.suggest.trade.TradeSuggestQueryConfiguration;
import de.lanteto.android.net.traffic.TrafficQueryConfiguration;
import de.lanteto.android.net.userauthentication.DoubleOptInQueryConfiguration;
import de.lanteto.android.net.userauthentication.ForgotPasswordQueryConfiguration;
import de.lanteto.android.net.userauthentication.LoginQueryConfiguration;
import de.lanteto.android.net.userauthentication.RegistrationQueryConfiguration;
import de.lanteto.android.net.userstatus.UserStatusQueryConfiguration;
import de.lanteto.android.startup.StartUpQueryConfiguration;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

public abstract class QueryConfiguration implements Parcelable {

    /**
     * The ordinal of each constant is what goes into a parcel, so inserting, removing or
     * reordering constants changes which subclass an already written int maps to; for example 0 is
     * QUERY_TYPE_TRADE and 30 is QUERY_TYPE_TRADE_SUGGEST among these 31 constants.
     */
    public enum QueryConfigurationType {
        QUERY_TYPE_TRADE,
        QUERY_TYPE_PERSON,
        QUERY_TYPE_INVERSE,
        QUERY_TYPE_QUICKSEARCH,
        QUERY_TYPE_EVENT_FALLBACK,
        QUERY_TYPE_ADDRESS,
        QUERY_TYPE_STARTUP,
        QUERY_TYPE_EVENT_TILE,
        QUERY_TYPE_EVENTS,
        QUERY_TYPE_RATINGS,
        QUERY_TYPE_POST_RATING,
        QUERY_TYPE_REGISTER,
        QUERY_TYPE_LOGIN,
        QUERY_TYPE_DOUBLE_OPT_IN,
        QUERY_TYPE_FORGOT_PASSWORD,
        QUERY_TYPE_DETAIL,
        QUERY_TYPE_MISSING_ENTRY,
        QUERY_TYPE_GAS_STATIONS_MULTI,
        QUERY_TYPE_GAS_STATIONS,
        QUERY_TYPE_WEATHER,
        QUERY_TYPE_TRAFFIC,
        QUERY_TYPE_ROA,
        QUERY_TYPE_MULTI_SEARCH_DETAIL,
        QUERY_TYPE_ENTRY_MESSAGE,
        QUERY_TYPE_PHOTO_UPLOAD,
        QUERY_TYPE_USER_STATUS,
        QUERY_TYPE_ADDRESS_BY_GEO,
        QUERY_TYPE_ENTRY_ON_NOTEPAD,
        QUERY_TYPE_ENTRY_DETAILS_MULTIPLE,
        QUERY_TYPE_METASEARCH_MULTI,
        QUERY_TYPE_TRADE_SUGGEST
    }

    /**
     * Creates the query command parameters for new queries.
     * 
     * @return JSONObject with the query parameters
     */
    protected abstract JSONObject createQueryParameters();

    /**
     * Abstract hook that writes its parameters into a JSONObject passed in by the caller, unlike
     * createQueryParameters, which returns a new object.
     */
    protected abstract void appendCommandParameterToQueryParameters(final JSONObject json);

    /**
     * The returned constant is the tag that writeToParcel stores and that createFromParcel
     * switches on, so it must match the case that constructs the same subclass.
     */
    public abstract QueryConfigurationType getQueryConfigurationType();

    /**
     * Appends parts to the form entity builder if post request is defined.
     * 
     * @param multipartEntityBuilder Multipart entity builder.
     */
    protected boolean appendPartsToEntityBuilder(final MultipartEntityBuilder multipartEntityBuilder) {
        // The base adds no parts and reports true, so subclasses that never send multipart
        // requests need not override it.
        return true;
    }

    /**
     * Returns false here, so requests go through the JSON parameter path unless a subclass
     * overrides this to opt into a multipart POST.
     */
    public boolean sendAsMultipartPostRequest() {
        return false;
    }

    /**
     * A single creator declared on the abstract base rebuilds every subclass, choosing the
     * concrete type from the leading tag instead of each subclass having its own factory.
     */
    public static final Parcelable.Creator<QueryConfiguration> CREATOR = new Parcelable.Creator<QueryConfiguration>() {

        @Override
        public QueryConfiguration createFromParcel(Parcel in) {
            QueryConfiguration queryConfiguration = null;

            // The int is used directly as an index into values(), so a value outside 0 to 30
            // throws ArrayIndexOutOfBoundsException; reading 2, for example, gives
            // QUERY_TYPE_INVERSE.
            QueryConfigurationType configurationType = QueryConfigurationType.values()[in.readInt()];
            // Every case hands over the same parcel, already positioned past the tag, so the
            // subclass constructor reads only its own fields.
            switch (configurationType) {
            case QUERY_TYPE_TRADE:
                queryConfiguration = new TradeQueryConfiguration(in);
                break;
            case QUERY_TYPE_PERSON:
                queryConfiguration = new PersonQueryConfiguration(in);
                break;
            case QUERY_TYPE_INVERSE:
                queryConfiguration = new InverseQueryConfiguration(in);
                break;
            case QUERY_TYPE_QUICKSEARCH:
                queryConfiguration = new QuickSearchQueryConfiguration(in);
                break;
            case QUERY_TYPE_REGISTER:
                queryConfiguration = new RegistrationQueryConfiguration(in);
                break;
            case QUERY_TYPE_EVENT_FALLBACK:
                queryConfiguration = new EventFallbackQueryConfiguration(in);
                break;
            case QUERY_TYPE_ADDRESS:
                queryConfiguration = new AddressQueryConfiguration(in);
                break;
            case QUERY_TYPE_STARTUP:
                queryConfiguration = new StartUpQueryConfiguration(in);
                break;
            case QUERY_TYPE_EVENT_TILE:
                queryConfiguration = new EventTilesQueryConfiguration(in);
                break;
            case QUERY_TYPE_EVENTS:
                queryConfiguration = new EventsQueryConfiguration(in);
                break;
            case QUERY_TYPE_RATINGS:
                queryConfiguration = new RatingsQueryConfiguration(in);
                break;
            case QUERY_TYPE_POST_RATING:
                queryConfiguration = new PostRatingQueryConfiguration(in);
                break;
            case QUERY_TYPE_LOGIN:
                queryConfiguration = new LoginQueryConfiguration(in);
                break;
            case QUERY_TYPE_DOUBLE_OPT_IN:
                queryConfiguration = new DoubleOptInQueryConfiguration(in);
                break;
            case QUERY_TYPE_FORGOT_PASSWORD:
                queryConfiguration = new ForgotPasswordQueryConfiguration(in);
                break;
            case QUERY_TYPE_DETAIL:
                queryConfiguration = new DetailQueryConfiguration(in);
                break;
            case QUERY_TYPE_MISSING_ENTRY:
                queryConfiguration = new MissingEntryQueryConfiguration(in);
                break;
            case QUERY_TYPE_GAS_STATIONS_MULTI:
                queryConfiguration = new GasStationsMultiQueryConfiguration(in);
                break;
            case QUERY_TYPE_GAS_STATIONS:
                queryConfiguration = new GasStationsQueryConfiguration(in);
                break;
            case QUERY_TYPE_TRAFFIC:
                queryConfiguration = new TrafficQueryConfiguration(in);
                break;
            case QUERY_TYPE_ROA:
                queryConfiguration = new ROAQueryConfiguration(in);
                break;
            case QUERY_TYPE_MULTI_SEARCH_DETAIL:
                queryConfiguration = new MultiSearchDetailQueryConfiguration(in);
                break;
            case QUERY_TYPE_ENTRY_MESSAGE:
                queryConfiguration = new EntryMessageQueryConfiguration(in);
                break;
            case QUERY_TYPE_PHOTO_UPLOAD:
                queryConfiguration = new PhotoUploadQueryConfiguration(in);
                break;
            case QUERY_TYPE_USER_STATUS:
                queryConfiguration = new UserStatusQueryConfiguration(in);
                break;
            case QUERY_TYPE_ADDRESS_BY_GEO:
                queryConfiguration = new AddressByGeoQueryConfiguration(in);
                break;
            case QUERY_TYPE_ENTRY_ON_NOTEPAD:
                queryConfiguration = new EntryOnNotepadQueryConfiguration(in);
                break;
            case QUERY_TYPE_ENTRY_DETAILS_MULTIPLE:
            	queryConfiguration = new EntryDetailsMultipleQueryConfiguration(in);
            	break;
            case QUERY_TYPE_METASEARCH_MULTI:
            	queryConfiguration = new MetaSearchMultiQueryConfiguration(in);
            	break;
            case QUERY_TYPE_TRADE_SUGGEST:
            	queryConfiguration = new TradeSuggestQueryConfiguration(in);
            	break;
            // Any constant without a case above, such as QUERY_TYPE_WEATHER, lands here and leaves
            // the result null.
            default:
                break;
            }
            // Callers can receive null when the tag matched no case.
            return queryConfiguration;
        }

        @Override
        public QueryConfiguration[] newArray(int size) {
            // Only allocates an array of the requested size filled with nulls, as the
            // Parcelable.Creator contract expects.
            return new QueryConfiguration[size];
        }
    };

    /**
     * Used when a configuration is built in code instead of being restored from a parcel.
     */
    public QueryConfiguration() {
        super();
    }

    /**
     * Reads nothing from the parcel, because CREATOR has already consumed the type tag before any
     * subclass constructor runs.
     */
    public QueryConfiguration(Parcel in) {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the type tag; subclass fields must be written after this int so the read
        // order in the subclass constructor lines up with it.
        dest.writeInt(getQueryConfigurationType().ordinal());
    }
}
