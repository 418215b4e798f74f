/*
 * Turns one SearchResultItemEntry into an ordered list of Bundles, one per gallery page. Each
 * bundle holds the CDN id, the container size, the caption, a content type and a running index
 * within that type. init stores the entry and the size and builds the list, so it must run before
 * the getters, which read the list by position for the adapter. Videos come first, then the logo,
 * ordinary photos and user photos, while Google Business View previews are inserted at the front;
 * hidden items are skipped.
 */
package de.lanteto.android.gallery;

import android.os.Bundle;

import de.lanteto.android.cdn.CDNTemplate;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;

import java.util.ArrayList;

public class GalleryManager {

    /**
     * These values are stored under each bundle's "type" key, and the adapter switches on them to
     * choose a fragment.
     */
    public static final int CONTENT_TYPE_PHOTO_OR_LOGO = 0;
    public static final int CONTENT_TYPE_VIDEO = 1;
    public static final int CONTENT_TYPE_GOOGLE_BUSINESS_VIEW_PREVIEW = 2;
    public static final int CONTENT_TYPE_PHOTO_UPLOAD = 3;

    private SearchResultItemEntry mSearchResultItemEntry;

    private CDNTemplate mPhotoTemplate;
    private CDNTemplate mLogoTemplate;

    private int mContainerWidth;
    private int mContainerHeight;

    /**
     * The list is reused across builds. createContentBundles clears it only when the entry has
     * content, so an entry without content leaves any earlier list in place.
     */
    private ArrayList<Bundle> mContentBundles = new ArrayList<>();

    /**
     * The width and height given here are copied into every bundle under the
     * DetailGalleryRowImageFragment.CONTAINER_WIDTH and CONTAINER_HEIGHT keys.
     */
    public void init(SearchResultItemEntry searchResultItemEntry, int containerViewWidth, int containerViewHeight) {
        mSearchResultItemEntry = searchResultItemEntry;

        mContainerWidth = containerViewWidth;
        mContainerHeight = containerViewHeight;

        createContentBundles();
    }

    public void createContentBundles() {

        // With null content no bundles are built, so a first build leaves the list empty and
        // getNumberOfBundles returns 0.
        if (mSearchResultItemEntry.content != null) {

            mContentBundles.clear();

            // Each counter gives a bundle its index among pages of the same fragment type. The
            // logo, photos and user photos share one counter, so a logo and two photos get indices
            // 0, 1 and 2.
            int currentPhotoFragmentTypeIndex = 0;
            int currentGoogleBusienssViewFragmentTypeIndex = 0;
            int currentVideoFragmentTypeIndex = 0;

            // --------------------------------------------------------------------------------------------------------
            // videos
            // --------------------------------------------------------------------------------------------------------
            if (mSearchResultItemEntry.content.videos != null) {
                // A video with no mp4 format adds no page and does not advance the video counter.
                for (int i = 0; i < mSearchResultItemEntry.content.videos.length; i++) {
                    // only the first mp4 format of each video is used
                    for (SearchResultItemEntry.EntryMedia video : mSearchResultItemEntry.content.videos[i].formats) {
                        if (video.mimeType.equalsIgnoreCase("video/mp4")) {
                            Bundle contentBundle = new Bundle();
                            contentBundle.putInt("type", CONTENT_TYPE_VIDEO);
                            // The page image comes from the video's preview, while the format's id
                            // goes under "videoUrl", the same key VideoPlaybackActivity reads.
                            contentBundle.putString("cdnContentId", mSearchResultItemEntry.content.videos[i].preview.id);
                            contentBundle.putInt("DetailGalleryRowImageFragment.CONTAINER_WIDTH", mContainerWidth);
                            contentBundle.putInt("DetailGalleryRowImageFragment.CONTAINER_HEIGHT", mContainerHeight);
                            contentBundle.putString("videoUrl", video.id);
                            contentBundle.putInt("contentIndexForFragmentType", currentVideoFragmentTypeIndex);
                            contentBundle.putString("CONTENT_CAPTURE_INTENT_PARAM", mSearchResultItemEntry.content.videos[i].preview.caption);

                            currentVideoFragmentTypeIndex++;

                            mContentBundles.add(contentBundle);
                            break;
                        }
                    }
                }
            }

            // --------------------------------------------------------------------------------------------------------
            // logo
            // --------------------------------------------------------------------------------------------------------

            if (mSearchResultItemEntry.content.logo != null && mSearchResultItemEntry.content.logo.id != null && mSearchResultItemEntry.content.logo.hideDeGallery == false) {

                // The logo gets the next photo index, which is always 0 here because no photo has
                // been added yet.
                Bundle logoContentBundle = new Bundle();
                logoContentBundle.putInt("type", CONTENT_TYPE_PHOTO_OR_LOGO);
                logoContentBundle.putString("cdnContentId", mSearchResultItemEntry.content.logo.id);
                logoContentBundle.putInt("DetailGalleryRowImageFragment.CONTAINER_WIDTH", mContainerWidth);
                logoContentBundle.putInt("DetailGalleryRowImageFragment.CONTAINER_HEIGHT", mContainerHeight);
                logoContentBundle.putInt("contentIndexForFragmentType", currentPhotoFragmentTypeIndex);
                logoContentBundle.putString("CONTENT_CAPTURE_INTENT_PARAM", mSearchResultItemEntry.content.logo.caption);

                currentPhotoFragmentTypeIndex++;

                mContentBundles.add(logoContentBundle);
            }

            // Scans the social URLs for the Google Business View link. If several match, the link
            // comes from the last match, and the preview id comes from the last match that had a
            // preview.
            String googleBusinessViewPreviewId = null;
            String googleBusinessViewUrl = null;

            if (mSearchResultItemEntry.web != null && mSearchResultItemEntry.web.socialUrls != null) {
                for (SearchResultItemEntry.MediaEntryUrl url : mSearchResultItemEntry.web.socialUrls) {
                    if (url.text != null && url.text.equalsIgnoreCase("GOOGLEBUSINESSVIEWDIRECT")) {
                        if (url.preview != null) {
                            googleBusinessViewPreviewId = url.preview.id;
                        }
                        googleBusinessViewUrl = url.url;
                    }
                }
            }

            // --------------------------------------------------------------------------------------------------------
            // photos
            // --------------------------------------------------------------------------------------------------------

            if (mSearchResultItemEntry.content.photos != null) {

                ArrayList<SearchResultItemEntry.EntryMedia> photos = mSearchResultItemEntry.content.photos;

                // ---------------------------------------------------------------------------------------------
                // iterate over all photos and separate the Google Business View preview from the other photos
                // ---------------------------------------------------------------------------------------------
                for (int i = 0; i < photos.size(); i++) {

                    // Hidden photos are skipped before any counter moves, so indices stay
                    // contiguous over the visible items.
                    if (photos.get(i).hideDeGallery == true) {
                        // don't show the item in the DE gallery
                        continue;
                    }

                    Bundle contentBundle = new Bundle();
                    contentBundle.putString("cdnContentId", photos.get(i).id);
                    contentBundle.putInt("DetailGalleryRowImageFragment.CONTAINER_WIDTH", mContainerWidth);
                    contentBundle.putInt("DetailGalleryRowImageFragment.CONTAINER_HEIGHT", mContainerHeight);
                    contentBundle.putString("CONTENT_CAPTURE_INTENT_PARAM", photos.get(i).caption);

                    // A photo becomes the Google Business View page only when its id equals the
                    // preview id, ignoring case, and a link was found. When no preview id was
                    // found, equalsIgnoreCase(null) is false, so the photo stays a plain photo.
                    if (photos.get(i).id.equalsIgnoreCase(googleBusinessViewPreviewId) &&
                            googleBusinessViewUrl != null) {
                        contentBundle.putInt("type", CONTENT_TYPE_GOOGLE_BUSINESS_VIEW_PREVIEW);
                        contentBundle.putString("gbvUrl", googleBusinessViewUrl);
                        contentBundle.putString("entryId", mSearchResultItemEntry.getEntryId());
                        contentBundle.putInt("contentIndexForFragmentType", currentGoogleBusienssViewFragmentTypeIndex);

                        currentGoogleBusienssViewFragmentTypeIndex++;

                        // The preview is inserted at index 0, so it comes before the videos and
                        // the logo. A second matching photo would be placed in front of the first.
                        mContentBundles.add(0, contentBundle);
                    } else {
                        // Photo indices continue after the logo's; for example, logo 0 is followed
                        // by photos 1 and 2.
                        contentBundle.putInt("type", CONTENT_TYPE_PHOTO_OR_LOGO);
                        contentBundle.putInt("contentIndexForFragmentType", currentPhotoFragmentTypeIndex);

                        currentPhotoFragmentTypeIndex++;

                        mContentBundles.add(contentBundle);
                    }
                }
            }

            // --------------------------------------------------------------------------------------------------------
            // user photos
            // --------------------------------------------------------------------------------------------------------
            if (mSearchResultItemEntry.content.userPhotos != null) {

                // User photos follow the photo rules and share the photo counter, but they are
                // never checked against the Google Business View preview.
                ArrayList<SearchResultItemEntry.EntryMedia> userPhotos = mSearchResultItemEntry.content.userPhotos;

                // ---------------------------------------------------------------------------------------------
                // iterate over all user photos
                // ---------------------------------------------------------------------------------------------
                for (int i = 0; i < userPhotos.size(); i++) {

                    if (userPhotos.get(i).hideDeGallery == true) {
                        // don't show the item in the DE gallery
                        continue;
                    }

                    Bundle contentBundle = new Bundle();
                    contentBundle.putString("cdnContentId", userPhotos.get(i).id);
                    contentBundle.putInt("DetailGalleryRowImageFragment.CONTAINER_WIDTH", mContainerWidth);
                    contentBundle.putInt("DetailGalleryRowImageFragment.CONTAINER_HEIGHT", mContainerHeight);
                    contentBundle.putInt("type", CONTENT_TYPE_PHOTO_OR_LOGO);
                    contentBundle.putInt("contentIndexForFragmentType", currentPhotoFragmentTypeIndex);
                    contentBundle.putString("CONTENT_CAPTURE_INTENT_PARAM", userPhotos.get(i).caption);

                    currentPhotoFragmentTypeIndex++;

                    mContentBundles.add(contentBundle);
                }
            }
        }
    }

    /**
     * Page count for the adapter; it is 0 before init or for an entry without content.
     */
    public int getNumberOfBundles() {
        if (mContentBundles != null) {
            return mContentBundles.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the stored Bundle itself, so callers that put keys into it change the list entry. An
     * index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public Bundle getBundle(int i) {
        if (mContentBundles != null) {
            return mContentBundles.get(i);
        } else {
            return null;
        }
    }
}
