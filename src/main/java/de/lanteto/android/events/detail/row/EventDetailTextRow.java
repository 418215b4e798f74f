/*
 * Holds one line of an event detail text block: an optional icon, the text, and an optional style
 * resource. EventDetailTextAbstractRow reads these values when it builds its views.
 */
package de.lanteto.android.events.detail.row;

import android.graphics.Bitmap;

public class EventDetailTextRow {

    /**
     * When null, addContent leaves the row's image view untouched.
     */
    private Bitmap mBitmap = null;
    private String mText = "";

    /**
     * The value -1 means no style; addContent skips setTextAppearance for it, which is what the
     * two-argument constructor produces.
     */
    private int mStyleResourceId = -1;

    public EventDetailTextRow(Bitmap bitmap, String text) {
        mBitmap = bitmap;
        mText = text;
    }

    public EventDetailTextRow(Bitmap bitmap, String text, int styleResourceId) {
        mBitmap = bitmap;
        mText = text;
        mStyleResourceId = styleResourceId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getText() {
        return mText;
    }

    public int getStyleResourceId() {
        return mStyleResourceId;
    }
}
