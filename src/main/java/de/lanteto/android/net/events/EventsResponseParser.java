/*
 * Turns an events search response JSON into an EventsSearchResult. parseEvents reads the
 * statistics and pagination flags, then maps each entry of the "events" array through
 * createEventLocation, which builds the venue and hands its nested event list to createEvents. The
 * event type given to the constructor is the only shared state: it is stamped on the result and on
 * each location, and it decides whether events become EventItemMovie or EventItem objects. Missing
 * keys mostly leave fields unset or fall back to defaults. dateToDisplayDate turns year-month-day
 * strings into German display text for the duration sets.
 */
package de.lanteto.android.net.events;

import de.lanteto.android.data.events.EventDurationSet;
import de.lanteto.android.data.events.EventItem;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventItemAbstract.EventType;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.data.events.EventsSearchResult;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsResponseParser {

    /**
     * Fixed at construction. It selects the movie or the generic event parser in createEvents and
     * tags each created result, location and EventItem.
     */
    private EventType mEventType;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0; the order must
     * stay Sunday first.
     */
    private static final String[] mWeekdays = {"Sonntag", "Montag", "Dienstag",
        "Mittwoch", "Donnerstag", "Freitag", "Samstag"
    };
    
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so January is index 0.
     */
    private static final String[] mMonths = {"Januar", "Februar", "März",
        "April", "Mai", "Juni", "Juli", "August", "September", "Oktober",
        "November", "Dezember"
    };

    public EventsResponseParser(EventType eventType) {
        mEventType = eventType;
    }

    /**
     * Builds the result in one pass, adding locations in array order. A missing or non-array
     * "events" key yields a result with statistics but no items.
     */
    public EventsSearchResult parseEvents(final JSONObject result) {
        EventsSearchResult eventsSearchResult = new EventsSearchResult(mEventType);
       
        JSONObject tmp = result.optJSONObject("statistics");
        
        // totalCount falls back to -1 when absent, so callers can tell an unknown count from zero.
        eventsSearchResult.setResultsAvailable(tmp.optInt("totalCount", -1));
        eventsSearchResult.setRandomSeed(tmp.optLong("randomSeed"));
        eventsSearchResult.setIsRadiusSearch(tmp.optBoolean("isRadiusSearch", false));

        tmp = result.optJSONObject("success");

        // The more-results flag is only read when a "success" object is present; it then comes
        // from the top-level "paginationState" object. Otherwise it stays at the result's default.
        if (tmp != null) {
            tmp = result.optJSONObject("paginationState");
            eventsSearchResult.setHasMoreResults(tmp.optBoolean("next", false));
        }


        JSONArray items = null;

        // getJSONArray throws when "events" is missing or not an array; the exception is swallowed
        // and items stays null.
        try {
            items = result.getJSONArray("events");
        } catch (JSONException e) {
        }

        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject data = items.optJSONObject(i);
                EventLocationItem eventLocationItem = createEventLocation(data);

                // Entries without a "location" object give null and are skipped, so the item count
                // can be lower than the array length.
                if (eventLocationItem != null) {
                    eventsSearchResult.addItem(eventLocationItem);

                    // get last items id and pid for pagination.
                    eventsSearchResult.setPaginationId(eventLocationItem.getId());
                    // These are overwritten on every added item, so only the last location's
                    // values survive the loop; with no locations both stay unset.
                    eventsSearchResult.setPaginationPid(eventLocationItem.getPid());
                }
            }
        }

        return eventsSearchResult;
    }

    /**
     * Returns null when data has no "location" object. Otherwise fields are filled from
     * "location", except id and pid, which come from the outer entry itself.
     */
    public EventLocationItem createEventLocation(final JSONObject data) {
        EventLocationItem item = null;
        JSONObject location = null;

        try {
            location = data.getJSONObject("location");
        } catch (JSONException e) {
        }

        if (location != null) {
            item = new EventLocationItem(mEventType);
            item.setName(location.optString("name", null));
            JSONObject temp = location.optJSONObject("address");

            if (temp != null) {
                item.setStreet(temp.optString("street", null));
                // A missing house number becomes 0 and a missing addition the empty string, unlike
                // street, city and zip, which stay null.
                item.setStreetNumber(temp.optInt("houseNumber"));
                item.setStreetNumberAddition(temp.optString("houseNumberAddition"));
                item.setCity(temp.optString("city", null));
                item.setZip(temp.optString("zipCode", null));
                // Coordinates sit at address.geo.wgs.center; if any level is missing, longitude
                // and latitude are never set.
                temp = temp.optJSONObject("geo");

                if (temp != null) {
                    temp = temp.optJSONObject("wgs");

                    if (temp != null) {
                        temp = temp.optJSONObject("center");
                        if (temp != null) {
                            // x is the longitude and y the latitude; a present center that lacks
                            // one of them gives -1 for that coordinate.
                            item.setLongitude(temp.optDouble("x", -1));
                            item.setLatitude(temp.optDouble("y", -1));
                        }
                    }
                }
            }

            JSONArray communications = location.optJSONArray("communications");

            if (communications != null) {
                for (int i = 0; i < communications.length(); i++) {
                    JSONObject object = communications.optJSONObject(i);

                    String type = object.optString("type", "");

                    // Each setter runs only while the matching getter still returns null, so the
                    // first phone, fax or url entry with a displayText wins and later ones of the
                    // same type are ignored. Entries of other types are skipped.
                    if (type.equals("phone") && item.getPrimaryPhoneNumberString() == null) {
                        item.setPrimaryPhoneNumberString(object.optString("displayText", null));
                    } else if (type.equals("fax") && item.getFax() == null) {
                        item.setFax(object.optString("displayText", null));
                    } else if (type.equals("url") && item.getWebsite() == null) {
                        item.setWebsite(object.optString("displayText", null));
                    }
                }
            }

            item.setRegularOpeningHours(location.optString("regularOpeningHours", null));
            // A missing "events" array passes null through, so the location's events are null
            // rather than an empty list.
            item.setEvents(createEvents(location.optJSONArray("events")));

            item.setId(data.optString("id", null));
            // pid defaults to -1 when absent; parseEvents copies it, together with id, into the
            // result's pagination fields.
            item.setPid(data.optInt("pid", -1));
        }

        return item;
    }

    /**
     * Returns null for a null array and an empty list for an empty one. Each entry's array
     * position is passed on as its index, so list order and stored indices match.
     */
    public ArrayList<EventItemAbstract> createEvents(final JSONArray eventList) {
        ArrayList<EventItemAbstract> events = null;

        if (eventList != null) {
            events = new ArrayList<EventItemAbstract>();

            for (int i = 0; i < eventList.length(); i++) {
                JSONObject event = eventList.optJSONObject(i);
                EventItemAbstract eventItem = null;
                   
                if (mEventType == EventType.MOVIES){
                    eventItem = createEventItemMovieFromJSONObject(event, i);
                }
                else{
                    eventItem = createEventItemFromJSONObject(event, i);
                }

                events.add(eventItem);
            }
        }

        return events;
    }

    /**
     * Movie variant of the generic event parser. Genres come from a string array, cast and
     * production data are added, and duration sets carry only a start day and start times.
     */
    private EventItemMovie createEventItemMovieFromJSONObject(final JSONObject data, int index) {
        EventItemMovie eventItemMovie = new EventItemMovie();
        eventItemMovie.setIndex(index);

        eventItemMovie.setTitle(data.optString("name", null));
        
        eventItemMovie.setMovieId(data.optInt("filmId", -1));

        JSONArray categories = data.optJSONArray("filmGenres");

        if (categories != null) {
            // jsonArraytoString joins non-empty strings with ", " and returns null if none remain,
            // so an array of only empty strings leaves the genre null.
            eventItemMovie.setGenre(jsonArraytoString(categories));
        }

        JSONObject description = data.optJSONObject("description");

        if (description != null) {
            JSONArray longDescription = description.optJSONArray("long");

            if (longDescription != null) {
                // Only the first entry of each description array is used; empty arrays leave the
                // text unset.
                if (longDescription.length() > 0) {
                    eventItemMovie.setLongDescription(longDescription.optString(0,null));
                }
            }

            JSONArray shortDescription = description.optJSONArray("short");

            if (shortDescription != null) {
                if (shortDescription.length() > 0) {
                    eventItemMovie.setShortDescription(shortDescription.optString(0,null));
                }
            }
        }

        JSONArray media = data.optJSONArray("media");

        if (media != null) {
            // Keeps the URL of the widest image. The comparison is strict, so among equal widths
            // the first wins, and images with width 0 or no width are never chosen. For widths
            // 320, 640 and 640, the second image's URL is kept.
            int width = 0;

            for (int i = 0; i < media.length(); i++) {
                JSONObject image = media.optJSONObject(i);

                if (image.optInt("width", 0) > width) {
                    width = image.optInt("width", 0);
                        eventItemMovie.setImageUrl(image.optString("url", null));
                }
            }
        }
        
        JSONArray actors = data.optJSONArray("actors");
        if (actors!=null){
            eventItemMovie.setActors(jsonArraytoString(actors));
        }
        
        JSONArray directors = data.optJSONArray("directors");
        if (directors!=null){
            eventItemMovie.setDirectors(jsonArraytoString(directors));
        }
        
        JSONArray scriptAuthors = data.optJSONArray("scriptAuthors");
        if (scriptAuthors!=null){
            eventItemMovie.setScript(jsonArraytoString(scriptAuthors));
        }
        
        // The running time is stored as text; a missing "length" gives "0".
        eventItemMovie.setDuration(String.valueOf(data.optInt("length", 0)));
        
        JSONObject productionObj = data.optJSONObject("production");
        if (productionObj!=null){
            eventItemMovie.setYearOfPublication(productionObj.optString("year", null));
            eventItemMovie.setCountryOfPublication(productionObj.optString("country", null));
        }
        
        JSONArray durationDates = data.optJSONArray("durationDates");
        if (durationDates!=null){
            ArrayList<EventDurationSet> set = new ArrayList<EventDurationSet>();
            for (int i=0; i<durationDates.length(); i++){
                EventDurationSet eventDurationSet = new EventDurationSet();
                
                JSONObject durationDateObj = durationDates.optJSONObject(i);
                
                // Movies keep only the start day, and endDate is not set here. dateToDisplayDate
                // returns null for a missing or malformed "from".
                eventDurationSet.startDate = dateToDisplayDate(durationDateObj.optString("from", null));
                
                JSONArray durationTimesArray = durationDateObj.optJSONArray("durationTimes");
                
                if (durationTimesArray!=null){
                    for (int k=0; k<durationTimesArray.length(); k++){
                        JSONObject durationTimesObj = durationTimesArray.optJSONObject(k);
                        // Only the start time of each slot is stored; the other four fields are
                        // passed as null.
                        eventDurationSet.addDurationTime(durationTimesObj.optString("from", null), null, null, null, null);
                    }
                }
                set.add(eventDurationSet);
            }
            // An empty "durationDates" array leaves the duration sets unset instead of storing an
            // empty list.
            if (set.size()>0){
                eventItemMovie.setDurationSets(set);
            }
        }

        return eventItemMovie;
    }
    
    /**
     * Generic counterpart of the movie parser for all other event types. Genres come from category
     * objects, and each duration time carries until, schedule, note and admission text.
     */
    private EventItem createEventItemFromJSONObject(final JSONObject data, int index) {
        EventItem eventItem = new EventItem(mEventType);
        eventItem.setIndex(index);

        eventItem.setTitle(data.optString("name", null));

        JSONArray categories = data.optJSONArray("categories");

        if (categories != null) {
            // Category names are joined with ", ", as the film genres are. Entries without a name
            // are skipped.
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);

                String name = category.optString("name", null);

                if (name != null) {
                    if (buffer.length() > 0) {
                        buffer.append(", ");
                    }
                    buffer.append(name);
                }
            }

            // With no named categories the genre stays unset rather than becoming an empty string.
            if (buffer.length() > 0) {
                eventItem.setGenre(buffer.toString());
            }
        }

        JSONObject description = data.optJSONObject("description");

        if (description != null) {
            JSONArray longDescription = description.optJSONArray("long");

            if (longDescription != null) {
                if (longDescription.length() > 0) {
                    eventItem.setLongDescription(longDescription.optString(0,null));
                }
            }

            JSONArray shortDescription = description.optJSONArray("short");

            if (shortDescription != null) {
                if (shortDescription.length() > 0) {
                    eventItem.setShortDescription(shortDescription.optString(0,null));
                }
            }
        }

        // Same widest-image rule as for movies: strict comparison, so the first of equal widths
        // wins.
        JSONArray media = data.optJSONArray("media");

        if (media != null) {
            int width = 0;

            for (int i = 0; i < media.length(); i++) {
                JSONObject image = media.optJSONObject(i);

                if (image.optInt("width", 0) > width) {
                    width = image.optInt("width", 0);
                    eventItem.setImageUrl(image.optString("url", null));
                }
            }
        }

        JSONArray durationDates = data.optJSONArray("durationDates");
        if (durationDates!=null){
            ArrayList<EventDurationSet> set = new ArrayList<EventDurationSet>();
            for (int i=0; i<durationDates.length(); i++){
                EventDurationSet eventDurationSet = new EventDurationSet();
                
                JSONObject durationDateObj = durationDates.optJSONObject(i);
                
                // Both ends of the date range are converted; either may be null if it is missing
                // or not in year-month-day form.
                eventDurationSet.startDate = dateToDisplayDate(durationDateObj.optString("from", null));
                eventDurationSet.endDate = dateToDisplayDate(durationDateObj.optString("until", null));
                
                JSONArray durationTimesArray = durationDateObj.optJSONArray("durationTimes");
                
                if (durationTimesArray!=null){
                    for (int k=0; k<durationTimesArray.length(); k++){
                        JSONObject durationTimesObj = durationTimesArray.optJSONObject(k);
                        
                        // Missing time fields default to "" rather than null, so addDurationTime
                        // receives no nulls from this path.
                        String from = durationTimesObj.optString("from", "");
                        String until = durationTimesObj.optString("until", "");
                        String schedule = durationTimesObj.optString("schedule", "");
                        String scheduleNote = durationTimesObj.optString("scheduleNote", "");
                        String admission = durationTimesObj.optString("admission", "");
                        
                        // Admission text identical to the long or short description is blanked, so
                        // the same text is not stored twice; comparing against a null description
                        // is simply false.
                        if (admission.equals(eventItem.getLongDescription()) || admission.equals(eventItem.getShortDescription())){
                            admission = "";
                        }
                        
                        eventDurationSet.addDurationTime(from, until, schedule, scheduleNote, admission);
                    }
                }
                set.add(eventDurationSet);
            }
            if (set.size()>0){
                eventItem.setDurationSets(set);
            }
        }

        return eventItem;
    }

    /**
     * Joins an array's string entries with ", ", skipping null and empty ones. For ["A", "", "B"]
     * it returns "A, B", and it returns null when nothing is left.
     */
    private String jsonArraytoString(JSONArray data) {
        String result = null;
        StringBuffer buffer = new StringBuffer();
        
        for (int i = 0; i < data.length(); i++) {
            String stringItem = data.optString(i,null);
            if (stringItem!=null){
                if (stringItem.length()>0){
                    if (buffer.length() > 0) {
                        buffer.append(", ");
                    }
                    
                    buffer.append(stringItem);
                }
            } 
        }
        
        if (buffer.length()>0){
            result = buffer.toString();
        }
        
        return result;
    }
    
    /**
     * Converts a year-month-day string into weekday name, day and month name using the German
     * tables; month 3 and day 5 give "5. März" after the weekday. Any failure, such as null input,
     * fewer than three parts or a non-numeric part, is caught and gives null.
     */
    public String dateToDisplayDate(String dateString){
        String result = null;
        
        try {
                   
            StringBuffer sb = new StringBuffer();
            
            String[] dateValues = dateString.split("-");
            
            int yearValue = Integer.parseInt(dateValues[0]);
            int monthValue = Integer.parseInt(dateValues[1]);           
            // A third part with extra characters after the day number fails to parse, so the whole
            // conversion yields null.
            int dayValue = Integer.parseInt(dateValues[2]);
            
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus one. The calendar is lenient by
            // default, so an out-of-range day rolls over: day 32 of month 1 shows as "1. Februar".
            cal.set(yearValue, monthValue-1, dayValue);
            
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the mWeekdays index;
            // the range check only guards the array access.
            int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (weekDay >= 0 && weekDay <= 6){
                sb.append(mWeekdays[weekDay] + ", ");
            }            
            
            sb.append(cal.get(Calendar.DAY_OF_MONTH) + ". ");
            
            int month = cal.get(Calendar.MONTH);
            if (month >= 0 && month <= 11){
                sb.append(mMonths[cal.get(Calendar.MONTH)]);
            }
                  
            result = sb.toString();
            
        } catch (Exception e) {
        }
        
        
        
        return result;
    }
}
