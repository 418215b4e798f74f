/*
 * Holds the shared search settings (location, address or polygon, sort order, pagination cursor,
 * result limit and maximum distance) and turns them into the JSON query sent by concrete query
 * classes. Subclasses build a JSONObject and pass it through the protected append methods, which
 * merge their values into the shared "searchOptions" and "pagination" objects rather than
 * replacing them. The area to search is chosen in a fixed order: polygon first, then location,
 * then an address with an id. The Parcel constructor must read fields in the same order that
 * writeToParcel writes them.
 */
package de.lanteto.android.net.search;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.lanteto.android.data.Address;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstrakte Klasse für die Konfiguration von Abfragen
 */
public abstract class SearchQueryConfiguration extends OpeningHoursRelatedQueryConfiguration {
    /**
     * Pagination id, pid and random seed act as one cursor: they are only sent when all three are
     * present.
     */
    protected String mPaginationId = null;
    protected Integer mPaginationPid = null;
    protected Long mRandomSeed = null;
    /**
     * INVALID means that no "sort" parameter is sent.
     */
    private SortType mSortType = SortType.INVALID;
    /**
     * When set, takes priority over location and address in appendLocationToQueryParameters.
     */
    private ArrayList<LatLng> mPolygone;
    protected Address mAddress = null;
    protected Location mLocation = null;
    /**
     * Sent as "pagination.limit"; null means that no limit is sent.
     */
    protected Integer mLimit = null;

    /** Bestimmt den maximalen Umkreis bei einer örtlichen Suche, wenn null wird kein Filter verwendet */
    protected Double mMaxDistance = null;

    /**
     * Leaves every field null and the sort type INVALID, so the query carries no location, cursor
     * or limits.
     */
    public SearchQueryConfiguration() {
    }

    public SearchQueryConfiguration(Location location) {
        mLocation = location;
        setMaxDistance(null);
    }

    public SearchQueryConfiguration(Address address) {
        mAddress = address;
        setMaxDistance(null);
    }

    /**
     * Der Konstruktor der Klasse.
     */
    public SearchQueryConfiguration(Location location, Integer limit, Double maxDistance) {
        mLocation = location;
        mLimit = limit;
        setMaxDistance(maxDistance);
    }

    public SearchQueryConfiguration(Address address, Integer limit, Double maxDistance) {
        mAddress = address;
        mLimit = limit;
        setMaxDistance(maxDistance);
    }


    public SearchQueryConfiguration(Integer limit) {
        mLimit = limit;
        setMaxDistance(null);
    }

    /**
     * Der Konstruktor der Klasse, der Parcel auswertet.
     *
     * @param in
     *            Parcel, mit dem das Objekt erzeugt wird
     */
    public SearchQueryConfiguration(Parcel in) {
        super(in);
        mPaginationId = (String) in.readValue(String.class.getClassLoader());
        mPaginationPid = (Integer) in.readValue(Integer.class.getClassLoader());
        // The sort type travels as its enum ordinal, so reordering the SortType constants changes
        // which value a restored parcel gets.
        mSortType = SortType.values()[in.readInt()];
        mRandomSeed = (Long) in.readValue(Long.class.getClassLoader());
        mLocation = (Location) in.readValue(Location.class.getClassLoader());
        mAddress = (Address) in.readValue(Address.class.getClassLoader());
        mLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        mMaxDistance = (Double) in.readValue(Integer.class.getClassLoader());
    }


    public void setPolygone(ArrayList<LatLng> mPolygone) {
        this.mPolygone = mPolygone;
        // Clearing the location makes isLocationBased return false once a polygon area is in use.
        mLocation = null;
    }

    public ArrayList<LatLng> getPolygone() {
        return mPolygone;
    }

    /**
     * Setzt den maximalen Umkreis, wenn null, wird kein Filter verwendet.
     *
     * @see #mMaxDistance
     */
    public void setMaxDistance(Double maxDistance) {
        mMaxDistance = maxDistance;
    }

    /**
     * Maximaler Umkreis für die Geoquery
     *
     * @return der maximale Umkreis
     */
    public Double getMaxDistance() {
        return mMaxDistance;
    }


    /**
     * Setzen der zurückzuliefernden Sortierung
     *
     * @param sort
     *            Sortierungspräferenz
     */
    public void setSortType(SortType sort) {
        LogWrapper.d("SearchQueryConfiguration", "sortType: " + sort);
        mSortType = sort;
    }

    public void setLimit(Integer limit) {
        mLimit = limit;
    }

    /**
     * Abfrage der aktuell zurückgelieferten Sortierung
     *
     * @return die zurückzuliefernde Sortierung
     */
    public SortType getSortType() {
        return mSortType;
    }

    /**
     * Abfrage ob es sich um eine Ortsbasierte Abfrage handelt
     *
     * @return true, wenn ortsbasierte Abfrage
     */
    public boolean isLocationBased() {
        return mLocation != null;
    }

    /**
     * Setzen der Paginationsdaten, um eine Folgeseite anzufragen
     *
     * @param beforeId
     *            ID des letzten Eintrages (Firma)
     * @param pid
     *            Positions ID des letzten Eintrages (Wieviele Filialen existieren an abfrageseitiger ID)
     * @param randomSeed
     *            RandomSeed des Requestes
     */
    public void setPagination(String beforeId, Integer pid, Long randomSeed) {
        mPaginationId = beforeId;
        mPaginationPid = pid;
        mRandomSeed = randomSeed;
    }

    /**
     * Setzen aller Paginations-Daten zurück
     */
    public void resetPagination() {
        mPaginationId = null;
        mPaginationPid = null;
        mRandomSeed = null;
    }

    /**
     * Fügt der per Parameter übergebenen Parameter-Liste die Parameter für Pagination, Sortierung und Limits an
     *
     * @param queryParameters
     *            {@link JSONObject} der Query-Parameter, dem die Pagination-Parameter angehangen werden.
     */
    protected void appendPaginationAndSortingAndLimitsToQueryParameters(JSONObject queryParameters) {
        // The cursor is only sent when the id is non-empty and both pid and seed are set; a
        // partial cursor is dropped without notice.
        if (!StringUtils.isNullOrEmpty(mPaginationId, true) && mPaginationPid != null
                        && mRandomSeed != null) {
            JSONObject search_options = null;
            JSONObject pagination = new JSONObject();
            try {
                // Reuses an existing "searchOptions" object so earlier options survive;
                // getJSONObject throws when the key is missing, which selects a fresh object.
                search_options = queryParameters.getJSONObject("searchOptions");
            } catch (JSONException e1) {
                search_options = new JSONObject();
            }
            try {
                JSONObject lastObject = new JSONObject();
                lastObject.put("_id", mPaginationId);
                lastObject.put("_pid", mPaginationPid);
                pagination.put("lastObject", lastObject);
                queryParameters.put("pagination", pagination);

                search_options.put("randomSeed", mRandomSeed);
                queryParameters.put("searchOptions", search_options);
            } catch (JSONException e) {
            }
        }
        if (mSortType != null && mSortType != SortType.INVALID) {
            try {
                queryParameters.put("sort", mSortType.toString());
            } catch (JSONException e) {
            }
        }
        if (mLimit != null) {
            JSONObject pagination = null;
            try {
                // Picks up the "pagination" object created above, so the limit sits next to the
                // cursor, e.g. {"lastObject":{"_id":"a","_pid":3},"limit":20}.
                pagination = queryParameters.getJSONObject("pagination");
            } catch (JSONException e1) {
                pagination = new JSONObject();
            }
            try {
                pagination.put("limit", mLimit);
                queryParameters.put("pagination", pagination);
            } catch (JSONException e) {
            }
        }
        if (mMaxDistance != null) {
            JSONObject search_options = null;
            try {
                // Merges into the same "searchOptions" that may already hold randomSeed, giving
                // e.g. {"randomSeed":7,"maxDistance":5.0}.
                search_options = queryParameters.getJSONObject("searchOptions");
            } catch (JSONException e1) {
                search_options = new JSONObject();
            }
            try {
                search_options.put("maxDistance", mMaxDistance);
                queryParameters.put("searchOptions", search_options);
            } catch (JSONException e) {
            }
        }
    }

    protected void appendLocationToQueryParameters(JSONObject queryParameters) {
        try {
            JSONObject addressObject = new JSONObject();
            // At most one form of area is sent: polygon, else location, else address. An address
            // is only used when its id is non-empty.
            if (mPolygone != null) {
                JSONObject geoRect = new JSONObject();
                convertPolygoneToLocationQueryParameters(mPolygone, geoRect);
                addressObject.put("geoRect", geoRect);
            } else if (mLocation != null) {
                JSONObject location = new JSONObject();
                // The server expects longitude as x and latitude as y.
                location.put("x", mLocation.getLongitude());
                location.put("y", mLocation.getLatitude());
                addressObject.put("geo", location);
            } else if (mAddress != null && !StringUtils.isNullOrEmpty(mAddress.getAddressId(), true)) {
                addressObject.put("addressId", mAddress.getAddressId());
                // Radius search is only requested when the address has both a city and a street;
                // an address id alone sends just "addressId".
                if (!StringUtils.isNullOrEmpty(mAddress.getCity(), true) && !StringUtils.isNullOrEmpty(mAddress.getStreet(), true)) {
                    JSONObject search_options = null;
                    try {
                        search_options = queryParameters.getJSONObject("searchOptions");
                    } catch (JSONException e) {
                        search_options = new JSONObject();
                    }
                    search_options.put("useRadiusSearch", true);
                    queryParameters.put("searchOptions", search_options);
                }
            }

            // With no polygon, no location and no usable address, no "address" key is added at
            // all.
            if (addressObject.length() > 0) {
                queryParameters.put("address", addressObject);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Reduces the polygon to its bounding rectangle: points (lat 50, lng 8) and (lat 52, lng 10)
     * give x1=10, y1=52, x2=8, y2=50. With an empty list, LatLngBounds.Builder.build throws
     * IllegalStateException.
     */
    private void convertPolygoneToLocationQueryParameters(ArrayList<LatLng> polygone, JSONObject jsonObject) {

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < polygone.size(); i++) {
            boundsBuilder.include(polygone.get(i));
        }
        LatLngBounds bounds = boundsBuilder.build();
        try {
            jsonObject.put("x1", bounds.northeast.longitude);
            jsonObject.put("y1", bounds.northeast.latitude);
            jsonObject.put("x2", bounds.southwest.longitude);
            jsonObject.put("y2", bounds.southwest.latitude);
        } catch (JSONException e) {
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the Parcel constructor exactly, starting with the
        // superclass fields.
        super.writeToParcel(dest, flags);
        dest.writeValue(mPaginationId);
        dest.writeValue(mPaginationPid);
        dest.writeInt(mSortType.ordinal());
        dest.writeValue(mRandomSeed);
        dest.writeValue(mLocation);
        dest.writeValue(mAddress);
        dest.writeValue(mLimit);
        dest.writeValue(mMaxDistance);
    }

    public Location getLocation() {
        return mLocation;
    }

    public Address getAddress() {
        return mAddress;
    }
}
