/*
 * Models a traffic report as a search result item, with a street, segment name, message, trend,
 * jam length, last-update text, and start and end coordinates. The map interface places the item
 * at its start coordinates and uses the street as the info window name. The item counts as
 * showable only when both start coordinates are strictly positive, and that decides whether
 * SearchResultAbstract counts it as a location item. Parcel order is fixed: writeValuesToParcel
 * and readValuesFromParcel must list the same fields in the same order.
 */
package de.lanteto.android.data.traffic;

import android.os.Parcel;

import de.lanteto.android.data.searchresult.SearchResultItem;

public class Traffic  extends SearchResultItem {
    private String mTrend = null;
    private String mStreet = null;
    private String mSegmentName = null;
    private String mMessage = null;
    /**
     * The -1.0 defaults fail the strictly-positive check, so an item whose coordinates were never
     * set is treated as having no valid location.
     */
    private double mLatitudeStart = -1.0;
    private double mLongitudeStart = -1.0;
    private double mLatitudeEnd = -1.0;
    private double mLongitudeEnd = -1.0;
    private int mJamLength = -1;
    private String mLastUpdate;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Interface implementation for MapFragmentItemInterface
     */
    @Override
    public double getLongitude() {
        // Map placement uses the start point only; the end coordinates are reachable just through
        // their own getters.
        return getLongitudeStart();
    }

    @Override
    public double getLatitude() {
        return getLatitudeStart();
    }

    @Override
    public String getMapInfoWindowName() {
        return getStreet();
    }

    @Override
    public String getMapInfoWindowAddress() {
        // Falls back in order: segment name if set, otherwise message, otherwise an empty string,
        // so a report with only a message still shows text.
        if (getSegmentName() != null) {
            return getSegmentName();
        } else if (getMessage() != null) {
            return getMessage();
        } else {
            return "";
        }
    }

    @Override
    public boolean isRecommendation() {
        return false;

    }

    @Override
    public boolean isShowableInMap() {
        // SearchResultAbstract.addItem and removeItem adjust the location item count from this
        // result.
        return hasValidStartCoordinates();
    }

    public boolean isMediaEntry() { return false; }

    public boolean hasPrimaryPhoneNumber() {
        return false;
    }

    public boolean hasValidStartCoordinates() {
        // Both values must be above zero; for example, latitude 48.1 with longitude -1.0 yields
        // false.
        return getLongitudeStart() > 0.0 && getLatitudeStart() > 0.0;
    }

    public boolean hasValidEndCoordinates() {
        return getLongitudeEnd() > 0.0 && getLatitudeEnd() > 0.0;
    }

    public String getPrimaryPhoneNumberString() {
        return null;
    }

    public double getLatitudeStart() {
        return mLatitudeStart;
    }

    public void setLatitudeStart(double latitudeStart) {
        this.mLatitudeStart = latitudeStart;
    }

    public double getLongitudeStart() {
        return mLongitudeStart;
    }

    public void setLongitudeStart(double longitudeStart) {
        this.mLongitudeStart = longitudeStart;
    }

    public double getLatitudeEnd() {
        return mLatitudeEnd;
    }

    public void setLatitudeEnd(double latitudeEnd) {
        this.mLatitudeEnd = latitudeEnd;
    }

    public double getLongitudeEnd() {
        return mLongitudeEnd;
    }

    public void setLongitudeEnd(double longitudeEnd) {
        this.mLongitudeEnd = longitudeEnd;
    }

    public int getJamLength() {
        return mJamLength;
    }

    public void setJamLength(int jamLength) {
        this.mJamLength = jamLength;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setLastUpdate(String lastUpdate) {
        mLastUpdate = lastUpdate;
    }

    public String getLastUpdate() {
        return mLastUpdate;
    }

    public String getSegmentName() {
        return mSegmentName;
    }

    public void setSegmentName(String segmentName) {
        this.mSegmentName = segmentName;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        this.mStreet = street;
    }

    public String getTrend() {
        return mTrend;
    }

    public void setTrend(String trend) {
        this.mTrend = trend;
    }

    @Override
    protected void writeValuesToParcel(Parcel dest) {
        // writeValue is used for the strings so null values survive the round trip; the order here
        // must match readValuesFromParcel field for field.
        dest.writeValue(mTrend);
        dest.writeValue(mStreet);
        dest.writeValue(mSegmentName);
        dest.writeValue(mMessage);
        dest.writeDouble(mLatitudeStart);
        dest.writeDouble(mLongitudeStart);
        dest.writeDouble(mLatitudeEnd);
        dest.writeDouble(mLongitudeEnd);
        dest.writeInt(mJamLength);
        dest.writeValue(mLastUpdate);
    }

    @Override
    protected void readValuesFromParcel(Parcel src) {
        // Reads the fields in exactly the order they were written: four strings, four doubles, the
        // jam length, then last update.
        mTrend = (String) src.readValue(String.class.getClassLoader());
        mStreet = (String) src.readValue(String.class.getClassLoader());
        mSegmentName = (String) src.readValue(String.class.getClassLoader());
        mMessage = (String) src.readValue(String.class.getClassLoader());
        mLatitudeStart = src.readDouble();
        mLongitudeStart = src.readDouble();
        mLatitudeEnd = src.readDouble();
        mLongitudeEnd = src.readDouble();
        mJamLength = src.readInt();
        mLastUpdate = (String) src.readValue(String.class.getClassLoader());
    }

    @Override
    protected SearchResultItemType getSearchResultItemType() {
        // This constant makes SearchResultItem.CREATOR construct a Traffic when unparcelling.
        return SearchResultItemType.ITEM_TYPE_TRAFFIC;
    }
}
