/*
 * Turns a JSON lead catalogue into one category icon plus a list of lead form icons, and keeps
 * them in a shared singleton. On first access the constructor loads the last saved catalogue from
 * a local file through initWithServerResponse. writeDataToCache replaces that file for the next
 * start, and callers pass fresh data to initWithServerResponse to rebuild the icons.
 * showVerticalCategory tells the UI whether there is anything to show.
 */
package de.lanteto.android.quicksearch.vertical;

import de.lanteto.android.quicksearch.QuickSearchIconAbstract;
import de.lanteto.android.utils.FileHandler;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Manages leads data from the backend.
 *
 */
public class QuickSearchVerticalCatalogueIconManager {

    private static QuickSearchVerticalCatalogueIconManager mInstance;

    private ArrayList<QuickSearchIconAbstract> mLeadToVerticalFormIcons;

    private VerticalCategoryIcon mVerticalCategoryIcon;

    /**
     * Cache file name shared by writeDataToCache and readDataFromCache.
     */
    private static String mCacheFileName = "leadform.txt";

    /**
     * Sample catalogue with the same shape that initWithServerResponse reads: a name, an iconColor
     * with r, g and b, an iconUrl, and a children array whose entries also carry a formUrl.
     */
    public static JSONObject mMock;

    private QuickSearchVerticalCatalogueIconManager() {

        try {
            mMock = new JSONObject();
            mMock.put("name", "Angebote");

            JSONObject iconColor = new JSONObject();
            iconColor.put("r", 48);
            iconColor.put("g", 49);
            iconColor.put("b", 124);

            mMock.put("iconColor", iconColor);
            mMock.put("iconUrl", "https://api-staging.example/static/leadforms/angebote.png");

            JSONArray children = new JSONArray();
            JSONObject child = new JSONObject();
            child.put("name", "Werkstatt");
            child.put("iconColor", iconColor);
            child.put("iconUrl", "https://api-staging.example/static/leadforms/werkstatt.png");
            child.put("formUrl", "https://forms-staging.example/leadform/werkstatt?source=app&utm_source=app");

            children.put(child);

            mMock.put("children", children);

        } catch (JSONException e) {
            LogWrapper.d("QuickSearchVerticalCatalogueIconManager", "Error creatingmock object");
        }

        // Runs after the sample is built, so a cached catalogue, if present, fills in the icons
        // before getInstance returns.
        readDataFromCache();
    }

    public static QuickSearchVerticalCatalogueIconManager getInstance() {
        if (mInstance == null) {
            mInstance = new QuickSearchVerticalCatalogueIconManager();
        }

        return mInstance;
    }

    /**
     * @brief Saves lead data to local file.
     *
     * @param leadform Lead data to save.
     */
    public void writeDataToCache(JSONObject leadform) {
        LogWrapper.d("QuickSearchVerticalCatalogueIconManager", "writeDataToCache: " + leadform);
        // The old file is always deleted first. Passing null therefore clears the cache, and the
        // next readDataFromCache finds nothing to load.
        FileHandler.deleteFile(mCacheFileName);
        if (leadform != null) {
            FileHandler.writeToLocalStorage(mCacheFileName, leadform.toString());
        }
    }

    /**
     * @brief Reads lead data from local cache file.
     *
     */
    private void readDataFromCache() {
        String fileData = FileHandler.readFromLocalStorage(mCacheFileName, null);
        LogWrapper.d("QuickSearchVerticalCatalogueIconManager", "readDataFromCache: " + fileData);
        // A missing, empty or unparsable file leaves both icon fields null, so
        // showVerticalCategory returns false.
        if (fileData != null && fileData.length() > 0) {
            try {
                JSONObject leadCatalogueObject = new JSONObject(fileData);
                initWithServerResponse(leadCatalogueObject);
            } catch (JSONException e) {
                LogWrapper.d("QuickSearchVerticalCatalogueIconManager", "readFromCache(): Cannot convert string to JSONObject");
            }
        } else {
            LogWrapper.d("QuickSearchVerticalCatalogueIconManager", "File " + mCacheFileName + " is empty or does not exist");
        }
    }

    /**
     * @brief Creates the quicksearch leadform icon objects.
     *
     * @param leadFormsJSONObject JSONObject.
     */
    public void initWithServerResponse(JSONObject leadFormsJSONObject) {
        LogWrapper.d("QuickSearchVerticalCatalogueIconManager", "initWithServerResponse: " + leadFormsJSONObject);
        // A null response clears the existing child list but keeps the previous category icon.
        // With the list empty, showVerticalCategory still returns false.
        if (leadFormsJSONObject == null) {
            if (mLeadToVerticalFormIcons != null) {
                mLeadToVerticalFormIcons.clear();
            }
        } else {
            // A new category icon and a new list are built each time, so a later response fully
            // replaces earlier icons. A missing name falls back to a default title.
            mVerticalCategoryIcon = new VerticalCategoryIcon();
            mVerticalCategoryIcon.setTitle(leadFormsJSONObject.optString("name", "Angebote"));
            mVerticalCategoryIcon.setIconImageUrl(leadFormsJSONObject.optString("iconUrl"));

            addColorToIcon(mVerticalCategoryIcon, leadFormsJSONObject.optJSONObject("iconColor"));

            mLeadToVerticalFormIcons = new ArrayList<>();

            JSONArray children =  leadFormsJSONObject.optJSONArray("children");

            if (children != null) {

                for (int i = 0; i < children.length(); i++) {

                    LeadToVerticalFormIcon icon = new LeadToVerticalFormIcon();

                    // Each entry of children becomes one LeadToVerticalFormIcon, in array order. A
                    // missing name gives a placeholder title, and an absent iconUrl or formUrl
                    // gives an empty string.
                    JSONObject child = children.optJSONObject(i);

                    icon.setTitle(child.optString("name", "..."));

                    addColorToIcon(icon, child.optJSONObject("iconColor"));

                    icon.setIconImageUrl(child.optString("iconUrl"));

                    icon.setFormUrl(child.optString("formUrl"));

                    mLeadToVerticalFormIcons.add(icon);
                }

            }
        }

    }

    /**
     * A missing color object or a missing component falls back to the same default r, g and b
     * values. For example, {"r": 200} gives 200, 49, 124.
     */
    private void addColorToIcon(VerticalQuickSearchIconAbstract icon, JSONObject colorObject) {

        // add color
        if (colorObject == null) {
            icon.setBackgroundColor(48, 49, 124);
        } else {
            icon.setBackgroundColor(colorObject.optInt("r", 48),
                    colorObject.optInt("g", 49),
                    colorObject.optInt("b", 124));
        }
    }

    public boolean showVerticalCategory() {
        // True only when a category exists and at least one form icon was parsed.
        return mVerticalCategoryIcon != null
                && mLeadToVerticalFormIcons != null
                && mLeadToVerticalFormIcons.size() > 0;
    }

    public VerticalCategoryIcon getVerticalCategoryIcon() {
        return mVerticalCategoryIcon;
    }

    public ArrayList<QuickSearchIconAbstract> getVerticalLeadToFormIcons() {
        // Returns the internal list itself, not a copy. It is null before any data has been
        // loaded.
        return mLeadToVerticalFormIcons;
    }
}
