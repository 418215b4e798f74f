package de.lanteto.android.traffic.detail;

import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;

/**
 * {@link de.lanteto.android.traffic.detail.TrafficDetailListFragment}'s viewModel.
 */
public class TrafficDetailListFragmentViewModel extends DetailListFragmentViewModel {
}
