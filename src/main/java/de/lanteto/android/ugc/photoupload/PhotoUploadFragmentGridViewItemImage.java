/*
 * Grid cell showing one UploadImage with its caption, a progress bar while loading and a delete
 * icon. getView builds the view once and caches it; the bitmap is decoded on a new background
 * thread through PhotoUploadBitmapLoader and placed on the view through a Handler of the
 * constructing thread. Tapping delete sends a local broadcast carrying the UploadImage, and
 * updateCaption refreshes the text once the view exists.
 */
package de.lanteto.android.ugc.photoupload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.utils.TextUtils;

public class PhotoUploadFragmentGridViewItemImage extends PhotoUploadFragmentGridViewItemAbstract {

    private ViewHolder mViewHolder;
    private View mContentView;
    private UploadImage mUploadImage;
    private Handler mHandler;

    public PhotoUploadFragmentGridViewItemImage(UploadImage uploadImage) {
        mUploadImage = uploadImage;
        // new Handler() binds to the current thread's Looper, so the item must be constructed on a
        // thread that has one, normally the main thread, for the posted update to touch views
        // safely.
        mHandler = new Handler();
    }

    public UploadImage getUploadImage() {
        return mUploadImage;
    }

    public void setUploadImage(UploadImage uploadImage) {
        this.mUploadImage = uploadImage;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, int viewWidth, int viewHeight) {

        // Built only once; later calls return the cached view even if the size differs. Until it
        // is built (zero size or no accessible activity) a placeholder View is returned and a
        // later call tries again.
        if (mContentView == null) {
            if (viewWidth > 0 && viewHeight > 0 && baseFragmentActivityWeakReference.isActivityAccessible()) {
                mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.photo_upload_fragment_grid_view_item, null);

                // The padding of the caption container is taken into account
                RelativeLayout rl = (RelativeLayout) mContentView.findViewById(R.id.photo_upload_fragment_grid_view_item_caption_container);
                // The left padding is taken off all four sides, e.g. a 400x400 cell with 16 px
                // padding leaves 368x368 for the picture.
                int margin = rl.getPaddingLeft();
                final int finalViewWidth = viewWidth - (2 * margin);
                final int finalViewHeight = viewHeight - (2 * margin);


                mViewHolder = new ViewHolder(mContentView);
                mContentView.setTag(mViewHolder);

                mViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                mViewHolder.getDeleteImageView().setVisibility(View.INVISIBLE);

                // The caption height is taken off the picture height; the loader helper then asks
                // for a square on the larger side, e.g. max(368, 368-48) = 368.
                final int textViewHeight = TextUtils.getTextViewHeight(mViewHolder.getCaptionTextView());

                Runnable loadImageRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Runs off the main thread so decoding does not block the UI; loads from
                        // several cells still queue behind the loader's class lock.
                        final Bitmap bitmap = getBitmapFromUriAndModifyItToFitIntoTheGivenRectangle(mUploadImage.getImageUri(), finalViewWidth, finalViewHeight - textViewHeight);
                        // Views may only be touched on the handler's thread. The bitmap may be
                        // null after a failed decode; the progress bar is still hidden and the
                        // delete icon shown.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                LogWrapper.d("PhotoUploadFragmentGridViewItemImage", "bitmap = " + bitmap);
                                mViewHolder.getImageView().setImageBitmap(bitmap);
                                mViewHolder.getProgressBar().setVisibility(View.INVISIBLE);
                                mViewHolder.getDeleteImageView().setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };

                new Thread(loadImageRunnable).start();

                // A null or empty caption leaves the text view as inflated.
                if (!StringUtils.isNullOrEmpty(mUploadImage.getCaption(), true)) {
                    mViewHolder.getCaptionTextView().setText(mUploadImage.getCaption());
                }

                // findViewById with the delete view's own id returns that view itself.
                mViewHolder.getDeleteImageView().findViewById(R.id.photo_upload_fragment_grid_view_item_delete_image_view).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The cell only announces the deletion; whoever receives this action does
                        // the removal.
                        Intent intent = new Intent();
                        intent.putExtra("PhotoUploadFragment.DELETE_IMAGE_UPLOAD_IMAGE_INTENT_PARAM", mUploadImage);
                        intent.setAction("PhotoUploadFragment.DELETE_IMAGE_BROADCAST_ACTION");

                        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
                    }
                });
            }
        }

        return mContentView == null ? new View(baseFragmentActivityWeakReference.get()) : mContentView;
    }

    /**
     * Does nothing before getView has built the view; unlike getView it also writes a null or
     * empty caption.
     */
    public void updateCaption() {
        if (mViewHolder != null) {
            mViewHolder.getCaptionTextView().setText(mUploadImage.getCaption());
        }
    }

    /**
     * Squares the rectangle on its larger side, so the returned bitmap can exceed the rect in its
     * smaller dimension.
     */
    private Bitmap getBitmapFromUriAndModifyItToFitIntoTheGivenRectangle(Uri uri, int width, int height) {
        double imageViewMaxSideLength = Math.max(width, height);

        Bitmap bitmap = PhotoUploadBitmapLoader.getBitmapToFillGivenRect(uri, (int) imageViewMaxSideLength, (int) imageViewMaxSideLength);

        return bitmap;
    }

    @Override
    public int getViewType() {
        return IconType.IMAGE.ordinal();
    }

    /**
     * Holds the four child views looked up once in the inflated layout; it is also stored as the
     * content view's tag.
     */
    private class ViewHolder {

        private ImageView mImageView;
        private TextView mCaptionTextView;
        private ProgressBar mmProgressBar;
        private ImageView mDeleteImageView;

        private ViewHolder(View contentView) {
            mImageView = (ImageView) contentView.findViewById(R.id.photo_upload_fragment_grid_view_item_image_view);
            mCaptionTextView = (TextView) contentView.findViewById(R.id.photo_upload_fragment_grid_view_item_caption);
            mmProgressBar = (ProgressBar) contentView.findViewById(R.id.photo_upload_fragment_grid_view_item_progress_bar);
            mDeleteImageView = (ImageView) contentView.findViewById(R.id.photo_upload_fragment_grid_view_item_delete_image_view);
        }

        public ImageView getImageView() {
            return mImageView;
        }

        public TextView getCaptionTextView() {
            return mCaptionTextView;
        }

        public ProgressBar getProgressBar() {
            return mmProgressBar;
        }

        public ImageView getDeleteImageView() {
            return mDeleteImageView;
        }
    }
}
