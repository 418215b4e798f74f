package de.lanteto.android.detail.row;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;

/**
 * Centered large title row for an entry's display name. Subclasses can change the text style,
 * background colour and padding through the protected hooks.
 */
public class DetailDisplayName implements DetailRowInterface {

	protected final String mTitleText;
	protected final boolean mIsMediaEntry;

	/**
	 * @param titleText
	 * 			Text shown in the row
	 */
	public DetailDisplayName(String titleText, boolean isMediaEntry) {
		mTitleText = titleText;
		mIsMediaEntry = isMediaEntry;
	}

	@Override
	public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (view == null) { // create view
			if (baseFragmentActivityWeakReference.isActivityAccessible()) {
				view = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_simple_text,
						null);
				viewHolder = new ViewHolder((TextView) view.findViewById(R.id.detailViewSimpleTextTitleTextView));
				view.setTag(viewHolder);
			}
		} else { // reuse view
			viewHolder = (ViewHolder) view.getTag();
		}

		if (viewHolder != null && viewHolder.titleTextView != null) {
			viewHolder.titleTextView.setText(mTitleText);

			// A hook returning -1 means the layout default is kept and that styling step is
			// skipped.
			if(getTextStyle() != -1) {
				// setTextAppearance(int) exists only from API 23. Older versions need the overload
				// that takes a context.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					viewHolder.titleTextView.setTextAppearance(getTextStyle());
				} else {
					viewHolder.titleTextView.setTextAppearance(LantetoApplication.getComponent().context().getApplicationContext(),getTextStyle());
				}
			}

			if(getBackgroundColor() != -1) {
				viewHolder.titleTextView.setBackgroundColor(getBackgroundColor());
			}

			// Set after the text appearance so that 22 sp wins over any size the style defines.
			viewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			viewHolder.titleTextView.setGravity(Gravity.CENTER);
		}

		return view;
	}

	protected int getTextStyle() {
		return mIsMediaEntry ? R.style.LantetoFontDefault_Bold_MediaEntryColor : R.style.LantetoFontDefault_Bold_BasicEntryColor;
	}

	protected int getBackgroundColor() {
		return -1;
	}

	protected boolean enableLeftAndRightPadding() {
		return true;
	}

	@Override
	public DetailRowViewType getDetailRowViewType() {
		// Reported for both media and basic entries. Only the text style differs between them.
		return DetailRowViewType.MEDIA_ENTRY_DISPLAY_NAME;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
		// nothing to do here
	}

	@Override
	public int getBackgroundColorResource() {
		return R.color.sysWhite;
	}

	public String getLabel() {
		return mTitleText;
	}

	/**
	 * ViewHolder holding all controls of interest.
	 * 
	 */
	protected static class ViewHolder {

		final TextView titleTextView;

		ViewHolder(TextView titleTextView) {
			this.titleTextView = titleTextView;
		}
	}
}
