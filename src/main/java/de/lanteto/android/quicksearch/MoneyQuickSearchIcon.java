/*
 * Builds a quick-search tile for a money category: a square frame sized by getIconSize, a grey
 * circle in stroke mode, the icon bitmap with content padding, and the title text. Each
 * getIconView call inflates a new layout and replaces mContentView, whatever convertView, width
 * and height are passed. Instances restored through the CREATOR carry only what the parent class
 * reads from the Parcel, so their view is built again on demand.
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
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

public class MoneyQuickSearchIcon extends QuickSearchIconAbstract {

	/** Default constructor. */
	public MoneyQuickSearchIcon() {}
	
	/** Constructor needed for Parcel operations
	 * 
	 * @param in the Parcel instance where all the data is read from; written by writeToParcel
	 */
	public MoneyQuickSearchIcon(Parcel in) {
		super(in);
	}
	
	/**
	 * Replaced on every getIconView call, so it refers only to the latest inflated tile.
	 */
	private View mContentView;

	@Override
	public View getIconView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView,
			int width, int height) {

		// A fresh inflation happens each time; convertView is never reused here.
		mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.quicksearch_icon, null);
		
		// inner frame layout size setup
		LinearLayout.LayoutParams innerFrameLayoutParams = (LinearLayout.LayoutParams) mContentView.findViewById(R.id.quicksearch_icon_inner_frame_relative_layout).getLayoutParams();
		// The frame is forced square, with both sides equal to getIconSize.
		innerFrameLayoutParams.width = getIconSize();
		innerFrameLayoutParams.height = innerFrameLayoutParams.width;
		
		// set circle background grey color
		final CircleBackgroundRelativeLayout circleBackground = (CircleBackgroundRelativeLayout)mContentView.findViewById(R.id.quicksearch_icon_circle_background);
		// The circle colour is the fixed name "grey" resolved by QuickSearchIconManager, not this
		// icon's own background colour string.
		circleBackground.setCircleMode(CircleBackgroundRelativeLayout.CIRCLE_MODE_STROKE);
		circleBackground.setCircleColor(QuickSearchIconManager.getBackgroundHexColor("grey"));
		
		// set icon image view drawable
		ImageView iconImageView = (ImageView)mContentView.findViewById(R.id.quicksearch_icon_imageview);
		iconImageView.setImageBitmap(QuickSearchIconManager.getBitmap(this));
		final int padding = getIconContentPadding();
		iconImageView.setPadding(padding, padding, padding, padding);

		// set icon text
		final TextView iconTextView = (TextView) mContentView.findViewById(R.id.quicksearch_icon_textview);
		iconTextView.setText(getTitle());
		// The text size is given in pixels from the shared overall size, so the title matches the
		// other tiles' titles.
		iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
		iconTextView.setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);
		
		return mContentView;
	}

	public static final Parcelable.Creator<MoneyQuickSearchIcon> CREATOR = new Parcelable.Creator<MoneyQuickSearchIcon>() {
		public MoneyQuickSearchIcon createFromParcel(Parcel in) {
			return new MoneyQuickSearchIcon(in);
		}

		public MoneyQuickSearchIcon[] newArray(int size) {
			return new MoneyQuickSearchIcon[size];
		}
	};
}
