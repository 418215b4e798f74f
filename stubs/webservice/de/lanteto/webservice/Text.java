// Stand-in for the app's web service, used by ./run and the tests: German text matching for the
// searches (umlauts folded, "str." = "straße", word prefixes, small typos for fuzzy hits).
package de.lanteto.webservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Text {

    private Text() {
    }

    /** Lower case, umlauts folded (ä -> ae, ß -> ss), anything else than letters and digits a space. */
    static String norm(String s) {
        if (s == null) {
            return "";
        }
        String t = s.toLowerCase(Locale.GERMANY)
                .replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss")
                .replace("é", "e").replace("è", "e");
        t = t.replaceAll("[^a-z0-9]+", " ").trim();
        return t;
    }

    static List<String> words(String s) {
        List<String> words = new ArrayList<>();
        for (String w : norm(s).split(" ")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    /** Street names compare with "straße", "strasse", "str." and "str" alike. */
    static String normStreet(String s) {
        String t = " " + norm(s) + " ";
        t = t.replaceAll("strasse ", "str ").replaceAll(" strasse ", " str ");
        return t.trim().replace(" ", "");
    }

    /**
     * A query word matches a word of the data when one begins with the other, the shorter one
     * having at least four letters ("apotheken" finds "apotheke", "zahn" finds "zahnarzt").
     */
    static boolean wordMatches(String query, String word) {
        if (query.equals(word)) {
            return true;
        }
        if (word.startsWith(query)) {
            return query.length() >= 3;
        }
        return query.startsWith(word) && word.length() >= 4 && query.length() - word.length() <= 3;
    }

    /** Every word of the query matches one word of the text. */
    static boolean allWordsMatch(List<String> query, String text) {
        if (query.isEmpty()) {
            return false;
        }
        List<String> words = words(text);
        for (String q : query) {
            boolean found = false;
            for (String w : words) {
                if (wordMatches(q, w)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** Every word of the query is at most two typos away from a word of the text. */
    static boolean allWordsClose(List<String> query, String text) {
        if (query.isEmpty()) {
            return false;
        }
        List<String> words = words(text);
        for (String q : query) {
            boolean found = false;
            for (String w : words) {
                int allowed = q.length() >= 8 ? 2 : q.length() >= 5 ? 1 : 0;
                String prefix = w.length() > q.length() + 1 ? w.substring(0, q.length()) : w;
                if (allowed > 0 && (levenshtein(q, w) <= allowed || levenshtein(q, prefix) <= allowed)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    static int levenshtein(String a, String b) {
        int[] prev = new int[b.length() + 1];
        int[] cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            prev[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }

    /** Digits of a phone number in national form: "+49 221 123" and "0049221123" give "0221123". */
    static String phoneDigits(String s) {
        if (s == null) {
            return "";
        }
        String t = s.trim();
        boolean plus = t.startsWith("+");
        String d = t.replaceAll("[^0-9]", "");
        if (plus && d.startsWith("49")) {
            d = "0" + d.substring(2);
        } else if (d.startsWith("0049")) {
            d = "0" + d.substring(4);
        } else if (plus) {
            d = "00" + d;
        }
        return d;
    }
}
