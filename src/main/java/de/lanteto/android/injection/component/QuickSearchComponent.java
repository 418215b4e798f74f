/*
 * Declares a singleton-scoped Dagger component over QuickSearchModule whose two inject overloads
 * fill the injected fields of the quick-search list and view fragments.
 */
package de.lanteto.android.injection.component;

import dagger.Component;

import de.lanteto.android.injection.module.QuickSearchModule;
import de.lanteto.android.quicksearch.QuickSearchFragment;
import de.lanteto.android.quicksearch.QuickSearchViewFragment;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                QuickSearchModule.class
        }
)
public interface QuickSearchComponent {

    void inject(QuickSearchFragment quickSearchFragment);
    void inject(QuickSearchViewFragment quickSearchFragment);

}
