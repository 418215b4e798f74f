/*
 * Builds the view for a vertical category icon in the quick search and keeps the last built view
 * for later updates. getIconView inflates a fresh layout and sizes it square. It shows a "NEW"
 * badge while a stored preference (default true) allows it, then starts the image load through the
 * superclass, whose callbacks reach the views through getIconImageView and getProgressBar.
 * hideNewBadge clears the preference and hides the badge on the view built last. getIconView has
 * to run first, since the holder, the content view and the shared handler are only set up there.
 */
package de.lanteto.android.quicksearch.vertical;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.quicksearch.QuickSearchIconAbstract;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

public class VerticalCategoryIcon extends VerticalQuickSearchIconAbstract {

    /**
     * Null until the first getIconView call, and the two view getters below read it, so they fail
     * before that.
     */
    private ViewHolder mHolder;
    /**
     * Only the most recent view is kept, and hideNewBadge reaches that view alone.
     */
    private View mContentView;

    public VerticalCategoryIcon() {
        super();
        // The parcel constructor does not set the type itself; it keeps whatever super(src) reads.
        setIconType(QuickSearchIconAbstract.IconType.VERTICAL_CATEGORY);
    }

    public VerticalCategoryIcon(Parcel src) {
        super(src);
    }

    public static final Parcelable.Creator<VerticalCategoryIcon> CREATOR = new Parcelable.Creator<VerticalCategoryIcon>() {

        public VerticalCategoryIcon createFromParcel(Parcel source) {
            return new VerticalCategoryIcon(source);
        }

        public VerticalCategoryIcon[] newArray(int size) {
            return new VerticalCategoryIcon[size];
        }
    };

    @Override
    public View getIconView(@NonNull BaseFragmentActivityWeakReference weakRef, View convertView, int width, int height) {

        LayoutInflater inflater = LayoutInflater.from(weakRef.get());
        // convertView is never reused, so every call inflates a new view and replaces mHolder and
        // mContentView.
        mContentView = inflater.inflate(R.layout.vertical_category_icon, null);

        // set the fixed size
        RelativeLayout quickSearchIconInnerFrame = (RelativeLayout) mContentView.findViewById(R.id.quicksearch_icon_inner_frame_relative_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) quickSearchIconInnerFrame.getLayoutParams();
        // Width and height both take the icon size, e.g. 120 px gives a 120 x 120 frame.
        lp.width = getIconSize();
        lp.height = lp.width;

        // Must be set before loadIconImage, which calls getProgressBar and so reads the holder.
        mHolder = new ViewHolder(mContentView);

        // check the shared preferences to see, if the "NEW"-badge should be shown
        if (Preferences.getInstance().getBoolean("Preferences.VERTICAL_CATEGORY_ICON_SHOW_NEW_BADGE", true)) {
            mHolder.getBadgeView().setVisibility(View.VISIBLE);
            // The text size is a quarter of the frame height by integer division, e.g. 120 px
            // gives 30 px text.
            mHolder.getBadgeTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.height / 4);
        }
        // hideNewBadge reads the holder back from this tag.
        mContentView.setTag(mHolder);


        // set the padding of the ImageView
        int imagePadding = getIconContentPadding();
        mHolder.getIconImageView().setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

        // load the image
        loadIconImage();

        // set the background color of the circle
        CircleBackgroundRelativeLayout circleBackgroundLayout = (CircleBackgroundRelativeLayout) mContentView.findViewById(R.id.quicksearch_icon_circle_background);
        circleBackgroundLayout.setCircleColor(getBackgroundColor());

        // set the title of the category icon
        TextView iconLabelTextView = (TextView) mContentView.findViewById(R.id.quicksearch_icon_textview);
        iconLabelTextView.setText(getTitle());
        iconLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        // Keeps the side padding from the layout, replaces the top padding and sets the bottom to
        // zero.
        iconLabelTextView.setPadding(iconLabelTextView.getPaddingLeft(), getIconLabelTextViewTopPadding(), iconLabelTextView.getPaddingRight(), 0);

        return mContentView;
    }

    /**
     * Stores the preference first so that later getIconView calls leave the badge hidden. The
     * static mHandler is created in loadIconImage, so this needs a prior getIconView call.
     */
    public void hideNewBadge() {

        // save to preferences
        Preferences.getInstance().setBoolean("Preferences.VERTICAL_CATEGORY_ICON_SHOW_NEW_BADGE", false);

        mHandler.post(new Runnable() {
            public void run() {
                ViewHolder holder = (ViewHolder) mContentView.getTag();
                holder.getBadgeView().setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both getters return views of the most recently built icon. The superclass's image load
     * callbacks use them inside runnables posted to mHandler.
     */
    @Override
    protected ImageView getIconImageView() {
        return mHolder.getIconImageView();
    }

    @Override
    protected ProgressBar getProgressBar() {
        return mHolder.getProgressBar();
    }

    private class ViewHolder {

        private View mNewBadgeView;
        private TextView mNewBadgeTextView;
        private ImageView mIconImageView;
        private ProgressBar mProgressBar;

        private ViewHolder(View contentView) {
            setBadgeView(contentView.findViewById(R.id.vertical_category_icon_new_badge));
            setBadgeTextView((TextView) contentView.findViewById(R.id.vertical_category_icon_new_badge_text_view));
            setIconImageView((ImageView) contentView.findViewById(R.id.quicksearch_icon_imageview));
            setProgressBar((ProgressBar) contentView.findViewById(R.id.quicksearch_icon_progress_bar));
        }

        public View getBadgeView() {
            return mNewBadgeView;
        }

        public void setBadgeView(View badgeView) {
            mNewBadgeView = badgeView;
        }

        public void setBadgeTextView(TextView badgeTextView) {
            mNewBadgeTextView = badgeTextView;
        }

        public TextView getBadgeTextView() {
            return mNewBadgeTextView;
        }

        public void setIconImageView(ImageView iconImageView) {
            mIconImageView = iconImageView;
        }

        public ImageView getIconImageView() {
            return mIconImageView;
        }

        public void setProgressBar(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        public ProgressBar getProgressBar() {
            return mProgressBar;
        }
    }
}
