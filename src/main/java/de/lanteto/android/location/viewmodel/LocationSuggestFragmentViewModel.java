/*
 * Keeps a list of address suggestions in step with the user's input. Each input change cancels any
 * running AddressQuery, puts the adapter into its loading state and starts a new query that
 * reports back to this view model. Results and errors are posted through mHandler and applied to
 * the adapter. They are dropped unless they belong to the query still held in mAddressQuery.
 * setWeakReferenceForActivity must come before setSuggestListView, because the adapter is built
 * from that reference.
 */
package de.lanteto.android.location.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.widget.ListView;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.Address;
import de.lanteto.android.location.AddressSelectionAdapter;
import de.lanteto.android.net.address.AddressQuery;
import de.lanteto.android.net.address.AddressQueryConfiguration;
import de.lanteto.android.net.address.OnAddressQueryFinishedListener;

import java.util.ArrayList;

public class LocationSuggestFragmentViewModel extends ViewModel implements
        OnAddressQueryFinishedListener {

    /**
     * A Handler made with no arguments is bound to the looper of the thread that builds the view
     * model, so every adapter update posted here runs on that thread.
     */
    private Handler mHandler = new Handler();
    private ListView mSuggestListView;
    private AddressSelectionAdapter mAddressSelectionAdapter;

    /**
     * The only query whose outcome is still wanted. It is replaced on every search and set back to
     * null once its result or error has been applied.
     */
    private AddressQuery mAddressQuery;
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    public void setWeakReferenceForActivity(BaseFragmentActivityWeakReference weakReference) {
        mBaseFragmentActivityWeakReference = weakReference;
    }

    public void setSuggestListView(ListView listView) {
        mSuggestListView = listView;

        // Reads mBaseFragmentActivityWeakReference, so if setWeakReferenceForActivity was not
        // called first the adapter receives null.
        mAddressSelectionAdapter = new AddressSelectionAdapter(mBaseFragmentActivityWeakReference);
        mAddressSelectionAdapter.letStreetViewCollapseWhenNoValueAvailable();

        mSuggestListView.setAdapter(mAddressSelectionAdapter);
    }

    public void onInputChanged(String text) {
        startSearch(text);
    }

    private void startSearch(String text) {
        // Cancelling the previous query keeps only the newest input's search running.
        if(mAddressQuery != null){
            mAddressQuery.cancelQuery();
        }

        mAddressSelectionAdapter.setIsLoading();
        AddressQueryConfiguration config = new AddressQueryConfiguration(text);
        mAddressQuery = new AddressQuery(config, LocationSuggestFragmentViewModel.this);
        mAddressQuery.start();
    }

    @Override
    public void onAddressQueryFinished(final ArrayList<Address> addresses) {
        // Captured before posting. If a newer search has replaced mAddressQuery by the time run()
        // executes, the identity check fails and these stale results are discarded.
        final AddressQuery finishedQuery = mAddressQuery;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(finishedQuery != mAddressQuery){
                    return;
                }
                mAddressQuery = null;
                // Removes the first entry when its id equals "1". The guard skips null and empty
                // lists, and a null list reaches setAddresses unchanged.
                if(addresses != null && addresses.size() > 0){
                    if("1".equals(addresses.get(0).getAddressId())){
                        addresses.remove(0);
                    }
                }

                mAddressSelectionAdapter.setAddresses(addresses);
            }
        });
    }

    @Override
    public void onAddressQueryError(final String errorMessage, final int errorcode) {
        // Same stale-query check as for results: an error from a query that has since been
        // replaced is ignored.
        final AddressQuery failedQuery = mAddressQuery;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(failedQuery != mAddressQuery){
                    return;
                }
                mAddressQuery = null;
                mAddressSelectionAdapter.setError(errorMessage);
            }
        });
    }
}
