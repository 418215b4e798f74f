package de.lanteto.android.detail.row;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.additionalInfo.AdditionalInfoActivity;
import de.lanteto.android.detail.additionalInfo.AdditionalInfoFragment;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Row showing the first additional info text of an entry. A click opens the full info as a
 * fragment on tablets and as a separate activity otherwise.
 */
public class DetailAdditionalInfoRow implements DetailRowInterface {

	private final BaseFragment mFragment;
	private SearchResultItemEntry mSearchResultItemEntry;

	/**
	 * @param searchResultItemEntry
	 *            Reference of SearchResultItemEntry to get data from
	 */
	public DetailAdditionalInfoRow(BaseFragment fragment, SearchResultItemEntry searchResultItemEntry) {
		mFragment = fragment;
		mSearchResultItemEntry = searchResultItemEntry;
	}

	@Override
	public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A view is inflated only while the activity is accessible. Otherwise null is returned and
		// no text is set.
		if (view == null) { // create view
			if (baseFragmentActivityWeakReference.isActivityAccessible()) {
				view = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_additional_info_row, null);
				viewHolder = new ViewHolder((TextView) view.findViewById(R.id.detail_view_additional_info_row_textview));
				view.setTag(viewHolder);
			}
		} else { // reuse view
			// Reused views carry the ViewHolder stored as their tag when they were created.
			viewHolder = (ViewHolder) view.getTag();
		}

		if (viewHolder != null && viewHolder.titleTextView != null) {
			viewHolder.titleTextView.setText(getText());
		}

		return view;
	}

	/**
	 * Joins the title and text of the first info text. The newline is added only after a title was
	 * appended. Example: title "Hours" and text "9-17" give "Hours\n9-17", and no title gives just
	 * "9-17". infoTexts must hold at least one element.
	 */
	public String getText() {
		StringBuffer buf = new StringBuffer();

		if (mSearchResultItemEntry.content.infoTexts[0].title != null) {
			buf.append(mSearchResultItemEntry.content.infoTexts[0].title);
		}
		if (buf.length() > 0) {
			buf.append("\n");
		}
		if (mSearchResultItemEntry.content.infoTexts[0].text != null) {
			buf.append(mSearchResultItemEntry.content.infoTexts[0].text);
		}

		return buf.toString();
	}

	@Override
	public DetailRowViewType getDetailRowViewType() {
		return DetailRowViewType.ADDITIONAL_INFO_ROW;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

	@Override
	public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {

		if (DeviceUtils.useTabletLayout()) {
			AdditionalInfoFragment fragment = new AdditionalInfoFragment();
			Bundle args = new Bundle();
			args.putParcelable("searchResultItemEntry", mSearchResultItemEntry);
			fragment.setArguments(args);

			FragmentTransaction transaction = mFragment.getFragmentManager().beginTransaction();
			// The current fragment is hidden, not removed, so the back stack entry brings it back
			// on back navigation.
			transaction.hide(mFragment);
			transaction.add(mFragment.getContainerId(), fragment);
			transaction.addToBackStack(null);
			transaction.commit();

		} else {
			// The activity is started only while the weak reference still resolves to an
			// accessible activity.
			if (baseFragmentActivityWeakReference.isActivityAccessible()) {
				Intent additionalInfoIntent = new Intent();
				additionalInfoIntent.setClass(baseFragmentActivityWeakReference.get(), AdditionalInfoActivity.class);
				additionalInfoIntent.putExtra("searchResultItemEntry", mSearchResultItemEntry);
				baseFragmentActivityWeakReference.get().startActivity(additionalInfoIntent);
			}
		}
	}

	private static class ViewHolder {

		final TextView titleTextView;

		private ViewHolder(TextView titleTextView) {
			this.titleTextView = titleTextView;
		}
	}

}
