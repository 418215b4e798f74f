package de.lanteto.android.detail.viewmodel;

/**
 * view model for {@link de.lanteto.android.detail.fragment.DetailListFragment} which extends basic view model for
 * promotional content activities
 */
public class PromotionalDetailListFragmentViewModel extends DetailListFragmentViewModel
{
}
