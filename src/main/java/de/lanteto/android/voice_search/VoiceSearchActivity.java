/*
 * Declares an empty class with no fields, methods or base type.
 */
package de.lanteto.android.voice_search;

public class VoiceSearchActivity
{
}
