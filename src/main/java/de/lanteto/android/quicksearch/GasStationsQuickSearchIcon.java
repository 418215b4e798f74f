/*
 * Shows a quick-search tile for gas stations that can display a current fuel price in place of the
 * standard icon. getIconView builds the layout once, stores a ViewHolder as its tag and loads two
 * scale animations. The multi-query callbacks reuse that view, tag and those animations, so
 * getIconView must run before a callback has any effect. When results arrive, the tile scales
 * down, swaps in the price of the first station for this icon's fuel type or falls back to the
 * standard icon, and scales back up. When an error arrives, it shows the fallback at once.
 */
package de.lanteto.android.quicksearch;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.animation.Flip3dAnimation;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.net.gasstations.GasStationsMultiQuery;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

import java.util.ArrayList;
import java.util.Hashtable;

public class GasStationsQuickSearchIcon extends QuickSearchIconAbstract implements GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener {

	/** Default constructor. */
	public GasStationsQuickSearchIcon() {}
	
	/** Constructor needed for Parcel operations
	 * 
	 * @param in the Parcel instance where all the data is read from; written by writeToParcel
	 */
	public GasStationsQuickSearchIcon(Parcel in) {
		super(in);
	}
	
	/**
	 * Built on the first getIconView call and reused afterwards; until then it is null, and both
	 * query callbacks do nothing.
	 */
	private View mContentView;

	/**
	 * Loaded together with mContentView; the finished callback plays scale-down, switches content,
	 * then plays scale-up.
	 */
	private Animation animationScaleDown;
	private Animation animationScaleUp;
	
	@Override
	public View getIconView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView,
			int width, int height) {
		
		// The layout is built only once per instance; later calls return the same view and ignore
		// convertView, width and height.
		if(mContentView == null) {
			
			// custom gas stations quicksearch icon layout
			mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.gas_stations_quicksearch_icon, null);
			
			// inner frame layout size setup
			LinearLayout.LayoutParams innerFrameLayoutParams_gasStation = (LinearLayout.LayoutParams) mContentView.findViewById(R.id.gas_stations_quicksearch_icon_inner_frame_relative_layout).getLayoutParams();
			// The gas station frame is made square, with getIconSize as the side length.
			innerFrameLayoutParams_gasStation.width = getIconSize();
			innerFrameLayoutParams_gasStation.height = innerFrameLayoutParams_gasStation.width;
			
			//
			// standard quicksearch icon layout start
			//
			
			// inner frame layout size setup
			LinearLayout.LayoutParams innerFrameLayoutParams = (LinearLayout.LayoutParams) mContentView.findViewById(R.id.quicksearch_icon_inner_frame_relative_layout).getLayoutParams();
			// The standard icon frame inside the same layout gets the same square size as the gas
			// station frame.
			innerFrameLayoutParams.width = getIconSize();
			innerFrameLayoutParams.height = innerFrameLayoutParams.width;
			//
			// standard quicksearch icon layout end
			//
			
			final ViewHolder viewHolder = new ViewHolder(mContentView);
			
			// The callbacks and updatePriceView read this tag back instead of searching the view
			// tree again.
			mContentView.setTag(viewHolder);
			
			animationScaleDown = AnimationUtils.loadAnimation(mContentView.getContext(), R.anim.scale_down);
			animationScaleUp = AnimationUtils.loadAnimation(mContentView.getContext(), R.anim.scale_up);
			
			// set icon image view drawable
			ImageView iconImageView = (ImageView)mContentView.findViewById(R.id.quicksearch_icon_imageview);
			iconImageView.setImageBitmap(QuickSearchIconManager.getBitmap(this));
			final int padding_gasStation = getIconContentPadding();
			iconImageView.setPadding(padding_gasStation, padding_gasStation, padding_gasStation, padding_gasStation);
		
			// set circle background color
			final CircleBackgroundRelativeLayout circleBackground = (CircleBackgroundRelativeLayout)mContentView.findViewById(R.id.quicksearch_icon_circle_background);
			// Both circles take their colour from this icon's background colour string, so the
			// price and fallback views share one colour.
			circleBackground.setCircleColor(QuickSearchIconManager.getBackgroundHexColor(getBackgroundColorAsString()));
			
			// set circle background color
			final CircleBackgroundRelativeLayout circleBackground_gasStation = (CircleBackgroundRelativeLayout)mContentView.findViewById(R.id.gas_stations_quicksearch_icon_circle_background);
			circleBackground_gasStation.setCircleColor(QuickSearchIconManager.getBackgroundHexColor(getBackgroundColorAsString()));

			// set title text
			final TextView iconTextView = (TextView) mContentView.findViewById(R.id.quicksearch_icon_textview);
			iconTextView.setText(getTitle());
			iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
			iconTextView.setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);
			
			viewHolder.getFuelTypeLabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
			viewHolder.getFuelTypeLabelTextView().setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);
			
			// The price view receives two sizes derived from the shared text size, the first twice
			// the second; an overall size of 12 gives 24 and 12.
			viewHolder.getGasStationCategoryPriceView().setTextSize(TextUtils.getOverallTextSize() * 2, TextUtils.getOverallTextSize());
		}
		
		return mContentView;
	}

	@Override
	public void onGasStationsMultiQueryFinished(final Hashtable<FuelType, ArrayList<GasStation>> fuelTypesGasStationsMapping) {

		if (mContentView != null) {
			
			// Stops any scale animation still running from an earlier result before the new
			// listener is installed.
			mContentView.clearAnimation();
			// The listener is set anew for each result and captures that result's mapping.
			animationScaleDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Content is swapped while the tile is scaled down; the tile then grows back
					// showing the new content.
					updatePriceView(fuelTypesGasStationsMapping);
					mContentView.startAnimation(animationScaleUp);
				}
			});
			mContentView.startAnimation(animationScaleDown);
		}
	}
	
	@Override
	public void onGasStationsMultiQueryError(String errorMessage, int errorCode) {
		
		if (mContentView != null) {
			
			// Cancels any running scale animation before switching to the fallback.
			mContentView.clearAnimation();
			
			final ViewHolder viewHolder = (ViewHolder) mContentView.getTag();
			viewHolder.getPriceContainer().setVisibility(View.GONE);
			viewHolder.getFallbackContainer().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Needs getIconView to have run, so that mContentView and its ViewHolder tag exist, and needs
	 * a non-null mapping. The fuel type comes from this icon's trade string. The price view is
	 * shown only if that type is valid and its station list is non-empty; otherwise the standard
	 * icon is shown. For example, a mapping that holds the type with an empty list takes the
	 * fallback branch.
	 */
	private void updatePriceView(final Hashtable<FuelType, ArrayList<GasStation>> fuelTypesGasStationsMapping) {
		final ViewHolder viewHolder = (ViewHolder) mContentView.getTag();
		
		final FuelType fuelType = FuelType.getFuelTypeForString(getTrade());
		if(FuelType.INVALID != fuelType && fuelTypesGasStationsMapping.containsKey(fuelType) && fuelTypesGasStationsMapping.get(fuelType).size() > 0) {
			viewHolder.getPriceContainer().setVisibility(View.VISIBLE);
			viewHolder.getFallbackContainer().setVisibility(View.GONE);
			
			// Only the first station in the list is shown, so the order set by the query decides
			// which price appears.
			final GasStation gasStation = fuelTypesGasStationsMapping.get(fuelType).get(0); //get first gas station
			viewHolder.getFuelTypeLabelTextView().setText(fuelType.toHumanReadableString());
			viewHolder.getGasStationCategoryPriceView().setPrice(gasStation, fuelType); //set single fuel type rate
		} else {
			viewHolder.getPriceContainer().setVisibility(View.GONE);
			viewHolder.getFallbackContainer().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param start the start angle at which the rotation must begin
	 * @param end the end angle of the rotation
	 * @param depthZ farthest distance from the viewer during the turn
	 */
	private void rotateView(final float start, final float end, final int depthZ, final Animation.AnimationListener animationListener) {
		// The pivot is the view's centre in pixels: a 200 by 160 view turns about (100, 80), while
		// a view not yet laid out has size 0 and turns about its corner.
		final float centerX = mContentView.getWidth() / 2.0f;
		final float centerY = mContentView.getHeight() / 2.0f;

		final Flip3dAnimation rotateAnimation = new Flip3dAnimation(start, end, centerX, centerY, depthZ);
		// Runs for 400 ms at constant speed and, through setFillAfter, keeps the end angle after
		// finishing.
		rotateAnimation.setDuration(400);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setAnimationListener(animationListener);
		mContentView.startAnimation(rotateAnimation);
	}
	
	/**
	 * Caches the child views that the query callbacks toggle. The fallback container is the
	 * standard icon's root layout, so hiding the price container and showing the fallback gives
	 * the tile the normal icon look.
	 */
	private class ViewHolder {
		
		private RelativeLayout mColorBackgroundRelativeLayout;
		private ViewGroup mPriceContainer;
		private RelativeLayout mFallbackContainer;
		private TextView mFuelTypeLabelTextView;
		private GasStationCategoryPriceView mGasStationCategoryPriceView;
		
		private ViewHolder(final View contentView) {
			setPriceContainer((ViewGroup) contentView.findViewById(R.id.gas_stations_quicksearch_icon_price_container));
			// The label and price view are looked up inside the price container, so that container
			// must be set first.
			setFuelTypeLabelTextView((TextView) mPriceContainer.findViewById(R.id.gas_stations_quicksearch_icon_fuel_label_textview));
			setGasStationCategoryPriceView((GasStationCategoryPriceView) mPriceContainer.findViewById(R.id.gas_stations_quicksearch_icon_price_view));
			setFallbackContainer((RelativeLayout) contentView.findViewById(R.id.quicksearch_icon_root_layout));
		}

		public RelativeLayout getColorBackgroundRelativeLayout() {
			return mColorBackgroundRelativeLayout;
		}

		public void setColorBackgroundRelativeLayout(RelativeLayout mColorBackgroundRelativeLayout) {
			this.mColorBackgroundRelativeLayout = mColorBackgroundRelativeLayout;
		}

		public ViewGroup getPriceContainer() {
			return mPriceContainer;
		}

		public void setPriceContainer(ViewGroup priceContainer) {
			this.mPriceContainer = priceContainer;
		}

		public RelativeLayout getFallbackContainer() {
			return mFallbackContainer;
		}

		public void setFallbackContainer(RelativeLayout fallbackContainer) {
			this.mFallbackContainer = fallbackContainer;
		}

		public TextView getFuelTypeLabelTextView() {
			return mFuelTypeLabelTextView;
		}

		public void setFuelTypeLabelTextView(TextView priceLabelTextView) {
			this.mFuelTypeLabelTextView = priceLabelTextView;
		}
		
		public GasStationCategoryPriceView getGasStationCategoryPriceView() {
			return mGasStationCategoryPriceView;
		}
		
		public void setGasStationCategoryPriceView(
				GasStationCategoryPriceView gasStationCategoryPriceView) {
			this.mGasStationCategoryPriceView = gasStationCategoryPriceView;
		}
	}
	
	/**
	 * Rebuilds an icon through the Parcel constructor; view fields are not read there, so a
	 * restored icon has no view until its next getIconView call.
	 */
	public static final Parcelable.Creator<GasStationsQuickSearchIcon> CREATOR = new Parcelable.Creator<GasStationsQuickSearchIcon>() {
		public GasStationsQuickSearchIcon createFromParcel(Parcel in) {
			return new GasStationsQuickSearchIcon(in);
		}

		public GasStationsQuickSearchIcon[] newArray(int size) {
			return new GasStationsQuickSearchIcon[size];
		}
	};
}
