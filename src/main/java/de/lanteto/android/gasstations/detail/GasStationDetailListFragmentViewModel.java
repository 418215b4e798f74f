/*
 * Gives the gas station fragment its own view model type; adds no state or behaviour.
 */
package de.lanteto.android.gasstations.detail;

import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;

public class GasStationDetailListFragmentViewModel extends DetailListFragmentViewModel {

}
