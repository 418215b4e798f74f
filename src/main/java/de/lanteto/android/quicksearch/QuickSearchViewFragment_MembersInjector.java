/*
 * Fills the icon-manager field of a quick search view fragment with a fresh value pulled from the
 * provider given at construction, either through this injector instance or through the static
 * helper.
 */
package de.lanteto.android.quicksearch;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QuickSearchViewFragment_MembersInjector implements MembersInjector<QuickSearchViewFragment> {
  private final Provider<QuickSearchIconManager> mQuickSearchIconManagerProvider;

  public QuickSearchViewFragment_MembersInjector(Provider<QuickSearchIconManager> mQuickSearchIconManagerProvider) {  
    // The null check is only an assert, which runs only when assertions are enabled, so a null
    // provider otherwise surfaces later at injection.
    assert mQuickSearchIconManagerProvider != null;
    this.mQuickSearchIconManagerProvider = mQuickSearchIconManagerProvider;
  }

  public static MembersInjector<QuickSearchViewFragment> create(Provider<QuickSearchIconManager> mQuickSearchIconManagerProvider) {  
      return new QuickSearchViewFragment_MembersInjector(mQuickSearchIconManagerProvider);
  }

  @Override
  public void injectMembers(QuickSearchViewFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mQuickSearchIconManager = mQuickSearchIconManagerProvider.get();
  }
  
  public static void injectMQuickSearchIconManager(QuickSearchViewFragment instance, Provider<QuickSearchIconManager> mQuickSearchIconManagerProvider) {  
    instance.mQuickSearchIconManager = mQuickSearchIconManagerProvider.get();
  }
}
