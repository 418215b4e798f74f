/*
 * Shows a fuel price split across two text views that both use the font from the fonts/lcd.ttf
 * asset: one holds the price with two decimals and the other holds the third decimal digit. Each
 * constructor inflates the layout and applies the shared typeface. setPrice fills both views from
 * a GasStation for one fuel type, and setTextSize sizes them. The static getMinimumWidth measures
 * sample strings with the same font and sizes, so callers can reserve width before any view
 * exists.
 */
package de.lanteto.android.quicksearch;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.utils.LogWrapper;

public class GasStationCategoryPriceView extends RelativeLayout
{
	private TextView mPriceTextView;
	private TextView mThirdDecimalPlaceTextView;
	/**
	 * Shared by all instances and by getMinimumWidth. Whichever runs first loads it from the
	 * asset, and later calls reuse it instead of reading the file again.
	 */
	private static Typeface mTypeFace;

	public GasStationCategoryPriceView(Context context)
	{
		super(context);
		initView(context);
	}

	public GasStationCategoryPriceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public GasStationCategoryPriceView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context)
	{
		// Inflating into this view must come before findViewById, or both lookups find nothing.
		inflate(getContext(), R.layout.gas_stations_category_price_view, this);
		
		mPriceTextView = (TextView)findViewById(R.id.gas_stations_category_price_view_price_text_view);		
		mThirdDecimalPlaceTextView = (TextView)findViewById(R.id.gas_stations_category_price_view_third_decimal_place_text_view);
		
		if (mTypeFace == null)
			mTypeFace =  Typeface.createFromAsset(context.getAssets(),"fonts/lcd.ttf");
		
		mPriceTextView.setTypeface(mTypeFace);
		mThirdDecimalPlaceTextView.setTypeface(mTypeFace);
	}

	public void setPrice(GasStation gasStation, FuelType fuelType)
	{
		mPriceTextView.setText(gasStation.getPriceWithTwoDecimalPlacesForFuelType(fuelType));
		mThirdDecimalPlaceTextView.setText(gasStation.getThirdDecimalPlaceForFuelType(fuelType));
	}
	
	/**
	 * Sizes are raw pixels, not sp, so callers convert for density themselves. Pass the same
	 * values to getMinimumWidth to keep the measurement consistent.
	 */
	public void setTextSize(int textSizePriceView, int textSizeDecimalView)
	{
		mPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePriceView);
		mThirdDecimalPlaceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDecimalView);
	}
	
	public static int getMinimumWidth(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, 
			   			int textSizePriceView, int textSizeDecimalView)
	{
		int minimumWidth = 0;
		
		// If the activity is no longer accessible, nothing is measured and 0 is returned.
		if (baseFragmentActivityWeakReference.isActivityAccessible())
		{
			if (mTypeFace == null)
				mTypeFace =  Typeface.createFromAsset(baseFragmentActivityWeakReference.get().getAssets(),"fonts/lcd.ttf");	
			
			TextView priceTextView = new TextView(baseFragmentActivityWeakReference.get());
			priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePriceView);
			priceTextView.setTypeface(mTypeFace);
			
			// calculate minimum width for price text view field
			Rect boundsPriceTextView = new Rect();		
			Paint textPaint = priceTextView.getPaint();
			
			// Width comes from the tight glyph bounds of this fixed sample, not of a real price.
			// These bounds can be narrower than the width a TextView lays out.
			String priceTextViewPreferredString = "0.93";
			
			textPaint.getTextBounds(priceTextViewPreferredString, 0, priceTextViewPreferredString.length(), boundsPriceTextView);
			minimumWidth += boundsPriceTextView.width();
			
			LogWrapper.d("GasStationCetagoryPriceView" , "minimumWidth 1 = "+minimumWidth);
			
			TextView decimalTextView = new TextView(baseFragmentActivityWeakReference.get());
			decimalTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDecimalView);
			decimalTextView.setTypeface(mTypeFace);
			
			// calculate minimum width for decimal text view field
			Rect boundsDecimalTextView = new Rect();		
			textPaint = decimalTextView.getPaint();
			
			String decimalTextViewPreferredString = "9";
			
			textPaint.getTextBounds(decimalTextViewPreferredString, 0, decimalTextViewPreferredString.length(), boundsDecimalTextView);
			// The result is the sum of both parts, e.g. a 40 px price sample plus a 15 px digit
			// gives 55.
			minimumWidth += boundsDecimalTextView.width();
			
			LogWrapper.d("GasStationCetagoryPriceView" , "minimumWidth 2 = "+minimumWidth);
		} 
		
		return minimumWidth;
	}
}
