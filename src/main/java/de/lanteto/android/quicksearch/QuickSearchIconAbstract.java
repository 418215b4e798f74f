/*
 * Base for quick-search tiles. It holds the tile data, derives icon size and padding from cell and
 * display size, and flattens the data into a Parcel. getView stores the cell size before it
 * delegates to the subclass's getIconView, so the size helpers see the current cell. Subclasses
 * add their own data through the writeValuesToParcel and readValuesFromParcel hooks, which run
 * after the base fields.
 */
package de.lanteto.android.quicksearch;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.utils.DeviceUtils;

public abstract class QuickSearchIconAbstract implements Parcelable {

    private final static String LOG_TAG = QuickSearchIconAbstract.class.getSimpleName();

    /**
     * The ordinals serve as both adapter view types and the parcel encoding. Adding a constant
     * changes the adapter's view type count, and reordering changes the number each constant is
     * written as.
     */
    public enum IconType {
        CATEGORY, QUICK_SEARCH,
        EVENTS_CATEGORY, EVENTS_QUICK_SEARCH,
        PHARMACY_CATEGORY, PHARMACY_QUICK_SEARCH,
        GAS_STATIONS_CATEGORY, GAS_STATIONS_QUICK_SEARCH,
        TRAFFIC_QUICK_SEARCH, FAVORITES, ENVIRONMENT,
        HEALTH_CATEGORY, HEALTH_QUICKSEARCH, MONEY_CATEGORY,
        MONEY_QUICK_SEARCH, VERTICAL_CATEGORY,
        VERTICAL_LEAD_TO_FORM;
    }

    private IconType mIconType;
    /**
     * Not part of the parcel data, so an icon rebuilt from a Parcel keeps the default 0.
     */
    private int mIdentifier;
    private String mTitle;
    private String mImageFilename;
    private String mSubmenuFilename;
    protected String mBackgroundColor;
    private boolean mIsSortableByRating;
    private String mTrade;

    /**
     * Cell size from the last getView call; it is 0 before the first call, which makes getIconSize
     * return 0.
     */
    private int mViewWidth;
    private int mViewHeight;

    public final static String INTENT_FLAG_CATEGORY_STRING = "intentFlagCategoryString";
    public final static String SHORTCUT_INTENT_FLAG_QUICKSEARCH_TITLE = "shortcutIntentFlagQuickSearchTitle";
    public final static String SHORTCUT_INTENT_FLAG_ICON_TYPE = "shortcutIntentFlagIconType";
    public final static String SHORTCUT_INTENT_FLAG_SORTABLE_BY_RATING = "shortcutIntentFlagSortableByRating";
    public final static String SHORTCUT_INTENT_FLAG_TRADE = "shortcutIntentFlagTrade";

    public QuickSearchIconAbstract() {

    }

    public QuickSearchIconAbstract(Parcel src) {
        readFromParcel(src);
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(int identifier) {
        this.mIdentifier = identifier;
    }

    public final void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setImageFilename(String imageFilename) {
        this.mImageFilename = imageFilename;
    }

    public String getIconFilename() {
        return mImageFilename;
    }

    public void setBackgroundColor(String hexColor) {
        mBackgroundColor = hexColor;
    }

    public String getBackgroundColorAsString() {
        return mBackgroundColor;
    }

    public void setIsSortableByRating(boolean isSortableByRating) {
        mIsSortableByRating = isSortableByRating;
    }

    public boolean isSortableByRating() {
        return mIsSortableByRating;
    }

    public void setTrade(String trade) {
        mTrade = trade;
    }

    public String getTrade() {
        return mTrade;
    }

    public void setSubmenuFilename(String submenuFilename) {
        mSubmenuFilename = submenuFilename;
    }

    public String getSubmenuFilename() {
        return mSubmenuFilename;
    }

    /**
     * Declared final so the cell size is always recorded before any subclass builds its view.
     */
    public final View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, int width, int height) {
        this.mViewWidth = width;
        this.mViewHeight = height;
        return getIconView(baseFragmentActivityWeakReference, convertView, width, height);
    }

    public abstract View getIconView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, int width, int height);

    protected int getIconSize() {
        // This is 70% of the smaller cell side in integer math, for example a 200 x 180 cell gives
        // 180 * 70 / 100 = 126 px.
        int iconSize = Math.min(this.mViewWidth, this.mViewHeight) * 70 / 100;
        // The size is capped at the pixel count that DeviceUtils gives for one inch, so large
        // cells do not get oversized icons.
        if (DeviceUtils.getInchForPixel(iconSize) > 1.0) {
            iconSize = DeviceUtils.inchToPixel(1.0);
        }
        return iconSize;
    }

    protected int getIconContentPadding() {
        int displayLongerSideInPixelUnit = Math.max(DeviceUtils.getDisplayWidth(), DeviceUtils.getDisplayHeight());
        // The result is truncated: a 1920 px longer side gives 28.8, returned as 28.
        return (int) ((double) displayLongerSideInPixelUnit * 1.5 / 100.0);
    }

    protected static int getIconLabelTextViewTopPadding() {
        return 0;
    }

    public void setIconType(IconType iconType) {
        this.mIconType = iconType;
    }

    public IconType getIconType() {
        return mIconType;
    }

    public int getViewType() {
        // setIconType must have been called first; a null type throws here, and also in
        // writeToParcel.
        return mIconType.ordinal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads these values in exactly this order, so any change here must be
        // mirrored there. The boolean is written as byte 1 or 0.
        dest.writeInt(mIconType.ordinal());
        dest.writeString(mTitle);
        dest.writeString(mImageFilename);
        dest.writeString(mBackgroundColor);
        dest.writeByte(mIsSortableByRating ? (byte) 1 : (byte) 0);
        dest.writeString(mTrade);
        dest.writeString(mSubmenuFilename);
        writeValuesToParcel(dest);
    }

    /**
     * This empty hook runs after the base fields. A subclass override must write its values in the
     * same order that its readValuesFromParcel reads them.
     */
    protected void writeValuesToParcel(Parcel dest) {
    }

    private void readFromParcel(Parcel src) {
        // The ordinal is turned back into the enum; a value outside the current constant range
        // throws.
        mIconType = IconType.values()[src.readInt()];
        mTitle = src.readString();
        mImageFilename = src.readString();
        mBackgroundColor = src.readString();
        mIsSortableByRating = src.readByte() == 1;
        mTrade = src.readString();
        mSubmenuFilename = src.readString();
        readValuesFromParcel(src);
    }

    protected void readValuesFromParcel(Parcel src) {
    }
}
