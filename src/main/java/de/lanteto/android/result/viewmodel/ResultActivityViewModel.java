/*
 * Extends the map view model with two pluggable callbacks: one builds a list adapter and the other
 * hands back the ListView. Both start null and stay null until the matching setter runs, so they
 * must be set before anything asks for an adapter or a list.
 */
package de.lanteto.android.result.viewmodel;

import android.widget.BaseAdapter;
import android.widget.ListView;

import de.lanteto.android.app.fragments.map.viewmodel.MapFragmentViewModel;

public abstract class ResultActivityViewModel extends MapFragmentViewModel {
    private ResultActivityViewModelAdapterProviderInterface mResultActivityViewModelAdapterProviderInterface;
    private ResultActivityViewModelListViewProviderInterface mResultActivityViewModelListViewProviderInterface;

    public void setResultActivityViewModelAdapterProviderInterface(ResultActivityViewModelAdapterProviderInterface resultActivityViewModelAdapterProviderInterface) {
        mResultActivityViewModelAdapterProviderInterface = resultActivityViewModelAdapterProviderInterface;
    }

    /**
     * Protected, so only subclasses reach the adapter factory; it returns null if the setter was
     * never called.
     */
    protected ResultActivityViewModelAdapterProviderInterface getResultActivityViewModelAdapterProviderInterface() {
        return mResultActivityViewModelAdapterProviderInterface;
    }

    public void setResultActivityViewModelListViewProviderInterface(ResultActivityViewModelListViewProviderInterface resultActivityViewModelListViewProviderInterface) {
        mResultActivityViewModelListViewProviderInterface = resultActivityViewModelListViewProviderInterface;
    }

    /**
     * Public, unlike the adapter getter, so code outside the view model can reach the list through
     * it.
     */
    public ResultActivityViewModelListViewProviderInterface getResultActivityViewModelListViewProviderInterface() {
        return mResultActivityViewModelListViewProviderInterface;
    }

    public interface ResultActivityViewModelAdapterProviderInterface {
        BaseAdapter createNewAdapter();
    }

    public interface ResultActivityViewModelListViewProviderInterface {
        ListView getListView();
    }
}
