/*
 * Reads lines from a character stream and splits each line into fields on a separator, which
 * defaults to ";". Once the underlying reader reports end of input, hasNext stays false and
 * readNext returns null from then on.
 */
package de.lanteto.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * simple CSV parser for reading line based CSV files that do not contain linebreaks in the fields and just need a basic split method
 */
public class CSVReader {
    private static final String DEFAULT_SEPARATOR = ";";

    private BufferedReader mBufferedReader;
    private String mSeparator;
    private boolean hasNext = true;

    public CSVReader(InputStreamReader input, String separator) {
        mBufferedReader = new BufferedReader(input);
        // The separator goes to String.split, which treats it as a regular expression and drops
        // trailing empty fields, so "a;b;;" gives ["a", "b"].
        mSeparator = separator;
    }

    public CSVReader(InputStreamReader input) {
        this(input, DEFAULT_SEPARATOR);
    }

    public String[] readNext() throws IOException {
        String line = getNextLine();
        // At end of input this returns null instead of an array, and callers loop until they
        // receive that null.
        return hasNext ? parseLine(line) : null;
    }

    private String getNextLine() throws IOException {
        String nextLine = mBufferedReader.readLine();
        if (nextLine == null) {
            hasNext = false;
        }
        return hasNext ? nextLine : null;
    }

    private String[] parseLine(String nextLine) throws IOException {
        if (nextLine == null) {
            return null;
        } else {
            return nextLine.split(mSeparator);
        }
    }

    public void close() throws IOException {
        mBufferedReader.close();
    }
}
