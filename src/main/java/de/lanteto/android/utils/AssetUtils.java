/*
 * Loads files from the app's bundled assets and turns them into a Bitmap, a JSONObject, a
 * JSONArray or a CSVReader. Each loader catches its own failure, logs the asset path and returns
 * null, so callers must check for null. getBitmap reaches the assets through the application
 * component's context, while the other loaders use the Resources passed in.
 */
package de.lanteto.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.lanteto.android.app.LantetoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetUtils {

    public static final String LOG_TAG = AssetUtils.class.getSimpleName();

    public static final Bitmap getBitmap(final String filepath) {
        Bitmap ret = null;
        try {
            InputStream is = LantetoApplication.getComponent().context().getApplicationContext().getResources().getAssets()
                    .open(filepath);
            // The inner try/finally closes the stream even when decoding throws.
            try {
                ret = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            LogWrapper.e(LOG_TAG, "Error loading quicksearch icon image: " + filepath);
        }
        // A null result covers both an asset that could not be opened and a stream that
        // BitmapFactory could not decode.
        if (ret == null) {
            LogWrapper.e(LOG_TAG, "icon data is invalid");
        }
        return ret;
    }

    public static final JSONObject getJSON(final Resources res, final String filepath) {
        JSONObject ret = null;
        try {
            InputStream is = res.getAssets().open(filepath);
            // The buffer is sized by available() and filled by a single read call, and the bytes
            // are then decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            ret = new JSONObject(new String(buffer, "UTF-8"));
        } catch (Exception e) {
            LogWrapper.e(LOG_TAG, "Error loading quicksearch icon image: " + filepath);
        }
        return ret;
    }

    public static final JSONArray getJSONArray(final Resources res, final String filepath) {
        JSONArray ret = null;
        try {
            InputStream is = res.getAssets().open(filepath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Same read path as getJSON, but the text must be a top-level JSON array.
            ret = new JSONArray(new String(buffer, "UTF-8"));
        } catch (Exception e) {
            LogWrapper.e(LOG_TAG, "Error loading quicksearch icon image: " + filepath);
        }
        return ret;
    }

    public static final CSVReader getCSV(final Resources res, final String filepath, final String separator) {
        CSVReader ret = null;
        try {
            InputStream configFileInputStream = res.getAssets().open(filepath);
            // The stream is not closed here: the returned CSVReader owns it, and its close()
            // closes it through the wrapping readers.
            ret = new CSVReader(new InputStreamReader(configFileInputStream, "UTF-8"), separator);
        } catch (IOException e) {
            LogWrapper.e(LOG_TAG, "Error loading quicksearch icon image: " + filepath);
        }
        return ret;
    }
}
