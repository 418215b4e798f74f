/*
 * Dagger members injector for QuickSearchFragment: for each fragment passed in, it sets
 * mQuickSearchIconManager to a value taken from the provider it was created with.
 */
package de.lanteto.android.quicksearch;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QuickSearchFragment_MembersInjector implements MembersInjector<QuickSearchFragment> {
  private final Provider<QuickSearchIconManager> mQuickSearchIconManagerProvider;

  public QuickSearchFragment_MembersInjector(Provider<QuickSearchIconManager> mQuickSearchIconManagerProvider) {  
    // The assert only runs when assertions are enabled; otherwise a null provider fails later, at
    // injection.
    assert mQuickSearchIconManagerProvider != null;
    this.mQuickSearchIconManagerProvider = mQuickSearchIconManagerProvider;
  }

  public static MembersInjector<QuickSearchFragment> create(Provider<QuickSearchIconManager> mQuickSearchIconManagerProvider) {  
      return new QuickSearchFragment_MembersInjector(mQuickSearchIconManagerProvider);
  }

  @Override
  public void injectMembers(QuickSearchFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once per injection, so whether fragments share one manager depends on the
    // provider's scope.
    instance.mQuickSearchIconManager = mQuickSearchIconManagerProvider.get();
  }

  /**
   * Does the same assignment for a given provider, without the null check on the instance.
   */
  public static void injectMQuickSearchIconManager(QuickSearchFragment instance, Provider<QuickSearchIconManager> mQuickSearchIconManagerProvider) {  
    instance.mQuickSearchIconManager = mQuickSearchIconManagerProvider.get();
  }
}
