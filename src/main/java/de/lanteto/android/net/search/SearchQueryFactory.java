package de.lanteto.android.net.search;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * SearchQueryFactory ist eine Factory-Klasse, um Objekte einer Klasse, die von {@link SearchQuery} ableitet einfach zu erzeugen.
 */
public class SearchQueryFactory {

    /**
     * Assigned from a raw Class, so the subtype is not checked until create() runs.
     */
    private Class<? extends SearchQuery> mClass;

    /**
     * Konstruktor der {@link SearchQueryFactory}-Klasse.
     *
     * @param queryClass
     *            Klasse, die über diese Factory erzeugt werden soll. Muss von {@link SearchQuery} ableiten
     */
    public SearchQueryFactory(Class queryClass) {
        mClass = queryClass;
    }

    /**
     * Versucht in einer Abfrage-Instanz der konfigurierten Abfrageklasse zu erzeugen.
     *
     * @param queryConfoguration
     *            Abfrage Konfigurationsobjekt {@link SearchQueryConfiguration}
     * @param queryListener
     *            Listener, der Aufgerufen wird, wenn die Abfrage beendet wurde.
     * @return die erzeugte Abfrage
     */
    public SearchQuery create(SearchQueryConfiguration queryConfoguration, SearchQuery.OnSearchQueryFinishedListener queryListener) {
        SearchQuery query = null;
        try {
            // The class needs a public constructor taking exactly (SearchQueryConfiguration,
            // OnSearchQueryFinishedListener). getConstructor finds public ones only.
            Constructor<? extends SearchQuery> constructor = mClass.getConstructor(
                            new Class[] { SearchQueryConfiguration.class, SearchQuery.OnSearchQueryFinishedListener.class });
            query = constructor.newInstance(queryConfoguration, queryListener);
        } catch (NoSuchMethodException e) {
            // Every reflection failure becomes an unchecked RuntimeException with the cause
            // attached. An exception thrown inside the constructor arrives as
            // InvocationTargetException.
            throw new RuntimeException("Cannot create an instance of " + mClass, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + mClass, e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot create an instance of " + mClass, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot create an instance of " + mClass, e);
        }
        return query;
    }
}
