// Stand-in for the app's web service, used by ./run and the tests: the data files of
// stubs/webservice/data (fictional entries, trades, addresses, users, ratings, events, gas
// stations, traffic, start-up settings) and everything the app stores while it runs (users,
// sessions, ratings, photos, messages, reports, bookmarks), kept in memory.
package de.lanteto.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Data {

    /** https://localhost:<port>, put in place of ${server} in the data files. */
    final String base;

    final List<JsonObject> entries = new ArrayList<>();
    final Map<String, JsonObject> entryById = new LinkedHashMap<>();
    final Map<Integer, JsonObject> trades = new LinkedHashMap<>();
    final JsonObject quickSearch;
    final List<JsonObject> cities = new ArrayList<>();
    final List<JsonObject> streets = new ArrayList<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> ratings = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> userPhotos = new LinkedHashMap<>();
    final Map<String, Photo> photos = new LinkedHashMap<>();
    final List<JsonObject> venues = new ArrayList<>();
    final List<JsonObject> stations = new ArrayList<>();
    final List<JsonObject> traffic = new ArrayList<>();
    final JsonObject startup;
    final JsonObject forms;
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> roa = new ArrayList<>();
    private int nextId = 5001;

    /** An uploaded photo. */
    static final class Photo {
        final byte[] jpeg;
        final long time;

        Photo(byte[] jpeg, long time) {
            this.jpeg = jpeg;
            this.time = time;
        }
    }

    /** An address of the address list: a town, a street or a house. */
    static final class Location {
        String addressId;
        String cityId;
        String adminDistrict;
        String city;
        String zipCode;
        String street;
        Integer houseNumber;
        String houseNumberAddition;
        double lat;
        double lon;

        JsonObject toJson() {
            return Js.o("addressId", addressId, "cityId", cityId, "adminDistrict", adminDistrict, "city", city,
                    "zipCode", zipCode, "street", street, "houseNumber", houseNumber,
                    "houseNumberAddition", houseNumberAddition, "geo", Js.wgs(lon, lat));
        }
    }

    Data(File dir, String base) throws IOException {
        this.base = base;
        for (JsonElement e : read(dir, "trades.json").getAsJsonArray()) {
            trades.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : read(dir, "entries.json").getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            entries.add(entry);
            entryById.put(Js.str(entry, "entryId"), entry);
        }
        quickSearch = read(dir, "quicksearch.json").getAsJsonObject();
        JsonObject addresses = read(dir, "addresses.json").getAsJsonObject();
        for (JsonElement e : addresses.getAsJsonArray("cities")) {
            cities.add(e.getAsJsonObject());
        }
        for (JsonElement e : addresses.getAsJsonArray("streets")) {
            streets.add(e.getAsJsonObject());
        }
        for (JsonElement e : read(dir, "users.json").getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            users.put(Js.str(user, "userId"), user);
            JsonArray keys = Js.arr(user, "sessionKeys");
            if (keys != null) {
                for (JsonElement key : keys) {
                    sessions.put(key.getAsString(), Js.str(user, "userId"));
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : read(dir, "ratings.json").getAsJsonObject().entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                list.add(r.getAsJsonObject());
            }
            ratings.put(e.getKey(), list);
        }
        for (JsonElement e : read(dir, "events.json").getAsJsonArray()) {
            venues.add(e.getAsJsonObject());
        }
        for (JsonElement e : read(dir, "gasstations.json").getAsJsonArray()) {
            stations.add(e.getAsJsonObject());
        }
        for (JsonElement e : read(dir, "traffic.json").getAsJsonArray()) {
            traffic.add(e.getAsJsonObject());
        }
        startup = read(dir, "startup.json").getAsJsonObject();
        forms = read(dir, "forms.json").getAsJsonObject();
    }

    private JsonElement read(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${server}", base));
    }

    synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    // ------------------------------------------------------------------ addresses

    private static final Pattern HOUSE = Pattern.compile("s([^-]+)-(\\d+)([A-Za-z]?)");

    /** The address an addressId names: "c<cityId>", "s<streetId>" or "s<streetId>-<number>". */
    Location location(String addressId) {
        if (addressId.startsWith("c")) {
            for (JsonObject c : cities) {
                if (addressId.equals("c" + Js.str(c, "cityId"))) {
                    return city(c, null);
                }
            }
            return null;
        }
        Matcher m = HOUSE.matcher(addressId);
        String streetId = m.matches() ? m.group(1) : addressId.substring(1);
        for (JsonObject s : streets) {
            if (streetId.equals(Js.str(s, "streetId"))) {
                return m.matches() ? house(s, Integer.parseInt(m.group(2)), m.group(3).isEmpty() ? null : m.group(3))
                        : street(s);
            }
        }
        return null;
    }

    JsonObject cityNamed(String name) {
        for (JsonObject c : cities) {
            if (Text.norm(Js.str(c, "city")).equals(Text.norm(name))) {
                return c;
            }
        }
        return null;
    }

    Location city(JsonObject c, String zip) {
        Location l = new Location();
        l.addressId = "c" + Js.str(c, "cityId");
        l.cityId = Js.str(c, "cityId");
        l.adminDistrict = Js.str(c, "adminDistrict");
        l.city = Js.str(c, "city");
        l.zipCode = zip != null ? zip : Js.arr(c, "zipCodes").get(0).getAsString();
        l.lat = Js.num(c, "y");
        l.lon = Js.num(c, "x");
        return l;
    }

    Location street(JsonObject s) {
        JsonObject c = cityNamed(Js.str(s, "city"));
        Location l = city(c, Js.str(s, "zipCode"));
        l.addressId = "s" + Js.str(s, "streetId");
        l.street = Js.str(s, "street");
        l.lat = Js.num(s, "y");
        l.lon = Js.num(s, "x");
        return l;
    }

    /** A house: the street's point moved along the street by its number. */
    Location house(JsonObject s, int number, String addition) {
        Location l = street(s);
        l.addressId = "s" + Js.str(s, "streetId") + "-" + number + (addition == null ? "" : addition);
        l.houseNumber = number;
        l.houseNumberAddition = addition;
        double dx = Js.num(s, "dx") != null ? Js.num(s, "dx") : 0.00004;
        double dy = Js.num(s, "dy") != null ? Js.num(s, "dy") : 0.00002;
        l.lon = Math.round((l.lon + dx * (number - 1)) * 1e6) / 1e6;
        l.lat = Math.round((l.lat + dy * (number - 1)) * 1e6) / 1e6;
        return l;
    }

    // ------------------------------------------------------------------ users

    JsonObject userBySession(String sessionKey) {
        String userId = sessionKey == null ? null : sessions.get(sessionKey);
        return userId == null ? null : users.get(userId);
    }

    JsonObject userByNameOrEmail(String nameOrEmail) {
        for (JsonObject u : users.values()) {
            if (nameOrEmail.equalsIgnoreCase(Js.str(u, "login")) || nameOrEmail.equalsIgnoreCase(Js.str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    String openSession(JsonObject user) {
        String key = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, Js.str(user, "userId"));
        return key;
    }

    static boolean active(JsonObject user) {
        return "active".equals(Js.str(user, "status"));
    }

    JsonArray bookmarks(JsonObject user) {
        JsonArray b = Js.arr(user, "bookmarks");
        if (b == null) {
            b = new JsonArray();
            user.add("bookmarks", b);
        }
        return b;
    }
}
