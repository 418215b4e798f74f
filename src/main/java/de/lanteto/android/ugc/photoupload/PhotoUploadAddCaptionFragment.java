/*
 * Lets the user view a chosen upload image and edit its caption. The image arrives in the
 * arguments bundle. It is loaded once its ImageView has a non-zero size, after a storage
 * permission request when one is needed. A denied permission marks the fragment to pop itself on
 * its next resume. Pressing done writes the caption back into the image, broadcasts the updated
 * image locally and pops the fragment. Saving and restoring state records which fragment in the
 * same container was visible and hides the others after recreation, acting as a hand-made back
 * stack.
 */
package de.lanteto.android.ugc.photoupload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.StringUtils;

import java.util.List;

/**
 * This fragment assists to add an caption to a selected photo-upload image.
 */
public class PhotoUploadAddCaptionFragment extends BaseFragment {
    /**
     * Argument key for the UploadImage; newInstance writes it and onCreate reads it.
     */
    private static final String UPLOAD_IMAGE_INTENT_PARAM = "PhotoUploadAddCaptionFragment.UPLOAD_IMAGE_INTENT_PARAM";
    /**
     * Bundle key for the id of the fragment that was visible in this fragment's container at save
     * time.
     */
    private static final String INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID =
            "INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID";

    private UploadImage mUploadImage;
    private EditText mCaptionEditText;
    /**
     * Set when storage permission is denied; onResume checks it and pops this fragment once it is
     * true.
     */
    private boolean mForcePopFragmentInOnResume;

    /**
     * Creates an fragment instance of {@link PhotoUploadAddCaptionFragment}.
     *
     * @param uploadImage the {@link UploadImage} instance for which a caption shall be defined
     *
     * @return the initialized instance
     */
    public static PhotoUploadAddCaptionFragment newInstance(UploadImage uploadImage) {
        PhotoUploadAddCaptionFragment f = new PhotoUploadAddCaptionFragment();
        Bundle b = new Bundle();
        // Stored in the arguments bundle, which the framework keeps across fragment recreation, so
        // onCreate can always read it back.
        b.putParcelable(UPLOAD_IMAGE_INTENT_PARAM, uploadImage);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView and the layout listener use mUploadImage directly, so it must be set here
        // before the view is built.
        mUploadImage = getArguments().getParcelable(UPLOAD_IMAGE_INTENT_PARAM);
    }

    @Override
    public String getTitle() {
        // Resolves the title through the application context rather than the hosting activity.
        return LantetoApplication.getComponent().context().getApplicationContext()
                .getString(R.string.photo_upload_add_caption_fragment_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.photo_upload_add_caption_fragment, null);

        final Handler handler = new Handler();
        final ImageView imageView = (ImageView) contentView.findViewById(R.id
                .photo_upload_add_caption_fragment_image_view);
        // The ImageView has no size until layout runs. Loading therefore waits for the first
        // global layout that gives it a positive width and height, so the bitmap can be sized to
        // that area.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation") // method was deprecated in API level 16, but new method is not available in
                                             // lower API levels
            @Override
            public void onGlobalLayout() {
                // Layout passes that leave either size at zero are ignored and keep the listener
                // registered.
                if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                    // The check's result picks one of three paths: load directly, request storage
                    // permission first, or show a placeholder for any other value.
                    int loadable = PhotoUploadBitmapLoader.checkImageIsLoadable(mUploadImage);

                    switch (loadable) {
                        case PhotoUploadBitmapLoader.LOADABLE:
                            // image can be loaded directly
                            loadBitmapIntoImageView(imageView);
                            break;
                        case PhotoUploadBitmapLoader.REQUIRES_EXTERNAL_STORAGE_PERMISSION:
                            // storage permission has to be requested first
                            PhotoUploadBitmapLoader
                                    .requestExternalStoragePermission(
                                            getWeakReferenceForActivity(),
                                            new PhotoUploadBitmapLoader.OnRequestExternalPermissionResultListener() {
                                                @Override
                                                public void onGranted() {
                                                    // load the image asynchronously via the handler
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loadBitmapIntoImageView(imageView);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onDenied() {
                                                    // Popping is deferred to the next onResume instead
                                                    // of happening inside the callback.
                                                    mForcePopFragmentInOnResume = true;
                                                }
                                            });
                            break;
                        default:
                            // Any result other than the two known ones shows the platform's
                            // broken-image icon.
                            imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                            break;
                    }

                    // Removed after the first sized layout so the image loads only once. Below API
                    // 16 only removeGlobalOnLayoutListener exists, hence the version branch.
                    if (Build.VERSION.SDK_INT < 16) {
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        mCaptionEditText = (EditText) contentView.findViewById(R.id.photo_upload_add_caption_fragment_edit_text);
        // Prefills an existing caption; a null or empty caption leaves the field as the layout
        // defines it.
        if (!StringUtils.isNullOrEmpty(mUploadImage.getCaption(), true)) {
            mCaptionEditText.setText(mUploadImage.getCaption());
        }

        contentView.findViewById(R.id.photo_upload_add_caption_fragment_done_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        done();
                    }
                });

        // Runs after the view is built, against the fragments the fragment manager currently
        // holds.
        restoreInstanceState(savedInstanceState);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getHasDialogFragmentAsRoot()) {
            setRootDialogFragmentRightButtonLabel(null);
        }

        // Pops only after a storage permission denial, once the fragment has resumed.
        if (mForcePopFragmentInOnResume) {
            // pop this fragment
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before pausing, but only while the activity can still be
        // reached.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().hideKeyboard();
        }

        super.onPause();
    }

    private void loadBitmapIntoImageView(ImageView imageView) {
        // load the bitmap into the given image view
        Bitmap bitmap = PhotoUploadBitmapLoader
                .getBitmapToFillGivenRect(mUploadImage.getImageUri(), imageView.getWidth(), imageView.getHeight());

        imageView.setImageBitmap(bitmap);
    }

    private void done() {
        // The caption is stored exactly as typed, including an empty string.
        mUploadImage.setCaption(mCaptionEditText.getText().toString());

        // notify that the caption has been changed
        Intent updateCaptionIntent = new Intent();
        // A receiver must register for this exact action string and read the image under the same
        // extra key; the extra carries the image with its new caption.
        updateCaptionIntent.setAction("PhotoUploadFragment.NOTIFY_CAPTION_HAS_CHANGED_BROADCAST_ACTION");
        updateCaptionIntent.putExtra("PhotoUploadFragment.UPLOAD_IMAGE_INTENT_PARAM", mUploadImage);

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
                .sendBroadcast(updateCaptionIntent);

        // call to hide this fragment again
        getFragmentManager().popBackStack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the to-be visible fragment
        // we simulate a back-stack here
        List<Fragment> fragments = getFragmentManager().getFragments();
        // -1 marks that no visible fragment was found; the key is then left out and restore falls
        // back to -1 as its default.
        long visibleFragmentId = -1;
        for (Fragment fragment : fragments) {
            if (null != fragment && fragment.isVisible()) {
                // Only fragments sharing this fragment's container are considered, and the first
                // visible one found is recorded.
                if (((BaseFragment) fragment).getContainerId() == getContainerId()) {
                    visibleFragmentId = ((BaseFragment) fragment).getFragmentId();
                    break;
                }
            }
        }
        if (visibleFragmentId != -1) {
            outState.putLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, visibleFragmentId);
        }

        super.onSaveInstanceState(outState);
    }

    protected void restoreInstanceState(Bundle savedInstanceState) {
        // restore the to-be visible fragment
        // we simulate a back-stack here
        if (null != savedInstanceState) {
            List<Fragment> fragments = getFragmentManager().getFragments();
            // With no saved key the default -1 is compared like any id, so every fragment in the
            // container whose id differs from -1 gets hidden.
            long visibleFragmentId = savedInstanceState.getLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, -1);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                if (null != fragment) {
                    if (((BaseFragment) fragment).getContainerId() == getContainerId()) {
                        // Hides every fragment in the same container except the saved one. For
                        // example, with ids 4 and 7 present and 7 saved, only fragment 4 is
                        // hidden.
                        if (((BaseFragment) fragment).getFragmentId() != visibleFragmentId) {
                            transaction.hide(fragment);
                        }
                    }
                }
            }
            // All hides are applied together in this single transaction.
            transaction.commit();
        }
    }
}
