// Stand-in for the app's web service, used by ./run and the tests: the entry searches (trade,
// person, reverse, quickSearch, entryDetails, MultiSearchDetail), trade suggestions and the address
// lookups. Matches the data, filters by place and opening hours, sorts, pages with lastObject.
package de.lanteto.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Search {

    /** Radius of a search around a point when the app sends no maxDistance. */
    static final double DEFAULT_KM = 50;
    static final int DEFAULT_LIMIT = 20;
    private static final String NO_HITS = "Leider haben wir zu Ihrer Suche keine Treffer gefunden.";

    private final Data d;

    Search(Data d) {
        this.d = d;
    }

    /** An entry that matched, with what the answer says about it. */
    static final class Hit {
        final JsonObject entry;
        double relevance;
        Double distance;
        Long secondsUntilClosing;
        long randomSort;
        boolean onDuty;

        Hit(JsonObject entry, double relevance) {
            this.entry = entry;
            this.relevance = relevance;
        }

        String id() {
            return Js.str(entry, "entryId");
        }
    }

    // ================================================================== commands

    /** trade: {"trade":{"names":"<text>"}} - trade names, their keywords, entry keywords and names. */
    JsonObject trade(JsonObject q) {
        String text = Js.text(Js.obj(q, "trade"), "names");
        if (text == null) {
            throw new ServiceException(42201, "Bitte geben Sie eine Branche oder einen Namen ein.");
        }
        List<Hit> hits = matchTrades(Text.words(text), false);
        boolean fuzzy = false;
        if (hits.isEmpty()) {
            hits = matchTrades(Text.words(text), true);
            fuzzy = !hits.isEmpty();
        }
        return answer(q, hits, true, true, fuzzy, verticalFor(hits));
    }

    /** person: {"name":{"first","last"}} - private people by first and last name, firms by name. */
    JsonObject person(JsonObject q) {
        JsonObject name = Js.obj(q, "name");
        List<String> first = Text.words(Js.str(name, "first"));
        List<String> last = Text.words(Js.str(name, "last"));
        if (first.isEmpty() && last.isEmpty()) {
            throw new ServiceException(42202, "Bitte geben Sie einen Vor- oder Nachnamen ein.");
        }
        List<Hit> hits = new ArrayList<>();
        for (JsonObject e : d.entries) {
            JsonObject n = Js.obj(e, "name");
            if ("residential".equals(Js.str(e, "type"))) {
                boolean lastOk = last.isEmpty() || Text.allWordsMatch(last, Js.str(n, "last"));
                boolean firstOk = first.isEmpty() || Text.allWordsMatch(first, Js.str(n, "first"));
                if (lastOk && firstOk) {
                    boolean exact = !last.isEmpty() && Text.norm(Js.str(n, "last")).equals(String.join(" ", last));
                    hits.add(new Hit(e, exact ? 1.0 : 0.8));
                }
            } else if (first.isEmpty() && Text.allWordsMatch(last, Js.str(n, "displayName"))) {
                hits.add(new Hit(e, 0.5));
            }
        }
        return answer(q, hits, true, false, false, null);
    }

    /** reverse: {"reverse":{"phoneNumber"}} - the number in national digits, +49/0049 as 0. */
    JsonObject reverse(JsonObject q) {
        String number = Text.phoneDigits(Js.str(Js.obj(q, "reverse"), "phoneNumber"));
        if (number.length() < 3) {
            // not a number at all: a request error (shown as such), unlike a number without a hit
            throw new ServiceException(40003, "Bitte geben Sie eine vollständige Rufnummer ein.");
        }
        List<Hit> hits = new ArrayList<>();
        for (JsonObject e : d.entries) {
            JsonArray phones = Js.arr(e, "phoneNumbers");
            if (phones == null) {
                continue;
            }
            for (JsonElement p : phones) {
                JsonObject ph = p.getAsJsonObject();
                String area = Js.str(ph, "areaCode");
                String full = (area == null || area.isEmpty() ? "" : "0" + area) + Text.phoneDigits(Js.str(ph, "number"));
                String ext = Text.phoneDigits(Js.str(ph, "extension"));
                if (number.equals(full) || number.equals(full + ext)
                        || (!ext.isEmpty() && number.startsWith(full) && number.length() > full.length())) {
                    hits.add(new Hit(e, 1.0));
                    break;
                }
            }
        }
        return answer(q, hits, false, true, false, null);
    }

    /**
     * quickSearch: {"trade":{"name":"y3App..."}} - the y3App names of quicksearch.json (exact, else
     * the longest name the request begins with, e.g. y3AppRuf...), else the words of the name as a
     * trade search.
     */
    JsonObject quickSearch(JsonObject q) {
        String name = Js.text(Js.obj(q, "trade"), "name");
        if (name == null) {
            throw new ServiceException(42201, "Die Schnellsuche nennt keine Branche.");
        }
        JsonObject spec = Js.obj(d.quickSearch, name);
        if (spec == null) {
            String best = null;
            for (String key : d.quickSearch.keySet()) {
                if (name.startsWith(key) && (best == null || key.length() > best.length())) {
                    best = key;
                }
            }
            spec = best == null ? null : Js.obj(d.quickSearch, best);
        }
        List<Hit> hits = new ArrayList<>();
        if (spec == null) {
            // an unknown y3App name: its words, e.g. y3AppKfzWerkstatt -> "Kfz Werkstatt"
            String words = name.replaceFirst("^y3App", "").replaceAll("([a-zäöü])([A-ZÄÖÜ])", "$1 $2");
            hits = matchTrades(Text.words(words), false);
            return answer(q, hits, true, true, false, verticalFor(hits));
        }
        Set<Integer> tradeIds = new LinkedHashSet<>();
        JsonArray ids = Js.arr(spec, "trades");
        if (ids != null) {
            for (JsonElement id : ids) {
                tradeIds.add(id.getAsInt());
            }
        }
        // allEntries: every firm (no private or service entry), e.g. "Umgebung" within 1 km
        boolean all = Js.bool(spec, "allEntries", false);
        boolean duty = Js.bool(spec, "emergencyDuty", false);
        LocalDateTime at = Hours.when(q);
        for (JsonObject e : d.entries) {
            String type = Js.str(e, "type");
            if (all ? "residential".equals(type) || "special".equals(type) : !hasTrade(e, tradeIds)) {
                continue;
            }
            Hit hit = new Hit(e, 1.0);
            if (duty) {
                if (!onDuty(e, at)) {
                    continue;
                }
                hit.onDuty = true;
            }
            hits.add(hit);
        }
        return answer(q, hits, true, true, false, verticalFor(hits));
    }

    /**
     * Emergency duty of pharmacies changes at 9 o'clock; each day another group of
     * "emergencyGroup" 0..2 is on duty.
     */
    private static boolean onDuty(JsonObject e, LocalDateTime at) {
        Integer group = Js.integer(e, "emergencyGroup");
        if (group == null) {
            return false;
        }
        long day = at.minusHours(9).toLocalDate().toEpochDay();
        return Math.floorMod(day, 3) == group;
    }

    /** entryDetails: one entry (entry.entryId) or several (entries[]). */
    JsonObject entryDetails(JsonObject q) {
        LocalDateTime at = Hours.when(q);
        JsonArray wanted = Js.arr(q, "entries");
        List<Hit> hits = new ArrayList<>();
        if (wanted != null) {
            for (JsonElement id : wanted) {
                JsonObject e = id.isJsonPrimitive() ? d.entryById.get(id.getAsString()) : null;
                if (e != null) {
                    hits.add(new Hit(e, 1.0));
                }
            }
        } else {
            String id = Js.text(Js.obj(q, "entry"), "entryId");
            JsonObject e = id == null ? null : d.entryById.get(id);
            if (e == null) {
                throw new ServiceException(42204, "Der Eintrag wurde nicht gefunden.");
            }
            hits.add(new Hit(e, 1.0));
        }
        JsonArray out = new JsonArray();
        for (Hit h : hits) {
            h.secondsUntilClosing = Hours.secondsUntilClosing(Js.arr(h.entry, "openingHours"), at);
            out.add(render(h, false));
        }
        JsonObject answer = Js.o("statistics", Js.o("totalCount", out.size(), "randomSeed", 0, "sortStrategy", "entry.relevance",
                "isFuzzy", false, "isRadiusSearch", false), "success", new JsonObject(), "paginationState", Js.o("next", false));
        answer.add("entries", out);
        return answer;
    }

    /**
     * MultiSearchDetail: {"entry":{"entryId"}} - the nearest media entry of the same main trade
     * within 25 km, as modules.tradeNameMEinBE.entries[0].
     */
    JsonObject multiSearchDetail(JsonObject q) {
        String id = Js.text(Js.obj(q, "entry"), "entryId");
        JsonObject e = id == null ? null : d.entryById.get(id);
        if (e == null) {
            throw new ServiceException(42204, "Der Eintrag wurde nicht gefunden.");
        }
        JsonArray tradeIds = Js.arr(e, "tradeIds");
        JsonObject address = Js.obj(e, "address");
        if (tradeIds == null || tradeIds.size() == 0 || Js.num(address, "y") == null) {
            throw new ServiceException(42205, "Zu diesem Eintrag gibt es keine Empfehlung.");
        }
        int primary = tradeIds.get(0).getAsInt();
        double lat = Js.num(address, "y");
        double lon = Js.num(address, "x");
        Hit best = null;
        for (JsonObject other : d.entries) {
            JsonObject oa = Js.obj(other, "address");
            if (other == e || Js.str(other, "meType") == null || Js.num(oa, "y") == null
                    || !hasTrade(other, java.util.Collections.singleton(primary))) {
                continue;
            }
            double km = Geo.km(lat, lon, Js.num(oa, "y"), Js.num(oa, "x"));
            if (km <= 25 && (best == null || km < best.distance)) {
                best = new Hit(other, 1.0);
                best.distance = km;
            }
        }
        if (best == null) {
            throw new ServiceException(42205, "Zu diesem Eintrag gibt es keine Empfehlung.");
        }
        best.secondsUntilClosing = Hours.secondsUntilClosing(Js.arr(best.entry, "openingHours"), Hours.when(q));
        JsonArray list = new JsonArray();
        list.add(render(best, false));
        return Js.o("modules", Js.o("tradeNameMEinBE", Js.o("entries", list)));
    }

    /** tradeSuggest: {"trade":{"name":"<typed>"}} - trades whose name or keyword begins so. */
    JsonObject tradeSuggest(JsonObject q) {
        String typed = Text.norm(Js.str(Js.obj(q, "trade"), "name"));
        JsonArray results = new JsonArray();
        if (typed.length() >= 2) {
            List<JsonObject> first = new ArrayList<>();
            List<JsonObject> later = new ArrayList<>();
            for (JsonObject t : d.trades.values()) {
                if ("special".equals(Js.str(t, "kind"))) {
                    continue;
                }
                String name = Text.norm(Js.str(t, "name"));
                if (name.startsWith(typed)) {
                    first.add(t);
                } else if (name.contains(" " + typed) || keywordStarts(t, typed)) {
                    later.add(t);
                }
            }
            Comparator<JsonObject> byName = Comparator.comparing(t -> Js.str(t, "name"));
            first.sort(byName);
            later.sort(byName);
            first.addAll(later);
            for (JsonObject t : first.subList(0, Math.min(10, first.size()))) {
                results.add(Js.o("name", Js.str(t, "name"), "id", Js.integer(t, "id")));
            }
        }
        JsonObject answer = Js.o("statistics", Js.o("totalCount", results.size()));
        answer.add("results", results);
        return answer;
    }

    private static boolean keywordStarts(JsonObject trade, String typed) {
        JsonArray keywords = Js.arr(trade, "keywords");
        if (keywords != null) {
            for (JsonElement k : keywords) {
                if (Text.norm(k.getAsString()).startsWith(typed)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ addresses

    private static final Pattern ZIP = Pattern.compile("\\b(\\d{5})\\b");
    private static final Pattern STREET_NUMBER = Pattern.compile("^(.*?)[\\s,]*(\\d{1,4})\\s*([a-zA-Z])?$");

    /**
     * address: one line {"meta"} or fields {"zipCity","street","houseNumber"}; answers the matching
     * towns, streets or houses of the address list (several when the input is ambiguous).
     */
    JsonObject address(JsonObject q) {
        JsonObject a = Js.obj(q, "address");
        String meta = Js.text(a, "meta");
        String zip = null;
        String city = null;
        String street = null;
        String number = null;
        if (meta != null) {
            String rest = meta;
            Matcher m = ZIP.matcher(rest);
            if (m.find()) {
                zip = m.group(1);
                rest = rest.substring(0, m.start()) + " " + rest.substring(m.end());
            }
            String restNorm = " " + Text.norm(rest) + " ";
            JsonObject found = null;
            for (JsonObject c : d.cities) {
                String cn = Text.norm(Js.str(c, "city"));
                if (restNorm.contains(" " + cn + " ") && (found == null || cn.length() > Text.norm(Js.str(found, "city")).length())) {
                    found = c;
                }
            }
            if (found != null) {
                city = Js.str(found, "city");
                rest = removeWords(rest, city);
            }
            rest = rest.replaceAll("^[\\s,]+|[\\s,]+$", "");
            if (!rest.isEmpty()) {
                Matcher sm = STREET_NUMBER.matcher(rest);
                if (sm.matches() && !sm.group(1).trim().isEmpty()) {
                    street = sm.group(1).trim();
                    number = sm.group(2) + (sm.group(3) == null ? "" : sm.group(3));
                } else {
                    street = rest;
                }
                if (city == null && zip == null && number == null && !matchCities(null, street).isEmpty()) {
                    // a town typed on its own, or its beginning
                    city = street;
                    street = null;
                }
            }
        } else if (a != null) {
            String zipCity = Js.text(a, "zipCity");
            if (zipCity != null) {
                Matcher m = ZIP.matcher(zipCity);
                if (m.find()) {
                    zip = m.group(1);
                    zipCity = (zipCity.substring(0, m.start()) + zipCity.substring(m.end())).trim();
                }
                city = zipCity.isEmpty() ? null : zipCity;
            }
            street = Js.text(a, "street");
            number = Js.text(a, "houseNumber");
        }
        if (zip == null && city == null && street == null) {
            throw new ServiceException(42221, "Bitte geben Sie einen Ort, eine Postleitzahl oder eine Straße ein.");
        }
        List<Data.Location> found = lookup(zip, city, street, number);
        if (found.isEmpty()) {
            throw new ServiceException(42220, "Die Adresse wurde leider nicht gefunden.");
        }
        JsonArray locations = new JsonArray();
        for (Data.Location l : found) {
            locations.add(l.toJson());
        }
        JsonObject answer = Js.o("statistics", Js.o("totalCount", locations.size()));
        answer.add("locations", locations);
        return answer;
    }

    /** The text without the run of words that spells the town (compared folded: "Koeln" = "Köln"). */
    private static String removeWords(String text, String town) {
        String[] tokens = text.trim().split("[\\s,]+");
        List<String> townWords = Text.words(town);
        for (int i = 0; i + townWords.size() <= tokens.length; i++) {
            boolean same = true;
            for (int k = 0; k < townWords.size() && same; k++) {
                same = Text.norm(tokens[i + k]).equals(townWords.get(k));
            }
            if (same) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < tokens.length; k++) {
                    if (k < i || k >= i + townWords.size()) {
                        sb.append(tokens[k]).append(' ');
                    }
                }
                return sb.toString().trim();
            }
        }
        return text;
    }

    private List<JsonObject> matchCities(String zip, String city) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : d.cities) {
            boolean zipOk = zip == null || Js.arr(c, "zipCodes").contains(new com.google.gson.JsonPrimitive(zip));
            boolean cityOk = city == null || Text.norm(Js.str(c, "city")).startsWith(Text.norm(city));
            if (zipOk && cityOk) {
                out.add(c);
            }
        }
        return out;
    }

    private List<Data.Location> lookup(String zip, String city, String street, String number) {
        List<JsonObject> towns = matchCities(zip, city);
        List<Data.Location> out = new ArrayList<>();
        if (street == null) {
            for (JsonObject c : towns) {
                out.add(d.city(c, zip));
            }
            return out;
        }
        String wanted = Text.normStreet(street);
        Integer houseNumber = null;
        String addition = null;
        if (number != null) {
            Matcher m = Pattern.compile("(\\d+)\\s*([a-zA-Z]?)").matcher(number);
            if (m.find()) {
                houseNumber = Integer.parseInt(m.group(1));
                addition = m.group(2).isEmpty() ? null : m.group(2).toLowerCase();
            }
        }
        for (JsonObject s : d.streets) {
            JsonObject town = d.cityNamed(Js.str(s, "city"));
            if (!towns.contains(town) || !Text.normStreet(Js.str(s, "street")).startsWith(wanted)) {
                continue;
            }
            out.add(houseNumber != null ? d.house(s, houseNumber, addition) : d.street(s));
        }
        out.sort(Comparator.comparing((Data.Location l) -> l.city).thenComparing(l -> l.street));
        return out;
    }

    /** addressbygeo: {"geo":{"x","y"},"searchOptions":{"maxDistance"}} - the streets nearby. */
    JsonObject addressByGeo(JsonObject q) {
        JsonObject geo = Js.obj(q, "geo");
        Double x = Js.num(geo, "x");
        Double y = Js.num(geo, "y");
        if (x == null || y == null) {
            throw new ServiceException(42211, "Die Position ist unvollständig.");
        }
        Double max = Js.num(Js.obj(q, "searchOptions"), "maxDistance");
        double maxKm = max != null && max > 0 ? max : 5;
        List<Data.Location> near = new ArrayList<>();
        for (JsonObject s : d.streets) {
            Data.Location l = d.street(s);
            if (Geo.km(y, x, l.lat, l.lon) <= maxKm) {
                near.add(l);
            }
        }
        near.sort(Comparator.comparingDouble(l -> Geo.km(y, x, l.lat, l.lon)));
        if (near.isEmpty()) {
            throw new ServiceException(42220, "In der Nähe dieser Position ist uns keine Adresse bekannt.");
        }
        JsonArray locations = new JsonArray();
        for (Data.Location l : near.subList(0, Math.min(5, near.size()))) {
            locations.add(l.toJson());
        }
        JsonObject answer = Js.o("statistics", Js.o("totalCount", locations.size()));
        answer.add("locations", locations);
        return answer;
    }

    // ================================================================== matching

    private boolean hasTrade(JsonObject e, Set<Integer> tradeIds) {
        JsonArray ids = Js.arr(e, "tradeIds");
        if (ids != null) {
            for (JsonElement id : ids) {
                if (tradeIds.contains(id.getAsInt())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entries whose trades (name 1.0 exact / 0.9 words, keywords 0.75), own keywords (0.65) or
     * name (0.5) contain every query word; fuzzy: words up to two typos away, half the relevance.
     */
    private List<Hit> matchTrades(List<String> query, boolean fuzzy) {
        List<Hit> hits = new ArrayList<>();
        if (query.isEmpty()) {
            return hits;
        }
        String joined = String.join(" ", query);
        for (JsonObject e : d.entries) {
            double best = 0;
            JsonArray ids = Js.arr(e, "tradeIds");
            if (ids != null) {
                for (JsonElement id : ids) {
                    JsonObject t = d.trades.get(id.getAsInt());
                    if (t == null) {
                        continue;
                    }
                    String name = Js.str(t, "name");
                    if (!fuzzy && Text.norm(name).equals(joined)) {
                        best = Math.max(best, 1.0);
                    } else if (matches(query, name, fuzzy)) {
                        best = Math.max(best, 0.9);
                    } else if (matches(query, name + " " + join(Js.arr(t, "keywords")), fuzzy)) {
                        best = Math.max(best, 0.75);
                    }
                }
            }
            if (best == 0 && matches(query, join(Js.arr(e, "keywords")), fuzzy)) {
                best = 0.65;
            }
            if (best == 0 && matches(query, Js.str(Js.obj(e, "name"), "displayName"), fuzzy)) {
                best = 0.5;
            }
            if (best > 0) {
                hits.add(new Hit(e, fuzzy ? best / 2 : best));
            }
        }
        return hits;
    }

    private static boolean matches(List<String> query, String text, boolean fuzzy) {
        return fuzzy ? Text.allWordsClose(query, text) : Text.allWordsMatch(query, text);
    }

    private static String join(JsonArray words) {
        StringBuilder sb = new StringBuilder();
        if (words != null) {
            for (JsonElement w : words) {
                sb.append(w.getAsString()).append(' ');
            }
        }
        return sb.toString();
    }

    /** The banner row of a trade with a vertical (trades.json "vertical"), for the main trade of the hits. */
    private JsonObject verticalFor(List<Hit> hits) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Hit h : hits) {
            JsonArray ids = Js.arr(h.entry, "tradeIds");
            if (ids != null && ids.size() > 0) {
                counts.merge(ids.get(0).getAsInt(), 1, Integer::sum);
            }
        }
        Integer top = null;
        for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
            if (top == null || c.getValue() > counts.get(top)) {
                top = c.getKey();
            }
        }
        JsonObject trade = top == null ? null : d.trades.get(top);
        return trade == null ? null : Js.obj(trade, "vertical");
    }

    // ================================================================== answer

    /**
     * Filters the hits by place (address), opening hours and onlyMediaEntries, sorts them by the
     * request's sort (when none: entry.rolling, or entry.relevance without a place), and answers the page after pagination.lastObject.
     */
    JsonObject answer(JsonObject q, List<Hit> hits, boolean useLocation, boolean useHours, boolean fuzzy, JsonObject vertical) {
        Geo.Place place = useLocation ? Geo.place(q, DEFAULT_KM, d) : null;
        LocalDateTime at = Hours.when(q);
        boolean onlyOpen = useHours && Hours.onlyOpen(q);
        JsonObject options = Js.obj(q, "searchOptions");
        boolean onlyMedia = Js.bool(options, "onlyMediaEntries", false);

        List<Hit> kept = new ArrayList<>();
        for (Hit h : hits) {
            JsonObject address = Js.obj(h.entry, "address");
            Double lat = Js.num(address, "y");
            Double lon = Js.num(address, "x");
            if (place != null && !Js.bool(h.entry, "nationwide", false)) {
                if (lat == null || lon == null || !place.contains(lat, lon, Js.str(address, "city"))) {
                    continue;
                }
                h.distance = place.distance(lat, lon);
            }
            h.secondsUntilClosing = h.onDuty ? Long.valueOf(0) : Hours.secondsUntilClosing(Js.arr(h.entry, "openingHours"), at);
            if (onlyOpen && (h.secondsUntilClosing == null || h.secondsUntilClosing < 0)) {
                continue;
            }
            if (onlyMedia && Js.str(h.entry, "meType") == null) {
                continue;
            }
            kept.add(h);
        }
        if (kept.isEmpty()) {
            throw new ServiceException(onlyOpen ? 42207 : 42200,
                    onlyOpen ? "Zur Zeit hat hier leider kein passender Eintrag geöffnet." : NO_HITS);
        }

        Long seed = Js.lng(options, "randomSeed");
        if (seed == null) {
            seed = (long) new Random().nextInt(1_000_000_000);
        }
        for (Hit h : kept) {
            h.randomSort = new Random(seed ^ h.id().hashCode()).nextInt(1_000_000);
        }
        String sort = Js.text(q, "sort");
        if (sort == null) {
            // a number lookup (no place) answers by relevance, which the app shows without a sort
            // header, so a single hit is its first row
            sort = !useLocation ? "entry.relevance" : onlyMedia && place != null ? "entry.distance" : "entry.rolling";
        }
        Comparator<Hit> order = comparator(sort);
        if (order == null) {
            sort = "entry.rolling";
            order = comparator(sort);
        }
        kept.sort(order);

        int from = pageStart(q, kept);
        int limit = limit(q);
        List<Hit> page = kept.subList(Math.min(from, kept.size()), Math.min(from + limit, kept.size()));
        JsonArray entries = new JsonArray();
        for (Hit h : page) {
            entries.add(render(h, "entry.rolling".equals(sort) && h == kept.get(0)));
        }
        boolean radius = place != null && (place.radius || place.rect != null);
        JsonObject answer = Js.o(
                "statistics", Js.o("totalCount", kept.size(), "randomSeed", seed, "sortStrategy", sort,
                        "isFuzzy", fuzzy, "isRadiusSearch", radius),
                "success", new JsonObject(),
                "paginationState", Js.o("next", from + limit < kept.size()));
        answer.add("entries", entries);
        if (vertical != null) {
            answer.add("vertical", vertical);
        }
        return answer;
    }

    static int limit(JsonObject q) {
        Integer limit = Js.integer(Js.obj(q, "pagination"), "limit");
        return limit == null || limit <= 0 ? DEFAULT_LIMIT : Math.min(limit, 100);
    }

    /** Index after pagination.lastObject {_id,_pid}, 0 without one. */
    static <T> int pageStart(JsonObject q, List<T> sorted, java.util.function.Function<T, String> id) {
        JsonObject last = Js.path(q, "pagination", "lastObject");
        String lastId = Js.str(last, "_id");
        if (lastId == null) {
            return 0;
        }
        for (int i = 0; i < sorted.size(); i++) {
            if (lastId.equals(id.apply(sorted.get(i)))) {
                return i + 1;
            }
        }
        return sorted.size();
    }

    private static int pageStart(JsonObject q, List<Hit> sorted) {
        return pageStart(q, sorted, Hit::id);
    }

    private Comparator<Hit> comparator(String sort) {
        Comparator<Hit> byName = Comparator.comparing(h -> Text.norm(Js.str(Js.obj(h.entry, "name"), "displayName")));
        Comparator<Hit> byDistance = Comparator.comparing((Hit h) -> h.distance == null ? Double.MAX_VALUE : h.distance);
        Comparator<Hit> byScore = Comparator.comparing((Hit h) -> -stats(h.id())[1]);
        Comparator<Hit> byCount = Comparator.comparing((Hit h) -> -stats(h.id())[0]);
        Comparator<Hit> byMedia = Comparator.comparing((Hit h) -> mediaRank(h.entry));
        switch (sort) {
            case "entry.distance":
                return byDistance.thenComparing(byName);
            case "entry.rating":
            case "entry.rating|wkdbScore":
                return byScore.thenComparing(byCount).thenComparing(byDistance).thenComparing(byName);
            case "entry.rating|wkdbRatingsCount":
                return byCount.thenComparing(byScore).thenComparing(byName);
            case "entry.rating|wkdbEntryName":
                return byName;
            case "entry.ratingBoost":
                return byMedia.thenComparing(byScore).thenComparing(byCount).thenComparing(byName);
            case "entry.relevance":
                return Comparator.comparing((Hit h) -> -h.relevance).thenComparing(byDistance).thenComparing(byName);
            case "entry.rolling":
                // the recommended media entry first, then by name: the app heads this order
                // "Sortiert nach Alphabet"
                return Comparator.comparing((Hit h) -> Js.bool(h.entry, "isForceMePos1", false) ? 0 : 1)
                        .thenComparing(byName).thenComparing(Hit::id);
            default:
                return null;
        }
    }

    /** p1 first ... p5, then entries that are no media entries. */
    private static int mediaRank(JsonObject e) {
        String me = Js.str(e, "meType");
        if (me != null && me.matches("p[1-5]")) {
            return me.charAt(1) - '0';
        }
        return 9;
    }

    // ================================================================== entry rendering

    /** {count, average} of an entry's ratings. */
    double[] stats(String entryId) {
        List<JsonObject> list = d.ratings.get(entryId);
        if (list == null || list.isEmpty()) {
            return new double[] {0, 0};
        }
        double sum = 0;
        for (JsonObject r : list) {
            sum += Js.num(r, "score");
        }
        return new double[] {list.size(), sum / list.size()};
    }

    private static final Set<String> INTERNAL = new LinkedHashSet<>(java.util.Arrays.asList(
            "tradeIds", "keywords", "emergencyGroup", "nationwide", "meType", "isForceMePos1"));

    /** An entry as the app's SearchResultItemEntry reads it. */
    JsonObject render(Hit h, boolean firstOfRolling) {
        JsonObject raw = h.entry;
        JsonObject e = raw.deepCopy();
        for (String key : INTERNAL) {
            e.remove(key);
        }
        String entryId = Js.str(raw, "entryId");
        e.addProperty("id", entryId);
        e.addProperty("pid", 0);
        JsonObject address = Js.obj(e, "address");
        if (address != null && !Js.bool(raw, "isAddressVisible", true)) {
            // a hidden address shows its town only
            for (String key : new String[] {"street", "houseNumber", "houseNumberAddition", "x", "y"}) {
                address.remove(key);
            }
        }
        if (address != null && Js.num(address, "x") != null) {
            address.add("geo", Js.wgs(Js.num(address, "x"), Js.num(address, "y")));
            address.remove("x");
            address.remove("y");
        }
        JsonArray ids = Js.arr(raw, "tradeIds");
        if (ids != null) {
            JsonArray trades = new JsonArray();
            for (int i = 0; i < ids.size(); i++) {
                JsonObject t = d.trades.get(ids.get(i).getAsInt());
                if (t != null) {
                    trades.add(Js.o("id", Js.integer(t, "id"), "name", Js.str(t, "name"), "type", "WEB3",
                            "isPrimary", i == 0, "sortOrder", i));
                }
            }
            e.add("trades", trades);
        }
        String meType = Js.str(raw, "meType");
        e.add("additional", Js.o(
                "distance", h.distance == null ? null : Geo.round(h.distance),
                "relevance", Math.round(h.relevance * 100) / 100.0,
                "randomSort", h.randomSort,
                "meType", meType,
                "isForceMePos1", firstOfRolling && Js.bool(raw, "isForceMePos1", false),
                "isNearbyMe", h.distance != null && h.distance <= 1.0,
                "secondsUntilClosing", h.secondsUntilClosing));
        String type = Js.str(raw, "type");
        boolean rateable = !"residential".equals(type) && !"special".equals(type);
        if (!e.has("isRateable")) {
            e.addProperty("isRateable", rateable);
        }
        if (rateable) {
            e.add("ratingStats", ratingStats(entryId));
            JsonObject top = latestToprating(entryId);
            if (top != null) {
                e.add("latestToprating", top);
            }
        }
        List<JsonObject> uploaded = d.userPhotos.get(entryId);
        if (uploaded != null && !uploaded.isEmpty()) {
            JsonObject content = Js.obj(e, "content");
            if (content == null) {
                content = new JsonObject();
                e.add("content", content);
            }
            JsonArray photos = Js.arr(content, "userPhotos");
            if (photos == null) {
                photos = new JsonArray();
                content.add("userPhotos", photos);
            }
            for (JsonObject p : uploaded) {
                photos.add(p.deepCopy());
            }
        }
        return e;
    }

    private JsonObject ratingStats(String entryId) {
        double[] s = stats(entryId);
        int favorites = 0;
        for (JsonObject u : d.users.values()) {
            if (d.bookmarks(u).contains(new com.google.gson.JsonPrimitive(entryId))) {
                favorites++;
            }
        }
        double avg = Math.round(s[1] * 10) / 10.0;
        String text = s[0] == 0 ? null : avg >= 4.5 ? "sehr gut" : avg >= 3.5 ? "gut" : avg >= 2.5 ? "befriedigend"
                : avg >= 1.5 ? "ausreichend" : "mangelhaft";
        return Js.o("count", (int) s[0], "avgScore", avg, "roundedScore", (int) Math.round(s[1]),
                "favoritesCount", favorites, "textScore", text, "extendedRatingStats", new JsonArray());
    }

    /** The newest rating with a text. */
    private JsonObject latestToprating(String entryId) {
        List<JsonObject> list = d.ratings.get(entryId);
        JsonObject best = null;
        if (list != null) {
            for (JsonObject r : list) {
                if (Js.text(r, "text") != null && (best == null
                        || Js.str(r, "lastUserUpdate").compareTo(Js.str(best, "lastUserUpdate")) > 0)) {
                    best = r;
                }
            }
        }
        if (best == null) {
            return null;
        }
        return Js.o("ratingId", Js.str(best, "ratingId"), "source", Js.o("name", Js.str(best, "source"), "id", 1),
                "score", Js.num(best, "score"), "text", Js.str(best, "text"),
                "publication", Js.str(best, "lastUserUpdate").substring(0, 10),
                "lastUserUpdate", Js.str(best, "lastUserUpdate"), "userId", Js.str(best, "userId"),
                "userDisplayName", Js.str(best, "userDisplayName"));
    }

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
}
