// Stand-in for the app's web service, used by ./run and the tests: opening hours
// [{daysOfWeek:["Mo",...], timeRanges:["08:00-12:00",...]}] checked against the date and time
// the app sends (searchOptions.openingHours), giving additional.secondsUntilClosing.
package de.lanteto.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Hours {

    /** The clock of this machine, which the app on the same machine also uses. */
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final List<String> DAYS = Arrays.asList("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So");

    private Hours() {
    }

    /** The moment the request asks about: searchOptions.openingHours date/time, else now. */
    static LocalDateTime when(JsonObject q) {
        JsonObject oh = Js.path(q, "searchOptions", "openingHours");
        LocalDateTime now = LocalDateTime.now(ZONE).withSecond(0).withNano(0);
        if (oh == null) {
            return now;
        }
        try {
            LocalDate date = Js.text(oh, "date") != null ? LocalDate.parse(Js.text(oh, "date")) : now.toLocalDate();
            LocalTime time = Js.text(oh, "time") != null ? LocalTime.parse(Js.text(oh, "time")) : now.toLocalTime();
            return LocalDateTime.of(date, time);
        } catch (RuntimeException e) {
            throw new ServiceException(40002, "Datum oder Uhrzeit der Anfrage sind ungültig.");
        }
    }

    static boolean onlyOpen(JsonObject q) {
        return Js.bool(Js.path(q, "searchOptions", "openingHours"), "onlyOpen", false);
    }

    /** Minutes of each week day (0 = Monday) as [begin, end) pairs; an end past midnight runs on. */
    private static List<List<int[]>> ranges(JsonArray hours) {
        List<List<int[]>> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            week.add(new ArrayList<>());
        }
        for (JsonElement el : hours) {
            if (!el.isJsonObject()) {
                continue;
            }
            JsonArray days = Js.arr(el.getAsJsonObject(), "daysOfWeek");
            JsonArray times = Js.arr(el.getAsJsonObject(), "timeRanges");
            if (days == null || times == null) {
                continue;
            }
            for (JsonElement d : days) {
                int day = DAYS.indexOf(d.getAsString());
                if (day < 0) {
                    continue;
                }
                for (JsonElement t : times) {
                    String[] parts = t.getAsString().split("-");
                    if (parts.length != 2) {
                        continue;
                    }
                    int begin = minutes(parts[0]);
                    int end = minutes(parts[1]);
                    if (end <= begin) {
                        end += 24 * 60;
                    }
                    week.get(day).add(new int[] {begin, end});
                }
            }
        }
        return week;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
    }

    /**
     * Seconds until closing as the app reads them: 0 open round the clock, > 0 open (seconds until
     * it closes), < 0 closed (minus the seconds until it opens, -1 when it never opens). Null when
     * the entry has no opening hours.
     */
    static Long secondsUntilClosing(JsonArray hours, LocalDateTime at) {
        if (hours == null || hours.size() == 0) {
            return null;
        }
        List<List<int[]>> week = ranges(hours);
        boolean allDay = true;
        boolean any = false;
        for (List<int[]> day : week) {
            boolean full = false;
            for (int[] r : day) {
                any = true;
                if (r[0] == 0 && r[1] >= 24 * 60) {
                    full = true;
                }
            }
            allDay &= full;
        }
        if (!any) {
            return null;
        }
        if (allDay) {
            return 0L;
        }
        int today = at.getDayOfWeek().getValue() - 1;
        int now = at.getHour() * 60 + at.getMinute();
        // open now: a range of today, or one of yesterday running past midnight
        long bestEnd = -1;
        for (int[] r : week.get(today)) {
            if (r[0] <= now && now < r[1]) {
                bestEnd = Math.max(bestEnd, r[1] - now);
            }
        }
        for (int[] r : week.get((today + 6) % 7)) {
            if (r[1] > 24 * 60 && now + 24 * 60 < r[1]) {
                bestEnd = Math.max(bestEnd, r[1] - 24 * 60 - now);
            }
        }
        if (bestEnd > 0) {
            return bestEnd * 60 - at.getSecond();
        }
        // closed: the next opening within a week
        for (int k = 0; k <= 7; k++) {
            long bestStart = Long.MAX_VALUE;
            for (int[] r : week.get((today + k) % 7)) {
                long start = k * 24L * 60 + r[0] - now;
                if (start > 0) {
                    bestStart = Math.min(bestStart, start);
                }
            }
            if (bestStart != Long.MAX_VALUE) {
                return -bestStart * 60;
            }
        }
        return -1L;
    }
}
