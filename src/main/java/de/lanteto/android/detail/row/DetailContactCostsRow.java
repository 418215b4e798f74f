package de.lanteto.android.detail.row;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;

/**
 * Simple contact costs row.
 * 
 */
public class DetailContactCostsRow implements DetailRowInterface {

	private final SearchResultItemEntry.EntryPhoneNumber mPhoneNumber;
	/**
	 * Number of asterisks placed before the cost info. Zero or a negative value gives no
	 * asterisks.
	 */
	private int mNumberInfoAsterisks = -1;

	public DetailContactCostsRow(SearchResultItemEntry.EntryPhoneNumber phoneNumber, int numberInfoAsterisks) {
		mPhoneNumber = phoneNumber;
		mNumberInfoAsterisks = numberInfoAsterisks;
	}

	@Override
	public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (view == null) { // create view
			if (baseFragmentActivityWeakReference.isActivityAccessible()) {
				view = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_contact_costs, null);
				viewHolder = new ViewHolder((TextView) view.findViewById(R.id.detail_view_contact_costs_textview));
				view.setTag(viewHolder);
			}
		} else { // reuse view
			viewHolder = (ViewHolder) view.getTag();
		}

		// Builds the asterisk prefix, three spaces and the number's info. Example: 2 asterisks and
		// info "0.14 EUR/min" give "**   0.14 EUR/min". The string is built even when there is no
		// holder to show it in.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < mNumberInfoAsterisks; i++) {
			buf.append("*");
		}
		buf.append("   ");
		buf.append(mPhoneNumber.info);

		if (viewHolder != null && viewHolder.costsTextView != null) {
			viewHolder.costsTextView.setText(buf.toString());
		}

		return view;
	}

	@Override
	public DetailRowViewType getDetailRowViewType() {
		return DetailRowViewType.CONTACT_COSTS_ROW;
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

		final TextView costsTextView;

		private ViewHolder(TextView costsTextView) {
			this.costsTextView = costsTextView;
		}
	}
}
