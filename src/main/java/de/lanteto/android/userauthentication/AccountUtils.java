/*
 * Static regular-expression checks for account input. The patterns are compiled once in the static
 * initializer. Each validate call stores its Matcher in a static field that every caller shares.
 */
package de.lanteto.android.userauthentication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {

    private static Pattern mEmailPattern;
    private static Pattern mUserNamePattern;
    private static Pattern mUserNameLoginPattern;

    private static Matcher mEmailMatcher;
    private static Matcher mUserNameMatcher;
    private static Matcher mUserNameLoginMatcher;

    static {
        // A user name is 4 to 32 letters, digits, dots, underscores or hyphens. For example,
        // "ab.c" passes and "abc" fails.
        mUserNamePattern = Pattern.compile("^[a-zA-Z0-9\\.\\_\\-]{4,32}$");
        mUserNameLoginPattern = Pattern.compile("^[a-zA-Z0-9\\.\\_\\-]{4,32}$|^[a-zA-Z0-9\\.\\_\\-]+@[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,6}$");
        mEmailPattern = Pattern.compile("^[a-zA-Z0-9\\.\\_\\-\\+]+@[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,}$");
    }

    public static boolean validateEmail(final String email) {
        mEmailMatcher = mEmailPattern.matcher(email);
        return mEmailMatcher.matches();
    }

    public static boolean validateUsername(final String username) {
        mUserNameMatcher = mUserNamePattern.matcher(username);
        return mUserNameMatcher.matches();
    }
}
