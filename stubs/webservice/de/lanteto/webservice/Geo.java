// Stand-in for the app's web service, used by ./run and the tests: the place of a search (a GPS
// point, an address of the address list or a map rectangle) and distances in km.
package de.lanteto.webservice;

import com.google.gson.JsonObject;

final class Geo {

    private Geo() {
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double round(double km) {
        return Math.round(km * 1000) / 1000.0;
    }

    /** Where a search looks: a circle, a town or a rectangle. */
    static final class Place {
        double lat;
        double lon;
        /** Circle of maxKm around lat/lon. */
        boolean radius;
        double maxKm;
        /** Town filter (an address with no street): the normalised town name. */
        String city;
        /** Rectangle: lon of NE, lat of NE, lon of SW, lat of SW. */
        double[] rect;

        /** Distance of a point in km from the centre of the place. */
        double distance(double pLat, double pLon) {
            return km(lat, lon, pLat, pLon);
        }

        /** Whether a point of the given town lies in the place. */
        boolean contains(double pLat, double pLon, String pCity) {
            if (rect != null) {
                return pLon <= rect[0] && pLat <= rect[1] && pLon >= rect[2] && pLat >= rect[3];
            }
            if (city != null) {
                return city.equals(Text.norm(pCity)) && (maxKm <= 0 || distance(pLat, pLon) <= maxKm);
            }
            return distance(pLat, pLon) <= maxKm;
        }
    }

    /**
     * Reads the place the app sends: address.geoRect, address.geo {x lon, y lat} or address.addressId
     * (with searchOptions.useRadiusSearch for a street address). Null when the request names no
     * place, or names Germany as a whole (addressId "1").
     */
    static Place place(JsonObject q, double defaultKm, Data data) {
        JsonObject address = Js.obj(q, "address");
        JsonObject options = Js.obj(q, "searchOptions");
        Double maxDistance = Js.num(options, "maxDistance");
        if (address == null) {
            return null;
        }
        Place p = new Place();
        JsonObject rect = Js.obj(address, "geoRect");
        JsonObject geo = Js.obj(address, "geo");
        String addressId = Js.text(address, "addressId");
        if (rect != null) {
            Double x1 = Js.num(rect, "x1");
            Double y1 = Js.num(rect, "y1");
            Double x2 = Js.num(rect, "x2");
            Double y2 = Js.num(rect, "y2");
            if (x1 == null || y1 == null || x2 == null || y2 == null) {
                throw new ServiceException(42211, "Der Kartenausschnitt ist unvollständig.");
            }
            p.rect = new double[] {Math.max(x1, x2), Math.max(y1, y2), Math.min(x1, x2), Math.min(y1, y2)};
            p.lon = (x1 + x2) / 2;
            p.lat = (y1 + y2) / 2;
            // distances count from the device when it sent its position
            JsonObject client = Js.obj(q, "client");
            Double gx = Js.num(client, "geoX");
            Double gy = Js.num(client, "geoY");
            if (gx != null && gy != null && gx != 0 && gy != 0) {
                p.lon = gx;
                p.lat = gy;
            }
            return p;
        }
        if (geo != null) {
            Double x = Js.num(geo, "x");
            Double y = Js.num(geo, "y");
            if (x == null || y == null) {
                throw new ServiceException(42211, "Die Position ist unvollständig.");
            }
            p.lon = x;
            p.lat = y;
            p.radius = true;
            p.maxKm = maxDistance != null && maxDistance > 0 ? maxDistance : defaultKm;
            return p;
        }
        if (addressId != null) {
            if ("1".equals(addressId)) {
                return null;
            }
            Data.Location loc = data.location(addressId);
            if (loc == null) {
                throw new ServiceException(42210, "Der angegebene Ort ist uns nicht bekannt.");
            }
            p.lat = loc.lat;
            p.lon = loc.lon;
            if (loc.street != null || Js.bool(options, "useRadiusSearch", false)) {
                p.radius = true;
                p.maxKm = maxDistance != null && maxDistance > 0 ? maxDistance : defaultKm;
            } else {
                p.city = Text.norm(loc.city);
                p.maxKm = maxDistance != null && maxDistance > 0 ? maxDistance : 0;
            }
            return p;
        }
        return null;
    }
}
