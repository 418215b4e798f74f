/*
 * Common base type that lets one adapter list hold every kind of suggest row.
 */
package de.lanteto.android.suggest;

public abstract class SuggestDataItemAbstract implements SuggestAdapterItemInterface {
}
