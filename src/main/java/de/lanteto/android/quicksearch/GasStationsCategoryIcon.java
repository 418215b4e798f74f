/*
 * Builds a quick-search icon that shows current fuel prices for three fuel types in a horizontally
 * scrolling strip, with a fallback layout when no price can be shown. getIconView inflates and
 * sizes the layout, caches its child views in a ViewHolder stored as the root's tag, and loads two
 * scale animations; the query callbacks read that state, so getIconView has to run before them.
 * When the multi-query finishes, the view scales down, updatePriceViews fills one container per
 * fuel type from the first station in each list, and the view scales back up. With two or more
 * prices, a copy of the first shown price is filled in and MarqueeAnimation scrolls the strip in a
 * loop; on a query error the price strip is hidden and the fallback layout shown. The class is
 * also Parcelable, and restoring it goes through the superclass's Parcel constructor.
 */
package de.lanteto.android.quicksearch;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.net.gasstations.GasStationsMultiQuery;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

import java.util.ArrayList;
import java.util.Hashtable;

public class GasStationsCategoryIcon extends QuickSearchIconAbstract implements
        GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener {

    /**
     * Rebuilds icons from a Parcel through the Parcel constructor, which only calls the
     * superclass; the view and animation fields below start out null and are filled again by
     * getIconView.
     */
    public static final Parcelable.Creator<GasStationsCategoryIcon> CREATOR
            = new Parcelable.Creator<GasStationsCategoryIcon>() {
        public GasStationsCategoryIcon createFromParcel(Parcel in) {
            return new GasStationsCategoryIcon(in);
        }

        public GasStationsCategoryIcon[] newArray(int size) {
            return new GasStationsCategoryIcon[size];
        }
    };

    /**
     * The running marquee, or null when none runs; stopAnimation stops it and resets it to null.
     */
    private MarqueeAnimation mMarqueeAnimation;
    /**
     * Root of the layout most recently inflated by getIconView; its tag holds the ViewHolder, and
     * both query callbacks do nothing while it is null.
     */
    private View mContentView;
    /**
     * Loaded in getIconView; onGasStationsMultiQueryFinished plays scale-down, swaps the prices
     * when it ends, then plays scale-up.
     */
    private Animation animationScaleDown;
    private Animation animationScaleUp;
    /**
     * Width given to every price container, stored at the end of getIconView; updatePriceViews
     * multiplies it by the number of visible prices to get the marquee's scroll distance.
     */
    private int mContainerWidth;

    public GasStationsCategoryIcon() {
        super();
    }

    public GasStationsCategoryIcon(Parcel in) {
        super(in);
    }

    /**
     * Inflates a new layout on every call and ignores convertView, width and height; mContentView
     * is replaced each time, so later query results update only the view returned last.
     */
    @Override
    public View getIconView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
                            View convertView, int width, int height) {
        // Inflated without a parent, so the children's LinearLayout params read below come from
        // the layout file and can be edited in place.
        mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get())
                .inflate(R.layout.gas_stations_category_icon, null);

        int iconSize = getIconSize();
        LogWrapper.d("GasStationCategoryIcon", "iconSize = " + iconSize);

        // Both inner frames are made square at the icon size; the casts require their parents to
        // be LinearLayouts.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
                .findViewById(R.id.gas_stations_category_icon_inner_frame_relative_layout)
                .getLayoutParams();
        lp.width = iconSize;
        lp.height = iconSize;

        lp = (LinearLayout.LayoutParams) mContentView
                .findViewById(R.id.quicksearch_icon_inner_frame_relative_layout)
                .getLayoutParams();
        lp.width = iconSize;
        lp.height = iconSize;

        final ViewHolder viewHolder = new ViewHolder(mContentView);
        mContentView.setTag(viewHolder);

        // Price digits are 40% of the icon size and the decimals a third of that, in integer
        // arithmetic: iconSize 100 gives 40 px and 13 px.
        int fuelLabelTextSize = iconSize * 40 / 100;
        int decimalsTextSize = fuelLabelTextSize / 3;

        // Each container is as wide as the larger of the icon size and the widest price or fuel
        // label, e.g. iconSize 100 with a measured minimum of 120 gives 120.
        int containerWidth = iconSize;
        int tmpContainerWidth = getPriceContainerMinimumWidth(baseFragmentActivityWeakReference, fuelLabelTextSize, decimalsTextSize);
        if (tmpContainerWidth > containerWidth) {
            containerWidth = tmpContainerWidth;
        }

        // Kept in fields because the query callbacks need them; a callback arriving before
        // getIconView would find them null.
        animationScaleDown = AnimationUtils.loadAnimation(mContentView.getContext(), R.anim.scale_down);
        animationScaleUp = AnimationUtils.loadAnimation(mContentView.getContext(), R.anim.scale_up);

        // All three fuel containers get the same label size, price sizes, background colour and
        // width, which keeps every price slot mContainerWidth wide for the marquee's distance.
        viewHolder.getSuperE5LabelTextView().setText(FuelType.SUPER_E5.toHumanReadableString());
        viewHolder.getSuperE5LabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        viewHolder.getSuperE5GasStationCategoryPriceView().setTextSize(fuelLabelTextSize, decimalsTextSize);
        viewHolder.getSuperE5Container().setBackgroundColor(QuickSearchIconManager.getBackgroundHexColor(getBackgroundColorAsString()));
        viewHolder.getSuperE5Container().getLayoutParams().width = containerWidth;
        viewHolder.getSuperE10LabelTextView().setText(FuelType.SUPER_E10.toHumanReadableString());
        viewHolder.getSuperE10LabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        viewHolder.getSuperE10GasStationCategoryPriceView().setTextSize(fuelLabelTextSize, decimalsTextSize);
        viewHolder.getSuperE10Container().setBackgroundColor(QuickSearchIconManager.getBackgroundHexColor(getBackgroundColorAsString()));
        viewHolder.getSuperE10Container().getLayoutParams().width = containerWidth;
        viewHolder.getDieselLabelTextView().setText(FuelType.DIESEL.toHumanReadableString());
        viewHolder.getDieselLabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        viewHolder.getDieselGasStationCategoryPriceView().setTextSize(fuelLabelTextSize, decimalsTextSize);
        viewHolder.getDieselContainer().setBackgroundColor(QuickSearchIconManager.getBackgroundHexColor(getBackgroundColorAsString()));
        viewHolder.getDieselContainer().getLayoutParams().width = containerWidth;

        // The duplicate container gets no label text here; updatePriceViews sets it to whichever
        // fuel type is shown first.
        viewHolder.getFirstPriceDuplicateLabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        viewHolder.getFirstPriceDuplicateGasStationCategoryPriceView().setTextSize(fuelLabelTextSize, decimalsTextSize);
        viewHolder.getFirstPriceDuplicateContainer().setBackgroundColor(QuickSearchIconManager.getBackgroundHexColor(getBackgroundColorAsString()));
        viewHolder.getFirstPriceDuplicateContainer().getLayoutParams().width = containerWidth;

        // The following views belong to the fallback icon layout; each lookup is null-checked, so
        // the layout may leave any of them out.
        View view = mContentView.findViewById(R.id.quicksearch_icon_imageview);
        if(view != null) {
            ((ImageView) view).setImageBitmap(QuickSearchIconManager.getBitmap(this));
            int padding = getIconContentPadding();
            ((ImageView) view).setPadding(padding, padding, padding, padding);
        }

        view = mContentView.findViewById(R.id.quicksearch_icon_circle_background);
        if(view != null) {
            ((CircleBackgroundRelativeLayout)view).setCircleColor(QuickSearchIconManager.getBackgroundHexColor(getBackgroundColorAsString()));
        }

        view = mContentView.findViewById(R.id.quicksearch_icon_textview);
        if(view != null) {
            ((TextView) view).setText(getTitle());
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
            view.setPadding(0,  getIconLabelTextViewTopPadding(), 0, 0);
        }

        // The label under the price strip shows the same title with the same size and padding as
        // the fallback label.
        view = mContentView.findViewById(R.id.gas_stations_category_icon_label_textview);
        if(view != null) {
            ((TextView) view).setText(getTitle());
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
            view.setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);
        }

        // Stored only after the width has been applied to all containers, so the marquee distance
        // matches what is laid out.
        mContainerWidth = containerWidth;

        return mContentView;
    }

    /**
     * Starts from the price view's minimum width and widens it to the widest human-readable label
     * of every FuelType value; if the activity is not accessible, only the price width counts.
     * Labels that are null are skipped.
     */
    private int getPriceContainerMinimumWidth(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
                                              int fuelLabelTextSize, int decimalsTextSize) {
        int containerWidth = GasStationCategoryPriceView.getMinimumWidth(baseFragmentActivityWeakReference, fuelLabelTextSize, decimalsTextSize);

        if (baseFragmentActivityWeakReference.isActivityAccessible()) {
            //determine width of the fuel labels
            FuelType[] values = FuelType.values();
            for (int i = 0; i < values.length; i++) {

                // A throwaway TextView with the labels' text size supplies a configured Paint;
                // getTextBounds gives the tight pixel bounds of the string, e.g. a 90 px label
                // against an 80 px price minimum yields 90.
                TextView textView = new TextView(baseFragmentActivityWeakReference.get());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());

                String text = values[i].toHumanReadableString();
                Rect rect = new Rect();
                Paint paint = textView.getPaint();

                if (text != null) {
                    paint.getTextBounds(text, 0, text.length(), rect);
                    if (containerWidth < rect.width()) {
                        containerWidth = rect.width();
                    }
                }
            }
        }
        return containerWidth;
    }

    /**
     * Stops the marquee and any view animation first, then scales down; the prices are replaced
     * only once scale-down ends, so the content changes while shrunk, and scale-up follows. The
     * listener is set anew on each call and captures this call's mapping.
     */
    @Override
    public void onGasStationsMultiQueryFinished(final Hashtable<FuelType, ArrayList<GasStation>> fuelTypesGasStationsMapping) {
        if (mContentView != null) {
            stopAnimation();
            mContentView.clearAnimation();
            animationScaleDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updatePriceViews(fuelTypesGasStationsMapping);
                    mContentView.startAnimation(animationScaleUp);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mContentView.startAnimation(animationScaleDown);
        }
    }

    /**
     * Switches to the fallback layout at once, without the scale animations; the marquee is
     * stopped first so it no longer scrolls the hidden strip.
     */
    @Override
    public void onGasStationsMultiQueryError(String errorMessage, int errorCode) {
        if (mContentView != null) {
            ViewHolder viewHolder = (ViewHolder) mContentView.getTag();
            stopAnimation();
            viewHolder.getPriceContainer().setVisibility(View.GONE);
            viewHolder.getFallbackContainer().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks SUPER_E5, SUPER_E10 and DIESEL in that order; a fuel type's container is shown only
     * when the mapping has a non-empty list for it, and then shows that list's first station. A
     * null mapping hides all three and leads to the fallback layout.
     */
    private void updatePriceViews(final Hashtable<FuelType, ArrayList<GasStation>> fuelTypesGasStationsMapping) {
        ViewHolder viewHolder = (ViewHolder) mContentView.getTag();

        int containersVisible = 0;
        // INVALID means no fuel type has been shown yet; the first type with data claims the
        // duplicate slot and later types leave it unchanged.
        FuelType duplicateFuelType = FuelType.INVALID;
        GasStation duplicateGasStation = null;
        if (fuelTypesGasStationsMapping != null
                && fuelTypesGasStationsMapping.containsKey(FuelType.SUPER_E5)
                && fuelTypesGasStationsMapping.get(FuelType.SUPER_E5).size() > 0) {
            // Only index 0 is used; the query is expected to put the relevant station first in
            // each list.
            GasStation gasStation = fuelTypesGasStationsMapping.get(FuelType.SUPER_E5).get(0);
            duplicateFuelType = FuelType.SUPER_E5;
            duplicateGasStation = gasStation;

            viewHolder.getSuperE5Container().setVisibility(View.VISIBLE);
            ++containersVisible;
            viewHolder.getSuperE5GasStationCategoryPriceView().setPrice(gasStation, FuelType.SUPER_E5);
        } else {
            viewHolder.getSuperE5Container().setVisibility(View.GONE);
        }

        if (fuelTypesGasStationsMapping != null
                && fuelTypesGasStationsMapping.containsKey(FuelType.SUPER_E10)
                && fuelTypesGasStationsMapping.get(FuelType.SUPER_E10).size() > 0) {
            GasStation gasStation = fuelTypesGasStationsMapping.get(FuelType.SUPER_E10).get(0);
            if (duplicateFuelType == FuelType.INVALID) {
                duplicateFuelType = FuelType.SUPER_E10;
                duplicateGasStation = gasStation;
            }
            viewHolder.getSuperE10Container().setVisibility(View.VISIBLE);
            ++containersVisible;
            viewHolder.getSuperE10GasStationCategoryPriceView().setPrice(gasStation, FuelType.SUPER_E10);
        } else {
            viewHolder.getSuperE10Container().setVisibility(View.GONE);
        }

        if (fuelTypesGasStationsMapping != null
                && fuelTypesGasStationsMapping.containsKey(FuelType.DIESEL)
                && fuelTypesGasStationsMapping.get(FuelType.DIESEL).size() > 0) {
            GasStation gasStation = fuelTypesGasStationsMapping.get(FuelType.DIESEL).get(0);
            if (duplicateFuelType == FuelType.INVALID) {
                duplicateFuelType = FuelType.DIESEL;
                duplicateGasStation = gasStation;
            }
            viewHolder.getDieselContainer().setVisibility(View.VISIBLE);
            ++containersVisible;
            viewHolder.getDieselGasStationCategoryPriceView().setPrice(gasStation, FuelType.DIESEL);
        } else {
            viewHolder.getDieselContainer().setVisibility(View.GONE);
        }

        // Reached when the query succeeded but no fuel type had any station.
        if (containersVisible == 0) {
            //api call but no data => show error fallback view
            viewHolder.getPriceContainer().setVisibility(View.GONE);
            viewHolder.getFallbackContainer().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getPriceContainer().setVisibility(View.VISIBLE);
            viewHolder.getFallbackContainer().setVisibility(View.GONE);
            // A single price stays still with the duplicate hidden; with more, the duplicate
            // repeats the first shown price. Example: three prices with containers 120 px wide
            // scroll 360 px over 7500 ms.
            if (containersVisible > 1) {
                viewHolder.getFirstPriceDuplicateContainer().setVisibility(View.VISIBLE);
                viewHolder.getFirstPriceDuplicateLabelTextView().setText(duplicateFuelType.toHumanReadableString());
                viewHolder.getFirstPriceDuplicateGasStationCategoryPriceView().setPrice(duplicateGasStation, duplicateFuelType);

                // Distance and duration both scale with the number of prices, so every price gets
                // 2500 ms regardless of how many are shown.
                startAnimation(viewHolder.getMarqueeScrollView(), mContainerWidth * containersVisible, containersVisible * 2500);
            } else {
                viewHolder.getFirstPriceDuplicateContainer().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces mMarqueeAnimation without stopping the old one; the only caller is reached from
     * onGasStationsMultiQueryFinished, which has already called stopAnimation.
     */
    private void startAnimation(View animatedView, int scrollWidth, int durationTime) {
        mMarqueeAnimation = new MarqueeAnimation(animatedView, scrollWidth, durationTime);
        mMarqueeAnimation.start();
    }

    /**
     * stop only clears the run flag, so an already-posted frame still runs once more and then
     * posts no further frame; resetting the field lets the next startAnimation begin fresh.
     */
    private void stopAnimation() {
        if (mMarqueeAnimation != null) {
            mMarqueeAnimation.stop();
            mMarqueeAnimation = null;
        }
    }

    /**
     * Caches the view lookups for one inflated layout; each fuel container reuses the same child
     * ids, so labels and price views are looked up inside their own container rather than from the
     * root.
     */
    private class ViewHolder {

        private ViewGroup mPriceContainer;
        private LinearLayout mMarqueeScrollView;
        private RelativeLayout mFallbackContainer;

        private LinearLayout mSuperE5Container;
        private TextView mSuperE5LabelTextView;
        private GasStationCategoryPriceView mSuperE5GasStationCategoryPriceView;

        private LinearLayout mSuperE10Container;
        private TextView mSuperE10LabelTextView;
        private GasStationCategoryPriceView mSuperE10GasStationCategoryPriceView;

        private LinearLayout mDieselContainer;
        private TextView mDieselLabelTextView;
        private GasStationCategoryPriceView mDieselGasStationCategoryPriceView;

        private LinearLayout mFirstPriceDuplicateContainer;
        private TextView mFirstPriceDuplicateLabelTextView;
        private GasStationCategoryPriceView mFirstPriceDuplicateGasStationCategoryPriceView;

        private ViewHolder(View contentView) {
            setPriceContainer((ViewGroup) contentView.findViewById(R.id.gas_stations_category_icon_price_container));
            setMarqueeScrollView((LinearLayout) contentView.findViewById(R.id.gas_stations_category_icon_scrollview));

            setSuperE5Container((LinearLayout) contentView.findViewById(R.id.gas_stations_category_icon_super_e5_container));
            setSuperE5LabelTextView((TextView) mSuperE5Container.findViewById(R.id.gas_stations_category_price_container_fuel_label_textview));
            setSuperE5GasStationCategoryPriceView((GasStationCategoryPriceView) mSuperE5Container.findViewById(R.id.gas_stations_category_price_container_price_view));

            setSuperE10Container((LinearLayout) contentView.findViewById(R.id.gas_stations_category_icon_super_e10_container));
            setSuperE10LabelTextView((TextView) mSuperE10Container.findViewById(R.id.gas_stations_category_price_container_fuel_label_textview));
            setSuperE10GasStationCategoryPriceView((GasStationCategoryPriceView) mSuperE10Container.findViewById(R.id.gas_stations_category_price_container_price_view));

            setDieselContainer((LinearLayout) contentView.findViewById(R.id.gas_stations_category_icon_diesel_container));
            setDieselLabelTextView((TextView) mDieselContainer.findViewById(R.id.gas_stations_category_price_container_fuel_label_textview));
            setDieselGasStationCategoryPriceView((GasStationCategoryPriceView) mDieselContainer.findViewById(R.id.gas_stations_category_price_container_price_view));

            setFirstPriceDuplicateContainer((LinearLayout) contentView.findViewById(R.id.gas_stations_category_icon_first_price_duplicate_container));
            setFirstPriceDuplicateLabelTextView((TextView) mFirstPriceDuplicateContainer.findViewById(R.id.gas_stations_category_price_container_fuel_label_textview));
            setFirstPriceDuplicateGasStationCategoryPriceView((GasStationCategoryPriceView) mFirstPriceDuplicateContainer.findViewById(R.id.gas_stations_category_price_container_price_view));

            // Looked up through the outer mContentView rather than contentView; both are the same
            // view because getIconView constructs the holder with mContentView.
            setFallbackContainer((RelativeLayout) mContentView.findViewById(R.id.quicksearch_icon_root_layout));
        }

        /**
         * The accessors below only read and write the fields; the setters are called only from the
         * constructor.
         */
        public ViewGroup getPriceContainer() {
            return mPriceContainer;
        }

        public void setPriceContainer(ViewGroup priceContainer) {
            mPriceContainer = priceContainer;
        }

        public LinearLayout getMarqueeScrollView() {
            return mMarqueeScrollView;
        }

        public void setMarqueeScrollView(LinearLayout marqueeScrollView) {
            mMarqueeScrollView = marqueeScrollView;
        }

        public RelativeLayout getFallbackContainer() {
            return mFallbackContainer;
        }

        public void setFallbackContainer(RelativeLayout fallbackContainer) {
            mFallbackContainer = fallbackContainer;
        }

        public LinearLayout getSuperE5Container() {
            return mSuperE5Container;
        }

        public void setSuperE5Container(LinearLayout superE5Container) {
            mSuperE5Container = superE5Container;
        }

        public TextView getSuperE5LabelTextView() {
            return mSuperE5LabelTextView;
        }

        public void setSuperE5LabelTextView(TextView superE5LabelTextView) {
            mSuperE5LabelTextView = superE5LabelTextView;
        }

        public GasStationCategoryPriceView getSuperE5GasStationCategoryPriceView() {
            return mSuperE5GasStationCategoryPriceView;
        }

        public void setSuperE5GasStationCategoryPriceView(GasStationCategoryPriceView superE5GasStationCategoryPriceView) {
            mSuperE5GasStationCategoryPriceView = superE5GasStationCategoryPriceView;
        }

        public LinearLayout getSuperE10Container() {
            return mSuperE10Container;
        }

        public void setSuperE10Container(LinearLayout superE10Container) {
            mSuperE10Container = superE10Container;
        }

        public TextView getSuperE10LabelTextView() {
            return mSuperE10LabelTextView;
        }

        public void setSuperE10LabelTextView(TextView superE10LabelTextView) {
            mSuperE10LabelTextView = superE10LabelTextView;
        }

        public GasStationCategoryPriceView getSuperE10GasStationCategoryPriceView() {
            return mSuperE10GasStationCategoryPriceView;
        }

        public void setSuperE10GasStationCategoryPriceView(GasStationCategoryPriceView superE10GasStationCategoryPriceView) {
            mSuperE10GasStationCategoryPriceView = superE10GasStationCategoryPriceView;
        }

        public LinearLayout getDieselContainer() {
            return mDieselContainer;
        }

        public void setDieselContainer(LinearLayout dieselContainer) {
            mDieselContainer = dieselContainer;
        }

        public TextView getDieselLabelTextView() {
            return mDieselLabelTextView;
        }

        public void setDieselLabelTextView(TextView dieselLabelTextView) {
            mDieselLabelTextView = dieselLabelTextView;
        }

        public GasStationCategoryPriceView getDieselGasStationCategoryPriceView() {
            return mDieselGasStationCategoryPriceView;
        }

        public void setDieselGasStationCategoryPriceView(GasStationCategoryPriceView dieselGasStationCategoryPriceView) {
            mDieselGasStationCategoryPriceView = dieselGasStationCategoryPriceView;
        }

        public LinearLayout getFirstPriceDuplicateContainer() {
            return mFirstPriceDuplicateContainer;
        }

        public void setFirstPriceDuplicateContainer(LinearLayout firstPriceDuplicateContainer) {
            mFirstPriceDuplicateContainer = firstPriceDuplicateContainer;
        }

        public TextView getFirstPriceDuplicateLabelTextView() {
            return mFirstPriceDuplicateLabelTextView;
        }

        public void setFirstPriceDuplicateLabelTextView(TextView firstPriceDuplicateLabelTextView) {
            mFirstPriceDuplicateLabelTextView = firstPriceDuplicateLabelTextView;
        }

        public GasStationCategoryPriceView getFirstPriceDuplicateGasStationCategoryPriceView() {
            return mFirstPriceDuplicateGasStationCategoryPriceView;
        }

        public void setFirstPriceDuplicateGasStationCategoryPriceView(GasStationCategoryPriceView firstPriceDuplicateGasStationCategoryPriceView) {
            mFirstPriceDuplicateGasStationCategoryPriceView = firstPriceDuplicateGasStationCategoryPriceView;
        }
    }

    /**
     * Scrolls a view horizontally from 0 to mScrollWidth in fixed steps, one every
     * FRAME_DURATION_TIME milliseconds, then jumps back to 0 and repeats until stop is called. The
     * Handler is bound to the looper of the thread that creates the instance.
     */
    private class MarqueeAnimation {
        /**
         * Interval between frames in milliseconds; it also sets how many steps the scroll distance
         * is split into.
         */
        private final int FRAME_DURATION_TIME = 20;

        private final View mAnimatedView;
        private final float mScrollWidth;
        private final float mDuration;
        /**
         * Pixels moved per frame: distance divided by the number of frames. Example: 360 px over
         * 7500 ms gives 7500 / 20 = 375 frames and a step of 0.96 px.
         */
        private final float mStepWidth;

        /**
         * Kept as a float so fractional steps accumulate; truncating to int on every frame would
         * lose steps smaller than one pixel.
         */
        private float mCurrentScrollX;
        private boolean mContinueToRun = true;
        private final Handler mHandler = new Handler();
        private final Runnable mMarqueeAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                // At the end position the scroll wraps to 0; a step that would overshoot is
                // clamped to exactly mScrollWidth, which shows the end position for one frame and
                // makes the float equality test above hit on the next frame.
                if (mCurrentScrollX == mScrollWidth) {
                    mCurrentScrollX = 0;
                } else if ((mCurrentScrollX + mStepWidth) > mScrollWidth) {
                    mCurrentScrollX = mScrollWidth;
                } else {
                    mCurrentScrollX += mStepWidth;
                }

                // Only the integer part is applied, e.g. 0.96, 1.92 and 2.88 scroll to 0, 1 and 2
                // px.
                mAnimatedView.scrollTo((int) mCurrentScrollX, 0);

                // Each frame posts the next one, so clearing the flag ends the loop after the
                // current frame without removing any pending callback.
                if (mContinueToRun) {
                    mHandler.postDelayed(mMarqueeAnimationRunnable, FRAME_DURATION_TIME);
                }
            }
        };

        /**
         * Duration and distance arrive as ints from updatePriceViews and are widened to float so
         * the step is computed without integer division.
         */
        private MarqueeAnimation(View animatedView, float scrollWidth, float duration) {
            mAnimatedView = animatedView;
            mScrollWidth = scrollWidth;
            mDuration = duration;
            mStepWidth = mScrollWidth / (mDuration / (float) FRAME_DURATION_TIME);
        }

        /**
         * The first frame runs one interval after start, not immediately, so the view stays at its
         * current scroll position until then.
         */
        public void start() {
            mContinueToRun = true;
            mHandler.postDelayed(mMarqueeAnimationRunnable, FRAME_DURATION_TIME);
        }

        public void stop() {
            mContinueToRun = false;
        }
    }
}
