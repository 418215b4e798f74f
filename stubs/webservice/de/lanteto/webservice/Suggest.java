// Stand-in for the outside completion service that the app's power suggest asks
// (https://lookup-service.example/complete/, see ConnectedSuggestor), used by ./run and the tests:
// the entries of this stand-in's data whose name contains the typed text, nearest first.
package de.lanteto.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Suggest {

    private final Data d;

    Suggest(Data d) {
        this.d = d;
    }

    /**
     * query=<text>&geo=<lon>;<lat>&offset=<n>&size=<n>: [{"query": text, "suggests": [{"meta":
     * {"uid_grisu", "name", "city", "category"}}]}] for the firms whose name contains the text.
     */
    JsonArray complete(String query) {
        String text = param(query, "query");
        String typed = Text.norm(text);
        String[] geo = param(query, "geo").split(";");
        int offset = number(param(query, "offset"), 0);
        int size = number(param(query, "size"), 20);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject e : d.entries) {
            JsonArray tradeIds = Js.arr(e, "tradeIds");
            if (tradeIds != null && tradeIds.size() > 0 && Text.norm(Js.str(Js.obj(e, "name"), "displayName")).contains(typed)) {
                hits.add(e);
            }
        }
        if (geo.length == 2) {
            double lon = Double.parseDouble(geo[0]);
            double lat = Double.parseDouble(geo[1]);
            hits.sort(Comparator.comparingDouble(e -> {
                JsonObject address = Js.obj(e, "address");
                return Js.num(address, "y") == null ? Double.MAX_VALUE : Geo.km(lat, lon, Js.num(address, "y"), Js.num(address, "x"));
            }));
        }
        JsonArray suggests = new JsonArray();
        for (JsonObject e : hits.subList(Math.min(offset, hits.size()), Math.min(offset + size, hits.size()))) {
            JsonElement trade = Js.arr(e, "tradeIds").get(0);
            suggests.add(Js.o("meta", Js.o("uid_grisu", Js.str(e, "entryId"),
                    "name", Js.str(Js.obj(e, "name"), "displayName"),
                    "city", Js.str(Js.obj(e, "address"), "city"),
                    "category", Js.str(d.trades.get(trade.getAsInt()), "name"))));
        }
        return Js.a(Js.o("query", text, "suggests", suggests));
    }

    /** A value of the URL's query, decoded; "" when it has none. */
    private static String param(String query, String key) {
        String value = WebServiceServer.formValue(query, key);
        return value == null ? "" : value;
    }

    private static int number(String value, int otherwise) {
        try {
            return value.isEmpty() ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
