// Stand-in for the app's web service, used by ./run and the tests: small helpers for reading and
// building the JSON that the app sends and reads (Gson tree model).
package de.lanteto.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Map;

final class Js {

    private Js() {
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonObject path(JsonObject o, String... keys) {
        JsonObject cur = o;
        for (String key : keys) {
            cur = obj(cur, key);
            if (cur == null) {
                return null;
            }
        }
        return cur;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** A string or number as text; null when missing, JSON null, an object or an array. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** Text that is neither missing nor blank, trimmed; else null. */
    static String text(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    static Double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static Integer integer(JsonObject o, String key) {
        Double d = num(o, key);
        return d == null ? null : (int) Math.round(d);
    }

    static Long lng(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            Double d = num(o, key);
            return d == null ? null : d.longValue();
        }
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : "true".equalsIgnoreCase(p.getAsString());
    }

    /** Builds an object from key/value pairs; null values are left out. */
    static JsonObject o(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            JsonElement v = v(keyValues[i + 1]);
            if (v != null) {
                o.add((String) keyValues[i], v);
            }
        }
        return o;
    }

    static JsonArray a(Object... values) {
        JsonArray a = new JsonArray();
        for (Object value : values) {
            JsonElement v = v(value);
            if (v != null) {
                a.add(v);
            }
        }
        return a;
    }

    static JsonArray a(Collection<?> values) {
        return a(values.toArray());
    }

    @SuppressWarnings("unchecked")
    static JsonElement v(Object value) {
        if (value == null || value instanceof JsonNull) {
            return null;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof String) {
            return new JsonPrimitive((String) value);
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Collection) {
            return a((Collection<?>) value);
        } else if (value instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                JsonElement v = v(e.getValue());
                if (v != null) {
                    o.add(e.getKey(), v);
                }
            }
            return o;
        }
        return new JsonPrimitive(value.toString());
    }

    /** Geo block as the app reads it: {"wgs":{"center":{"x":lon,"y":lat}}}. */
    static JsonObject wgs(double lon, double lat) {
        return o("wgs", o("center", o("x", lon, "y", lat)));
    }
}
