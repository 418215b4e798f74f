/*
 * Drives trade suggestion lookups for a fragment. Each input change cancels a running
 * TradeSuggestQuery, puts the adapter into its loading state and starts a new query with this
 * object as listener. Query callbacks are re-posted to the Handler made in the constructor, so the
 * adapter and views are only touched on that handler's thread. The activity reference must be set
 * before either view setter, since both build their adapter with it, and one of those setters must
 * run before the first input, as startSearch uses the adapter.
 */
package de.lanteto.android.suggest.trade;

import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.net.suggest.trade.OnTradeSuggestQueryFinishedListener;
import de.lanteto.android.net.suggest.trade.TradeSuggestQuery;
import de.lanteto.android.net.suggest.trade.TradeSuggestQueryConfiguration;

import java.util.ArrayList;

public class TradeSuggestFragmentViewModel extends ViewModel
		implements
			OnTradeSuggestQueryFinishedListener {

	private Handler mHandler;
	private ListView mSuggestListView;
	private AutoCompleteTextView mAutoCompleteTextView;
	private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
	private TradeSuggestListAdapter mTradeSuggestListAdapter;
	private TradeSuggestQuery mTradeSuggestQuery;

	public TradeSuggestFragmentViewModel() {
		// A Handler built without a Looper binds to the constructing thread's Looper, which is
		// where the posted result runnables later run.
		mHandler = new Handler();
	}

	public void setWeakReferenceForActivity(
			BaseFragmentActivityWeakReference weakReference) {
		mBaseFragmentActivityWeakReference = weakReference;
	}

	/**
	 * Inititialize and set the Adapters used to transport the trade data to the
	 * list view used in the fragment.
	 * 
	 * @param listView
	 */
	public void setSuggestListView(ListView listView) {
		mSuggestListView = listView;

		mTradeSuggestListAdapter = new TradeSuggestListAdapter(
				mBaseFragmentActivityWeakReference);
		mSuggestListView.setAdapter(mTradeSuggestListAdapter);
	}

	public void setSuggestListPopupWindow(
			final AutoCompleteTextView autoCompleteTextView) {
		mAutoCompleteTextView = autoCompleteTextView;

		// Replaces any adapter made by setSuggestListView, so if both setters are called only the
		// adapter made last receives results.
		mTradeSuggestListAdapter = new TradeSuggestListAdapter(
				mBaseFragmentActivityWeakReference);
		mAutoCompleteTextView.setAdapter(mTradeSuggestListAdapter);
	}

	public void onInputChanged(String input) {
		startSearch(input);
	}

	/**
	 * Starts a trade data query for the passed word.
	 * 
	 * @param input
	 */
	private void startSearch(String input) {

		// Stops the previous query before its field is overwritten, so the running query does not
		// keep working for an input that is no longer current.
		if (mTradeSuggestQuery != null)
			mTradeSuggestQuery.cancelQuery();

		mTradeSuggestListAdapter.setIsLoading();

		TradeSuggestQueryConfiguration tradeSuggestQueryConfig = new TradeSuggestQueryConfiguration(
				input);
		mTradeSuggestQuery = new TradeSuggestQuery(tradeSuggestQueryConfig,
				this);
		mTradeSuggestQuery.start();

	}

	@Override
	public void onTradeSuggestQueryFinished(
			final ArrayList<TradeSuggestDataItem> trades) {
		// The query held when the callback fires is captured; if startSearch replaces it before
		// the posted runnable runs, the runnable returns without touching the adapter.
		final TradeSuggestQuery finishedQuery = mTradeSuggestQuery;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Results of a query that has since been replaced are dropped.
				if (finishedQuery != mTradeSuggestQuery)
					return;
				// Clearing the field means no query is running, so the next startSearch skips the
				// cancel step.
				mTradeSuggestQuery = null;
				mTradeSuggestListAdapter.setTradeItems(trades);

				// Only in text-field mode, and only if the drop-down is closed, is it opened so
				// the fresh rows become visible.
				if (mAutoCompleteTextView != null
						&& !mAutoCompleteTextView.isPopupShowing()) {
					mAutoCompleteTextView.showDropDown();
				}
			}
		});
	}

	@Override
	public void onTradeSuggestQueryError(final String errorMessage,
			final int errorcode) {
		// Same guard as for results: an error from a query that was replaced before the runnable
		// runs leaves the adapter untouched.
		final TradeSuggestQuery failedQuery = mTradeSuggestQuery;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (failedQuery != mTradeSuggestQuery)
					return;
				mTradeSuggestQuery = null;
				mTradeSuggestListAdapter.setError(errorMessage, errorcode);
			}
		});
	}
}
