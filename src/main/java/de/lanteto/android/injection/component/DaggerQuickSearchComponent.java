/*
 * Implements QuickSearchComponent by wiring one shared icon-manager provider into two members
 * injectors, one per fragment type. The Builder supplies a QuickSearchModule, or a fresh one by
 * default. The constructor runs initialize once, and each inject call then fills the fragment's
 * injected fields from that provider. Because the provider is wrapped in DoubleCheck, every
 * fragment injected through the same component instance receives the same QuickSearchIconManager.
 */
package de.lanteto.android.injection.component;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import de.lanteto.android.injection.module.QuickSearchModule;
import de.lanteto.android.injection.module.QuickSearchModule_ProvideQuickSearchIconManagerFactory;
import de.lanteto.android.quicksearch.QuickSearchFragment;
import de.lanteto.android.quicksearch.QuickSearchFragment_MembersInjector;
import de.lanteto.android.quicksearch.QuickSearchIconManager;
import de.lanteto.android.quicksearch.QuickSearchViewFragment;
import de.lanteto.android.quicksearch.QuickSearchViewFragment_MembersInjector;

import javax.inject.Provider;

public final class DaggerQuickSearchComponent implements QuickSearchComponent {
  private Provider<QuickSearchIconManager> provideQuickSearchIconManagerProvider;

  private MembersInjector<QuickSearchFragment> quickSearchFragmentMembersInjector;

  private MembersInjector<QuickSearchViewFragment> quickSearchViewFragmentMembersInjector;

  private DaggerQuickSearchComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static QuickSearchComponent create() {
    return builder().build();
  }

  private void initialize(final Builder builder) {

    // DoubleCheck caches the first value the factory returns, which gives the @Singleton scope per
    // component instance; without it each injection would call the module method again.
    this.provideQuickSearchIconManagerProvider =
        DoubleCheck.provider(
            QuickSearchModule_ProvideQuickSearchIconManagerFactory.create(
                builder.quickSearchModule));

    // The provider field must be set before this point, because each injector receives the
    // provider reference as an argument when it is created.
    this.quickSearchFragmentMembersInjector =
        QuickSearchFragment_MembersInjector.create(provideQuickSearchIconManagerProvider);

    this.quickSearchViewFragmentMembersInjector =
        QuickSearchViewFragment_MembersInjector.create(provideQuickSearchIconManagerProvider);
  }

  @Override
  public void inject(QuickSearchFragment quickSearchFragment) {
    quickSearchFragmentMembersInjector.injectMembers(quickSearchFragment);
  }

  @Override
  public void inject(QuickSearchViewFragment quickSearchFragment) {
    quickSearchViewFragmentMembersInjector.injectMembers(quickSearchFragment);
  }

  public static final class Builder {
    private QuickSearchModule quickSearchModule;

    private Builder() {}

    public QuickSearchComponent build() {
      // A missing module is not an error; the no-argument QuickSearchModule is used instead.
      if (quickSearchModule == null) {
        this.quickSearchModule = new QuickSearchModule();
      }
      return new DaggerQuickSearchComponent(this);
    }

    public Builder quickSearchModule(QuickSearchModule quickSearchModule) {
      // Null is rejected here with a NullPointerException instead of failing later in build.
      this.quickSearchModule = Preconditions.checkNotNull(quickSearchModule);
      return this;
    }
  }
}
