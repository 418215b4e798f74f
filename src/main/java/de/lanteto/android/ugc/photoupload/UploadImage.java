/*
 * Holds one image to upload: its content Uri, a caption and a file name, and lets it travel
 * between Android components as a Parcelable. The three-argument constructor builds the file name
 * from the current time in milliseconds. writeToParcel and the Parcel constructor must keep the
 * same field order: Uri, caption, file name.
 */
package de.lanteto.android.ugc.photoupload;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO für ein hochzuladendes Bild.
 *
 */
public class UploadImage implements Parcelable {

    private Uri mImageUri;
    private String mCaption;
    private String mImageFilename;

    public UploadImage() {

    }

    public UploadImage(final Context context, final Uri imageUri, final String caption) {
        setImageUri(imageUri);
        // The name is the millisecond clock plus ".jpg". For example, 1234567 gives "1234567.jpg".
        // Two images created in the same millisecond get the same name.
        createImageFilename();
        setCaption(caption);
    }

    public Uri getImageUri() {
        return mImageUri;
    }

    public void setImageUri(final Uri uri) {
        mImageUri = uri;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(final String caption) {
        mCaption = caption;
    }

    public String getImageFilename() {
        return mImageFilename;
    }

    private void createImageFilename() {
        mImageFilename = System.currentTimeMillis() + ".jpg";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Uri goes first because the Parcel constructor reads it first through Uri.CREATOR.
        // mImageUri must be set before parceling.
        mImageUri.writeToParcel(out, 0); // no idea what flags to use here
        out.writeString(mCaption);
        out.writeString(mImageFilename);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them, so the two methods must change
     * together.
     */
    public UploadImage(Parcel in) {
        mImageUri = Uri.CREATOR.createFromParcel(in); // implicitly read Uri
        mCaption = in.readString();
        mImageFilename = in.readString();
    }

    public static final Creator<UploadImage> CREATOR = new Creator<UploadImage>() {
        public UploadImage createFromParcel(Parcel in) {
            return new UploadImage(in);
        }

        public UploadImage[] newArray(int size) {
            return new UploadImage[size];
        }
    };

}
