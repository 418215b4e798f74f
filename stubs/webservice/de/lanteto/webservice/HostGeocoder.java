// Stand-in for the platform geocoder's online service, used by ./run and the tests (a Robolectric
// shadow of android.location.Geocoder): a position is resolved to the nearest street of the address
// list in stubs/webservice/data (within 5 km), else to the nearest town (within 30 km), else to
// nothing.
package de.lanteto.webservice;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class HostGeocoder {

    private static final double STREET_KM = 5;
    private static final double CITY_KM = 30;
    private static Data sData;

    private static synchronized Data data() {
        if (sData == null) {
            try {
                File dir = WebServiceServer.projectFile(System.getProperty("webservice.data", "stubs/webservice/data"));
                sData = new Data(dir, "");
            } catch (Exception e) {
                throw new IllegalStateException("address data not readable", e);
            }
        }
        return sData;
    }

    /**
     * Unlike android.location.Geocoder, this shadow does not range-check latitude and longitude,
     * so out-of-range values raise no IllegalArgumentException, and it never throws IOException.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> out = new ArrayList<>();
        Data d = data();
        List<JsonObject> streets = new ArrayList<>(d.streets);
        streets.removeIf(s -> km(s, latitude, longitude) > STREET_KM);
        streets.sort(Comparator.comparingDouble(s -> km(s, latitude, longitude)));
        for (JsonObject s : streets) {
            if (out.size() < maxResults) {
                out.add(address(Js.str(s, "street"), Js.str(s, "zipCode"), Js.str(s, "city"), s));
            }
        }
        if (out.isEmpty() && maxResults > 0) {
            JsonObject city = null;
            for (JsonObject c : d.cities) {
                if (km(c, latitude, longitude) <= CITY_KM && (city == null || km(c, latitude, longitude) < km(city, latitude, longitude))) {
                    city = c;
                }
            }
            if (city != null) {
                out.add(address(null, Js.arr(city, "zipCodes").get(0).getAsString(), Js.str(city, "city"), city));
            }
        }
        return out;
    }

    private static double km(JsonObject place, double latitude, double longitude) {
        return Geo.km(latitude, longitude, Js.num(place, "y"), Js.num(place, "x"));
    }

    private static Address address(String street, String zip, String city, JsonObject place) {
        // The address locale is fixed to Germany here, whereas a real Geocoder uses the locale it
        // was created with.
        Address a = new Address(Locale.GERMANY);
        a.setThoroughfare(street);
        a.setPostalCode(zip);
        a.setLocality(city);
        a.setCountryCode("DE");
        a.setCountryName("Deutschland");
        a.setLatitude(Js.num(place, "y"));
        a.setLongitude(Js.num(place, "x"));
        a.setAddressLine(0, (street != null ? street + ", " : "") + zip + " " + city);
        return a;
    }
}
