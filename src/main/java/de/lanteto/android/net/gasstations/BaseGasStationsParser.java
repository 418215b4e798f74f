/*
 * Shared JSON-to-GasStation mapping for the single and multi fuel type parsers. createGasStation
 * fills a GasStation from one station object, using the inherited EntryParserUtils helpers for
 * phone numbers, opening hours and address. It returns null only when given null.
 */
package de.lanteto.android.net.gasstations;

import android.os.Bundle;

import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.net.EntryParserUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGasStationsParser extends EntryParserUtils {

    protected GasStation createGasStation(final JSONObject gasStationObject) {
        GasStation item = null;

        if (gasStationObject != null) {
            item = new GasStation();
            item.setEntryId(gasStationObject.optString("entryId", null));
            item.setName(gasStationObject.optString("name", null));
            item.setGasStationId(gasStationObject.optString("gasStationId", null));

            item.setIsOpen24h(gasStationObject.optBoolean("isOpen24h", false));

            // Parses lastPriceUpdate in "yyyy-MM-dd HH:mm:ss" form in the default time zone. A
            // value in any other form throws ParseException, which is ignored and leaves the date
            // unset.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                String date = gasStationObject.optString("lastPriceUpdate", null);

                if (date != null) {
                    item.setLastPriceUpdatedDate(formatter.parse(date));
                }
            } catch (ParseException e) {
            }

            JSONObject mtskObj = gasStationObject.optJSONObject("mtsk");

            if (mtskObj != null) {
                // optString without a default gives the empty string for missing keys, so both
                // values are set, possibly to "", whenever an "mtsk" object exists.
                item.setMTSKFeedbackButtonLabel(mtskObj.optString("buttonLabel"));
                item.setMTSKFeedbackButtonFormUrl(mtskObj.optString("url"));
            }

            ArrayList<String> payment = new ArrayList<String>();
            JSONArray paymentArray = gasStationObject.optJSONArray("payment");

            if (paymentArray != null) {
                for (int i = 0; i < paymentArray.length(); i++) {
                    String paymentCard = paymentArray.optString(i);

                    if (paymentCard != null) {
                        payment.add(paymentCard);
                    }
                }
            }

            // The payment list is set in every case, and is empty when the array is missing.
            item.setPaymentCards(payment);
            item.setPhoneNumbers(createPhoneNumbers(gasStationObject.optJSONArray("phoneNumbers")));

            JSONObject pricesObject = gasStationObject.optJSONObject("prices");

            if (pricesObject != null) {
                Bundle prices = new Bundle();
                Iterator<String> iterator = pricesObject.keys();

                // Each price is stored under its own JSON key. org.json converts numeric strings
                // to double; values it cannot convert are skipped without affecting the others.
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    try {
                        double value = pricesObject.getDouble(key);
                        prices.putDouble(key, value);
                    } catch (JSONException e) {
                    }
                }

                item.setPrices(prices);
            }

            JSONObject additionalObject = gasStationObject.optJSONObject("additional");

            if (additionalObject != null) {
                try {
                    // Distance is only set when "additional" holds a numeric "distance"; otherwise
                    // the station keeps its default.
                    double distance = additionalObject.getDouble("distance");
                    item.setDistance(distance);
                } catch (JSONException e) {
                }
            }

            item.setOpeningHours(createOpeningHours(gasStationObject.optJSONArray("openingHours")));
            item.setAddress(createAddress(gasStationObject.optJSONObject("address")));

            item.setId(gasStationObject.optString("id", null));
            // pid falls back to -1. id and pid are what the search result copies for pagination.
            item.setPid(gasStationObject.optInt("pid", -1));
        }

        return item;
    }
}
