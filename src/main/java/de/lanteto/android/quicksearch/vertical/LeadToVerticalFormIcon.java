/*
 * Builds a parcelable quick search icon that opens a lead form: it carries a form URL, adds the
 * currently resolved city and zip code to it on request, and inflates its circular icon view once
 * and then reuses it. The Parcel constructor and writeToParcel must keep the same field order,
 * with the superclass data first and mFormUrl last. getIconView creates the ViewHolder that
 * getIconImageView and getProgressBar read through, so those two accessors depend on getIconView
 * having run first.
 */
package de.lanteto.android.quicksearch.vertical;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.Address;
import de.lanteto.android.quicksearch.QuickSearchIconAbstract;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

/**
 * @brief Represents the quicksearch icon for leads.
 *
 */
public class LeadToVerticalFormIcon extends VerticalQuickSearchIconAbstract {

    /**
     * The inflated view is cached after the first getIconView call. Later calls return it
     * unchanged and ignore convertView, width and height.
     */
    private View mContentView;

    /**
     * Base form address as set from the catalogue data. getFormUrl builds on a local copy of the
     * reference, so address parameters never pile up across calls.
     */
    private String mFormUrl;

    private ViewHolder mHolder;

    public static final Parcelable.Creator<LeadToVerticalFormIcon> CREATOR = new Parcelable.Creator<LeadToVerticalFormIcon>() {
        public LeadToVerticalFormIcon createFromParcel(Parcel in) {
            return new LeadToVerticalFormIcon(in);
        }

        public LeadToVerticalFormIcon[] newArray(int size) {
            return new LeadToVerticalFormIcon[size];
        }
    };

    /**
     * The superclass reads its fields from the parcel first; mFormUrl is read after them.
     */
    public LeadToVerticalFormIcon(Parcel in) {
        super(in);
        mFormUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields, matching the read order in the Parcel constructor.
        dest.writeString(mFormUrl);
    }

    /**
     * Marks the icon as the vertical lead-to-form type. The form URL stays null until setFormUrl
     * is called.
     */
    public LeadToVerticalFormIcon() {
        setIconType(QuickSearchIconAbstract.IconType.VERTICAL_LEAD_TO_FORM);
    }

    public void setFormUrl(String url) {
        this.mFormUrl = url;
    }

    public String getFormUrl() {
        String url = mFormUrl;

        // add address data to formUrl
        Address address = QuickSearchVerticalAddressManager.getInstance().getAddress();
        // Address parameters are added only when a city has been resolved. The zip code is added
        // only together with a city and only if it is all digits. For example, a base URL without
        // '?' with city X and zip 12345 becomes base?&city=X&zipcode=12345, while a zip containing
        // a letter is left out.
        if (address != null && !StringUtils.isNullOrEmpty(address.getCity(), true)) {
            // A '?' is added only if none is present, and each parameter is then appended with a
            // leading '&'.
            if (!url.contains("?")) {
                url += "?";
            }
            url += "&city=" + StringUtils.urlEncode(address.getCity());

            if (!StringUtils.isNullOrEmpty(address.getZipCode(), true) && TextUtils.isDigitsOnly(address.getZipCode())) {
                url += "&zipcode=" + StringUtils.urlEncode(address.getZipCode());
            }
        }

        return url;
    }

    @Override
    public View getIconView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, int width, int height) {
        // Returning the cached view keeps one view per icon instance, so the layout setup below
        // runs only once.
        if (mContentView != null) {
            return mContentView;
        }

        mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.lead_to_vertical_form_icon, null);

        RelativeLayout quickSearchIconInnerFrame = (RelativeLayout) mContentView.findViewById(R.id.lead_to_vertical_form_icon_inner_frame_relative_layout);
        // The inner frame is sized to a square of getIconSize pixels. The cast requires its parent
        // in the layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) quickSearchIconInnerFrame.getLayoutParams();
        lp.width = getIconSize();
        lp.height = lp.width;

        // cache some views
        mHolder = new ViewHolder(mContentView);
        // mHolder must exist before anything calls getIconImageView or getProgressBar, because
        // both read through it.
        mContentView.setTag(mHolder);

        int imagePadding = getIconContentPadding();
        mHolder.getIconImageView().setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

        // load icon image
        loadIconImage();

        // draw circle icon background
        CircleBackgroundRelativeLayout circleBackgroundRelativeLayout = (CircleBackgroundRelativeLayout) mContentView.findViewById(R.id.lead_to_vertical_form_icon_circle_background);
        circleBackgroundRelativeLayout.setCircleColor(getBackgroundColor());

        TextView iconLabelTextView = (TextView) mContentView.findViewById(R.id.lead_to_vertical_form_icon_textview);
        iconLabelTextView.setText(getTitle());

        // The text size is an app-wide value in pixels, which is why COMPLEX_UNIT_PX is used
        // below.
        float textSize = de.lanteto.android.utils.TextUtils.getOverallTextSize();

        iconLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        iconLabelTextView.setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);

        return mContentView;
    }

    /**
     * Caches the image view and progress bar found in the inflated layout, so the overrides below
     * avoid repeated lookups.
     */
    private class ViewHolder {

        private ImageView mIconImageView;

        private ProgressBar mProgressBar;

        private ViewHolder(View contentView) {
            setIconImageView((ImageView) contentView.findViewById(R.id.lead_to_vertical_form_icon_imageview));
            setProgressBar((ProgressBar) contentView.findViewById(R.id.lead_to_vertical_form_icon_progress_bar));
        }

        public void setIconImageView(ImageView imageView) {
            mIconImageView = imageView;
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

    @Override
    protected ImageView getIconImageView() {
        // Valid only after getIconView has created mHolder.
        return mHolder.getIconImageView();
    }

    @Override
    protected ProgressBar getProgressBar() {
        return mHolder.getProgressBar();
    }
}
