/*
 * Builds a non-selectable header row whose close button asks the owning adapter to remove the
 * header. On first use getView inflates the layout and stores a holder as the view's tag; a
 * recycled view reuses that holder, and the click listener is bound again on each call. The
 * padding getters read values the holder captured from the inflated layout, so they expect a view
 * produced by getView. The adapter is held weakly, so the row does not keep it alive, and the
 * click does nothing once it is gone.
 */
package de.lanteto.android.searchresult;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;

import java.lang.ref.WeakReference;

public class WkdbUspHeaderListItem implements ResultListItemInterface {

	private WeakReference<EntrySearchResultListAdapter> mEntrySearchResultListAdapterWeakReference;

	public WkdbUspHeaderListItem(
			EntrySearchResultListAdapter eprEntrySearchResultListAdapter) {

		mEntrySearchResultListAdapterWeakReference = new WeakReference<EntrySearchResultListAdapter>(
				eprEntrySearchResultListAdapter);
	}

	@Override
	public ResultListAdapter.ItemViewType getViewType() {
		return ResultListAdapter.ItemViewType.WKDB_USP_HEADER;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public int getDefaultPaddingLeft(View view) {
		return ((ViewHolder) view.getTag()).getContentViewPaddingLeft();
	}

	@Override
	public int getDefaultPaddingRight(View view) {

		return ((ViewHolder) view.getTag()).getContentViewPaddingRight();
	}

	@Override
	public MapFragmentItemInterface getAssociatedMapItem() {
		return null;
	};

	@Override
	public View getView(
			@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// When the activity is not accessible, nothing is inflated and the null convertView is
			// returned unchanged.
			if (baseFragmentActivityWeakReference.isActivityAccessible()) {
				convertView = LayoutInflater.from(
						baseFragmentActivityWeakReference.get()).inflate(
						R.layout.wkdb_usp_header_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder == null) {
			return convertView;
		}

		// Set on every call, replacing the listener from any earlier binding.
		holder.getCloseButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEntrySearchResultListAdapterWeakReference.get() != null) {
					mEntrySearchResultListAdapterWeakReference.get()
							.removeUspHeader();
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private final int mContentViewPaddingLeft;
		private final int mContentViewPaddingRight;

		private ImageView mCloseButton;

		private ViewHolder(View contentView) {
			// Padding is captured at inflation, so later padding changes on the view do not alter
			// the reported defaults.
			mContentViewPaddingLeft = contentView.getPaddingLeft();
			mContentViewPaddingRight = contentView.getPaddingRight();

			mCloseButton = (ImageView) contentView
					.findViewById(R.id.wkdp_udp_header_list_item_close_button);
		}

		public int getContentViewPaddingLeft() {
			return mContentViewPaddingLeft;
		}

		public int getContentViewPaddingRight() {
			return mContentViewPaddingRight;
		}

		public ImageView getCloseButton() {
			return mCloseButton;
		}
	}
}
