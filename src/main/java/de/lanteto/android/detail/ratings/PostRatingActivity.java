/*
 * Hosts the post-rating screen, adding a PostRatingFragment built from the intent extras only on
 * first creation, since on recreation the fragment manager restores the existing one.
 */
package de.lanteto.android.detail.ratings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

public class PostRatingActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_rating_activity_layout);
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            PostRatingFragment postRatingFragment = PostRatingFragment.newInstance(getIntent().getExtras());
            ft.add(R.id.post_rating_activity_fragment_container, postRatingFragment);
            ft.commit();
        }
    }
}
