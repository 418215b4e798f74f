/*
 * Shows the splash pager by placing a SplashFragment, given this activity's intent extras, into
 * the layout container. The fragment is added only on a fresh start, because after recreation the
 * fragment manager restores the one already added and a second add would stack two copies. Back
 * and destruction both set RESULT_OK with an empty intent for the caller.
 */
package de.lanteto.android.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

public class SplashActivity extends BaseFragmentActivity {


    @Override
    public void onCreate(final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity_layout);

        if (null == savedInstanceState) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                final SplashFragment splashFragment = new SplashFragment();
                splashFragment.setArguments(this.getIntent().getExtras());
                ft.add(R.id.splash_activity_container, splashFragment);


            ft.commit();
        }
    }

    @Override
    public void onBackPressed(){
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    public void onDestroy(){
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        super.onDestroy();
    }


}
