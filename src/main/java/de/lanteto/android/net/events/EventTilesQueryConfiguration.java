/*
 * Describes an event-tiles request for a location or an address and a set of event types.
 * createQueryParameters writes command "eventtiles", then an "event" object whose "eventType"
 * joins the server names of all types with commas, then the parent's location parameters. Event
 * types travel through a Parcel as enum ordinals, so EventType's constant order must match on the
 * writing and reading sides. Location and address follow the ordinals as values.
 */
package de.lanteto.android.net.events;

import android.location.Location;
import android.os.Parcel;

import de.lanteto.android.data.Address;
import de.lanteto.android.data.events.EventItemAbstract.EventType;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.utils.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of Parcelable QueryConfiguration. It is Queryconfiguration for the
 * event tiles request
 */
public class EventTilesQueryConfiguration extends SearchQueryConfiguration {

    /**
     * Must be non-null before building parameters or parcelling, because both iterate it without a
     * null check.
     */
    private EventType[] mEventTypes;

    public EventTilesQueryConfiguration(Location location, EventType[] types) {
        super(location);
        mEventTypes = types;
        // Also assigned here, after the parent constructor has run.
        mLocation = location;
    }

    public EventTilesQueryConfiguration(Address address, EventType[] types) {
        super(address);
        mEventTypes = types;
        mAddress = address;
    }

    /**
     * Reads in the same order writeToParcel writes: parent data, ordinal array, location, address.
     */
    public EventTilesQueryConfiguration(Parcel in) {
        super(in);
        int[] eventTypes = in.createIntArray();
        if (eventTypes != null) {
            mEventTypes = new EventType[eventTypes.length];
            for (int i = 0; i < eventTypes.length; i++) {
                // Maps each ordinal back through values(); e.g. ordinal 2 becomes the third
                // declared constant.
                mEventTypes[i] = EventType.values()[eventTypes[i]];
                
            }
        }
        mLocation = (Location)in.readValue(Location.class.getClassLoader());
        mAddress = (Address)in.readValue(Address.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject createQueryParameters() {
        JSONObject params = new JSONObject();
        appendCommandParameterToQueryParameters(params);
        return params;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        try {
            queryParameters.put("command", "eventtiles");
            JSONObject event = new JSONObject();
            StringBuffer eventTypes = new StringBuffer();
            // A comma goes only between items, e.g. server names a, b, c give "a,b,c", and a
            // single type gives just its name.
            for (int i = 0; i < mEventTypes.length; i++) {
                eventTypes.append(mEventTypes[i].convertEventTypeToServerKnownEventType());
                if (i < mEventTypes.length - 1) {
                    eventTypes.append(",");
                }
            }
            LogWrapper.d("EventTilesQueryConfiguration", "eventTypes = " + eventTypes);
            event.put("eventType", eventTypes.toString());
            queryParameters.put("event", event);
            // Sits inside the same try, so a JSON failure earlier in this method also skips the
            // location parameters.
            appendLocationToQueryParameters(queryParameters);
        } catch (JSONException e) {
            // do nothing
        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_EVENT_TILE;
    }

    public EventType[] getEventTypes() {
        return mEventTypes;
    }
    
    public void setEventTypes(EventType[] mTypes) {
        mEventTypes = mTypes;
    }
    
    // Parcelable
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Ordinals are written rather than names, which keeps the Parcel compact but ties it to
        // the enum's declaration order.
        int[] eventTypes = new int[mEventTypes.length];
        for (int i = 0; i < eventTypes.length; i++) {
            eventTypes[i] = mEventTypes[i].ordinal();
        }
        out.writeIntArray(eventTypes);
        // writeValue allows either of location and address to be null.
        out.writeValue(mLocation);
        out.writeValue(mAddress);
    }
}
