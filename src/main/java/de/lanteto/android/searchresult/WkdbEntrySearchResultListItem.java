/*
 * Renders one search result entry as a list row: it supplies its own layout and holder, then fills
 * in the text score, the rating and source counts, the average-score stars, the address and the
 * latest top rating from the entry's data. After the base initialisation, initView runs its own
 * steps only when a holder exists. A static translation, shared by all instances, shifts the
 * rating block so its stars line up with the order button. That offset is measured once from two
 * layout callbacks and reused by every later row. Missing or empty data hides or blanks the
 * matching views instead of leaving earlier content.
 */
package de.lanteto.android.searchresult;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.utils.StringUtils;

public class WkdbEntrySearchResultListItem extends EntrySearchResultListItem {

	/**
	 * Looks up the entry layout's extra views once per inflated row, so binding reads them from
	 * fields instead of searching the view tree again.
	 */
	private static class WKDBEntrySearchResultListItemViewHolder extends
			ViewHolder {

		private LinearLayout mRatingContainer;

		private TextView mTextScoreTextView;
		private TextView mRatingsCountTextView;
		private TextView mNumberOfSourcesTextView;

		private ImageView mLatestTopRatingAvatarImageView;
		private TextView mLatestTopRatingHeaderTextView;
		private TextView mLatestTopRatingTextTextView;
		private TextView mStreetOrFullAddressTextView;

		private LinearLayout mLatestTopratingStarsContainer;
		private ImageView[] mLatestTopratingStarsImageViews;

		protected WKDBEntrySearchResultListItemViewHolder(View contentView) {
			super(contentView);
			mRatingContainer = (LinearLayout) contentView
					.findViewById(R.id.result_list_item_entry_wkdb_rating_container);

			mTextScoreTextView = (TextView) contentView
					.findViewById(R.id.result_list_item_text_score);
			mRatingsCountTextView = (TextView) contentView
					.findViewById(R.id.ratings_count);
			mNumberOfSourcesTextView = (TextView) contentView
					.findViewById(R.id.ratings_number_of_sources);

			mLatestTopRatingAvatarImageView = (ImageView) contentView
					.findViewById(R.id.result_list_item_entry_wkdb_latest_top_rating_avatar_image_view);
			mLatestTopRatingHeaderTextView = (TextView) contentView
					.findViewById(R.id.result_list_item_entry_latest_top_rating_header);
			mLatestTopRatingTextTextView = (TextView) contentView
					.findViewById(R.id.result_list_item_entry_latest_top_rating_text);

			mStreetOrFullAddressTextView = (TextView) contentView
					.findViewById(R.id.result_list_item_entry_street_or_full_address);

			mLatestTopratingStarsContainer = (LinearLayout) contentView
					.findViewById(R.id.result_list_item_entry_latest_top_rating_stars_container);
			// Exactly five star slots; the star loop in initLatestTopRating runs over this array's
			// length, so changing the star count in the layout means changing this array and its
			// lookups together.
			mLatestTopratingStarsImageViews = new ImageView[5];
			mLatestTopratingStarsImageViews[0] = (ImageView) contentView
					.findViewById(R.id.result_list_item_entry_latest_top_rating_star_0);
			mLatestTopratingStarsImageViews[1] = (ImageView) contentView
					.findViewById(R.id.result_list_item_entry_latest_top_rating_star_1);
			mLatestTopratingStarsImageViews[2] = (ImageView) contentView
					.findViewById(R.id.result_list_item_entry_latest_top_rating_star_2);
			mLatestTopratingStarsImageViews[3] = (ImageView) contentView
					.findViewById(R.id.result_list_item_entry_latest_top_rating_star_3);
			mLatestTopratingStarsImageViews[4] = (ImageView) contentView
					.findViewById(R.id.result_list_item_entry_latest_top_rating_star_4);
		}

		public LinearLayout getRatingContainer() {
			return mRatingContainer;
		}

		public TextView getStreetOrFullAddressTextView() {
			return mStreetOrFullAddressTextView;
		}

		public TextView getTextScoreTextView() {
			return mTextScoreTextView;
		}

		public TextView getRatingsCountTextView() {
			return mRatingsCountTextView;
		}

		public TextView getNumberOfSourcesTextView() {
			return mNumberOfSourcesTextView;
		}

		public ImageView getLatestTopRatingAvatarImageView() {
			return mLatestTopRatingAvatarImageView;
		}

		public TextView getLatestTopRatingHeaderTextView() {
			return mLatestTopRatingHeaderTextView;
		}

		public LinearLayout getLatestTopRatingStarsContainer() {
			return mLatestTopratingStarsContainer;
		}

		public ImageView[] getLatestTopratingStarsImageViews() {
			return mLatestTopratingStarsImageViews;
		}

		public TextView getLatestTopRatingTextTextView() {
			return mLatestTopRatingTextTextView;
		}

	}

	/**
	 * Shared by every instance: -1 means not yet measured; once set, later rows apply it directly
	 * instead of registering layout listeners again.
	 */
	private static int mRatingContainerTranslationX = -1;
	/**
	 * Screen x of this row's rating stars container, -1 until its layout callback has fired.
	 */
	private int mRatingStarsContainerXPos = -1;
	/**
	 * Screen x of the order button, -1 until its layout callback has fired.
	 */
	private int mLeadButtonXPos = -1;

	public WkdbEntrySearchResultListItem(
			BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
			SearchResultItemEntry searchResultItemEntry, SortType currentSortType,
			SearchQueryConfiguration searchQueryConfiguration) {
		super(baseFragmentActivityWeakReference, searchResultItemEntry, currentSortType, searchQueryConfiguration);
	}

	@Override
	protected int getItemLayoutResourceId() {
		return R.layout.result_list_item_entry_wkdb;
	}

	@Override
	protected ViewHolder getViewHolder(View contentView) {
		return new WKDBEntrySearchResultListItemViewHolder(contentView);
	}

	@Override
	protected void initView(
			@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
		super.initView(baseFragmentActivityWeakReference);
		// Every step below dereferences or casts mHolder, so all of them are skipped when the base
		// class produced no holder.
		if (mHolder != null) {
			initTextScore();
			initRatingsCountAndNumberOfSources();
			alignRatingContainerStarViewWithLeadButton();
			initLatestTopRating();
		}
	}

	/**
	 * Measures, on the first row laid out, how far the rating container must move so its stars
	 * start at the order button's x. Two listeners are needed because each view knows its position
	 * only after its own layout pass; whichever fires second completes the calculation.
	 */
	private void alignRatingContainerStarViewWithLeadButton() {
		// optimization: compute only once
		if (mRatingContainerTranslationX == -1) {
			// rating container
			mHolder.getRatingStarsContainer().getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onGlobalLayout() {
									// The listener removes itself so it runs only once; below API
									// 16 the older removeGlobalOnLayoutListener name is the one
									// available.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										mHolder.getRatingStarsContainer()
												.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									} else {
										mHolder.getRatingStarsContainer()
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}

									// getLocationOnScreen fills the array with x and y; only x
									// matters for horizontal alignment.
									int[] location = new int[2];
									mHolder.getRatingStarsContainer()
											.getLocationOnScreen(location);
									mRatingStarsContainerXPos = location[0];

									calculateRatingContainerTranslationX();
								}
							});

			// lead button
			mHolder.getOrderButton().getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onGlobalLayout() {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										mHolder.getOrderButton()
												.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									} else {
										mHolder.getOrderButton()
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}

									int[] location = new int[2];
									mHolder.getOrderButton().getLocationOnScreen(
											location);
									mLeadButtonXPos = location[0];

									calculateRatingContainerTranslationX();
								}
							});
		} else {
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getRatingContainer().setTranslationX(
							mRatingContainerTranslationX);
		}
	}

	/**
	 * Called from both listeners, but it acts only once both positions are known. Example: an
	 * order button at x=600 and a stars container at x=450 give a translation of 150, moving the
	 * rating container 150 px right; a negative difference moves it left.
	 */
	private void calculateRatingContainerTranslationX() {
		if (mLeadButtonXPos != -1 && mRatingStarsContainerXPos != -1) {
			mRatingContainerTranslationX = mLeadButtonXPos
					- mRatingStarsContainerXPos;
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getRatingContainer().setTranslationX(
							mRatingContainerTranslationX);
		}
	}

	@Override
	protected void initName() {
		// A null name sets empty text so the header keeps no earlier value.
		if (mSearchResultItemEntry.name.displayName != null) {
			mHolder.getHeaderTextView()
					.setText(mSearchResultItemEntry.name.displayName);
		} else {
			mHolder.getHeaderTextView().setText("");
		}
	}

	@Override
	protected void initRatingStars() {
		// Draws the average score as full, half or empty stars. Example: avgScore 3.7 gives full,
		// full, full, half (0.7 > 0.5), empty; a remainder of exactly 0.5 gives an empty star
		// because the half test is strict.
		if (mHolder.getRatingStarsContainer() != null) {

			if (mSearchResultItemEntry.isRateable) {
				mHolder.getRatingStarsContainer().setVisibility(View.VISIBLE);
				if (mSearchResultItemEntry.ratingStats != null) {
					for (int idx = 0; idx < mHolder
							.getRatingStarsImageViews().length; idx++) {
						if (mSearchResultItemEntry.ratingStats.avgScore - idx >= 1.0f) {
							mHolder.getRatingStarsImageViews()[idx]
									.setImageResource(R.drawable.rating_full_star_wkdb);
						} else if (mSearchResultItemEntry.ratingStats.avgScore
								- idx > 0.5) {
							mHolder.getRatingStarsImageViews()[idx]
									.setImageResource(R.drawable.rating_half_star_wkdb);
						} else {
							mHolder.getRatingStarsImageViews()[idx]
									.setImageResource(R.drawable.rating_empty_star_wkdb);
						}
					}
				} else {
					// Rateable but without stats: every star is drawn empty.
					for (int idx = 0; idx < mHolder
							.getRatingStarsImageViews().length; idx++) {
						mHolder.getRatingStarsImageViews()[idx]
								.setImageResource(R.drawable.rating_empty_star_wkdb);
					}
				}
			} else {
				// Non-rateable entries remove the stars from the layout entirely (GONE, not
				// INVISIBLE).
				mHolder.getRatingStarsContainer().setVisibility(View.GONE);
			}
		}
	}

	private void initTextScore() {
		// Falls back to empty text when the stats or their text score are missing.
		if (mSearchResultItemEntry.ratingStats != null
				&& mSearchResultItemEntry.ratingStats.textScore != null) {
			((WKDBEntrySearchResultListItemViewHolder) mHolder).getTextScoreTextView()
					.setText(mSearchResultItemEntry.ratingStats.textScore);
		} else {
			((WKDBEntrySearchResultListItemViewHolder) mHolder).getTextScoreTextView().setText("");
		}
	}

	private void initRatingsCountAndNumberOfSources() {
		// Both labels need stats with a positive count and a positive source count; otherwise both
		// become INVISIBLE, which keeps their space in the layout.
		if (mSearchResultItemEntry.ratingStats != null
				&& mSearchResultItemEntry.ratingStats.count > 0
				&& mSearchResultItemEntry.ratingStats.numberOfSources > 0) {
			// ratings count (xyz+ Bewertung(en))
			StringBuffer buffer = new StringBuffer();
			buffer.append(mSearchResultItemEntry.ratingStats.count);
			// Example: a count of 1 gives "1 Bewertung", and 12 gives "12 Bewertungen".
			if (mSearchResultItemEntry.ratingStats.count > 1) {
				// plural
				buffer.append(" Bewertungen");
			} else {
				// singular
				buffer.append(" Bewertung");
			}
			((WKDBEntrySearchResultListItemViewHolder) mHolder).getRatingsCountTextView()
					.setText(buffer.toString());
			((WKDBEntrySearchResultListItemViewHolder) mHolder).getRatingsCountTextView()
					.setVisibility(View.VISIBLE);

			// number of sources (aus uyx Quellen/Quelle)
			buffer = new StringBuffer();
			// Example: 3 sources give "aus 3 Quellen", and 1 gives "aus 1 Quelle".
			buffer.append("aus");
			buffer.append(" " + mSearchResultItemEntry.ratingStats.numberOfSources);
			if (mSearchResultItemEntry.ratingStats.numberOfSources > 1) {
				// plural
				buffer.append(" Quellen");
			} else {
				// singular
				buffer.append(" Quelle");
			}
			((WKDBEntrySearchResultListItemViewHolder) mHolder).getNumberOfSourcesTextView()
					.setText(buffer.toString());
			((WKDBEntrySearchResultListItemViewHolder) mHolder).getNumberOfSourcesTextView()
					.setVisibility(View.VISIBLE);
		} else {
			((WKDBEntrySearchResultListItemViewHolder) mHolder).getRatingsCountTextView()
					.setVisibility(View.INVISIBLE);
			((WKDBEntrySearchResultListItemViewHolder) mHolder).getNumberOfSourcesTextView()
					.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Undoes the one-line, ellipsized mode that the posted check below may have set on this view
	 * earlier, and hides the city line, so each binding starts from the full-address, multi-line
	 * state.
	 */
	@Override
	protected void initAddress() {
		((WKDBEntrySearchResultListItemViewHolder) mHolder)
				.getStreetOrFullAddressTextView().setEllipsize(null);
		((WKDBEntrySearchResultListItemViewHolder) mHolder)
				.getStreetOrFullAddressTextView().setMaxLines(
						Integer.MAX_VALUE);
		mHolder.getCityTextView().setVisibility(View.GONE);

		// A hidden address and a blank address string both leave the field empty.
		if (mSearchResultItemEntry.isAddressVisible) {
			if (!StringUtils.isNullOrEmpty(
					mSearchResultItemEntry.address
							.getAddressString(false),
					true)) {
				((WKDBEntrySearchResultListItemViewHolder) mHolder)
						.getStreetOrFullAddressTextView()
						.setText(
								mSearchResultItemEntry.address
										.getAddressString(false));
				((WKDBEntrySearchResultListItemViewHolder) mHolder)
						.getStreetOrFullAddressTextView().post(
								new Runnable() {

									@Override
									public void run() {
										// Runs after the text has been laid out, when getLineCount
										// reflects wrapping. If the full address needs more than
										// one line, it is replaced by the street alone, cut to one
										// line with a trailing ellipsis, and the city moves to its
										// own view.
										if (((WKDBEntrySearchResultListItemViewHolder) mHolder)
												.getStreetOrFullAddressTextView()
												.getLineCount() > 1) {
											((WKDBEntrySearchResultListItemViewHolder) mHolder)
													.getStreetOrFullAddressTextView()
													.setText(
															mSearchResultItemEntry.address.streetDisplayString);
											((WKDBEntrySearchResultListItemViewHolder) mHolder)
													.getStreetOrFullAddressTextView()
													.setEllipsize(
															TextUtils.TruncateAt.END);
											((WKDBEntrySearchResultListItemViewHolder) mHolder)
													.getStreetOrFullAddressTextView()
													.setMaxLines(1);
											mHolder.getCityTextView().setText(
													mSearchResultItemEntry.address.cityDisplayString);
											mHolder.getCityTextView()
													.setVisibility(
															View.VISIBLE);
										}
									}
								});
			} else {

				((WKDBEntrySearchResultListItemViewHolder) mHolder)
						.getStreetOrFullAddressTextView().setText("");
			}
		} else {
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getStreetOrFullAddressTextView().setText("");
		}
	}

	/**
	 * Shows the latest top rating only when it exists with a non-blank user name and text and a
	 * score other than -1; if any check fails, the header, text, avatar and stars are all hidden.
	 */
	private void initLatestTopRating() {
		if (mSearchResultItemEntry.latestToprating == null
				|| StringUtils.isNullOrEmpty(
						mSearchResultItemEntry.latestToprating.userDisplayName,
						true)
				|| StringUtils.isNullOrEmpty(
						mSearchResultItemEntry.latestToprating.text, true)
				|| mSearchResultItemEntry.latestToprating.score == -1.0f) {
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingHeaderTextView()
					.setVisibility(View.GONE);
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingTextTextView()
					.setVisibility(View.GONE);
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingAvatarImageView().setVisibility(
							View.GONE);
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingStarsContainer().setVisibility(
							View.GONE);
		} else {

			// The header reads as the user name, followed by " am " and the date when a timestamp
			// is present.
			StringBuffer ratingOrigin = new StringBuffer();
			ratingOrigin
					.append(mSearchResultItemEntry.latestToprating.userDisplayName);
			// The timestamp is expected as a date part, a space, then a time. The date's
			// hyphen-separated fields are reordered from year-month-day to day.month.year, so
			// "yyyy-mm-dd hh:mm" becomes "dd.mm.yyyy". Without a space, only the name is shown.
			if (mSearchResultItemEntry.latestToprating.lastUserUpdate != null
					&& mSearchResultItemEntry.latestToprating.lastUserUpdate
							.indexOf(" ") != -1) {
				String datePart = mSearchResultItemEntry.latestToprating.lastUserUpdate
						.substring(0,
								mSearchResultItemEntry.latestToprating.lastUserUpdate
										.indexOf(" "));
				String day = datePart.substring(datePart
						.lastIndexOf("-") + 1);
				String month = datePart.substring(
						datePart.indexOf("-") + 1,
						datePart.lastIndexOf("-"));
				String year = datePart.substring(0,
						datePart.indexOf("-"));
				ratingOrigin.append(" am " + day + "." + month + "." + year);
			}
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingAvatarImageView().setVisibility(
							View.VISIBLE);
			for (int idx = 0; idx < ((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopratingStarsImageViews().length; idx++) {
				// Unlike initRatingStars there are no half stars: a score of 3.7 shows three full
				// stars and two empty ones.
				if (mSearchResultItemEntry.latestToprating.score - idx >= 1.0f) {
					((WKDBEntrySearchResultListItemViewHolder) mHolder)
							.getLatestTopratingStarsImageViews()[idx]
							.setImageResource(R.drawable.rating_full_star_wkdb);
				} else {
					((WKDBEntrySearchResultListItemViewHolder) mHolder)
							.getLatestTopratingStarsImageViews()[idx]
							.setImageResource(R.drawable.rating_empty_star_wkdb);
				}
			}
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingStarsContainer()
					.setVisibility(View.VISIBLE);

			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingTextTextView().setText(
							mSearchResultItemEntry.latestToprating.text);
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingTextTextView()
					.setVisibility(View.VISIBLE);
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingHeaderTextView().setText(
							ratingOrigin.toString());
			((WKDBEntrySearchResultListItemViewHolder) mHolder)
					.getLatestTopRatingHeaderTextView().setVisibility(
							View.VISIBLE);
		}
	}

}
