/*
 * Serves image files of this machine through a content provider: add appends a file to an
 * in-memory list and hands back a Uri whose last segment is the file's 1-based position, and every
 * read (getType, openFile, query) maps that segment back through file(). Files are only ever
 * appended, so a Uri keeps pointing at the same file for the provider's lifetime. Insert, delete
 * and update change nothing.
 */
package de.lanteto.android.run;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's picture store, as a gallery app hands its pictures to others: image files of this
 * machine under content://media/external/images/media/N, with their type, their bytes and the
 * media store's columns (file path, orientation, name, type, size).
 */
public class DeviceGallery extends ContentProvider {

    static final String AUTHORITY = "media";

    /**
     * The list position gives the id: index i holds id i+1.
     */
    private final List<File> mFiles = new ArrayList<>();

    /** Puts a file into the store and gives its content Uri. */
    public Uri add(File file) {
        // Stored absolute so the DATA column carries a full path whatever the working directory
        // is.
        mFiles.add(file.getAbsoluteFile());
        // The id is the new size: the third file added gets .../images/media/3.
        return Uri.parse("content://" + AUTHORITY + "/external/images/media/" + mFiles.size());
    }

    private File file(Uri uri) {
        try {
            // A missing last segment or a non-number throws NumberFormatException and gives null;
            // out-of-range ids such as 0, or 3 with two files, give null too.
            int id = Integer.parseInt(uri.getLastPathSegment());
            return id >= 1 && id <= mFiles.size() ? mFiles.get(id - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        File f = file(uri);
        // The type is guessed from the file name's extension, so "a.jpg" gives image/jpeg and an
        // unknown extension gives null.
        return f == null ? null : URLConnection.guessContentTypeFromName(f.getName());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = file(uri);
        // An unknown id, a deleted file or a directory all end in FileNotFoundException carrying
        // the Uri's text.
        if (f == null || !f.isFile()) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        // Opened read-only whatever mode is asked for.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File f = file(uri);
        // Without a projection only the id, path and name columns are returned.
        String[] columns = projection != null ? projection : new String[] {MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        // An unknown Uri still gives a cursor with the asked columns, just with no row.
        if (f != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.Images.ImageColumns._ID:
                        // The id is the Uri's last segment as a String, not a number.
                        row[i] = uri.getLastPathSegment();
                        break;
                    case MediaStore.Images.ImageColumns.DATA:
                        row[i] = f.getPath();
                        break;
                    case MediaStore.Images.ImageColumns.DISPLAY_NAME:
                        row[i] = f.getName();
                        break;
                    case MediaStore.Images.ImageColumns.MIME_TYPE:
                        row[i] = getType(uri);
                        break;
                    case MediaStore.Images.ImageColumns.SIZE:
                        row[i] = f.length();
                        break;
                    case MediaStore.Images.ImageColumns.ORIENTATION:
                        // Always 0, so callers see every picture as unrotated.
                        row[i] = 0;
                        break;
                    default:
                        // Any column not handled above is present but null.
                        row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
