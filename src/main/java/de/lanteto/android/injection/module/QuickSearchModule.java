/*
 * Supplies QuickSearchIconManager to the graph by returning the class's own getInstance() result
 * under singleton scope.
 */
package de.lanteto.android.injection.module;

import dagger.Provides;

import de.lanteto.android.quicksearch.QuickSearchIconManager;

import javax.inject.Singleton;

/**
 * Manages the quicksearch singleton.
 *
 */
@dagger.Module
public class QuickSearchModule {

    @Provides
    @Singleton
    QuickSearchIconManager provideQuickSearchIconManager() {
        return QuickSearchIconManager.getInstance();
    }

}
