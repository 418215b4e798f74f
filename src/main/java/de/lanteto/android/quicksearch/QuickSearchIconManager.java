/*
 * Builds quick search icon lists from JSON config files in the assets and gives each icon its
 * image and background color. getMenu puts the filename under the config folder and hands the
 * application resources to readMenu, which walks the file's "menuItems" array, picks an icon
 * subclass per entry from its numeric type and fills it from the entry's fields. Vertical-category
 * entries are not built here: QuickSearchVerticalCatalogueIconManager decides whether to show one
 * and supplies it. getBitmap and getBackgroundHexColor are static helpers for a single icon, and
 * instances come from a lazily created singleton.
 */
package de.lanteto.android.quicksearch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.quicksearch.vertical.QuickSearchVerticalCatalogueIconManager;
import de.lanteto.android.utils.AssetUtils;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quick Search icon manager
 */
public class QuickSearchIconManager {
    private static final String LOG_TAG = QuickSearchIconManager.class.getSimpleName();
    private static final String ICON_ASSET_FOLDER_PATH_IMAGES = "quicksearch/icons";            //!< relative path to quick search icon images
    private static final String ICON_ASSET_FOLDER_PATH_CONFIG = "quicksearch/config";           //!< relative path to quick search config files
    public static final String BUNDLE_KEY_ARRAY_LIST_QUICKSEARCH_ITEMS = "BUNDLE_KEY_ARRAY_LIST_QUICKSEARCH_ITEMS";
    public static final String MAINMENU_CONFIG_FILENAME = "mainmenu.json";
    public static final String MAINMENU_TABLET_CONFIG_FILENAME = "mainmenu_tablet.json";

    private static ArrayList<QuickSearchIconAbstract> mMainMenuIcons;

    /**
     * Shared instance; the first getInstance call creates it and every later call returns the same
     * object.
     */
    private static QuickSearchIconManager mInstance = null;

    private QuickSearchIconManager() {

    }


    public static QuickSearchIconManager getInstance() {
        if (mInstance == null) {
            mInstance = new QuickSearchIconManager();
        }

        return mInstance;
    }

    /**
     * Reads the icon menu from the given config file in the quick search config folder.
     */
    public final ArrayList<QuickSearchIconAbstract> getMenu(String filename) {
        // The filename is relative to the config folder, so getMenu("mainmenu.json") reads
        // "quicksearch/config/mainmenu.json".
        return readMenu(LantetoApplication.getComponent().context().getApplicationContext().getResources(), ICON_ASSET_FOLDER_PATH_CONFIG + "/" + filename);
    }


    /**
     * Reads icon menu list from a config file (from asset folder).
     */
    @SuppressWarnings("deprecation")
    private  final ArrayList<QuickSearchIconAbstract> readMenu(final Resources res, final String filename) {
        // Stays empty and is still returned when the config file cannot be read, so callers never
        // get null.
        ArrayList<QuickSearchIconAbstract> quickSearchIcons = new ArrayList<QuickSearchIconAbstract>();

        // A null result is treated as an unreadable file: it is logged and the empty list is
        // returned.
        JSONObject mainMenuJSONObject = AssetUtils.getJSON(res, filename);
        if (mainMenuJSONObject == null) {
            LogWrapper.d(LOG_TAG, "Cannot open config file: " + filename);
        } else {
            JSONArray mainMenuIconsJSONArray = mainMenuJSONObject.optJSONArray("menuItems");

            for (int i = 0; i < mainMenuIconsJSONArray.length(); i++) {
                JSONObject mainMenuIcon = mainMenuIconsJSONArray.optJSONObject(i);

                // The "type" value is used as an index into IconType.values(), so it must lie
                // between 0 and the count of constants minus one; an entry without "type" gets the
                // first constant. For example, type 2 selects the third declared constant.
                QuickSearchIconAbstract.IconType iconType = QuickSearchIconAbstract.IconType.values()[mainMenuIcon.optInt("type", 0)];

                // A vertical-category entry ignores all its other fields, and it adds nothing when
                // the vertical catalogue manager says not to show it.
                if (iconType.compareTo(QuickSearchIconAbstract.IconType.VERTICAL_CATEGORY) == 0) {
                    if(QuickSearchVerticalCatalogueIconManager.getInstance().showVerticalCategory()) {
                        // show vertical catalogue icon
                        quickSearchIcons.add(QuickSearchVerticalCatalogueIconManager.getInstance().getVerticalCategoryIcon());
                    }
                } else {
                    QuickSearchIconAbstract quickSearchIcon;

                    // The opt* getters fall back to 0, "" or false for missing keys, so an
                    // incomplete entry still yields an icon.
                    int identifier = mainMenuIcon.optInt("identifier");

                    final String iconTitle = mainMenuIcon.optString("title");
                    final String iconTrade = mainMenuIcon.optString("trade");


                    // Several types share one class: both health types build a
                    // HealthQuickSearchIcon and both pharmacy types a PharmacyCategoryCurlIcon;
                    // unlisted types get a plain QuickSearchIcon.
                    switch (iconType) {
                        case HEALTH_CATEGORY:
                        case HEALTH_QUICKSEARCH:
                            quickSearchIcon = new HealthQuickSearchIcon();
                            break;
                        case PHARMACY_CATEGORY:
                        case PHARMACY_QUICK_SEARCH:
                            quickSearchIcon = new PharmacyCategoryCurlIcon();
                            break;
                        case GAS_STATIONS_CATEGORY:
                            // Dynamic gas price icon
                            quickSearchIcon = new GasStationsCategoryIcon();
                            break;
                        case GAS_STATIONS_QUICK_SEARCH:
                            // Gas price icon
                            quickSearchIcon = new GasStationsQuickSearchIcon();
                            break;
                        case EVENTS_CATEGORY:
                            // EventCategoryIcon is used only from API 18 (JELLY_BEAN_MR2) on;
                            // older devices get a plain QuickSearchIcon for the same entry.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                quickSearchIcon = new EventCategoryIcon();
                            } else {
                                quickSearchIcon = new QuickSearchIcon();
                            }
                            break;
                        case EVENTS_QUICK_SEARCH:
                            // Dynamic Event icon
                            quickSearchIcon = new EventQuickSearchIcon();
                            break;
                        case MONEY_QUICK_SEARCH:
                            quickSearchIcon = new MoneyQuickSearchIcon();
                            break;
                        default:
                            quickSearchIcon = new QuickSearchIcon();
                            break;
                    }

                    quickSearchIcon.setIdentifier(identifier);
                    quickSearchIcon.setIconType(iconType);
                    quickSearchIcon.setTitle(iconTitle);
                    quickSearchIcon.setTrade(iconTrade);

                    quickSearchIcon.setImageFilename(mainMenuIcon.optString("iconFilename"));

                    // The value under this key is stored as the icon's background color, not as a
                    // filename.
                    quickSearchIcon.setBackgroundColor(mainMenuIcon.optString("backgroundTileFilename")); // todo rename backgroundTileFilename
                    quickSearchIcon.setIsSortableByRating(mainMenuIcon.optBoolean("isSortableByRating"));

                    // The JSON key must be spelled exactly "subMenufilename", with a lowercase
                    // 'f', or the submenu name reads as "".
                    quickSearchIcon.setSubmenuFilename(mainMenuIcon.optString("subMenufilename")); // todo fix json property name => submenuFilename (mind the 'f')

                    quickSearchIcons.add(quickSearchIcon);
                }
            }
        }
        return quickSearchIcons;
    }


    /**
     * Reads a config file whose top level is a JSON array of integers; an unreadable file is
     * logged and yields an empty list.
     */
    private ArrayList<Integer> readRelatedIdsFile(final Resources res, final String filename) {
        ArrayList<Integer> relatedIdsArrayList = new ArrayList<Integer>();

        JSONArray relatedIdsJSONArray = AssetUtils.getJSONArray(res, filename);
        if (relatedIdsJSONArray == null) {
            LogWrapper.d(LOG_TAG, "Cannot open config file: " + filename);
        } else {
            for (int i = 0; i < relatedIdsJSONArray.length(); i++) {
                try {
                    // An entry that cannot be read as an int throws JSONException, which is caught
                    // so that the remaining entries are still read.
                    Integer relatedId = relatedIdsJSONArray.getInt(i);
                    relatedIdsArrayList.add(relatedId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return relatedIdsArrayList;
    }

    /**
     * @param iconItem
     * @return Bitmap
     */
    public static Bitmap getBitmap(QuickSearchIconAbstract iconItem) {
        // The image path is the icons folder plus the icon's filename, e.g. "quicksearch/icons/"
        // followed by the configured iconFilename.
        return AssetUtils.getBitmap(ICON_ASSET_FOLDER_PATH_IMAGES + "/" + iconItem.getIconFilename());
    }


    /**
     * Maps a background color name to its color value; unknown names fall back to gray.
     */
    public static int getBackgroundHexColor(final String color) {

        // The color name must be non-null, and matching is exact and case-sensitive, so "Blue"
        // falls through to gray; note that the name "grey" is spelled with an 'e'.
        if (color.equals("blue")) {
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_blue);
        } else if (color.equals("green")) {
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_green);
        } else if (color.equals("grey")) {
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_gray);
        } else if (color.equals("orange")) {
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_orange);
        } else if (color.equals("purple")) {
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_purple);
        } else if (color.equals("red")) {
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_red);
        } else if (color.equals("white")) {
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_white);
        } else if (color.equals("yellow")) {
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_yellow);
        } else if (color.equals("turquoise")) {
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_turquoise);
        } else {
            // Any unmatched name, including "", gets the gray resource, the same one as "grey".
            return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.lanteto_quicksearch_icon_background_gray);
        }
    }

}
