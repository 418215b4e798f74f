/*
 * Tests the envelope of requests through UserStatusQuery. send starts a query whose listener
 * stores either the bookmarks or the error's text and code in the fields, then settles so the
 * answer is in before the checks. The stored "authToken" has three colon-separated parts, the
 * third being the MD5 hex of the first two joined with APP_KEY; md5 rebuilds that check value.
 */
package de.lanteto.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import de.lanteto.android.net.userstatus.UserStatusQuery;
import de.lanteto.android.net.userstatus.UserStatusQueryConfiguration;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.utils.Preferences;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The envelope of every request, through a user status query. */
public class TelegateWebserviceQueryTest extends AppTestBase {

    /**
     * Key joined to the token parts for the check value; the check at the end of the first test
     * only holds if the app uses this same key.
     */
    private static final String APP_KEY = "APP_KEY_PLACEHOLDER";

    private String[] mBookmarks;
    private Integer mErrorCode;
    private String mErrorText;

    /** A token the service no longer takes: 40101, the token made anew from its challenge, the request sent again. */
    @Test
    public void staleTokenIsRenewedFromTheChallengeAndTheRequestRetried() throws Exception {
        String stale = "0badc0de:0011223344556677";
        // The stale token has a correct check value, so the service rejects it for its content and
        // not for its form.
        Preferences.getInstance().setString("authToken", stale + ":" + md5("0badc0de0011223344556677" + APP_KEY));

        send("sitzung-max-test");

        assertNotNull(mBookmarks);
        assertNull(mErrorCode);
        // The renewed token must have three parts, differ from the stale one in its first two, and
        // carry a matching check value.
        String[] token = Preferences.getInstance().getString("authToken", null).split(":");
        assertEquals(3, token.length);
        assertFalse((token[0] + ":" + token[1]).equals(stale));
        assertEquals(md5(token[0] + token[1] + APP_KEY), token[2]);
    }

    /** An error object reaches the caller with the service's code and text (here after the first request, sent without a token, was retried). */
    @Test
    public void errorObjectReachesTheCallerWithCodeAndText() throws Exception {
        // No token is stored first, so the first request is sent without one and retried before
        // the error comes back.
        send("keine-gueltige-sitzung");

        assertNull(mBookmarks);
        assertEquals(Integer.valueOf(40115), mErrorCode);
        assertEquals("Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.", mErrorText);
        // A token is stored even though the request ends in an error.
        assertNotNull(Preferences.getInstance().getString("authToken", null));
    }

    private void send(String sessionKey) {
        new UserStatusQuery(new UserStatusQueryConfiguration(sessionKey), new UserStatusQuery.UserStatusQueryFinishedListener() {
            @Override
            public void onUserStatusQueryFinished(String[] bookmarks) {
                mBookmarks = bookmarks;
            }

            @Override
            public void onUserStatusQueryError(String errorMessage, int errorCode) {
                mErrorText = errorMessage;
                mErrorCode = errorCode;
            }
        }).start();
        app.settle();
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // %032x pads to 32 hex digits, since BigInteger drops leading zeros: a digest beginning
        // with byte 0x0f would otherwise lose its first "0".
        return String.format("%032x", new BigInteger(1, digest));
    }
}
