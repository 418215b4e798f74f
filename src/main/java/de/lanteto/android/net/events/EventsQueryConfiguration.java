/*
 * Describes an events search for one event type around a location or an address.
 * createQueryParameters assembles command "event", an "event" object holding the type's server
 * name, the location parameters, and the parent's paging, sorting and limit values. The type is
 * parcelled as its ordinal, followed by location and address, and the Parcel constructor reads
 * them back in that order.
 */
package de.lanteto.android.net.events;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.data.events.EventItemAbstract.EventType;
import de.lanteto.android.net.search.SearchQueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of Parcelable QueryConfiguration. It is Queryconfiguration for the
 * events request
 */
public class EventsQueryConfiguration extends SearchQueryConfiguration {

    /**
     * Must be non-null before building parameters or parcelling, since both dereference it;
     * setEventType can replace it after construction.
     */
    private EventType mEventType;

    public EventsQueryConfiguration(EventType eventType, Location location) {
        super(location);
        mEventType = eventType;
        // Also stored here, after the parent constructor has run.
        mLocation = location;
    }

    public EventsQueryConfiguration(EventType eventType, Address address) {
        super(address);
        mEventType = eventType;
        mAddress = address;
    }

    @Override
    public JSONObject createQueryParameters() {
        JSONObject params = new JSONObject();
        appendCommandParameterToQueryParameters(params);
        appendEventTypeToQueryParameters(params);
        appendLocationToQueryParameters(params);
        // Paging, sorting and limit values come from the parent's helper.
        appendPaginationAndSortingAndLimitsToQueryParameters(params);
        appendLocationToQueryParameters(params);
        return params;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        try {
            queryParameters.put("command", "event");
        } catch (JSONException e) {
            // do nothing
        }
    }

    /**
     * "event" holds only "eventType"; a JSON failure leaves the key out of the parameters.
     */
    private void appendEventTypeToQueryParameters(JSONObject queryParameters) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventType", mEventType.convertEventTypeToServerKnownEventType());
            queryParameters.put("event", event);
        } catch (JSONException e) {
            // do nothing
        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_EVENTS;
    }
    
    public void setEventType(EventType type) {
        mEventType = type;
    }
    
    public EventType getEventType() {
        return mEventType;
    }

    // Parcelable

    public EventsQueryConfiguration(Parcel src) {
        super(src);
        // The ordinal must match what writeToParcel wrote; e.g. ordinal 0 restores the first
        // declared constant.
        mEventType = EventType.values()[src.readInt()];
        mLocation = (Location)src.readValue(Location.class.getClassLoader());
        mAddress = (Address)src.readValue(Address.class.getClassLoader());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Reordering EventType constants changes which type a stored Parcel restores.
        out.writeInt(mEventType.ordinal());
        out.writeValue(mLocation);
        out.writeValue(mAddress);
    }

}
