/*
 * Event-specific view model type; it adds nothing to DetailListFragmentViewModel.
 */
package de.lanteto.android.events.detail;

import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;

public class EventDetailListFragmentViewModel extends DetailListFragmentViewModel {

}
