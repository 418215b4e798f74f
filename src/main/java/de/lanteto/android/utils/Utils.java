/*
 * Supplies helpers for stepping through a ViewFlipper and for placing a quick-search shortcut on
 * the home screen. The shortcut path first sends a tracking event. It then builds an intent that
 * reopens the app's entry activity with the item's search data as extras. Next it renders an icon
 * by filling a launcher-sized tile with the item's background colour and drawing the item's bitmap
 * centred on it. Last, it sends the launcher's install-shortcut broadcast from the application
 * context.
 */
package de.lanteto.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.TypedValue;
import android.widget.ViewFlipper;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.activities.EntryActivity;
import de.lanteto.android.quicksearch.QuickSearchIconAbstract;
import de.lanteto.android.quicksearch.QuickSearchIconManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;

public class Utils {

    /**
     * True unless the displayed child is the last one, found by its index among the flipper's
     * children.
     */
    public static boolean hasNext(final ViewFlipper flipper) {
        return (flipper.indexOfChild(flipper.getCurrentView()) != flipper.getChildCount() - 1);
    }

    public static boolean hasPrevious(final ViewFlipper flipper) {

        return (flipper.indexOfChild(flipper.getCurrentView()) != 0);
    }

    /**
     * The tracking event is sent before the icon is built, so it is recorded even when no bitmap
     * results and no broadcast goes out.
     */
    public static final void createQuickSearchDesktopShortcut(
            final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, final QuickSearchIconAbstract item,
            final String categoryIconTitle
    ) {
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(categoryIconTitle + "/" + item.getTrade(), "shortcut",
                "create");

        final Intent searchIntent = new Intent(baseFragmentActivityWeakReference.get(), EntryActivity.class);
        // EntryActivity receives the name of the activity to forward to as a string extra, along
        // with the item's fields. The icon type travels as its enum ordinal, an int tied to the
        // declaration order of that enum.
        searchIntent.putExtra("destinationActivityClassString", "de.lanteto.android.shortcut.ShortcutActivity");
        searchIntent.putExtra("shortcutIntentFlagIconType", item.getIconType().ordinal());
        searchIntent.putExtra("shortcutIntentFlagTrade", item.getTrade());
        searchIntent.putExtra("shortcutIntentFlagSortableByRating", item.isSortableByRating());
        searchIntent.putExtra("shortcutIntentFlagQuickSearchTitle", item.getTitle());
        searchIntent.putExtra("intentFlagLauncherOrigin", false);
        searchIntent.putExtra("intentFlagCategoryString", categoryIconTitle);

        // These flags open the search in a new, separate task that is kept out of the recents
        // list.
        searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        final Bitmap bitmap = createBitmapFromFile(item);
        if (bitmap != null) {

            final Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", searchIntent);
            shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", item.getTitle());
            shortcutIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
            // A "duplicate" extra of false asks the launcher not to add a second identical
            // shortcut.
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            LantetoApplication.getComponent().context().getApplicationContext().sendBroadcast(shortcutIntent);
        }
    }

    /**
     * On HONEYCOMB and earlier the size is the platform app_icon_size dimension; later versions
     * ask ActivityManager for the launcher's large icon size. The item's bitmap is copied as
     * mutable ARGB_8888 before it is scaled onto the tile.
     */
    private static Bitmap createBitmapFromFile(final QuickSearchIconAbstract item) {

        int size;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            size = (int) LantetoApplication.getComponent().context().getApplicationContext().getResources().getDimension(
                    android.R.dimen.app_icon_size);
        } else {
            final ActivityManager activityManager = (ActivityManager) LantetoApplication.getComponent().context().getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            size = activityManager.getLauncherLargeIconSize();
        }
        final Bitmap iconBitmap = QuickSearchIconManager.getBitmap(item).copy(Bitmap.Config.ARGB_8888, true);
        final String bgColorString = item.getBackgroundColorAsString();
        final int bgColorInt = QuickSearchIconManager.getBackgroundHexColor(bgColorString);

        final Bitmap bgBitmap = getBackground(bgColorInt, size, size);
        final Bitmap resultingBitmap = applyMask(bgBitmap, iconBitmap);
        return Bitmap.createScaledBitmap(resultingBitmap, size, size, true);
    }

    /**
     * Draws the icon, scaled to the tile size minus a padding, centered on the tile.
     *
     * @param tileBitmap background tile
     * @param maskBitmap icon drawn on top of the tile
     * @return result bitmap
     */
    private static Bitmap applyMask(final Bitmap tileBitmap, final Bitmap maskBitmap) {

        // 14 dp converted to pixels for the current screen density; e.g. at density 3.0 this is 42
        // px.
        final int apps_icon_padding =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, LantetoApplication.getComponent().context().getApplicationContext().getResources()
                        .getDisplayMetrics());

        // The padding is taken off each axis once, so half of it lands on each side after
        // centring. A 192 px tile with 42 px padding gets a 150 by 150 icon at offset 21, 21.
        final int maskHeight = tileBitmap.getHeight() - apps_icon_padding;
        final int maskWidth = tileBitmap.getWidth() - apps_icon_padding;

        final Bitmap cs = Bitmap.createBitmap(tileBitmap.getWidth(), tileBitmap.getHeight(), tileBitmap.getConfig());

        final Matrix matrix;

        final int width = maskBitmap.getWidth();
        final int height = maskBitmap.getHeight();
        final int newWidth = maskWidth;
        final int newHeight = maskHeight;

        // Width and height scale independently, so a non-square icon is stretched to the padded
        // tile shape rather than keeping its aspect ratio.
        final float scaleWidth = ((float) newWidth) / width;
        final float scaleHeight = ((float) newHeight) / height;
        matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        final Bitmap newMaskBitmap = Bitmap.createBitmap(maskBitmap, 0, 0, width, height, matrix, true);

        final Canvas comboImage = new Canvas(cs);

        final int left = (tileBitmap.getWidth() - newMaskBitmap.getWidth()) / 2;
        final int top = (tileBitmap.getHeight() - newMaskBitmap.getHeight()) / 2;
        // The tile is drawn first so that the icon lands on top of the background.
        comboImage.drawBitmap(tileBitmap, new Matrix(), null);
        comboImage.drawBitmap(newMaskBitmap, left, top, null);

        comboImage.save();
        return cs;
    }

    /**
     * Returns a width by height ARGB_8888 bitmap filled with bgcolor. If creation fails, for
     * example when a dimension is zero or negative, it logs the error and returns null.
     */
    public static Bitmap getBackground(final int bgcolor, final int width, final int height) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(bgcolor);
        } catch (final Exception e) {
            LogWrapper.e("Error Canvas", e.toString());
            bitmap = null;
        }
        return bitmap;
    }

}
