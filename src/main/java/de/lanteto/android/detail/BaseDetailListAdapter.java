/*
 * Keeps an ordered list of detail rows and serves them to a list view, with each row supplying its
 * own view, view type, clickability and background. The full constructor stores its flags and then
 * calls the subclass's generateItemList to fill the rows. Later calls can append row groups for a
 * media entry or vertical banner, or replace everything with an error row. Each append or replace
 * calls notifyDataSetChanged. The lookup methods scan the rows in order and return the first match
 * or null.
 */
package de.lanteto.android.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.row.DetailGapRow;
import de.lanteto.android.detail.row.DetailHeaderRow;
import de.lanteto.android.detail.row.DetailMediaEntryRecommendationRow;
import de.lanteto.android.detail.row.DetailMediaEntryRow;
import de.lanteto.android.detail.row.DetailRowInterface;
import de.lanteto.android.detail.row.DetailRowViewType;
import de.lanteto.android.detail.row.DetailSeparatorRow;
import de.lanteto.android.detail.row.DetailSimpleTextRow;
import de.lanteto.android.detail.row.DetailVerticalBannerRow;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.vertical.Vertical;

import java.util.ArrayList;

public abstract class BaseDetailListAdapter extends BaseAdapter {

	/**
	 * Row order is display order, and positions index into this list.
	 */
	protected final ArrayList<DetailRowInterface> mRows;
	protected final BaseDetailListFragment mDetailListFragment;
	protected SearchQueryConfiguration mQueryConfiguration;
	protected boolean mIsOpenedFromNotepad;
	protected boolean mIsPromotionalMediaEntry;

	public BaseDetailListAdapter(final BaseDetailListFragment detailListFragment) {
		this.mRows = new ArrayList<DetailRowInterface>();
		this.mDetailListFragment = detailListFragment;
	}

	public BaseDetailListAdapter(final BaseDetailListFragment detailListFragment, final SearchResultItem detailEntry,
								 final boolean isOpenedFromNotepad, final SearchQueryConfiguration queryConfiguration, final boolean isPromotionalMediaEntry) {

		this.mRows = new ArrayList<DetailRowInterface>();
		this.mDetailListFragment = detailListFragment;
		this.mQueryConfiguration = queryConfiguration;
		this.mIsOpenedFromNotepad = isOpenedFromNotepad;
		this.mIsPromotionalMediaEntry = isPromotionalMediaEntry;

		// Runs while the superclass constructor is still executing, so any fields a subclass
		// assigns in its own constructor are not yet set inside generateItemList.
		this.generateItemList(detailEntry);
		this.notifyDataSetChanged();
	}

	// Hint: Override if more different detailRows are used in the list than DetailRowViewType defines
	@Override
	public int getViewTypeCount() {
		return DetailRowViewType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		// The enum ordinal is the view type, so with N constants the types are 0 to N-1, which
		// stays below the count returned by getViewTypeCount.
		return this.mRows.get(position).getDetailRowViewType().ordinal();
	}

	@Override
	public boolean isEnabled(int position) {
		return this.mRows.get(position).isClickable();
	}

	@Override
	public int getCount() {
		return this.mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when rows are inserted before a row or the
		// list is cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;

		// A row view is only built while the fragment exists and its activity is still reachable
		// through the weak reference.
		if (this.mDetailListFragment != null && this.mDetailListFragment.getWeakReferenceForActivity().isActivityAccessible()) {
			v = this.mRows.get(position).getView(this.mDetailListFragment.getWeakReferenceForActivity(), convertView, parent);

			// A background resource of -1 means the row keeps the background it set itself.
			if (this.mRows.get(position).getBackgroundColorResource() != -1) {
				v.setBackgroundResource(this.mRows.get(position).getBackgroundColorResource());
			}
		}
		if (v == null) {
			// The list view must never receive null, so it falls back to the recycled view or a
			// new empty View.
			v = convertView != null ? convertView : new View(parent.getContext());
		}
		return v;
	}

	public void addMediaEntryToList(final SearchResultItemEntry mediaEntry, final int horizontalPaddingDimension) {
		// A null entry adds nothing and skips the notify.
		if (mediaEntry != null) {
			this.mRows.add(new DetailGapRow());
			this.mRows.add(new DetailSeparatorRow());
			this.mRows.add(new DetailMediaEntryRecommendationRow(horizontalPaddingDimension));
			// The location flag is read from the fragment arguments and defaults to false, so the
			// fragment must already have arguments.
			this.mRows.add(new DetailMediaEntryRow(this.mDetailListFragment, mediaEntry, this.mDetailListFragment.getArguments().getBoolean(BaseDetailActivity.IS_LOCATION_BASED_INTENT_PARAM, false),
					horizontalPaddingDimension, this.mQueryConfiguration));
			// Five rows are added in total: gap, separator, recommendation header, media entry,
			// closing gap.
			this.mRows.add(new DetailGapRow());

			notifyDataSetChanged();
		}
	}

	public void addVerticalBannerToList(final Vertical vertical, final SearchQueryConfiguration queryConfiguration) {
		if (vertical != null) {
			this.mRows.add(new DetailGapRow());
			this.mRows.add(new DetailVerticalBannerRow(vertical, queryConfiguration));
			this.mRows.add(new DetailGapRow());

			notifyDataSetChanged();
		}
	}

	public void showErrorMessage(final String errorMessage) {
		// Every generated row is discarded, so the list shows only the message.
		this.mRows.clear();
		this.mRows.add(new DetailSimpleTextRow(errorMessage));
		notifyDataSetChanged();
	}

	public int getItemPosition(DetailRowInterface item) {
		// Returns -1 when the row is not in the list.
		return this.mRows.indexOf(item);
	}

	public DetailRowInterface findItemByViewType(DetailRowViewType type) {
		for (int i = 0; i < this.mRows.size(); ++i) {
			// Comparing ordinals selects the first row of that enum constant.
			if (this.mRows.get(i).getDetailRowViewType().ordinal() == type.ordinal()) {
				return this.mRows.get(i);
			}
		}
		return null;
	}

	public DetailRowInterface findHeaderRowByLabel(String label) {
		for (int i = 0; i < this.mRows.size(); ++i) {
			// The type check comes first, so the cast is only applied to header rows.
			if (this.mRows.get(i).getDetailRowViewType() == DetailRowViewType.HEADER_ROW && ((DetailHeaderRow) this.mRows.get(i)).getLabel().equals(label)) {
				return this.mRows.get(i);
			}
		}
		return null;
	}

	public DetailRowInterface findItemByClass(Class<?> clazz) {
		for (int i = 0; i < this.mRows.size(); ++i) {
			// isInstance also matches subclasses of the given class.
			if (clazz.isInstance(this.mRows.get(i))) {
				return this.mRows.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Do not call individually! It is called within the constructor.
	 */
	protected abstract void generateItemList(final SearchResultItem detailEntry);

}
