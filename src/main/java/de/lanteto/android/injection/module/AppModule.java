/*
 * Binds the single application object passed to the constructor as both the Application and the
 * @ApplicationContext Context, each marked singleton, so both bindings resolve to that same
 * instance.
 */
package de.lanteto.android.injection.module;

import android.app.Application;
import android.content.Context;

import dagger.Provides;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.injection.ApplicationContext;

import javax.inject.Singleton;

/**
 * Provide application-level dependencies via Dagger.
 *
 */
@dagger.Module
public class AppModule {

    protected final LantetoApplication mApplication;

    public AppModule(LantetoApplication application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return mApplication;
    }

    @Provides
    @Singleton
    @ApplicationContext
    Context provideContext() {
        return mApplication;
    }

}
