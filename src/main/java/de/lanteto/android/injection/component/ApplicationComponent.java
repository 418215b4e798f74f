/*
 * Dagger component, singleton-scoped and backed by AppModule, that exposes the
 * application-qualified Context to code holding the component.
 */
package de.lanteto.android.injection.component;

import android.content.Context;

import dagger.Component;

import de.lanteto.android.injection.ApplicationContext;
import de.lanteto.android.injection.module.AppModule;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                AppModule.class
        }
)
public interface ApplicationComponent {
    @ApplicationContext
    Context context();
}
