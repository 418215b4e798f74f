package de.lanteto.android.net.photoupload;

import android.graphics.Bitmap;
import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.ugc.photoupload.PhotoUploadBitmapLoader;
import de.lanteto.android.ugc.photoupload.UploadImage;
import de.lanteto.android.utils.LogWrapper;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration for the photo upload query, sent as a multipart post request.
 */
public class PhotoUploadQueryConfiguration extends QueryConfiguration
{
    private String mEntryId;
    private UploadImage mUploadImage;
    private String mUserId;
    private String mSessionKey;
    /**
     * The default longest side, in pixels, before JPEG compression. It can be changed through
     * setMaxSideLengthForDownscaling.
     */
    private int mMaxSideLength = 2048;

    /**
     * Reads the fields in the order writeToParcel writes them, after the superclass state. Both
     * methods must change together.
     */
    public PhotoUploadQueryConfiguration(Parcel in)
    {
        super(in);
        mEntryId = (String) in.readValue(String.class.getClassLoader());
        mUserId = (String) in.readValue(String.class.getClassLoader());
        mSessionKey = (String) in.readValue(String.class.getClassLoader());
        mUploadImage = UploadImage.CREATOR.createFromParcel(in);
        mMaxSideLength = in.readInt();
    }

    /**
     * @param entryId    The entry id the image should be uploaded to.
     * @param userId     UserId of the user who wants to upload the photo.
     * @param sessionKey The session key of the user who wants to upload the photo.
     * @param uploadImageInfoObject  The image to upload.
     */
    public PhotoUploadQueryConfiguration(String entryId, String userId, String sessionKey, UploadImage uploadImageInfoObject)
    {
        mEntryId = entryId;
        mUserId = userId;
        mSessionKey = sessionKey;
        mUploadImage = uploadImageInfoObject;
    }

    @Override
    public JSONObject createQueryParameters()
    {
        JSONObject queryParameters = new JSONObject();
        // The image is sent as a separate multipart part. These JSON parameters carry only the
        // command, the ids and the caption.
        appendCommandParameterToQueryParameters(queryParameters);
        return queryParameters;
    }

    @Override
    public boolean sendAsMultipartPostRequest()
    {
        return true;
    }

    /**
     * Returns false only when loading or compressing throws. A null bitmap adds no image part and
     * still returns true.
     */
    @Override
    protected boolean appendPartsToEntityBuilder(MultipartEntityBuilder multipartEntityBuilder)
    {
        LogWrapper.d("PhotoUploadQueryConfiguration", "appendPartsToEntityBuilder()");
        boolean isImageChunkedAdded = true;
        try
        {
            Bitmap bitmap = PhotoUploadBitmapLoader.getBitmapWithMaxSideLength(mUploadImage.getImageUri(),
                    mMaxSideLength);
            LogWrapper.d("PhotoUploadQueryConfiguration", "appendPartsToEntityBuilder: bitmap = " + bitmap);
            if (bitmap != null) {
                LogWrapper.d("PhotoUploadQueryConfiguration", "mb before optimization= " + (bitmap.getByteCount()/1024)/1024);
                // Lower the JPEG quality step by step until the image is at most 2 MB
                int qualityInPercent = 100;
                ByteArrayOutputStream bos;
                float mb;
                // Quality goes 100, 90, 80 and so on, and each pass recompresses the same bitmap
                // from scratch. For example, if quality 90 gives 1.8 MB, the loop stops after two
                // passes.
                do {
                    bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG,
                           qualityInPercent, bos);
                    byte[] bmpPicByteArray = bos.toByteArray();
                    mb = (float)bmpPicByteArray.length/1024.0f/1024.0f;
                    // After the loop this is 10 below the quality actually used, so the log shows
                    // one step lower.
                    qualityInPercent = qualityInPercent - 10;
                } while ((qualityInPercent > 0) && (mb > 2.0f));
                LogWrapper.d("PhotoUploadQueryConfiguration", "after optimization: qualityInPercent = " + qualityInPercent + " mb = " + mb);


                // Use temp name if filename was not set
                String filename = this.mUploadImage.getImageFilename();
                if(filename == null)
                    filename = "Test.jpg";

                // bos holds the output of the final pass, the one that ended the loop.
                multipartEntityBuilder.addBinaryBody("image", bos.toByteArray(), ContentType.create("image/jpeg"), filename);
            }
        }
        catch (Exception e)
        {
            LogWrapper.e("PhotoUploadQueryConfiguration", "appendPartsToEntityBuilder(): " + e);
            isImageChunkedAdded = false;
        }
        return isImageChunkedAdded;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters)
    {

        try
        {
            queryParameters.put("command", "UploadImage");
            JSONObject commandObj = new JSONObject();

            commandObj.put("entryId", mEntryId);
            commandObj.put("userId", mUserId);
            commandObj.put("sessionKey", mSessionKey);
            commandObj.put("activate", true);

            // Without a caption the key is omitted rather than sent empty.
            if (mUploadImage.getCaption() != null)
            {
                commandObj.put("caption", mUploadImage.getCaption());
            }

            queryParameters.put("data", commandObj);

        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType()
    {
        return QueryConfigurationType.QUERY_TYPE_PHOTO_UPLOAD;
    }

    /**
     * Set the maximum size of the longest side of the image in pixel for image downscaling.
     *
     * @param maxSideLength maximum length of the longest image side in pixel
     */
    public void setMaxSideLengthForDownscaling(int maxSideLength)
    {
        mMaxSideLength = maxSideLength;
    }

    public UploadImage getUploadImage()
    {
        return mUploadImage;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor: super, entryId, userId, sessionKey,
     * image, max side length.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeValue(mEntryId);
        dest.writeValue(mUserId);
        dest.writeValue(mSessionKey);
        mUploadImage.writeToParcel(dest, flags);
        dest.writeInt(mMaxSideLength);
    }
}
