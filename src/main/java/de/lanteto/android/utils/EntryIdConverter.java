/*
 * Converts entry ids between a legacy text format and the current format, in both directions. A
 * legacy numeric id is "Q", then the reversed hex digits of the number with digits swapped for
 * letters, then a 6-character checksum taken from an MD5 hash of the decimal id plus SECRET_KEY.
 * For media ids, a leading "Z" in legacy form stands for "$" in the new form. Ids starting with
 * "XMEC" map their two-digit class suffix to a three-letter prefix. Input that cannot be converted
 * is returned unchanged, and the class holds no state beyond its constants.
 */
package de.lanteto.android.utils;

import android.annotation.SuppressLint;

/**
 * The case conversions below use the default locale, and this suppresses the lint warning for
 * them.
 */
@SuppressLint("DefaultLocale")
public class EntryIdConverter {

    /**
     * Appended to the decimal id before hashing in both directions, so encoder and decoder must
     * share the same value or no checksum will ever match.
     */
    private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
    private static final String LOG_TAG = EntryIdConverter.class.getSimpleName();

    /**
     * This method convert a legacy entry ID into a new entry ID.
     * If the legacy entry ID cannot be converted, it is returned unchanged.
     */
    public final String convertLegacyEntryId(String entryIdToConvert) {

        // A null id falls through and is returned as null.
        if (entryIdToConvert != null) {

            // handle MECOMO-entryIds differently
            if (entryIdToConvert.toUpperCase().startsWith("XMEC")) {
                return convertMecomoEntryId(entryIdToConvert);
            }

            // check here, if we can handle entryId
            // new entryID for Media-Entries (first character is a '$', not 'Z')
            if (entryIdToConvert.toUpperCase().startsWith("Z")) {
                // "$" must be escaped because in a replaceFirst replacement string it would
                // otherwise start a group reference.
                String newEntryIdStr = entryIdToConvert.replaceFirst("Z", "\\$");
                LogWrapper.d(LOG_TAG, "old entryId: " + entryIdToConvert + "    =>    new entryId: " + newEntryIdStr);
                return newEntryIdStr;
            }

            String checkedEntryId = entryIdToConvert;
            // The leading "Q" is the legacy marker, and removing it here keeps it out of the digit
            // mapping below, where 'Q' would mean 3.
            if (entryIdToConvert.toUpperCase().startsWith("Q")) {
                checkedEntryId = entryIdToConvert.substring(1);
            }
            // Shorter ids are returned unchanged; with exactly 6 characters the body is empty,
            // Integer.decode("0x") throws, and the id is also returned unchanged.
            if (checkedEntryId.length() >= 6) {
                // The last 6 characters are the checksum, lowercased so the comparison ignores
                // case.
                String checkSum = checkedEntryId.substring(checkedEntryId.length() - 6).toLowerCase();
                String entryIdString = checkedEntryId.substring(0, checkedEntryId.length() - 6).toUpperCase();

                StringBuffer entryIdBuf = new StringBuffer(entryIdString);
                for (int i = 0; i < entryIdBuf.length(); i++) {
                    char ch = entryIdBuf.charAt(i);
                    String replaceCh = null;
                    // Inverse of the letter substitution used in convertEntryIdIntoLegacyId;
                    // characters not listed, such as A–F, are kept as hex digits.
                    switch (ch) {
                        case 'I':
                            replaceCh = "1";
                            break;
                        case 'W':
                            replaceCh = "2";
                            break;
                        case 'Q':
                            replaceCh = "3";
                            break;
                        case 'V':
                            replaceCh = "4";
                            break;
                        case 'Y':
                            replaceCh = "5";
                            break;
                        case 'O':
                            replaceCh = "6";
                            break;
                        case 'K':
                            replaceCh = "7";
                            break;
                        case 'S':
                            replaceCh = "8";
                            break;
                        case 'Z':
                            replaceCh = "9";
                            break;
                        case 'G':
                            replaceCh = "A";
                            break;
                        case 'J':
                            replaceCh = "B";
                            break;
                        case 'M':
                            replaceCh = "C";
                            break;
                        case 'L':
                            replaceCh = "D";
                            break;
                        case 'X':
                            replaceCh = "E";
                            break;
                        case 'N':
                            replaceCh = "F";
                            break;
                        case 'R':
                            replaceCh = "0";
                            break;
                    }
                    if (replaceCh != null) {
                        entryIdBuf.replace(i, i + 1, replaceCh);
                    }
                }

                try {
                    // The encoder reversed the hex digits, so they are reversed back before
                    // parsing. For example, the body "AI" maps to "A1", reverses to "1A", and
                    // decodes to 26. A value outside the int range throws, and the id comes back
                    // unchanged.
                    Integer decodedEntryId = Integer.decode("0x" + entryIdBuf.reverse().toString());
                    String checksum = StringUtils.generateMD5Hash(decodedEntryId.toString() + SECRET_KEY, false);

                    // Guards the substring below, which needs at least 17 characters.
                    if (checksum.length() >= 18) {
                        String checksumSubStr = checksum.substring(11, 17).toLowerCase();

                        // Only a matching checksum yields the decimal id; on a mismatch the legacy
                        // id is returned as given.
                        if (checksumSubStr.equals(checkSum)) {
                            LogWrapper.d(LOG_TAG, "old entryId: " + entryIdToConvert + "   =>    new entryId: " + decodedEntryId.toString());
                            return decodedEntryId.toString();
                        }
                    }
                } catch (Exception e) {
                    // do nothing here
                }
            }
        }

        return entryIdToConvert;
    }

    /**
     * This method converts the MECOMO entry ids into new familiar entry-ids (basis: entryClass of entry)
     */
    private String convertMecomoEntryId(String xmecEntryIdString) {
        // The id needs room for the 4-character prefix and the 2-digit class suffix.
        if (xmecEntryIdString.length() >= 6) {

            // For example, "XMEC12345603" gives class "03" and body "123456", which converts to
            // "GAS123456".
            String clazzIdStr = xmecEntryIdString.substring(xmecEntryIdString.length() - 2, xmecEntryIdString.length());
            String entryId = xmecEntryIdString.substring(4, xmecEntryIdString.length() - 2);

            try {
                int classId = Integer.parseInt(clazzIdStr);

                String rawEntryIDString = null;
                // Classes 1 and 7 share the same prefix; any other number leaves the prefix null,
                // and the id is returned unchanged.
                switch (classId) {
                    case 1:
                        rawEntryIDString = "PHA";
                        break;
                    case 2:
                        rawEntryIDString = "ATM";
                        break;
                    case 3:
                        rawEntryIDString = "GAS";
                        break;
                    case 4:
                        rawEntryIDString = "POS";
                        break;
                    case 5:
                        rawEntryIDString = "FOO";
                        break;
                    case 6:
                        rawEntryIDString = "RAD";
                        break;
                    case 7:
                        rawEntryIDString = "PHA";
                        break;
                    case 8:
                        rawEntryIDString = "RNT";
                        break;
                }

                if (rawEntryIDString != null) {
                    LogWrapper.d(LOG_TAG, "old MECOMO-entryId: " + xmecEntryIdString + "    =>    new entryId: " + rawEntryIDString + entryId);
                    return rawEntryIDString + entryId;
                }

            } catch (NumberFormatException e) {
                // nothing to do
            }
        }
        return xmecEntryIdString;
    }

    /**
     * This method converts a new entry id into the legacy entryId format. Media entry ids (containing a '$')
     * are also accepted as input and are handled in this method.
     */
    public final String convertEntryIdIntoLegacyId(String entryIdToConvert) {

        if (entryIdToConvert != null) {

            String mediaEntryPrefix = "$";

            // handle media entries
            int index = entryIdToConvert.indexOf(mediaEntryPrefix);
            // Any "$", not only a leading one, marks a media id; everything after the first "$"
            // gets a "Z" prefix.
            if (index != -1) {
                // A "$" as the last character leaves nothing to convert, so the id is returned
                // unchanged.
                if (entryIdToConvert.length() > index + 1) {
                    String rawEntryId = entryIdToConvert.substring(index + 1);
                    String convertedEntryId = "Z" + rawEntryId;
                    LogWrapper.d(LOG_TAG, "entryId: " + entryIdToConvert + "    =>    legacy entryId: " + convertedEntryId);
                    return convertedEntryId;
                }
            } else {

                try {
                    // Non-numeric input throws here, the exception is caught, and the input is
                    // returned unchanged.
                    long nonApiEntryId = Long.parseLong(entryIdToConvert);

                    // For example, 26 becomes hex "1a" and reversed "a1"; the digit "1" becomes
                    // "I", and the final uppercase gives "AI".
                    String hex = Long.toHexString(nonApiEntryId);
                    StringBuffer convertedEntryID = (new StringBuffer(hex)).reverse();

                    String dataStr = convertedEntryID.toString().replaceAll("0", "R").replaceAll("1", "I").replaceAll("2", "W").replaceAll("3", "Q")
                            .replaceAll("4", "V").replaceAll("5", "Y").replaceAll("6", "O").replaceAll("7", "K").replaceAll("8", "S")
                            .replaceAll("9", "Z").replaceAll("A", "G").replaceAll("B", "J").replaceAll("C", "M").replaceAll("D", "L")
                            .replaceAll("E", "X").replaceAll("F", "N");
                    // The hash is built from the input string as given, so only a decimal without
                    // leading zeros matches the checksum that convertLegacyEntryId recomputes from
                    // the parsed number.
                    String checksum = StringUtils.generateMD5Hash(entryIdToConvert + SECRET_KEY, false);
                    String checksumSubStr = checksum.substring(11, 17);

                    // Uppercasing here also turns the lowercase hex letters and the checksum into
                    // uppercase.
                    String finalEntryIdStr = ("Q" + dataStr + checksumSubStr).toUpperCase();
                    LogWrapper.d(LOG_TAG, "entryId: " + entryIdToConvert + "    =>    legacy entryId: " + finalEntryIdStr);
                    return finalEntryIdStr;
                } catch (Exception e) {
                    // nothing to do here
                }
            }
        }

        return entryIdToConvert;
    }
}
