/*
 * Feeds the ratings list, one row per RatingDataItem. A row shows up to five stars, the rating
 * text, an optional external link and an author-and-date line. Items are only ever added, through
 * addRatings; the fragment makes a new adapter for each reload. The activity is reached through a
 * weak reference, and when it is gone no row is inflated and no stars are built.
 */
package de.lanteto.android.detail.ratings;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

public class RatingsListAdapter extends BaseAdapter {
    /**
     * Items are appended by addRatings and never removed; getCount and getItem read them by
     * position.
     */
    private final ArrayList<RatingDataItem> mItemList;
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    /**
     * Chooses the green star drawables; each addRatings call sets it again.
     */
    private boolean mIsMediaEntry;

    public RatingsListAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, boolean isMediaEntry) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        mIsMediaEntry = isMediaEntry;
        mItemList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addRatings(ArrayList<RatingDataItem> ratings, boolean isMediaEntry) {
        // Appends without removing duplicates, and a null list throws from addAll;
        // notifyDataSetChanged makes the list draw the new rows.
        mItemList.addAll(ratings);
        mIsMediaEntry = isMediaEntry;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // We dont just take the previous view because the view may have changed (e.g. searchmode
        // changed etc.) in that case convertView is not null
        if (convertView == null
                || (convertView != null && convertView.findViewById(R.id.rating_list_item_star_line_stars) == null)) {
            // If the activity is gone, no view is made and the passed or an empty view is returned.
            if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
                final LayoutInflater layoutInflater = LayoutInflater.from(mBaseFragmentActivityWeakReference.get());
                view = layoutInflater.inflate(R.layout.rating_list_item, null);
            }
        } else {
            view = convertView;
        }

        // view stays null only when no convertView could be reused and the activity was gone, so
        // nothing could be inflated.
        if (view != null) {

            LinearLayout ratingView = (LinearLayout) view.findViewById(R.id.rating_list_item_star_line_stars);
            final RatingDataItem entry = (RatingDataItem) getItem(position);
            // A recycled row's stars are cleared, and stars are built only for a positive score.
            // There are always five images, and the first score of them are full. For example,
            // score 3 gives three full and two empty stars, and any score above 5 shows five full.
            ratingView.removeAllViews();
            if (entry.getRatingScore() > 0) {
                int fullstars = entry.getRatingScore();
				// When the activity is gone, no star images are created and the star line stays
				// empty.
				if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
					for (int i = 0; i < 5; ++i) {
		                  ImageView starImage = new ImageView(mBaseFragmentActivityWeakReference.get());
						if (mIsMediaEntry) {
							if (i < fullstars) {
			                    starImage.setImageResource(R.drawable.rating_full_star_green);
			                } else {
			                    starImage.setImageResource(R.drawable.rating_empty_star_green);
			                }
	                    } else {
			                if (i < fullstars) {
			                    starImage.setImageResource(R.drawable.rating_full_star);
			                } else {
			                    starImage.setImageResource(R.drawable.rating_empty_star);
			                }
	                    }
	                    starImage.setLayoutParams(new LinearLayout.LayoutParams(
	                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	                    ratingView.addView(starImage);
	                }
				}
            }

            final TextView ratingTextView = (TextView) view.findViewById(R.id.rating_list_item_text);
            ratingTextView.setText(entry.getRatingText());

            TextView moreLinkTextView = (TextView) view.findViewById(R.id.rating_list_item_more_link);

            // The link is shown only when there is a source link; the listener is set on every
            // bind, so a reused row opens the link of its current entry.
            if (entry.getSourceLink() != null) {
                moreLinkTextView.setVisibility(View.VISIBLE);

                // Set onclick listener so that the button will be clickable
                moreLinkTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("ratings", "outbound", "external_rating");
                        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
                            mBaseFragmentActivityWeakReference.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getSourceLink())));
                        }
                        // The parsed link is logged even when the activity was gone and nothing
                        // was opened.
                        LogWrapper.d("Rating" ,"entry.getSourceLink(): " + Uri.parse(entry.getSourceLink()));
                    }
                });
            } else {
                moreLinkTextView.setVisibility(View.GONE);
            }

            TextView authorAndDateTextView = (TextView) view.findViewById(R.id.rating_list_item_rating_author_and_date);
            // The name is shown alone unless both name and date are non-empty; name N with date D
            // gives "N am D", and an empty date gives just N.
            String userNameAndDate = entry.getUserDisplayName();
            if (entry.getUserDisplayName() != null && entry.getUserDisplayName().length() > 0
                    && entry.getLastUserUpdate() != null && entry.getLastUserUpdate().length() > 0) {
                userNameAndDate += " am ";
                userNameAndDate += entry.getLastUserUpdate();
            }
            authorAndDateTextView.setText(userNameAndDate);
        }

        // getView never returns null: it falls back to the passed convertView, and otherwise to an
        // empty View.
        return view != null ? view : (convertView != null ? convertView : new View(parent.getContext()));
    }
}
