package de.lanteto.android.detail.row;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.utils.SystemUtils;

/**
 * Row with a single button that opens a URL. The row itself is not clickable, only the button.
 */
public class DetailCustomButtonRow implements DetailRowInterface {

	private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
	private String mButtonLabel;
	private String mUrl;
	private SearchQueryConfiguration mQueryConfiguration;

	public DetailCustomButtonRow(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, String buttonLabel,
			String url, SearchQueryConfiguration queryConfiguration) {
		mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
		mButtonLabel = buttonLabel;
		mUrl = url;
		mQueryConfiguration = queryConfiguration;
	}

	@Override
	public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View view, ViewGroup parent) {

		// The label and listener are set only when the view is inflated here. A view passed in for
		// reuse is returned as it is.
		if (view == null) { // create view
			if (baseFragmentActivityWeakReference.isActivityAccessible()) {
				view = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_custom_button_row,
						null);

				Button button = (Button) view.findViewById(R.id.detail_custom_button_row_button);
				button.setText(mButtonLabel);

				view.findViewById(R.id.detail_custom_button_row_button).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The URL is opened through the activity reference given to the
						// constructor, not the one passed to getView.
						openUrl(mUrl);
					}
				});
			}
		}

		return view;
	}

	@Override
	public DetailRowViewType getDetailRowViewType() {
		return DetailRowViewType.CUSTOM_BUTTON_ROW;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {		
	}

	@Override
	public int getBackgroundColorResource() {
		return R.color.sysWhite;
	}
	
	private void openUrl(String link) {
		SystemUtils.openUrl(mBaseFragmentActivityWeakReference, link);
	}
}
