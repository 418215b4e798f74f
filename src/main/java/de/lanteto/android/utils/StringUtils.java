/*
 * Collects static helpers for string checks, hashing, URL encoding, weekday names, relative date
 * labels and regex validation of URLs, area codes, phone numbers and e-mail addresses. No method
 * keeps state between calls. Each result depends on the arguments, on the current time for
 * dateToLabel, and on app string resources for shortToGermanLongWeekday. The validators compile
 * their pattern on every call and require the whole input to match, not just a part of it.
 */
package de.lanteto.android.utils;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String LOG_TAG = StringUtils.class.getSimpleName();

    /**
     * 24 * 60 * 60 * 1000, used by dateToLabel to count whole days.
     */
    public static final long MILLISECONDS_DAY = 86400000L;

    /**
     * Indexed from Sunday at 0, so Calendar.DAY_OF_WEEK minus one selects the name.
     */
    private static final String[] WEEKDAYS =
            new String[]{"Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag",
                    "Samstag"};

    /**
     * Null, empty and whitespace-only strings all count as empty whatever trim is, since the
     * length test always runs on a trimmed copy; e.g. "  " returns true for both values of trim.
     */
    public static boolean isNullOrEmpty(String string, final boolean trim) {

        if (string != null && trim) {
            string = string.trim();
        }
        return string == null || string.trim().length() == 0;
    }

    /**
     * Two nulls compare equal; a null against any non-null string gives false.
     */
    public static boolean isStringEqualIgnoreCase(final String string1, final String string2) {
        return (string1 == null && string2 == null) || (string1 != null && string2 != null
                && string1.equalsIgnoreCase(string2));
    }

    /**
     * Hashes the bytes of input in the platform default charset and writes each digest byte as two
     * lowercase hex digits, giving 32 characters before the optional upper-casing. Any exception,
     * including a NullPointerException from a null input, is logged and yields an empty string.
     */
    public static String generateMD5Hash(final String input, final boolean toUpperCase) {

        String s;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] md5bytes = md.digest();
            StringBuffer x = new StringBuffer();
            String h;
            for (int b = 0; b < md5bytes.length; b++) {
                // Masking with 0xff turns a negative byte such as -1 into 255 ("ff") rather than a
                // sign-extended int.
                h = Integer.toHexString(md5bytes[b] & 0xff);
                // Left-pads a single hex digit to two characters, e.g. byte 10 gives "a" and
                // becomes "0a"; two-digit values get no padding.
                for (int z = 0; z < 2 - h.length(); z++) {
                    x.append("0");
                }
                x.append(h);
            }
            s = toUpperCase ? x.toString().toUpperCase() : x.toString();
        } catch (Exception e) {
            s = "";
            LogWrapper.d(LOG_TAG, "Error generating md5: " + e);
        }
        return s;
    }

    /**
     * Form-encodes input as UTF-8, so a space becomes "+" and "ä" becomes "%C3%A4". If the charset
     * were unsupported, the empty initial value is returned.
     */
    public static String urlEncode(final String input) {
        String s = "";
        try {
            s = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        return s;
    }

    /**
     * d follows the numbering of java.util.Calendar.DAY_OF_WEEK, 2 for Monday through 7 for
     * Saturday. The value 1 and every value outside 2..7 fall to the default and give "Sonntag".
     */
    public static String getDayOfWeek(final int d) {

        String s;
        switch (d) {
            case 2: {
                s = "Montag";
                break;
            }
            case 3: {
                s = "Dienstag";
                break;
            }
            case 4: {
                s = "Mittwoch";
                break;
            }

            case 5: {
                s = "Donnerstag";
                break;
            }
            case 6: {
                s = "Freitag";
                break;
            }
            case 7: {
                s = "Samstag";
                break;
            }
            default: {
                s = "Sonntag";
                break;
            }

        }
        return s;
    }

    /**
     * Tests the lowercased input against English and German abbreviation prefixes in a fixed order
     * and returns the localized day name from resources; e.g. "Di." becomes the Tuesday string and
     * "Thu" the Thursday string. Input that matches no prefix is returned unchanged, and null
     * stays null.
     */
    public static String shortToGermanLongWeekday(String weekday) {

        if (weekday != null) {
            final String weekdayToLowerCase = weekday.toLowerCase();
            if (weekdayToLowerCase.startsWith("mon") || weekdayToLowerCase.startsWith("mo")) {
                weekday = LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(
                        R.string.detail_opening_hours_monday);
            } else if (weekdayToLowerCase.startsWith("tue") || weekdayToLowerCase.startsWith("di")) {
                weekday = LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(
                        R.string.detail_opening_hours_tuesday);
            } else if (weekdayToLowerCase.startsWith("wed") || weekdayToLowerCase.startsWith("mi")) {
                weekday = LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(
                        R.string.detail_opening_hours_wednesday);
            } else if (weekdayToLowerCase.startsWith("thu") || weekdayToLowerCase.startsWith("do")) {
                weekday = LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(
                        R.string.detail_opening_hours_thursday);
            } else if (weekdayToLowerCase.startsWith("fri") || weekdayToLowerCase.startsWith("fr")) {
                weekday = LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(
                        R.string.detail_opening_hours_friday);
            } else if (weekdayToLowerCase.startsWith("sat") || weekdayToLowerCase.startsWith("sa")) {
                weekday = LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(
                        R.string.detail_opening_hours_saturday);
            } else if (weekdayToLowerCase.startsWith("sun") || weekdayToLowerCase.startsWith("so")) {
                weekday = LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(
                        R.string.detail_opening_hours_sunday);
            }
        }

        return weekday;
    }

    /**
     * timestamp is in seconds and is scaled to milliseconds. A time in the future, or one too old
     * for the relative labels, keeps the dd.MM.yyyy form.
     */
    public static String dateToLabel(final long timestamp) {

        final long timestampToMillis = timestamp * 1000;
        final long currentTimeMillis = System.currentTimeMillis();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String timestampDate = sdf.format(new Date(timestampToMillis));
        if (currentTimeMillis >= timestampToMillis) {
            // Rounds the current time down to a UTC day boundary, then steps back one hour to
            // reach midnight for a fixed UTC+1 offset.
            long midnight = currentTimeMillis - currentTimeMillis % MILLISECONDS_DAY - 3600000; // 00:00 - 01:00GMT+1
            // Adding a full day before dividing makes anything after that midnight count as 0.
            // E.g. a timestamp 5 hours after midnight gives (-5h + 24h) / 24h = 0, "Heute"; one 5
            // hours before gives 29h / 24h = 1, "Gestern".
            int daysSince = (int) ((midnight - timestampToMillis + MILLISECONDS_DAY) / MILLISECONDS_DAY);

            if (daysSince == 0) {
                timestampDate = "Heute";
            } else if (daysSince == 1) {
                timestampDate = "Gestern";
            } else if (daysSince >= 2 && daysSince <= 6) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(timestampToMillis);
                int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1; // 07-01 = saturday = 6
                if (weekDay >= 0 && weekDay <= 6) {
                    timestampDate = WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
                }
            }
        }
        return timestampDate;
    }

    public static boolean isValidUrl(final String url) {

        final Pattern p = Pattern
                .compile("((ftp|http|https):\\/\\/)?(www\\.)?([\\-\\.\\w0-9/+&@#/%?=~_]{2,})(\\.(\\w{2,}))(\\/)?");
        final Matcher m = p.matcher(url);
        return m.matches();
    }

    public static boolean isValidAreaCode(final String areacode) {

        // Accepts a leading 0, a non-zero digit, then one to four more digits, so 3 to 6 digits in
        // all; "030" passes, while "0030" and "30" fail.
        final Pattern p = Pattern.compile("^(0[1-9]\\d{1,4})$");
        final Matcher m = p.matcher(areacode);
        return m.matches();
    }

    public static boolean isValidPhoneNumber(final String phoneNumber) {

        // Accepts digits only, at least two of them, since \d+ needs one more after the first; "5"
        // fails, and "+49…" fails on the plus sign.
        final Pattern p = Pattern.compile("(^[0-9]{1}\\d+)");
        final Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    public static boolean isValidEmail(final String email) {

        final Pattern p = Pattern.compile("^[\\w0-9\\.\\_\\-\\+]+@[\\w0-9\\_\\-\\.]+\\.\\w{2,}$");
        final Matcher m = p.matcher(email);
        return m.matches();
    }

}
