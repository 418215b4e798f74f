package de.lanteto.android.detail.row.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Last tile of a gallery row, shown when the entry allows photo upload. A click stops the auto
 * scrolling and asks the detail list fragment, by local broadcast, to start the photo upload
 * (which first asks for a login when needed).
 */
public class DetailGalleryRowPhotoUploadFragment extends BaseFragment
{
    private View mBaseLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mBaseLayout = inflater.inflate(R.layout.detail_gallery_row_photo_upload_fragment, container, false);

        // The tile gets no arguments. It is as wide as the gallery is high, like the thumbnails,
        // which start square at a fifth of the display height.
        int tileSize = DeviceUtils.getDisplayHeight() / 5;
        mBaseLayout.setLayoutParams(new LinearLayout.LayoutParams(tileSize, tileSize));

        mBaseLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onFragmentClick();
            }
        });

        return mBaseLayout;
    }

    private void onFragmentClick()
    {
        if (getWeakReferenceForActivity().isActivityAccessible() && getView() != null)
        {
            // The scroll view is looked up in the activity by the id of this view's grandparent,
            // as the image fragments do.
            int id = ((View) getView().getParent().getParent()).getId();
            CustomHorizontalScrollView scrollview = (CustomHorizontalScrollView) getWeakReferenceForActivity().get().findViewById(id);

            if (scrollview != null)
            {
                scrollview.stopAutoScrolling();
            }
        }

        Intent intent = new Intent();
        intent.setAction(BaseDetailListFragment.ACTION_START_PHOTO_UPLOAD);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
    }
}
