// Stand-in for Facebook's service, used by ./run and the tests: the login page of the OAuth dialog
// that the Facebook SDK shows in a WebView (GET/POST /<version>/dialog/oauth, as m.<domain>) and the
// Graph API's /<version>/me (as graph.<domain>), for the Facebook accounts of
// stubs/webservice/data/facebook.json. The harness points the SDK here (FacebookSdk.setFacebookDomain)
// and target/hosts makes m.localhost and graph.localhost this machine. A login hands out an access
// token and redirects to the dialog's redirect_uri with it, as Facebook does; /me answers the
// asked fields of the token's account.
package de.lanteto.webservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Facebook {

    /** Lifetime of a token, in seconds (60 days, as Facebook's long-lived tokens). */
    private static final long EXPIRES_IN = 60L * 24 * 3600;

    private final List<JsonObject> accounts = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The key this stand-in signs its signed_request with. */
    private final byte[] secret = new byte[32];

    Facebook(File dir) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, "facebook.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            accounts.add(e.getAsJsonObject());
        }
        random.nextBytes(secret);
    }

    /** True for the paths of Facebook's service. */
    static boolean serves(String path) {
        return path.matches("/v\\d+\\.\\d+/(dialog/oauth|me)");
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        if (path.endsWith("/me")) {
            me(ex, query);
        } else {
            dialog(ex, query);
        }
    }

    /** The login page; a POST with email and pass signs in and redirects to redirect_uri with the token. */
    private void dialog(HttpExchange ex, Map<String, String> query) throws IOException {
        String redirect = query.get("redirect_uri");
        String error = null;
        if (query.get("client_id") == null || redirect == null) {
            error = "Diese Anmeldung ist ungültig: es fehlt die App.";
        } else if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject account = null;
            for (JsonObject a : accounts) {
                if (a.get("email").getAsString().equalsIgnoreCase(String.valueOf(form.get("email")).trim())
                        && a.get("password").getAsString().equals(form.get("pass"))) {
                    account = a;
                }
            }
            if (account != null) {
                String token = newToken();
                tokens.put(token, account);
                String scope = query.get("scope") == null ? "public_profile" : query.get("scope");
                long now = System.currentTimeMillis() / 1000;
                String payload = Js.o("algorithm", "HMAC-SHA256", "issued_at", now,
                        "user_id", account.get("id").getAsString()).toString();
                // The SDK decodes the redirect's fragment twice and the payload with the standard
                // alphabet: the payload's text holds no '+' (JSON allows trailing blanks), neither
                // part a padding '='.
                String encoded = Base64.getEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
                while (encoded.contains("+")) {
                    payload += " ";
                    encoded = Base64.getEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
                }
                String signedRequest = Base64.getUrlEncoder().withoutPadding().encodeToString(sign(payload)) + "." + encoded;
                String location = redirect + "#access_token=" + enc(token) + "&expires_in=" + EXPIRES_IN
                        + "&data_access_expiration_time=" + (now + 90L * 24 * 3600) + "&granted_scopes=" + enc(scope)
                        + "&denied_scopes=&signed_request=" + enc(signedRequest)
                        + (query.get("state") == null ? "" : "&state=" + enc(query.get("state")));
                WebServiceServer.log("Facebook: " + account.get("email").getAsString() + " angemeldet");
                ex.getResponseHeaders().set("Location", location);
                WebServiceServer.send(ex, 302, "text/html; charset=UTF-8", new byte[0]);
                return;
            }
            error = "Die E-Mail-Adresse oder das Passwort ist nicht richtig.";
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\">"
                + "<title>Bei Facebook anmelden</title></head><body><h1>Bei Facebook anmelden</h1>");
        if (error != null) {
            html.append("<p id=\"fehler\">").append(error).append("</p>");
        }
        html.append("<form method=\"post\"><p><label for=\"email\">E-Mail-Adresse</label><br><input id=\"email\" name=\"email\"></p>"
                + "<p><label for=\"pass\">Passwort</label><br><input id=\"pass\" name=\"pass\" type=\"password\"></p>"
                + "<p><button type=\"submit\">Anmelden</button></p></form></body></html>");
        WebServiceServer.send(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Graph /me: the fields asked for (id when none are) of the token's account. */
    private void me(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonObject account = query.get("access_token") == null ? null : tokens.get(query.get("access_token"));
        JsonObject answer;
        int status = 200;
        if (account == null) {
            status = 400;
            answer = Js.o("error", Js.o("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190,
                    "error_user_title", "Facebook", "error_user_msg", "Ihre Anmeldung bei Facebook ist nicht mehr gültig. Bitte melden Sie sich erneut an."));
        } else {
            answer = new JsonObject();
            String fields = query.get("fields") == null ? "id" : query.get("fields");
            for (String field : fields.split(",")) {
                if (!field.equals("password") && account.has(field)) {
                    answer.add(field, account.get(field));
                }
            }
        }
        WebServiceServer.log("Facebook: /me -> " + (account == null ? "190" : "ok"));
        WebServiceServer.send(ex, status, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return "EAAB" + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private byte[] sign(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }
}
