// Stand-in for the app's web service, used by ./run and the tests: startup, event tiles and event
// lists (venues with their events, cinemas with films and show times, dated from today on), gas
// stations with prices and traffic reports, each filtered by place, sorted and paged.
package de.lanteto.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Verticals {

    static final List<String> EVENT_TYPES = Arrays.asList("Kino", "Bühne", "Musik", "Party", "Ausstellung");
    static final List<String> FUEL_TYPES = Arrays.asList("diesel", "superE10", "superE5", "superPlus", "naturalGas",
            "lpg", "bioDiesel", "truckDiesel", "twoStroke");
    static final double EVENT_KM = 25;
    static final double GAS_KM = 10;
    static final double TRAFFIC_KM = 100;
    /** Venues a page of `event`, stations a page of `gasStations`, when the app sends no limit. */
    static final int EVENT_PAGE = 5;
    static final int GAS_PAGE = 10;
    /** Litres of a full tank, and litres per km, for gasStation.fullTankPrice. */
    static final double TANK = 50;
    static final double CONSUMPTION = 0.07;
    private static final DateTimeFormatter TRAFFIC_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private final Data d;

    Verticals(Data d) {
        this.d = d;
    }

    /**
     * startup: server time, CDN, verticals and lead forms, message subjects (startup.json). The time
     * is read through java.time, which a test host's clock (Robolectric rewrites
     * System.currentTimeMillis in the classes it loads) leaves alone.
     */
    JsonObject startup(JsonObject q) {
        JsonObject answer = d.startup.deepCopy();
        answer.add("startup", Js.o("time", java.time.Instant.now().getEpochSecond()));
        JsonObject cdn = Js.obj(answer, "cdn");
        cdn.addProperty("baseUrl", d.base + "/cdn");
        return answer;
    }

    // ================================================================== events

    /** Two sizes of an event picture on this server's CDN. */
    private JsonArray mediaOf(String imageId) {
        return Js.a(Js.o("url", d.base + "/cdn/_" + imageId + "_mw200h150_.jpg", "width", 200, "height", 150),
                Js.o("url", d.base + "/cdn/_" + imageId + "_mw640h480_.jpg", "width", 640, "height", 480));
    }

    /** The venue's events of a type that still take place on or after today, as the app reads them. */
    private JsonArray currentEvents(JsonObject venue, String type, LocalDate today) {
        JsonArray out = new JsonArray();
        if ("Kino".equals(type)) {
            JsonArray films = Js.arr(venue, "films");
            if (films == null) {
                return out;
            }
            for (JsonElement f : films) {
                JsonObject film = f.getAsJsonObject();
                JsonArray dates = new JsonArray();
                for (JsonElement s : Js.arr(film, "shows")) {
                    JsonObject show = s.getAsJsonObject();
                    int day = Js.integer(show, "day");
                    if (day < 0) {
                        continue;
                    }
                    JsonArray times = new JsonArray();
                    for (JsonElement t : Js.arr(show, "times")) {
                        times.add(Js.o("from", t.getAsString()));
                    }
                    dates.add(Js.o("from", today.plusDays(day).toString(), "durationTimes", times));
                }
                if (dates.size() == 0) {
                    continue;
                }
                JsonObject e = Js.o("name", Js.str(film, "name"), "filmId", Js.integer(film, "filmId"),
                        "filmGenres", Js.arr(film, "filmGenres"), "description", Js.obj(film, "description"),
                        "media", mediaOf(Js.str(film, "image")), "actors", Js.arr(film, "actors"),
                        "directors", Js.arr(film, "directors"), "scriptAuthors", Js.arr(film, "scriptAuthors"),
                        "length", Js.integer(film, "length"), "production", Js.obj(film, "production"));
                e.add("durationDates", dates);
                out.add(e);
            }
            return out;
        }
        JsonArray events = Js.arr(venue, "events");
        if (events == null) {
            return out;
        }
        for (JsonElement el : events) {
            JsonObject event = el.getAsJsonObject();
            if (!type.equals(Js.str(event, "type"))) {
                continue;
            }
            JsonArray dates = new JsonArray();
            for (JsonElement de : Js.arr(event, "dates")) {
                JsonObject date = de.getAsJsonObject();
                int from = Js.integer(date, "day");
                int until = Js.integer(date, "untilDay") != null ? Js.integer(date, "untilDay") : from;
                if (until < 0) {
                    continue;
                }
                dates.add(Js.o("from", today.plusDays(from).toString(), "until", today.plusDays(until).toString(),
                        "durationTimes", Js.arr(date, "times")));
            }
            if (dates.size() == 0) {
                continue;
            }
            JsonArray categories = new JsonArray();
            for (JsonElement c : Js.arr(event, "categories")) {
                categories.add(Js.o("name", c.getAsString()));
            }
            JsonObject e = Js.o("name", Js.str(event, "name"), "categories", categories,
                    "description", Js.obj(event, "description"), "media", mediaOf(Js.str(event, "image")));
            e.add("durationDates", dates);
            out.add(e);
        }
        return out;
    }

    private static double[] point(JsonObject withAddress) {
        JsonObject a = Js.obj(withAddress, "address");
        return new double[] {Js.num(a, "y"), Js.num(a, "x")};
    }

    /** A place for events: a circle of 25 km (or maxDistance) around the point or address sent. */
    private Geo.Place eventPlace(JsonObject q) {
        Geo.Place p = Geo.place(q, EVENT_KM, d);
        if (p != null && p.city != null) {
            p.city = null;
            p.radius = true;
            p.maxKm = p.maxKm > 0 ? p.maxKm : EVENT_KM;
        }
        return p;
    }

    private static boolean inPlace(Geo.Place p, double[] pt) {
        return p == null || p.contains(pt[0], pt[1], null);
    }

    /** eventtiles: {"event":{"eventType":"Kino,Bühne,..."},"address"} - whether each type has events near. */
    JsonObject eventTiles(JsonObject q) {
        String types = Js.text(Js.obj(q, "event"), "eventType");
        if (types == null) {
            throw new ServiceException(42240, "Es wurde keine Veranstaltungsart angegeben.");
        }
        Geo.Place place = eventPlace(q);
        LocalDate today = Hours.when(q).toLocalDate();
        JsonArray tiles = new JsonArray();
        for (String raw : types.split(",")) {
            String type = raw.trim();
            if (!EVENT_TYPES.contains(type)) {
                continue;
            }
            boolean has = false;
            for (JsonObject venue : d.venues) {
                if (inPlace(place, point(venue)) && currentEvents(venue, type, today).size() > 0) {
                    has = true;
                    break;
                }
            }
            // a square picture (the tiles prefer it) and a full one with the white side borders of
            // the film pictures (the cinema tile takes the biggest and cuts a square out of it)
            String image = "tile-" + Text.norm(type);
            tiles.add(Js.o("type", type, "hasImage", true, "hasEvents", has, "media",
                    Js.a(Js.o("url", d.base + "/cdn/_" + image + "_mw300h300_.jpg", "width", 300, "height", 300),
                            Js.o("url", d.base + "/cdn/_" + image + "_mw480h400_.jpg", "width", 480, "height", 400))));
        }
        if (tiles.size() == 0) {
            throw new ServiceException(42240, "Diese Veranstaltungsart kennen wir nicht.");
        }
        JsonObject answer = Js.o("statistics", Js.o("totalCount", tiles.size()), "success", new JsonObject(),
                "paginationState", Js.o("next", false));
        answer.add("eventTiles", tiles);
        return answer;
    }

    /** event: {"event":{"eventType"},"address","pagination"} - venues near with their events, nearest first. */
    JsonObject events(JsonObject q) {
        String type = Js.text(Js.obj(q, "event"), "eventType");
        if (type == null || !EVENT_TYPES.contains(type)) {
            throw new ServiceException(42240, "Diese Veranstaltungsart kennen wir nicht.");
        }
        Geo.Place place = eventPlace(q);
        LocalDate today = Hours.when(q).toLocalDate();
        List<Object[]> found = new ArrayList<>();
        for (JsonObject venue : d.venues) {
            double[] pt = point(venue);
            if (!inPlace(place, pt)) {
                continue;
            }
            JsonArray events = currentEvents(venue, type, today);
            if (events.size() > 0) {
                found.add(new Object[] {venue, events, place == null ? null : place.distance(pt[0], pt[1])});
            }
        }
        if (found.isEmpty()) {
            throw new ServiceException(42200, "In der Nähe gibt es zur Zeit keine Veranstaltungen dieser Art.");
        }
        found.sort(Comparator.comparing((Object[] f) -> f[2] == null ? 0.0 : (Double) f[2])
                .thenComparing(f -> Js.str((JsonObject) f[0], "name")));
        int from = Search.pageStart(q, found, f -> Js.str((JsonObject) f[0], "id"));
        int limit = limit(q, EVENT_PAGE);
        JsonArray out = new JsonArray();
        for (Object[] f : found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size()))) {
            JsonObject venue = (JsonObject) f[0];
            JsonObject a = Js.obj(venue, "address");
            JsonObject location = Js.o("name", Js.str(venue, "name"),
                    "address", Js.o("street", Js.str(a, "street"), "houseNumber", Js.integer(a, "houseNumber"),
                            "houseNumberAddition", Js.str(a, "houseNumberAddition"), "city", Js.str(a, "city"),
                            "zipCode", Js.str(a, "zipCode"), "geo", Js.wgs(Js.num(a, "x"), Js.num(a, "y"))),
                    "communications", Js.arr(venue, "communications"),
                    "regularOpeningHours", Js.str(venue, "regularOpeningHours"));
            location.add("events", (JsonArray) f[1]);
            out.add(Js.o("id", Js.str(venue, "id"), "pid", 0, "distance", f[2] == null ? null : Geo.round((Double) f[2]),
                    "location", location));
        }
        JsonObject answer = Js.o("statistics", Js.o("totalCount", found.size(), "randomSeed", seed(q),
                "sortStrategy", "entry.distance", "isRadiusSearch", place != null),
                "success", new JsonObject(), "paginationState", Js.o("next", from + limit < found.size()));
        answer.add("events", out);
        return answer;
    }

    /** The limit sent, else the command's own page size. */
    private static int limit(JsonObject q, int page) {
        return Js.integer(Js.obj(q, "pagination"), "limit") == null ? page : Search.limit(q);
    }

    private static long seed(JsonObject q) {
        Long seed = Js.lng(Js.obj(q, "searchOptions"), "randomSeed");
        return seed != null ? seed : new Random().nextInt(1_000_000_000);
    }

    // ================================================================== gas stations

    /** A station near the place, with its distance (null without a place). */
    private static final class Station {
        final JsonObject data;
        final Double distance;

        Station(JsonObject data, Double distance) {
            this.data = data;
            this.distance = distance;
        }

        Double price(String fuel) {
            return Js.num(Js.obj(data, "prices"), fuel);
        }

        /** A full tank plus the fuel for the way there and back. */
        double fullTankPrice(String fuel) {
            double p = price(fuel);
            return p * TANK + (distance == null ? 0 : distance * 2 * CONSUMPTION * p);
        }

        String id() {
            return Js.str(data, "gasStationId");
        }
    }

    private List<Station> stationsNear(JsonObject q) {
        Geo.Place place = Geo.place(q, GAS_KM, d);
        List<Station> out = new ArrayList<>();
        for (JsonObject s : d.stations) {
            JsonObject a = Js.obj(s, "address");
            double lat = Js.num(a, "y");
            double lon = Js.num(a, "x");
            if (place == null) {
                out.add(new Station(s, null));
            } else if (place.contains(lat, lon, Js.str(a, "city"))) {
                out.add(new Station(s, place.distance(lat, lon)));
            }
        }
        return out;
    }

    private JsonObject render(Station s) {
        JsonObject g = s.data;
        JsonObject a = Js.obj(g, "address");
        Integer age = Js.integer(g, "priceAgeMinutes");
        String updated = LocalDateTime.now(Hours.ZONE).minusMinutes(age == null ? 15 : age).withSecond(0).format(Search.STAMP);
        return Js.o("id", s.id(), "pid", 0, "entryId", Js.str(g, "entryId"), "name", Js.str(g, "name"),
                "gasStationId", s.id(), "isOpen24h", Js.bool(g, "isOpen24h", false), "lastPriceUpdate", updated,
                "mtsk", Js.o("buttonLabel", "Preis falsch? Jetzt melden", "url", d.base + "/forms/mtsk.html?station=" + s.id()),
                "payment", Js.arr(g, "payment"), "phoneNumbers", Js.arr(g, "phoneNumbers"), "prices", Js.obj(g, "prices"),
                "additional", Js.o("distance", s.distance == null ? null : Geo.round(s.distance)),
                "openingHours", Js.arr(g, "openingHours"),
                "address", Js.o("street", Js.str(a, "street"), "houseNumber", Js.integer(a, "houseNumber"),
                        "houseNumberAddition", Js.str(a, "houseNumberAddition"), "city", Js.str(a, "city"),
                        "zipCode", Js.str(a, "zipCode"), "geo", Js.wgs(Js.num(a, "x"), Js.num(a, "y"))));
    }

    /** gasStationsMulti: {"petrolTypes":[...],"address"} - per fuel the cheapest stations near. */
    JsonObject gasStationsMulti(JsonObject q) {
        JsonArray types = Js.arr(q, "petrolTypes");
        List<Station> near = stationsNear(q);
        JsonArray results = new JsonArray();
        int total = 0;
        if (types != null) {
            for (JsonElement t : types) {
                String fuel = t.getAsString();
                if (!FUEL_TYPES.contains(fuel)) {
                    continue;
                }
                List<Station> withFuel = new ArrayList<>();
                for (Station s : near) {
                    if (s.price(fuel) != null) {
                        withFuel.add(s);
                    }
                }
                withFuel.sort(Comparator.comparing((Station s) -> s.price(fuel))
                        .thenComparing(s -> s.distance == null ? 0.0 : s.distance));
                JsonArray stations = new JsonArray();
                for (Station s : withFuel.subList(0, Math.min(10, withFuel.size()))) {
                    stations.add(render(s));
                }
                total += stations.size();
                JsonObject result = Js.o("petrolType", fuel);
                result.add("gasStations", stations);
                results.add(result);
            }
        }
        if (total == 0) {
            throw new ServiceException(42200, "In der Nähe ist uns keine Tankstelle bekannt.");
        }
        JsonObject answer = Js.o("statistics", Js.o("totalCount", total), "success", new JsonObject(),
                "paginationState", Js.o("next", false));
        answer.add("results", results);
        return answer;
    }

    /** gasStations: {"petrolType","sort","address","pagination"} - stations selling that fuel. */
    JsonObject gasStations(JsonObject q) {
        String fuel = Js.text(q, "petrolType");
        String matched = null;
        for (String f : FUEL_TYPES) {
            if (f.equalsIgnoreCase(fuel)) {
                matched = f;
            }
        }
        if (matched == null) {
            throw new ServiceException(42230, "Diese Kraftstoffsorte kennen wir leider nicht.");
        }
        final String type = matched;
        List<Station> found = new ArrayList<>();
        for (Station s : stationsNear(q)) {
            if (s.price(type) != null) {
                found.add(s);
            }
        }
        if (found.isEmpty()) {
            throw new ServiceException(42200, "In der Nähe gibt es leider keine Tankstelle mit dieser Kraftstoffsorte.");
        }
        String sort = Js.text(q, "sort");
        Comparator<Station> byDistance = Comparator.comparing((Station s) -> s.distance == null ? 0.0 : s.distance);
        Comparator<Station> byName = Comparator.comparing((Station s) -> Js.str(s.data, "name"));
        Comparator<Station> order;
        if ("gasStation.price".equals(sort)) {
            order = Comparator.comparing((Station s) -> s.price(type)).thenComparing(byDistance);
        } else if ("gasStation.distance".equals(sort)) {
            order = byDistance.thenComparing(byName);
        } else if ("gasStation.name".equals(sort)) {
            order = byName.thenComparing(byDistance);
        } else {
            sort = "gasStation.fullTankPrice";
            order = Comparator.comparing((Station s) -> s.fullTankPrice(type)).thenComparing(byDistance);
        }
        found.sort(order.thenComparing(Station::id));
        int from = Search.pageStart(q, found, Station::id);
        int limit = limit(q, GAS_PAGE);
        JsonArray out = new JsonArray();
        for (Station s : found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size()))) {
            out.add(render(s));
        }
        boolean radius = Js.obj(Js.obj(q, "address"), "geo") != null
                || Js.bool(Js.obj(q, "searchOptions"), "useRadiusSearch", false);
        JsonObject answer = Js.o("statistics", Js.o("totalCount", found.size(), "randomSeed", seed(q),
                "sortStrategy", sort, "isRadiusSearch", radius),
                "success", new JsonObject(), "paginationState", Js.o("next", from + limit < found.size()));
        answer.add("gasStations", out);
        return answer;
    }

    // ================================================================== traffic

    private static final Pattern ROAD_NUMBER = Pattern.compile("\\d+");

    private static int roadNumber(JsonObject t) {
        Matcher m = ROAD_NUMBER.matcher(Js.str(t, "street"));
        return m.find() ? Integer.parseInt(m.group()) : Integer.MAX_VALUE;
    }

    /** traffic: {"pagination":{"limit"},"searchOptions":{"maxDistance"},"address"} - reports by road. */
    JsonObject traffic(JsonObject q) {
        Geo.Place place = Geo.place(q, TRAFFIC_KM, d);
        if (place != null && place.city != null) {
            place.city = null;
            place.radius = true;
            place.maxKm = place.maxKm > 0 ? place.maxKm : TRAFFIC_KM;
        }
        List<Object[]> found = new ArrayList<>();
        for (JsonObject t : d.traffic) {
            JsonObject start = Js.obj(t, "start");
            JsonObject end = Js.obj(t, "end");
            Double km = null;
            if (place != null) {
                km = Math.min(place.distance(Js.num(start, "y"), Js.num(start, "x")), place.distance(Js.num(end, "y"), Js.num(end, "x")));
                if (place.rect != null ? !place.contains(Js.num(start, "y"), Js.num(start, "x"), null) : km > place.maxKm) {
                    continue;
                }
            }
            found.add(new Object[] {t, km});
        }
        if (found.isEmpty()) {
            throw new ServiceException(42200, "Zur Zeit gibt es im Umkreis keine Verkehrsmeldungen.");
        }
        found.sort(Comparator.comparing((Object[] f) -> roadNumber((JsonObject) f[0]))
                .thenComparing(f -> Js.str((JsonObject) f[0], "street"))
                .thenComparing(f -> f[1] == null ? 0.0 : (Double) f[1]));
        int from = Search.pageStart(q, found, f -> Js.str((JsonObject) f[0], "id"));
        int limit = Search.limit(q);
        JsonArray out = new JsonArray();
        LocalDateTime now = LocalDateTime.now(Hours.ZONE);
        for (Object[] f : found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size()))) {
            JsonObject t = (JsonObject) f[0];
            JsonObject start = Js.obj(t, "start");
            JsonObject end = Js.obj(t, "end");
            Integer age = Js.integer(t, "ageMinutes");
            out.add(Js.o("id", Js.str(t, "id"), "pid", 0, "segmentName", Js.str(t, "segmentName"),
                    "message", Js.str(t, "message"), "street", Js.str(t, "street"), "trend", Js.str(t, "trend"),
                    "lastUpdate", now.minusMinutes(age == null ? 10 : age).format(TRAFFIC_TIME),
                    "length", Js.integer(t, "length"),
                    "distance", f[1] == null ? null : Geo.round((Double) f[1]),
                    "location1", Js.o("geo", Js.wgs(Js.num(end, "x"), Js.num(end, "y"))),
                    "location2", Js.o("geo", Js.wgs(Js.num(start, "x"), Js.num(start, "y")))));
        }
        JsonObject answer = Js.o("statistics", Js.o("totalCount", found.size(), "randomSeed", seed(q),
                "sortStrategy", "entry.distance", "isRadiusSearch", place != null),
                "success", new JsonObject(), "paginationState", Js.o("next", from + limit < found.size()));
        answer.add("traffic", out);
        return answer;
    }
}
