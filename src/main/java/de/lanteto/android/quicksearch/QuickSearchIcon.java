/*
 * Standard quick-search tile: it inflates a layout with a circular coloured background, a bitmap
 * icon and a title label. Their sizes come from the cell and display metrics that
 * QuickSearchIconAbstract computes. CREATOR rebuilds a tile from a Parcel through the base class's
 * field order.
 */
package de.lanteto.android.quicksearch;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

public class QuickSearchIcon extends QuickSearchIconAbstract {

    /**
     * Overwritten by every getIconView call, so it holds only the most recently built view.
     */
    private View mContentView;

    /**
     * All fields are left at their defaults here and filled in through the base class setters.
     */
    public QuickSearchIcon() {

    }

    public QuickSearchIcon(Parcel in) {
        super(in);
    }

    @Override
    public View getIconView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, int width, int height) {
        LogWrapper.d(QuickSearchIcon.class.getSimpleName(), "getIconView(): convertView = " + convertView);

        // Inflating with a null root drops the layout root's layout params; the adapter sets grid
        // cell params on the returned view afterwards.
        mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.quicksearch_icon, null);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentView.findViewById(R.id.quicksearch_icon_inner_frame_relative_layout).getLayoutParams();
        // The frame is square, with a side equal to getIconSize(). That size depends on the cell
        // dimensions stored by getView, so this method should be reached through getView.
        layoutParams.width = getIconSize();
        layoutParams.height = layoutParams.width;

        ImageView iconImageView = (ImageView) mContentView.findViewById(R.id.quicksearch_icon_imageview);
        iconImageView.setImageBitmap(QuickSearchIconManager.getBitmap(this));
        // The padding is 1.5% of the display's longer side, for example 28 px on a 1920 px
        // display, and is the same on all four sides.
        int imagePadding = getIconContentPadding();
        iconImageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

        CircleBackgroundRelativeLayout circleBackgroundView = (CircleBackgroundRelativeLayout) mContentView.findViewById(R.id.quicksearch_icon_circle_background);
        circleBackgroundView.setCircleColor(QuickSearchIconManager.getBackgroundHexColor(getBackgroundColorAsString()));

        TextView iconLabelTextView = (TextView) mContentView.findViewById(R.id.quicksearch_icon_textview);
        iconLabelTextView.setText(getTitle());
        // COMPLEX_UNIT_PX makes the value from TextUtils count as raw pixels, not scaled units.
        iconLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        iconLabelTextView.setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);

        return mContentView;
    }

    /**
     * Parcelable requires this field; createFromParcel uses the Parcel constructor, which reads
     * fields in the order writeToParcel wrote them.
     */
    public final static Parcelable.Creator<QuickSearchIcon> CREATOR = new Parcelable.Creator<QuickSearchIcon>() {
        public QuickSearchIcon createFromParcel(Parcel source) {
            return new QuickSearchIcon(source);
        }

        public QuickSearchIcon[] newArray(int size) {
            return new QuickSearchIcon[size];
        }
    };
}
