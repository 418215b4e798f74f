/*
 * One entry row in the suggestion list: getView shows the entry's name and trade, and a click
 * loads the entry's details. onItemClick shows a cancellable progress dialog, starts a DetailQuery
 * for the entry id and reports the action to ROAManager. The query ends in onDetailQueryFinished,
 * which opens the detail screen, or in onDetailQueryError, which shows the message. Both clear
 * mDetailQuery and dismiss the dialog while the activity is reachable, and cancelling the dialog
 * cancels the running query.
 */
package de.lanteto.android.suggest.localsuggest;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.detail.DetailActivityTablet;
import de.lanteto.android.net.detail.DetailQuery;
import de.lanteto.android.net.detail.DetailQueryConfiguration;
import de.lanteto.android.net.detail.OnDetailQueryFinishedListener;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.suggest.SuggestAdapter;
import de.lanteto.android.suggest.SuggestDataItemAbstract;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.StringUtils;

public class SuggestDataItemEntry extends SuggestDataItemAbstract implements OnDetailQueryFinishedListener,
		DialogInterface.OnCancelListener {

	/**
	 * Stored on each click before the query starts; both query callbacks read it, so they work
	 * only for queries started by onItemClick.
	 */
	private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

	private DetailQuery mDetailQuery = null;
	
	private String mEntryName;
	private String mTrade;
	
	/**
	 * Entry id parsed from the suggestion response; it keys the detail query and goes with the
	 * reported action.
	 */
	private String mCoreId;
	
	private DetailQueryConfiguration mDetailQueryConfiguration;
	
	private ProgressDialog mLoadingAnimation;

	public SuggestDataItemEntry(String entryName, String city, String trade, String coreId) {
		mEntryName = entryName;
		mTrade = trade;
		mCoreId = coreId;
	}

	@Override
	public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView) {
		// A new row is inflated only when no view is recycled and the activity is reachable;
		// otherwise null may be returned.
		if (convertView == null && baseFragmentActivityWeakReference.isActivityAccessible()) {
			convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.suggest_item_view_layout, null);
		}

		if (convertView != null) {
			convertView.setBackgroundColor(ContextCompat.getColor(baseFragmentActivityWeakReference.get(), R.color.suggest_item_background_color_entry));
			
			TextView entryTextView = (TextView) convertView.findViewById(R.id.suggest_item_view_layout_primary_text);
			entryTextView.setText(mEntryName);
			
			TextView tradeTextView = (TextView) convertView.findViewById(R.id.suggest_item_view_layout_secondary_text);
			tradeTextView.setTextColor(ContextCompat.getColor(baseFragmentActivityWeakReference.get(), R.color.suggest_item_text_color_entry_trade));
			tradeTextView.setVisibility(View.VISIBLE);
			// A blank trade, or the text "null" that org.json's getString gives for a JSON null,
			// shows the placeholder string.
			if (StringUtils.isNullOrEmpty(mTrade, true) || mTrade.equalsIgnoreCase("null")) {
				tradeTextView.setText(baseFragmentActivityWeakReference.get().getString(R.string.suggest_data_item_entry_missing_trade_placeholder));
			} else {
				tradeTextView.setText(mTrade);
			}
		}

		return convertView;
	}

	@Override
	public int getViewType() {
		// The ordinal tells the adapter which kind of row this is, so views are only recycled
		// between entry rows.
		return SuggestAdapter.SuggestAdapterItemType.TYPE_ENTRY_SUGGEST.ordinal();
	}

	@Override
	public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
		mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
		
		if (baseFragmentActivityWeakReference.isActivityAccessible()) {
			mLoadingAnimation = new ProgressDialog(mBaseFragmentActivityWeakReference.get());
			mLoadingAnimation.setCancelable(true);
			mLoadingAnimation.setOnCancelListener(this);
			mLoadingAnimation.setMessage(baseFragmentActivityWeakReference.get().getString(R.string.progress_dialog_network));
			mLoadingAnimation.show();
			
			mDetailQueryConfiguration = new DetailQueryConfiguration(mCoreId, true);
	
			// A query still running from an earlier click is cancelled before the new one replaces
			// it.
			if (mDetailQuery != null) {
				mDetailQuery.cancelQuery();
			}
			mDetailQuery = new DetailQuery(mDetailQueryConfiguration, this);
			mDetailQuery.start();

			ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_POWER_SUGGESTION_DETAIL_INFO, mCoreId);
		}
	}

	@Override
	public void onDetailQueryFinished(final SearchResultItemEntry entry) {
		mDetailQuery = null;
		
		if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
			// runOnUiThread runs the block at once when already on the UI thread and otherwise
			// posts it, so the dialog and activity start always happen there.
			mBaseFragmentActivityWeakReference.get().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mLoadingAnimation != null) {
						mLoadingAnimation.dismiss();
						mLoadingAnimation = null;
					}
					
					Intent intent = new Intent();
					// Tablet and phone layouts get different detail activities with the same
					// extras: the entry and the configuration's location-based flag.
					if (DeviceUtils.useTabletLayout()) {
						intent.setClass(SuggestDataItemEntry.this.mBaseFragmentActivityWeakReference.get(),
								DetailActivityTablet.class);
						intent.putExtra("detailEntry", entry);
						intent.putExtra("isLocationBased",
								SuggestDataItemEntry.this.mDetailQueryConfiguration.isLocationBased());
					} else {
						intent.setClass(SuggestDataItemEntry.this.mBaseFragmentActivityWeakReference.get(),
								DetailActivity.class);
						intent.putExtra("detailEntry", entry);
						intent.putExtra("isLocationBased",
								SuggestDataItemEntry.this.mDetailQueryConfiguration.isLocationBased());
					}
					SuggestDataItemEntry.this.mBaseFragmentActivityWeakReference.get().startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onDetailQueryError(final String errorMessage, int errorcode) {
		mDetailQuery = null;
		
		// If the activity is gone, no toast is shown and the dialog is left alone.
		if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
			if (!StringUtils.isNullOrEmpty(errorMessage, true)) {
				Toast toast = Toast.makeText(mBaseFragmentActivityWeakReference.get(), errorMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
			if (mLoadingAnimation != null) {
				mLoadingAnimation.dismiss();
				mLoadingAnimation = null;
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The dialog is cancelled by the user here, so only the query is cancelled and the dialog
		// reference is dropped.
		if (mDetailQuery != null) {
			mDetailQuery.cancelQuery();
			mDetailQuery = null;
		}
		mLoadingAnimation = null;
	}
	
	public String getEntryName() {
		return mEntryName;
	}
}
