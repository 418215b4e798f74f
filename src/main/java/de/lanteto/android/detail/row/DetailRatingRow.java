/*
 * Inflates the rating layout once, keeps the five star images and the count text in a ViewHolder
 * tag, and on each bind sets the star drawables and count text from the entry's ratingStats.
 * onItemClick first reports a ratings action through ROAManager, then either stacks a
 * RatingsFragment over the detail fragment or starts RatingsActivity. Both receive the entry as a
 * Parcelable under the same key.
 */
package de.lanteto.android.detail.row;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.detail.ratings.RatingsActivity;
import de.lanteto.android.detail.ratings.RatingsFragment;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Row with the rating stars and the number of ratings of an entry. The count carries one asterisk,
 * the footnote explained by DetailRatingsInfoRow. A click opens the ratings list as a fragment on
 * tablets and as a separate activity otherwise.
 */
public class DetailRatingRow implements DetailRowInterface {

    /**
     * Must match the five star ids looked up in getView, which also sets the length of the
     * holder's array.
     */
    private static final int NUMBER_OF_STARS = 5;

    /**
     * Its fragment manager and container id host the ratings fragment in the tablet layout.
     */
    private final BaseDetailListFragment mFragment;
    private final SearchResultItemEntry mSearchResultItemEntry;

    public DetailRatingRow(BaseDetailListFragment fragment, SearchResultItemEntry searchResultItemEntry) {
        mFragment = fragment;
        mSearchResultItemEntry = searchResultItemEntry;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // Stays null when the activity is gone and no view was inflated, so the bind block is
        // skipped and null is returned.
        ViewHolder viewHolder = null;

        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_rating_row, null);
                // Index i holds the star with id suffix i, which is the order in which the score
                // loop fills them from the left.
                ImageView[] stars = new ImageView[NUMBER_OF_STARS];
                stars[0] = (ImageView) convertView.findViewById(R.id.detail_view_rating_row_star_0);
                stars[1] = (ImageView) convertView.findViewById(R.id.detail_view_rating_row_star_1);
                stars[2] = (ImageView) convertView.findViewById(R.id.detail_view_rating_row_star_2);
                stars[3] = (ImageView) convertView.findViewById(R.id.detail_view_rating_row_star_3);
                stars[4] = (ImageView) convertView.findViewById(R.id.detail_view_rating_row_star_4);
                viewHolder = new ViewHolder(stars, (TextView) convertView.findViewById(R.id.detail_view_rating_row_count_textview));
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder != null && baseFragmentActivityWeakReference.isActivityAccessible()) {
            // Stars below the rounded score are full, e.g. 3 fills stars 0 to 2. Without rating data
            // all stars are empty. Media entries use the green drawables.
            int roundedScore = mSearchResultItemEntry.ratingStats != null ? mSearchResultItemEntry.ratingStats.roundedScore : 0;
            boolean isMediaEntry = mSearchResultItemEntry.isMediaEntry();
            // A roundedScore of 5 or more fills every star, and zero or a negative score fills
            // none.
            for (int i = 0; i < NUMBER_OF_STARS; i++) {
                if (i < roundedScore) {
                    viewHolder.starImageViews[i].setImageResource(isMediaEntry ? R.drawable.rating_full_star_green : R.drawable.rating_full_star);
                } else {
                    viewHolder.starImageViews[i].setImageResource(isMediaEntry ? R.drawable.rating_empty_star_green : R.drawable.rating_empty_star);
                }
            }

            // A missing ratingStats counts as zero ratings.
            int count = mSearchResultItemEntry.ratingStats != null ? mSearchResultItemEntry.ratingStats.count : 0;
            String countText;
            // With count 3 the plural resource gets 3 both as quantity and as format argument;
            // zero or less uses the no-ratings text.
            if (count > 0) {
                countText = baseFragmentActivityWeakReference.get().getResources().getQuantityString(R.plurals.detail_view_rating_row_count, count, count);
            } else {
                countText = baseFragmentActivityWeakReference.get().getString(R.string.detail_view_rating_row_no_ratings);
            }
            // The asterisk is added in both cases, so the no-ratings text also points to the
            // footnote.
            viewHolder.countTextView.setText(countText + " *");
        }

        return convertView;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.RATING_ROW;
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
        // Sent before the branch, so the action is reported in both layouts, even when the phone
        // path later opens nothing.
        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_RATINGS, mSearchResultItemEntry.getEntryId());

        if (DeviceUtils.useTabletLayout()) {
            RatingsFragment fragment = new RatingsFragment();
            Bundle args = new Bundle();
            // The entry is passed as a Parcelable, so the fragment receives a copy built from the
            // parcel, not this object.
            args.putParcelable(RatingsFragment.RATINGS_FRAGMENT_SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM, mSearchResultItemEntry);
            fragment.setArguments(args);

            FragmentTransaction transaction = mFragment.getFragmentManager().beginTransaction();
            // The detail list is hidden, not removed, so Back brings it back.
            transaction.hide(mFragment);
            // The ratings fragment goes into the same container as the detail fragment it hides.
            transaction.add(mFragment.getContainerId(), fragment);
            transaction.addToBackStack(null);
            transaction.commit();

        } else {
            // On phones nothing opens when the activity is not accessible, though the action was
            // already sent above.
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                Intent ratingsIntent = new Intent();
                ratingsIntent.setClass(baseFragmentActivityWeakReference.get(), RatingsActivity.class);
                ratingsIntent.putExtra(RatingsFragment.RATINGS_FRAGMENT_SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM, mSearchResultItemEntry);
                baseFragmentActivityWeakReference.get().startActivity(ratingsIntent);
            }
        }
    }

    /**
     * Holds the star images and count text looked up once at inflation for reuse on every rebind.
     */
    private static class ViewHolder {

        final ImageView[] starImageViews;
        final TextView countTextView;

        private ViewHolder(ImageView[] starImageViews, TextView countTextView) {
            this.starImageViews = starImageViews;
            this.countTextView = countTextView;
        }
    }
}
