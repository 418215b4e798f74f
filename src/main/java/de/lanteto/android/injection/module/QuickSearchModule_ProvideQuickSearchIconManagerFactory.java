/*
 * Adapts QuickSearchModule's provider method to Dagger's Factory interface: get() asks the held
 * module for a QuickSearchIconManager on every call and throws NullPointerException if that method
 * returns null. Caching is left to whatever wraps this factory, and the static proxy calls the
 * module method directly without the null check.
 */
package de.lanteto.android.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.lanteto.android.quicksearch.QuickSearchIconManager;

public final class QuickSearchModule_ProvideQuickSearchIconManagerFactory
    implements Factory<QuickSearchIconManager> {
  private final QuickSearchModule module;

  public QuickSearchModule_ProvideQuickSearchIconManagerFactory(QuickSearchModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public QuickSearchIconManager get() {
    return Preconditions.checkNotNull(
        module.provideQuickSearchIconManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<QuickSearchIconManager> create(QuickSearchModule module) {
    return new QuickSearchModule_ProvideQuickSearchIconManagerFactory(module);
  }

  /** Proxies {@link QuickSearchModule#provideQuickSearchIconManager()}. */
  public static QuickSearchIconManager proxyProvideQuickSearchIconManager(
      QuickSearchModule instance) {
    return instance.provideQuickSearchIconManager();
  }
}
