/*
 * A javax.inject qualifier kept at runtime, used to tell apart injected bindings of the same type.
 */
package de.lanteto.android.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationContext { }
