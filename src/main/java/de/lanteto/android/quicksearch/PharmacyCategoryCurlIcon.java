/*
 * Builds a pharmacy category tile made of two stacked pages and a page-curl view, with a date in
 * the first page's header. getIconView sets up both pages, shows only page one at first and writes
 * the server date into its header. When the startup request finishes, the tile scales down,
 * refreshes that date from the server time and scales back up, which needs getIconView to have run
 * first. The runnable held here hides the curl view and reveals page two.
 */
package de.lanteto.android.quicksearch;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.pagecurl.PageCurlView;
import de.lanteto.android.startup.OnStartupRequestFinishedListener;
import de.lanteto.android.startup.ServerTime;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PharmacyCategoryCurlIcon extends QuickSearchIconAbstract implements OnStartupRequestFinishedListener {

	/** Default constructor. */
	public PharmacyCategoryCurlIcon() {}
	
	/** Constructor needed for Parcel operations
	 * 
	 * @param in the Parcel instance where all the data is read from; written by writeToParcel
	 */
	public PharmacyCategoryCurlIcon(Parcel in) {
		super(in);
	}

	/**
	 * Set only when getIconView receives a null convertView, and returned on every call.
	 */
	private View mConvertView;
	
	private PageCurlView mCurlView;
	private View mPharmacyTilePageOneView;
	private View mPharmacyTilePageTwoView;
	private TextView mPageOneHeaderTextView;
	private TextView mPageTwoHeaderTextView;
	
	private Animation animationScaleDown;
	private Animation animationScaleUp;
	
	private final Handler mTouchHandler = new Handler();
	
	private final int TOUCH_MOVE_SEND_DELAY = 100;
	
	private final Handler mHideCurlViewHandler = new Handler();
	/**
	 * Hides the curl view and shows page two; it relies on both views having been set by
	 * getIconView.
	 */
	private final Runnable mHideCurlViewRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			mCurlView.setVisibility(View.INVISIBLE);
			mPharmacyTilePageTwoView.setVisibility(View.VISIBLE);
		}
	};
	
	private final int HIDE_CURL_VIEW_DELAY = 1000;

	@Override
	public View getIconView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView,
			int width, int height) {

		// Setup runs only for a null convertView; otherwise the previously built mConvertView is
		// returned unchanged.
		if(convertView == null) {

			mConvertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.pharmacy_catergory_curl_icon, null);
			
			// inner frame layout size setup
			LinearLayout.LayoutParams innerFrameLayoutParams = (LinearLayout.LayoutParams) mConvertView.findViewById(R.id.page_curl_icon_inner_frame_relative_layout).getLayoutParams();
			innerFrameLayoutParams.width = getIconSize();
			innerFrameLayoutParams.height = innerFrameLayoutParams.width;
			
			// set circle background color
			final CircleBackgroundRelativeLayout circleBackground = (CircleBackgroundRelativeLayout)mConvertView.findViewById(R.id.quicksearch_icon_circle_background);
			// The circle is drawn in stroke mode with a fixed red colour.
			circleBackground.setCircleMode(CircleBackgroundRelativeLayout.CIRCLE_MODE_STROKE);
			circleBackground.setCircleColor(QuickSearchIconManager.getBackgroundHexColor("red"));
			
			//
			// animation start
			//
			animationScaleDown = AnimationUtils.loadAnimation(mConvertView.getContext(), R.anim.scale_down);
			animationScaleUp = AnimationUtils.loadAnimation(mConvertView.getContext(), R.anim.scale_up);
			//
			// animation end
			//
			
			//
			// curling container view start
			//
			mCurlView = (PageCurlView) mConvertView.findViewById(R.id.page_curl_curlview);
			
			//
			// first page view
			//
			mPharmacyTilePageOneView = mConvertView.findViewById(R.id.pharmacy_category_icon_page_one);
			// The image and text containers on both pages get the same padding.
			final int padding_pharmacyService = getIconContentPadding();
			mPharmacyTilePageOneView.findViewById(R.id.pharmacy_category_icon_image_and_text_container).setPadding(padding_pharmacyService, padding_pharmacyService, padding_pharmacyService, padding_pharmacyService); // relative image and text container
			mPageOneHeaderTextView = ((TextView) mPharmacyTilePageOneView.findViewById(R.id.pharmacy_category_icon_header_textview));
			// Page one's header is about a tenth smaller than the shared size, but never below
			// TextUtils.sMinTextSize; an overall size of 30 gives 30 - 3 = 27, unless sMinTextSize
			// is larger.
			mPageOneHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(TextUtils.getOverallTextSize() - TextUtils.getOverallTextSize() / 10, TextUtils.sMinTextSize));
			((ImageView) mPharmacyTilePageOneView.findViewById(R.id.pharmacy_category_icon_imageview)).setImageBitmap(QuickSearchIconManager.getBitmap(this));
			
			//
			// second page view
			//
			mPharmacyTilePageTwoView = mConvertView.findViewById(R.id.pharmacy_category_icon_page_two);
			mPharmacyTilePageTwoView.findViewById(R.id.pharmacy_category_icon_image_and_text_container).setPadding(padding_pharmacyService, padding_pharmacyService, padding_pharmacyService, padding_pharmacyService); // relative image and text container
			mPageTwoHeaderTextView = ((TextView) mPharmacyTilePageTwoView.findViewById(R.id.pharmacy_category_icon_header_textview));
			mPageTwoHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
			((ImageView) mPharmacyTilePageTwoView.findViewById(R.id.pharmacy_category_icon_imageview)).setImageBitmap(QuickSearchIconManager.getBitmap(this));
			
			//
			// initial visibility setup for page curling and non curling views
			//
			mCurlView.setVisibility(View.INVISIBLE);
			mPharmacyTilePageOneView.setVisibility(View.VISIBLE);
			mPharmacyTilePageTwoView.setVisibility(View.INVISIBLE);
			
			// 
			// curling container view end
			//
			
			final TextView iconTextView = (TextView) mConvertView.findViewById(R.id.page_curl_icon_textview);
			iconTextView.setText(getTitle());
			iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
			iconTextView.setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);
			
			// Fills page one's header with the server date; if no server time is known yet, the
			// header keeps its layout text until startupRequestFinished updates it.
			updateDateInTextView(mPageOneHeaderTextView, false);
		}
		
		return mConvertView;
	}
	
	/**
	 * Writes a two-digit day, a dot, a two-digit month and a dot into the given view, using the
	 * default time zone. With useActualDate the device clock is used. Otherwise the server
	 * timestamp, given in seconds, is multiplied by 1000 to get milliseconds, so 60 becomes 60000.
	 * A server time of zero or less leaves the text unchanged.
	 */
	public void updateDateInTextView(final TextView pharmacyHeaderTextView, final boolean useActualDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.", Locale.GERMANY);
      
		long servertime = ServerTime.getInstance().getServerTimeAsTimestamp();
		
		if(useActualDate) {
			String currentDateandTime = sdf.format(new Date());
			pharmacyHeaderTextView.setText(currentDateandTime);
		} else if (servertime > 0L) {
			// server time is given in seconds
			String currentDateandTime = sdf.format(new Date(1000L * servertime));
			pharmacyHeaderTextView.setText(currentDateandTime);
		}
	}

	@Override
	public void startupRequestFinished() {
		// Needs getIconView to have run, because both animations and mConvertView are set there;
		// the listener is replaced on each call.
		animationScaleDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The date changes while the tile is shrunk, and the tile then grows back showing
				// it.
				updateDateInTextView(mPageOneHeaderTextView, false);
				mConvertView.startAnimation(animationScaleUp);
			}
		});
		mConvertView.startAnimation(animationScaleDown);
	}
	
	/**
	 * Restores through the Parcel constructor; views are not read from the parcel and the handlers
	 * are created fresh, so a restored icon has no view until getIconView runs with a null
	 * convertView.
	 */
	public static final Parcelable.Creator<PharmacyCategoryCurlIcon> CREATOR = new Parcelable.Creator<PharmacyCategoryCurlIcon>() {
		public PharmacyCategoryCurlIcon createFromParcel(Parcel in) {
			return new PharmacyCategoryCurlIcon(in);
		}

		public PharmacyCategoryCurlIcon[] newArray(int size) {
			return new PharmacyCategoryCurlIcon[size];
		}
	};
}
