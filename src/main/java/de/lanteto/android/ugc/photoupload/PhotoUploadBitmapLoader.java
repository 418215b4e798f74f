/*
 * Turns an image URI into a Bitmap sized for display, and manages the READ_EXTERNAL_STORAGE
 * request that some URIs need before they can be opened. Both loaders decode twice: a bounds-only
 * pass feeds calculateInSampleSize, a second pass decodes subsampled, and rotateBitmap then
 * applies the orientation it finds in EXIF data or the content provider. checkImageIsLoadable
 * probes a URI and reports one of four status codes, and requestExternalStoragePermission queues
 * listeners in static state that the permission callback later drains. The synchronized static
 * methods share the class lock, so loads started from several threads run one after another.
 */
package de.lanteto.android.ugc.photoupload;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.MimeTypeMap;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.permissions.Permissions;
import de.lanteto.android.utils.FileHandler;
import de.lanteto.android.utils.LogWrapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotoUploadBitmapLoader {

    /**
     * Result codes of checkImageIsLoadable. NOT_LOADABLE_ANY_REASON is its starting value and is
     * kept for a null item, or for a SecurityException while the permission is already granted.
     */
    public static final int LOADABLE                              = 0;
    public static final int NOT_FOUND                             = 1;
    public static final int REQUIRES_EXTERNAL_STORAGE_PERMISSION  = 2;
    public static final int NOT_LOADABLE_ANY_REASON               = 3;

    /**
     * Set when the system dialog is opened and reset in its result callback, so a caller arriving
     * while it is open only queues its listener instead of opening a second dialog.
     */
    private static boolean mRequestExternalPermissionDialogShown = false;

    /**
     * Listeners waiting for the permission outcome, shared by all callers. Every queued listener
     * gets the same outcome, and the list is cleared afterwards so no listener is notified twice.
     */
    private static ArrayList<OnRequestExternalPermissionResultListener> mOnRequestExternalPermissionResultListeners = new ArrayList<>();

    /**
     * Receives the outcome of a storage permission request; each queued listener gets one of these
     * two calls when a request resolves.
     */
    public interface OnRequestExternalPermissionResultListener {
        public void onGranted();

        public void onDenied();
    }

    public enum BitmapScaleType {
        FILL,
        FITT
    }


    /**
     * For content URIs the provider reports the MIME type; for other schemes it is looked up from
     * the lower-cased file extension. Any type containing "image", such as image/jpeg, counts, and
     * a null type from either path gives false.
     */
    public static synchronized boolean isImage(Context context, Uri uri) {

        String type;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            type = cr.getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        return type != null && type.contains("image");
    }


    /**
     * Decodes subsampled, applies the stored rotation, scales so the image covers width x height,
     * then center-crops to exactly that size. Returns null when the URI cannot be opened.
     */
    public static synchronized Bitmap getBitmapToFillGivenRect(Uri uri, int width, int height) {

        Bitmap bitmap = null;

        Context context = LantetoApplication.getComponent().context().getApplicationContext();

        // First decode with inJustDecodeBounds=true to check dimensions
        InputStream isForDimension = getInputStream(context, uri);

        // Without a stream from the bounds pass neither decode runs and null is returned.
        if (isForDimension != null) {

            // Example: a 4000x3000 source with a 500x500 target gets inSampleSize 4 (see
            // calculateInSampleSize), so the second pass yields 1000x750 before rotation and
            // scaling; the bounds are measured before rotation.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(isForDimension, null, options);
            FileHandler.closeQuietly(isForDimension);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, width, height);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            // The bounds pass consumed and closed the first stream, so a fresh one is opened for
            // the real decode.
            InputStream is = getInputStream(LantetoApplication.getComponent().context().getApplicationContext(), uri);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            FileHandler.closeQuietly(is);
            // decodeStream returns null for data it cannot decode, and the scaling below needs a
            // real bitmap.
            if (bitmap == null) {
                return null;
            }

            // Rotated upright first, so the crop below frames the picture as it is seen.
            bitmap = rotateBitmap(uri, bitmap);

            // The larger target side is applied to the bitmap's shorter side, so after scaling
            // both sides are at least that long. Example: 1000x750 into 500x500 gives factor
            // 500/750, so about 666.67x500.
            int imageViewMaxSideLength = Math.max(width, height);

            float bitmapScaleFactor;

            if (bitmap.getWidth() <= bitmap.getHeight()) {
                bitmapScaleFactor = ((float) imageViewMaxSideLength) / ((float) bitmap.getWidth());
            } else {
                bitmapScaleFactor = ((float) imageViewMaxSideLength) / ((float) bitmap.getHeight());
            }

            // Math.max keeps each side at least the target size even when float truncation would
            // land a pixel short, which the crop below needs. In the example 666.67 becomes 666
            // and the height stays 500.
            bitmap = Bitmap.createScaledBitmap(
                bitmap,
                (int) Math.max(bitmap.getWidth() * bitmapScaleFactor, width),
                (int) Math.max(bitmap.getHeight() * bitmapScaleFactor, height),
                true);

            // Center crop with offsets of half the excess on each axis, e.g. (666-500)/2 = 83
            // horizontally and 0 vertically, leaving exactly width x height.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }

        return bitmap;
    }


    /**
     * Decodes subsampled toward a maxSideLength square, shrinks so the longest side equals
     * maxSideLength when it is larger, keeping the aspect ratio, then rotates; unlike the fill
     * variant nothing is cropped or enlarged. Returns null when the URI cannot be opened or
     * decoded.
     */
    public static synchronized Bitmap getBitmapWithMaxSideLength(Uri uri, int maxSideLength) {

        Bitmap bitmap = null;

        Context context = LantetoApplication.getComponent().context().getApplicationContext();

        // First decode with inJustDecodeBounds=true to check dimensions
        InputStream isForDimension = getInputStream(context, uri);

        if (isForDimension != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(isForDimension, null, options);
            FileHandler.closeQuietly(isForDimension);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, maxSideLength, maxSideLength);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            InputStream is = getInputStream(LantetoApplication.getComponent().context().getApplicationContext(), uri);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            FileHandler.closeQuietly(is);
            if (bitmap == null) {
                return null;
            }

            // Only a positive limit triggers resizing. Example: 1000x750 with limit 800 gives
            // 1000*800/1000 = 800 by 750*800/1000 = 600; multiplying before dividing avoids losing
            // the ratio to early integer truncation.
            if (maxSideLength > 0) {
                // resize bitmap and keep width-height-ratio
                int bitmLongestside = Math.max(bitmap.getHeight(), bitmap.getWidth());
                if (bitmLongestside > maxSideLength) {
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                        bitmap.getWidth() * maxSideLength / bitmLongestside,
                        bitmap.getHeight() * maxSideLength / bitmLongestside,
                        false);
                }
            }

            // Rotation comes after scaling here, so it works on the smaller bitmap; a 90 or 270
            // degree turn swaps width and height but keeps the longest side within the limit.
            bitmap = rotateBitmap(uri, bitmap);
        }

        return bitmap;
    }

    /**
     * Returns 1 when the image already fits both requested sides, otherwise doubles while the
     * halved size divided by the factor still meets both. Example: 4000x3000 for 500x500 has
     * halves 2000x1500; factor 1 passes, 2 passes (1000x750), 4 fails (375 < 500), so 4 is
     * returned. The sizes come from options filled by the bounds-only decode, which must run
     * first.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        LogWrapper.d("blafasel", "height = " + height + " width = " + width + " reqWidth = " + reqWidth + " reqHeight = " + reqHeight);

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Tries three sources in order, each only while the previous gave -1 (unknown): EXIF read from
     * the URI path, EXIF read from the file path the provider stores in its DATA column, and the
     * provider's ORIENTATION column. A 0 from any source stops the search and leaves the bitmap
     * unrotated.
     */
    private static Bitmap rotateBitmap(Uri uri, Bitmap bitmap) {

        int rotationValue = getDegreeFromExifInterface(uri.getPath());

        // Fall back to the file path stored by the content provider
        if (rotationValue == -1) {
            String[] projection = new String[]{Images.ImageColumns.DATA};
            Cursor cur = LantetoApplication.getComponent().context().getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

            // A null cursor, a missing column or an empty result keeps the value at -1 so the next
            // fallback runs.
            if (cur != null) {
                int column_index_data = cur.getColumnIndex(Images.ImageColumns.DATA);
                if (column_index_data != -1 && cur.moveToFirst()) {
                    String mCurrentPhotoPath = cur.getString(column_index_data);
                    if (mCurrentPhotoPath != null) {
                        rotationValue = getDegreeFromExifInterface(mCurrentPhotoPath);
                    }
                }
                cur.close();
            }
        }

        // Fall back to the orientation column of the content provider
        if (rotationValue == -1) {
            String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor cur = LantetoApplication.getComponent().context().getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

            if (cur != null) {
                int column_index_orientation = cur.getColumnIndex(projection[0]);
                if (column_index_orientation != -1 && cur.moveToFirst()) {
                    rotationValue = cur.getInt(column_index_orientation);
                }
                cur.close();
            }
        }

        LogWrapper.d("PhotoUploadBitmapLoader", "rotationValue: " + rotationValue);
        if (rotationValue > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationValue);
            // The filter flag smooths the rotated pixels; for 90 or 270 degrees the result has
            // width and height swapped.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * The three rotation tags give 90, 180 and 270, any other defined value (mirrored ones
     * included) gives 0, and a missing tag or an unreadable file gives -1, which rotateBitmap
     * reads as unknown.
     */
    private static int getDegreeFromExifInterface(String filePath) {

        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns null instead of throwing on any failure, including a missing file or a denied
     * permission; the loaders treat a null stream from the bounds pass as nothing to load.
     */
    private static InputStream getInputStream(Context context, final Uri uri) {
        InputStream is = null;

        try {
            final ContentResolver resolver = context.getContentResolver();
            is = resolver.openInputStream(uri);
        } catch (Exception e) {
            LogWrapper.d("PhotoUploadBitmapLoader", "getInputStream(): Error opening input stream: " + e);
        }
        return is;
    }


    /**
     * Opens and at once closes a stream as a probe. Only FileNotFoundException and
     * SecurityException are mapped to codes, and the permission check decides whether a
     * SecurityException means REQUIRES_EXTERNAL_STORAGE_PERMISSION.
     */
    public static int checkImageIsLoadable(UploadImage uploadImage) {
        int result = NOT_LOADABLE_ANY_REASON;
        if (uploadImage != null) {
            try {
                ContentResolver contentResolver = LantetoApplication.getComponent().context().getApplicationContext().getContentResolver();
                FileHandler.closeQuietly(contentResolver.openInputStream(uploadImage.getImageUri()));
                result = LOADABLE;
            } catch (FileNotFoundException e) {
                result = NOT_FOUND;
            } catch (SecurityException e) {
                if (ContextCompat.checkSelfPermission(LantetoApplication.getComponent().context().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    result = REQUIRES_EXTERNAL_STORAGE_PERMISSION;
                }
            }
        }
        return result;
    }

    /**
     * Always queues the listener first. When the activity is not accessible nothing more happens
     * and the listener waits for a later call's outcome. With the permission already granted,
     * every queued listener, earlier ones included, gets onGranted at once; otherwise the system
     * dialog opens unless one is already showing.
     */
    public static synchronized void requestExternalStoragePermission(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, OnRequestExternalPermissionResultListener onRequestExternalPermissionResultListener) {

        mOnRequestExternalPermissionResultListeners.add(onRequestExternalPermissionResultListener);

        if (baseFragmentActivityWeakReference.isActivityAccessible()) {
            if (ContextCompat.checkSelfPermission(baseFragmentActivityWeakReference.get(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Don't ask twice for permission, if dialog is shown.
                if (!mRequestExternalPermissionDialogShown) {
                    mRequestExternalPermissionDialogShown = true;
                    baseFragmentActivityWeakReference.get().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Permissions.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE, new ActivityCompat.OnRequestPermissionsResultCallback() {

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            switch (requestCode) {
                                case Permissions.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE: {
                                    // If request is cancelled, result arrays are empty.
                                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        // Only the first result is read because a single
                                        // permission was requested. The loop rereads the size, so
                                        // a listener added during notification is reached too;
                                        // clearing and resetting the flag come after it.
                                        for (int i = 0; i < mOnRequestExternalPermissionResultListeners.size(); i++) {
                                            mOnRequestExternalPermissionResultListeners.get(i).onGranted();
                                        }
                                        mOnRequestExternalPermissionResultListeners.clear();
                                        mRequestExternalPermissionDialogShown = false;
                                        LogWrapper.d("PhotoUploadBitmapLoader", "external storage permission granted");
                                    } else {
                                        for (int i = 0; i < mOnRequestExternalPermissionResultListeners.size(); i++) {
                                            mOnRequestExternalPermissionResultListeners.get(i).onDenied();
                                        }
                                        mOnRequestExternalPermissionResultListeners.clear();
                                        mRequestExternalPermissionDialogShown = false;
                                        LogWrapper.d("PhotoUploadBitmapLoader", "external storage permission denied");
                                    }
                                    return;
                                }
                            }
                        }
                    });
                }
            }
            else {
                for (int i = 0; i < mOnRequestExternalPermissionResultListeners.size(); i++) {
                    mOnRequestExternalPermissionResultListeners.get(i).onGranted();
                }
                mOnRequestExternalPermissionResultListeners.clear();
            }
        }
    }
}
