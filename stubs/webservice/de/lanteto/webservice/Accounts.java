// Stand-in for the app's web service, used by ./run and the tests: users and sessions (login,
// register, loginfb, extendActivation, forgotPassword, userstatus), the notepad, ratings, photo
// uploads, messages to entries, change/missing-entry reports and the RoA tracking, all kept in
// memory.
package de.lanteto.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers the account, notepad, rating, photo, message and report requests against the shared Data
 * it is given. Each handler reads its fields from the request JSON and checks them in a fixed
 * order. At the first check that fails, it throws a ServiceException with a numeric code and a
 * German text, so a request with several faults reports only the first. Once the checks pass, a
 * handler changes Data's maps and lists and returns an answer, mostly the {"success":{"text":...}}
 * wrapper. Write actions that need a usable account go through writer; the others look the session
 * up directly.
 */
final class Accounts {

    /**
     * Code for an unknown session key in writer, userStatus and entryOnNotepad, and also for a
     * session whose user differs from the request's userId in uploadImage.
     */
    static final int SESSION_INVALID = 40115;

    private final Data d;

    Accounts(Data d) {
        this.d = d;
    }

    /**
     * Builds the answer shape most handlers return: {"success":{"text":text}}.
     */
    private static JsonObject success(String text) {
        return Js.o("success", Js.o("text", text));
    }

    /**
     * Adds to the success answer the user's id, login and e-mail with the session key just opened,
     * which the client sends with later requests; the password is not copied into it.
     */
    private JsonObject userAnswer(JsonObject user, String sessionKey, String text) {
        JsonObject answer = success(text);
        answer.add("user", Js.o("userId", Js.str(user, "userId"), "login", Js.str(user, "login"),
                "email", Js.str(user, "email"), "sessionKey", sessionKey));
        return answer;
    }

    /** The active user of a session; 40115 for an unknown key, 4400x for a user who may not write. */
    private JsonObject writer(String sessionKey) {
        JsonObject user = d.userBySession(sessionKey);
        if (user == null) {
            throw new ServiceException(SESSION_INVALID, "Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.");
        }
        // Only the statuses inactive and deleted are refused; any other value, a missing status
        // included, lets the user write.
        String status = Js.str(user, "status");
        if ("inactive".equals(status)) {
            throw new ServiceException(44002, "Bitte bestätigen Sie zuerst Ihre E-Mail-Adresse. Wir haben Ihnen dazu eine E-Mail geschickt.");
        }
        if ("deleted".equals(status)) {
            throw new ServiceException(44001, "Dieses Konto wurde gelöscht.");
        }
        return user;
    }

    /**
     * Throws the caller's own not-found code, so each request keeps its own code (44010 for
     * ratings, 47002 for photos, 46003 for reports); a null id counts as not found and is not
     * looked up.
     */
    private JsonObject entry(String entryId, int code) {
        JsonObject e = entryId == null ? null : d.entryById.get(entryId);
        if (e == null) {
            throw new ServiceException(code, "Der Eintrag wurde nicht gefunden.");
        }
        return e;
    }

    /** A firm's entry that users may change and add photos to: no media entry, no private or service entry. */
    private static boolean basic(JsonObject e) {
        String type = Js.str(e, "type");
        // A null type also fails, so an entry with meType set or without a type is refused by
        // uploadImage and by UPDATE and DELETE reports.
        return Js.str(e, "meType") == null && type != null && !"residential".equals(type) && !"special".equals(type);
    }

    /**
     * Timestamp in the service's zone and format, stored on ratings, messages, reports and RoA
     * hits; ratings sorts its list by this string.
     */
    private static String now() {
        return LocalDateTime.now(Hours.ZONE).format(Search.STAMP);
    }

    // ------------------------------------------------------------------ users

    /** login: {"user":{"nameOrEmail","password"}}. */
    JsonObject login(JsonObject q) {
        JsonObject u = Js.obj(q, "user");
        String name = Js.text(u, "nameOrEmail");
        String password = Js.text(u, "password");
        // A missing field gets the same code, 43001, as a wrong password further down.
        if (name == null || password == null) {
            throw new ServiceException(43001, "Bitte geben Sie Benutzername oder E-Mail-Adresse und Passwort ein.");
        }
        JsonObject user = d.userByNameOrEmail(name);
        // A deleted user gets the same code and text as an unknown name.
        if (user == null || "deleted".equals(Js.str(user, "status"))) {
            throw new ServiceException(43002, "Benutzername oder E-Mail-Adresse sind uns nicht bekannt.");
        }
        // The password is checked before activation, so an inactive user with a wrong password
        // sees 43001 and only learns of 43004 with the right one.
        if (!password.equals(Js.str(user, "password"))) {
            throw new ServiceException(43001, "Das Passwort ist nicht richtig.");
        }
        if (!Data.active(user)) {
            throw new ServiceException(43004, "Ihr Konto ist noch nicht aktiviert. Bitte bestätigen Sie Ihre E-Mail-Adresse "
                    + Js.str(user, "email") + ".");
        }
        // Each successful login opens a further session; nothing in this class ends one.
        return userAnswer(user, d.openSession(user), "Hallo " + Js.str(user, "login") + ", Sie sind jetzt angemeldet.");
    }

    /** register: {"user":{"name","email","password","password2"}} - a new, not yet activated user. */
    JsonObject register(JsonObject q) {
        JsonObject u = Js.obj(q, "user");
        String name = Js.text(u, "name");
        String email = Js.text(u, "email");
        String password = Js.text(u, "password");
        String password2 = Js.text(u, "password2");
        if (name == null || email == null || password == null || password2 == null) {
            throw new ServiceException(43000, "Bitte füllen Sie alle Felder aus.");
        }
        // Needs exactly one @ with text before it, no whitespace anywhere, and a dot after the @
        // with text on both sides; a value without a dot after the @ fails.
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ServiceException(43000, "Die E-Mail-Adresse ist ungültig.");
        }
        if (!password.equals(password2)) {
            throw new ServiceException(43000, "Die beiden Passwörter stimmen nicht überein.");
        }
        // The length test comes after the match test, so "abc" with "abd" reports the mismatch,
        // not the length.
        if (password.length() < 6) {
            throw new ServiceException(43000, "Das Passwort muss mindestens 6 Zeichen lang sein.");
        }
        // Login and e-mail must be unique ignoring case across all users, deleted ones included;
        // the first user that clashes decides between 43010 and 43011.
        for (JsonObject other : d.users.values()) {
            if (name.equalsIgnoreCase(Js.str(other, "login"))) {
                throw new ServiceException(43010, "Der Benutzername " + name + " ist bereits vergeben.");
            }
            if (email.equalsIgnoreCase(Js.str(other, "email"))) {
                throw new ServiceException(43011, "Zu dieser E-Mail-Adresse gibt es bereits ein Konto.");
            }
        }
        // A new user starts inactive, with an empty bookmark list and the login as display name;
        // writer refuses it with 44002 until extendActivation or loginfb sets the status active.
        JsonObject user = Js.o("userId", d.newId("u"), "login", name, "email", email, "password", password,
                "status", "inactive", "displayName", name, "bookmarks", new JsonArray());
        d.users.put(Js.str(user, "userId"), user);
        // The new user gets a session at once, although writer still refuses it for writing.
        return userAnswer(user, d.openSession(user), "Vielen Dank für Ihre Registrierung! Wir haben Ihnen eine E-Mail an "
                + email + " geschickt. Bitte bestätigen Sie darin Ihre Anmeldung.");
    }

    /** loginfb: {"user":{"facebookId","email"}} - the user of that Facebook id, made on first use. */
    JsonObject loginFb(JsonObject q) {
        JsonObject u = Js.obj(q, "user");
        String facebookId = Js.text(u, "facebookId");
        String email = Js.text(u, "email");
        if (facebookId == null) {
            throw new ServiceException(43000, "Die Anmeldung mit Facebook ist fehlgeschlagen.");
        }
        JsonObject user = null;
        // The loop does not stop at a match, so if several users carry the same facebookId, the
        // last one in d.users' iteration order is used.
        for (JsonObject other : d.users.values()) {
            if (facebookId.equals(Js.str(other, "facebookId"))) {
                user = other;
            }
        }
        // Without a Facebook match, the user that userByNameOrEmail finds for the e-mail is linked
        // to the Facebook id.
        if (user == null && email != null) {
            user = d.userByNameOrEmail(email);
            if (user != null) {
                user.addProperty("facebookId", facebookId);
            }
        }
        if (user == null) {
            // The new login is the e-mail up to its first @, so an e-mail starting "anna@" gives
            // "anna"; with no e-mail it is "facebook" followed by the id.
            String login = email != null ? email.replaceFirst("@.*", "") : "facebook" + facebookId;
            user = Js.o("userId", d.newId("u"), "login", login, "email", email, "facebookId", facebookId,
                    "status", "active", "displayName", login, "bookmarks", new JsonArray());
            d.users.put(Js.str(user, "userId"), user);
        }
        // A deleted account found by id or e-mail is refused here with 43003; in the e-mail case
        // the Facebook id was already stored on it above.
        if ("deleted".equals(Js.str(user, "status"))) {
            throw new ServiceException(43003, "Dieses Konto wurde gelöscht.");
        }
        // Facebook has checked the e-mail address, so the account counts as confirmed
        user.addProperty("status", "active");
        return userAnswer(user, d.openSession(user), "Sie sind jetzt mit Facebook angemeldet.");
    }

    /** extendActivation: {"user":{"email"}} - sends the confirmation again; here it confirms at once. */
    JsonObject extendActivation(JsonObject q) {
        String email = Js.text(Js.obj(q, "user"), "email");
        // Looks the user up by name or e-mail, although the request field is email; the answer
        // text repeats whatever was sent.
        JsonObject user = email == null ? null : d.userByNameOrEmail(email);
        if (user == null) {
            throw new ServiceException(43007, "Zu dieser E-Mail-Adresse gibt es kein Konto.");
        }
        String status = Js.str(user, "status");
        if ("deleted".equals(status)) {
            throw new ServiceException(43104, "Dieses Konto wurde bereits gelöscht.");
        }
        // Any status other than deleted or active, a missing one included, is set to active at
        // once here, and the answer tells the user to log in.
        if ("active".equals(status)) {
            throw new ServiceException(43105, "Ihr Konto ist bereits aktiviert.");
        }
        user.addProperty("status", "active");
        return success("Wir haben Ihnen die Bestätigung erneut an " + email
                + " geschickt. Ihr Konto ist jetzt aktiviert, Sie können sich anmelden.");
    }

    /** forgotPassword: {"user":{"nameOrEmail"}}. */
    JsonObject forgotPassword(JsonObject q) {
        String name = Js.text(Js.obj(q, "user"), "nameOrEmail");
        JsonObject user = name == null ? null : d.userByNameOrEmail(name);
        if (user == null || "deleted".equals(Js.str(user, "status"))) {
            throw new ServiceException(43002, "Benutzername oder E-Mail-Adresse sind uns nicht bekannt.");
        }
        // A user without an e-mail gets 43004, the same as an inactive one; no mail is sent, and
        // the answer only says that one was.
        if (Js.str(user, "email") == null || !Data.active(user)) {
            throw new ServiceException(43004, "Ihr Konto ist noch nicht aktiviert. Bitte bestätigen Sie zuerst Ihre E-Mail-Adresse.");
        }
        return success("Wir haben Ihnen eine E-Mail an " + Js.str(user, "email")
                + " geschickt. Darin finden Sie einen Link, mit dem Sie ein neues Passwort festlegen.");
    }

    /** userstatus: {"sessionParams":{"sessionKey"}} - the user's bookmarks. */
    JsonObject userStatus(JsonObject q) {
        // Unlike writer, this accepts inactive and deleted users as long as their session key is
        // known.
        JsonObject user = d.userBySession(Js.text(Js.obj(q, "sessionParams"), "sessionKey"));
        if (user == null) {
            throw new ServiceException(SESSION_INVALID, "Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.");
        }
        // The bookmarks are deep-copied, so changing the answer cannot alter the user's stored
        // list.
        return Js.o("sessionData", Js.o("bookmarks", d.bookmarks(user).deepCopy(),
                "user", Js.o("userId", Js.str(user, "userId"), "login", Js.str(user, "login"),
                        "email", Js.str(user, "email"), "status", Js.str(user, "status"))));
    }

    /** EntryOnNotepad: {"data":{"entryId","sessionKey","action":"ADD"|"DELETE"}}. */
    JsonObject entryOnNotepad(JsonObject q) {
        // Here the session key sits inside data, not in sessionParams as in other requests; any
        // known session may change the notepad, inactive users included.
        JsonObject data = Js.obj(q, "data");
        JsonObject user = d.userBySession(Js.text(data, "sessionKey"));
        if (user == null) {
            throw new ServiceException(SESSION_INVALID, "Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.");
        }
        String entryId = Js.text(data, "entryId");
        if (entryId == null) {
            throw new ServiceException(48001, "Es wurde kein Eintrag angegeben.");
        }
        JsonArray bookmarks = d.bookmarks(user);
        // Bookmarks are compared as string JsonPrimitives, so ids must match exactly, and ADD adds
        // nothing when the id is already listed.
        JsonPrimitive id = new JsonPrimitive(entryId);
        String action = Js.text(data, "action");
        if ("ADD".equals(action)) {
            // ADD checks that the entry exists (48003) and DELETE does not, so removing an unknown
            // id still answers with success.
            entry(entryId, 48003);
            if (!bookmarks.contains(id)) {
                bookmarks.add(id);
            }
            return success("Der Eintrag wurde auf Ihrem Merkzettel gespeichert.");
        } else if ("DELETE".equals(action)) {
            bookmarks.remove(id);
            return success("Der Eintrag wurde von Ihrem Merkzettel entfernt.");
        }
        // Any other action, a missing one included, gives 48002.
        throw new ServiceException(48002, "Diese Aktion ist für den Merkzettel nicht möglich.");
    }

    // ------------------------------------------------------------------ ratings

    /** saveRating: {"rating":{"entryId","stars","text"},"sessionParams":{"sessionKey"}}; one per user and entry. */
    JsonObject saveRating(JsonObject q) {
        // Needs a writing user. The entry must also be rateable: residential and special entries
        // never are, and others only when isRateable is not false, with a missing flag counting as
        // true.
        JsonObject user = writer(Js.text(Js.obj(q, "sessionParams"), "sessionKey"));
        JsonObject rating = Js.obj(q, "rating");
        String entryId = Js.text(rating, "entryId");
        JsonObject e = entry(entryId, 44010);
        String type = Js.str(e, "type");
        if ("residential".equals(type) || "special".equals(type) || !Js.bool(e, "isRateable", true)) {
            throw new ServiceException(44012, "Dieser Eintrag kann nicht bewertet werden.");
        }
        Integer stars = Js.integer(rating, "stars");
        // A missing star value (null) is refused with the same 44011 as one outside 1 to 5.
        if (stars == null || stars < 1 || stars > 5) {
            throw new ServiceException(44011, "Bitte vergeben Sie einen bis fünf Sterne.");
        }
        List<JsonObject> list = d.ratings.computeIfAbsent(entryId, k -> new ArrayList<>());
        // Drops the user's earlier rating of this entry before adding the new one, so each user
        // keeps at most one rating per entry; a re-rating gets a new ratingId and time.
        list.removeIf(r -> Js.str(user, "userId").equals(Js.str(r, "userId")));
        // The display name falls back to the login, and a missing text is stored as an empty
        // string.
        list.add(Js.o("ratingId", d.newId("r"), "userId", Js.str(user, "userId"),
                "userDisplayName", Js.str(user, "displayName") != null ? Js.str(user, "displayName") : Js.str(user, "login"),
                "score", stars, "text", Js.text(rating, "text") == null ? "" : Js.text(rating, "text"),
                "lastUserUpdate", now(), "source", "Lanteto"));
        return success("Vielen Dank für Ihre Bewertung von " + Js.str(Js.obj(e, "name"), "displayName") + "!");
    }

    /** ratings: {"entry":{"entryId"}} - newest first. */
    JsonObject ratings(JsonObject q) {
        String entryId = Js.text(Js.obj(q, "entry"), "entryId");
        entry(entryId, 44010);
        // Sorts a copy, so d.ratings keeps insertion order; an entry never rated gives an empty
        // list and totalCount 0.
        List<JsonObject> list = new ArrayList<>(d.ratings.getOrDefault(entryId, new ArrayList<>()));
        list.sort(Comparator.comparing((JsonObject r) -> Js.str(r, "lastUserUpdate")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject r : list) {
            // id and ratingId both carry the stored ratingId, and pid is always 0.
            out.add(Js.o("id", Js.str(r, "ratingId"), "pid", 0, "ratingId", Js.str(r, "ratingId"),
                    "userDisplayName", Js.str(r, "userDisplayName"), "score", Js.integer(r, "score"),
                    "lastUserUpdate", Js.str(r, "lastUserUpdate"), "sourceLink", Js.str(r, "sourceLink"),
                    "text", Js.str(r, "text")));
        }
        // totalCount is the number of ratings returned; no paging is applied, so it covers all of
        // them.
        JsonObject answer = Js.o("statistics", Js.o("totalCount", out.size()));
        answer.add("ratings", out);
        return answer;
    }

    // ------------------------------------------------------------------ photos

    /**
     * UploadImage (multipart): part "query" {"data":{"entryId","userId","sessionKey","activate","caption"}}
     * and part "image" (JPEG). The photo then shows among the entry's content.userPhotos.
     */
    JsonObject uploadImage(JsonObject q, Map<String, Multipart.Part> parts) {
        JsonObject data = Js.obj(q, "data");
        JsonObject user = writer(Js.text(data, "sessionKey"));
        // A userId in the request must match the session's user, or the request gets 40115; a
        // missing userId skips this check.
        String userId = Js.text(data, "userId");
        if (userId != null && !userId.equals(Js.str(user, "userId"))) {
            throw new ServiceException(SESSION_INVALID, "Ihre Sitzung gehört zu einem anderen Benutzer. Bitte melden Sie sich erneut an.");
        }
        String entryId = Js.text(data, "entryId");
        JsonObject e = entry(entryId, 47002);
        // Only basic entries take photos, so media, residential, special and untyped entries give
        // 47003.
        if (!basic(e)) {
            throw new ServiceException(47003, "Zu diesem Eintrag können keine Fotos hochgeladen werden.");
        }
        Multipart.Part image = parts == null ? null : parts.get("image");
        // A missing or empty image part gives 47001 before any decoding is tried.
        if (image == null || image.data.length == 0) {
            throw new ServiceException(47001, "Es wurde kein Bild empfangen.");
        }
        try {
            // ImageIO.read returns null for bytes it has no reader for, so undecodable data and
            // read errors both end in 47004.
            if (ImageIO.read(new ByteArrayInputStream(image.data)) == null) {
                throw new ServiceException(47004, "Das Bild konnte nicht gelesen werden.");
            }
        } catch (IOException ex) {
            throw new ServiceException(47004, "Das Bild konnte nicht gelesen werden.");
        }
        String photoId = d.newId("up");
        // The photo is stored even when activate is false; it then just does not appear among the
        // entry's userPhotos.
        d.photos.put(photoId, new Data.Photo(image.data, java.time.Instant.now().toEpochMilli()));
        // activate counts as true when it is missing.
        if (Js.bool(data, "activate", true)) {
            List<JsonObject> list = d.userPhotos.computeIfAbsent(entryId, k -> new ArrayList<>());
            // position counts from 1 within the entry's list: the first activated photo gets 1,
            // the second 2.
            list.add(Js.o("id", photoId, "userId", Js.str(user, "userId"), "mimeType", "image/jpeg",
                    "position", list.size() + 1, "caption", Js.text(data, "caption"), "hideRl", false, "hideDeGallery", false));
        }
        return success("Vielen Dank! Ihr Foto wurde hochgeladen.");
    }

    // ------------------------------------------------------------------ messages and reports

    /**
     * sendContactForm: {"user":{"name","phone","email","subject","message"},"entry":{"entryId"}}; the
     * subject, if any, is one that the startup offers.
     */
    JsonObject sendContactForm(JsonObject q) {
        JsonObject u = Js.obj(q, "user");
        // The entry is checked first (45001), then the message, a way to answer and the subject,
        // and last whether the entry can receive mail at all.
        JsonObject e = entry(Js.text(Js.obj(q, "entry"), "entryId"), 45001);
        if (Js.text(u, "message") == null) {
            throw new ServiceException(45002, "Bitte geben Sie eine Nachricht ein.");
        }
        // Either an e-mail address or a phone number is enough, and neither is checked for form.
        if (Js.text(u, "email") == null && Js.text(u, "phone") == null) {
            throw new ServiceException(45003, "Bitte geben Sie eine E-Mail-Adresse oder Telefonnummer an, damit Sie eine Antwort erhalten.");
        }
        String subject = Js.text(u, "subject");
        if (subject != null && !offeredSubject(subject)) {
            throw new ServiceException(45005, "Bitte wählen Sie einen der angebotenen Betreffe.");
        }
        JsonObject web = Js.obj(e, "web");
        JsonArray emails = Js.arr(web, "emails");
        // The entry can receive messages when web.emails has at least one item or web.email is
        // set.
        if ((emails == null || emails.size() == 0) && Js.text(web, "email") == null) {
            throw new ServiceException(45004, "Dieser Eintrag kann leider keine Nachrichten empfangen.");
        }
        // The stored message is a deep copy of the user part with entryId and time added; it is
        // only collected in d.messages.
        JsonObject message = u.deepCopy();
        message.addProperty("entryId", Js.str(e, "entryId"));
        message.addProperty("time", now());
        d.messages.add(message);
        return success("Ihre Nachricht an " + Js.str(Js.obj(e, "name"), "displayName") + " wurde versendet.");
    }

    /** A mail subject of the startup's subjectList ("email"; "dropdown" is its label in the app's form). */
    private boolean offeredSubject(String subject) {
        // Without a subjectList in the startup data, every subject is refused; the caller asks
        // only when a subject was given, so forms without one still pass.
        JsonArray list = Js.arr(d.startup, "subjectList");
        if (list != null) {
            for (com.google.gson.JsonElement item : list) {
                // Items that are not objects are skipped, and the subject must equal an item's
                // email value exactly.
                if (item.isJsonObject() && subject.equals(Js.text(item.getAsJsonObject(), "email"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** saveResponse: {"response":{"action":"NEW"|"UPDATE"|"DELETE",...}} - a report to check. */
    JsonObject saveResponse(JsonObject q) {
        JsonObject r = Js.obj(q, "response");
        String action = Js.text(r, "action");
        if (action == null) {
            throw new ServiceException(46001, "Die Meldung ist unvollständig.");
        }
        // NEW needs company and city. UPDATE and DELETE need an existing basic entry, or else get
        // 46003 or 46006. Any other action gets 46001, like a missing one.
        switch (action) {
            case "NEW":
                if (Js.text(r, "company") == null || Js.text(r, "city") == null) {
                    throw new ServiceException(46002, "Bitte geben Sie mindestens Name und Ort des Eintrags an.");
                }
                break;
            case "UPDATE":
            case "DELETE":
                if (!basic(entry(Js.text(r, "entryId"), 46003))) {
                    throw new ServiceException(46006, "Dieser Eintrag wird vom Inhaber selbst gepflegt.");
                }
                break;
            default:
                throw new ServiceException(46001, "Die Meldung ist unvollständig.");
        }
        // A report sent as OWNER needs a contact person, whatever its action.
        if ("OWNER".equals(Js.text(r, "insertUserType")) && Js.text(r, "contactPerson") == null) {
            throw new ServiceException(46005, "Bitte geben Sie einen Ansprechpartner an.");
        }
        // The report is stored as sent, with reportId and time added; the entry itself is left
        // unchanged.
        JsonObject report = r.deepCopy();
        report.addProperty("reportId", d.newId("m"));
        report.addProperty("time", now());
        d.reports.add(report);
        // default here covers DELETE only, since every other action was refused above.
        switch (action) {
            case "NEW":
                return success("Vielen Dank! Wir prüfen den Eintrag " + Js.text(r, "company") + " und nehmen ihn in Kürze auf.");
            case "UPDATE":
                return success("Vielen Dank! Wir prüfen Ihre Änderung und übernehmen sie in Kürze.");
            default:
                return success("Vielen Dank! Wir prüfen Ihre Meldung und entfernen den Eintrag gegebenenfalls.");
        }
    }

    /** trackRoA: {"roa":{"action","entryId"}} - counted, nothing to answer. */
    JsonObject trackRoa(JsonObject q) {
        JsonObject roa = Js.obj(q, "roa");
        // Only the action is required; entryId may be missing.
        if (Js.text(roa, "action") == null) {
            throw new ServiceException(49001, "Die Aktion fehlt.");
        }
        JsonObject hit = roa.deepCopy();
        hit.addProperty("time", now());
        d.roa.add(hit);
        // Counts the hits for the same entryId, this one included, so the first hit for an entry
        // answers 1; a hit without an entryId answers 0.
        int count = 0;
        for (JsonObject other : d.roa) {
            if (Js.str(roa, "entryId") != null && Js.str(roa, "entryId").equals(Js.str(other, "entryId"))) {
                count++;
            }
        }
        return Js.o("success", Js.o("count", count));
    }
}
