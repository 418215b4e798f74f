package de.lanteto.android.detail.row;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

import java.util.Date;

/**
 * Small grey row stating when the entry was last updated. It can optionally include the time, a
 * prefix and brackets.
 */
public class DetailDateLastChangeRow implements DetailRowInterface {

	private Date mLastUpdateDate;
	private boolean mShowTime = false;
	private String mPrefix;
	private boolean mPutUpdateInfoInBrackets;

	/**
	 * With this constructor the prefix stays null and brackets are off.
	 */
	public DetailDateLastChangeRow(Date lastUpdateDate, boolean showTime) {
		this.mLastUpdateDate = lastUpdateDate;
		this.mShowTime = showTime;
	}

	public DetailDateLastChangeRow(Date lastUpdateDate, boolean showTime, String prefix, boolean putUpdateInfoInBrackets) {
		this(lastUpdateDate, showTime);
		this.mPrefix = prefix;
		this.mPutUpdateInfoInBrackets = putUpdateInfoInBrackets;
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

		// Gives the day without a leading zero, the full month name and a four-digit year. With
		// mShowTime a 24-hour time follows. Month names follow the device locale.
		String formattedDate;
		if (mShowTime) {
			formattedDate = DateFormat.format("d. MMMM yyyy HH:mm", mLastUpdateDate).toString();

		} else {
			formattedDate = DateFormat.format("d. MMMM yyyy", mLastUpdateDate).toString();
		}

		if (viewHolder != null && viewHolder.titleTextView != null) {

			if (baseFragmentActivityWeakReference.isActivityAccessible()) {
				// Builds "<prefix> <label> <date>", or with brackets "<prefix> (<label> <date>)".
				// The prefix and its space are left out when the prefix is null.
				StringBuffer text = new StringBuffer();
				if (mPrefix != null) {
					text.append(mPrefix + " ");
				}
				if (mPutUpdateInfoInBrackets) {
					text.append("("
							+ baseFragmentActivityWeakReference.get().getResources()
									.getString(R.string.detail_last_update) + " " + formattedDate + ")");
				} else {
					text.append(baseFragmentActivityWeakReference.get().getResources()
							.getString(R.string.detail_last_update)
							+ " " + formattedDate);
				}
				viewHolder.titleTextView.setText(text.toString());
			}

			// Grey colour and 11 sp size are applied on every bind, even when the text could not
			// be set because the activity was gone.
			viewHolder.titleTextView.setTextColor(Color.GRAY);
			viewHolder.titleTextView.setTextSize(11);
		}

		return view;
	}

	@Override
	public DetailRowViewType getDetailRowViewType() {
		return DetailRowViewType.DATE_LAST_CHANGE_ROW;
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

	/**
	 * ViewHolder holding all controls of interest.
	 * 
	 */
	private static class ViewHolder {

		final TextView titleTextView;

		private ViewHolder(TextView titleTextView) {
			this.titleTextView = titleTextView;
		}
	}
}
