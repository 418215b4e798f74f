package de.lanteto.android.detail.row.gallery;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.gallery.VideoPlaybackActivity;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Gallery row image fragment for the {@link DetailGalleryRowFragment}.
 */
public class DetailGalleryRowVideoFragment extends DetailGalleryRowImageFragment
{
    /**
     * Holds the url of the video.
     */
    public static final String VIDEO_URL_INTENT_PARAM = "videoUrl";

    private String mVideoUrl;

    /**
     * Init data for the fragment. If there is already a bundle this will be
     * overwritten.
     * 
     * @param args
     *            Bundle holding fragment args.
     */
    public void init(Bundle args)
    {
        // Replaces any earlier arguments. Call this before onCreate, which reads the video URL
        // from them.
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mVideoUrl = getArguments().getString(VIDEO_URL_INTENT_PARAM);
    }

    @Override
    protected Bitmap getForegroundImageBitmap(Resources resources)
    {
        // The play icon is decoded anew on each call and shown over the preview.
        return BitmapFactory.decodeResource(resources, R.drawable.gallery_video_preview_play_image);
    }

    @Override
    protected void onFragmentClick()
    {
        // Unlike the image fragment, this ignores the gallery-on-click flag and needs no search
        // result entry.
        if (getWeakReferenceForActivity().isActivityAccessible())
        {
            // TODO duplicate code in DetailGalleryRowImageFragment and
            // DetailGalleryRowVideoFragment

            int id = ((View) getView().getParent().getParent()).getId();
            CustomHorizontalScrollView scrollview = (CustomHorizontalScrollView) getWeakReferenceForActivity().get().findViewById(id);

            if (scrollview != null)
            {
                scrollview.stopAutoScrolling();
            }

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(mVideoUrl), "video/*");

            if (!DeviceUtils.isIntentAvailable(intent))
            {
                // there is no app installed to handle this kind of url
                // as fallback open VideoPlaybackActivity
                intent = new Intent();
                intent.setClass(getWeakReferenceForActivity().get(), VideoPlaybackActivity.class);
                intent.putExtra("videoUrl", mVideoUrl);
            }

            getWeakReferenceForActivity().get().startActivity(intent);
        }
    }
}
