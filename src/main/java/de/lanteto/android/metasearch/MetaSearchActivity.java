/*
 * Hosts the meta-search screen: it inflates the layout and adds a new MetaSearchFragment to the
 * container only on first creation. On recreation the fragment manager restores the existing
 * fragment, so a second copy is never added.
 */
package de.lanteto.android.metasearch;

import android.os.Bundle;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.utils.LogWrapper;

public class MetaSearchActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.metasearch_activity_layout);

        if(savedInstanceState == null) {
            LogWrapper.d("MetaSearchActivity", "creating fragment");
            MetaSearchFragment fragment = MetaSearchFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.metasearch_activity_layout_fragment_container, fragment).commit();
        }
    }

    @Override
    protected boolean usesToolbarTabs() {
        return true;
    }
}
