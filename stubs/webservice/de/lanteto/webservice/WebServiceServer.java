// Stand-in for the app's web service, used by ./run and the tests: a small HTTPS server on the
// JDK's com.sun.net.httpserver at https://localhost:<webservice.port, 8443>. It answers the app's
// commands (POST /live, /staging, /staging1, /staging2, /integration with query=<JSON> or a
// multipart "query" part) from the data in stubs/webservice/data, checks the app's auth token
// against the challenges it hands out, and serves CDN pictures (/cdn/), the videos of media
// entries (/media/), web forms (/forms/) and the store page the update check reads
// (/store/apps/details, also on a second port: see startStore). Facebook's login page and Graph
// API (/<version>/dialog/oauth, /<version>/me) are answered by Facebook.java, the completion service
// of the power suggest (plain HTTP, see startSuggest) by Suggest.java.
package de.lanteto.webservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebServiceServer {

    /** Set once a server runs in this JVM (shared by all class loaders, unlike static fields). */
    static final String RUNNING = "webservice.running";
    static final String APP_KEY = "APP_KEY_PLACEHOLDER";
    static final List<String> ENVIRONMENTS = Arrays.asList("live", "staging", "staging1", "staging2", "integration");
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static final String LAST_MODIFIED = HTTP_DATE.format(LocalDateTime.of(2024, 1, 1, 0, 0));

    private interface Command {
        JsonObject run(JsonObject q, Map<String, Multipart.Part> parts);
    }

    private final Data data;
    private final Facebook facebook;
    private final Suggest suggest;
    private final Map<String, Command> commands = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Challenges handed out, the newest kept; any of them is good for the auth token. */
    private final Map<String, Boolean> challenges = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > 10000;
        }
    });
    private HttpsServer server;

    private WebServiceServer(Data data, Facebook facebook) {
        this.data = data;
        this.facebook = facebook;
        Search search = new Search(data);
        suggest = new Suggest(data);
        Accounts accounts = new Accounts(data);
        Verticals verticals = new Verticals(data);
        commands.put("startup", (q, p) -> verticals.startup(q));
        commands.put("userstatus", (q, p) -> accounts.userStatus(q));
        commands.put("trade", (q, p) -> search.trade(q));
        commands.put("person", (q, p) -> search.person(q));
        commands.put("reverse", (q, p) -> search.reverse(q));
        commands.put("quickSearch", (q, p) -> search.quickSearch(q));
        commands.put("tradeSuggest", (q, p) -> search.tradeSuggest(q));
        commands.put("address", (q, p) -> search.address(q));
        commands.put("addressbygeo", (q, p) -> search.addressByGeo(q));
        commands.put("entryDetails", (q, p) -> search.entryDetails(q));
        commands.put("MultiSearchDetail", (q, p) -> search.multiSearchDetail(q));
        commands.put("trackRoA", (q, p) -> accounts.trackRoa(q));
        commands.put("sendContactForm", (q, p) -> accounts.sendContactForm(q));
        commands.put("saveResponse", (q, p) -> accounts.saveResponse(q));
        commands.put("UploadImage", accounts::uploadImage);
        commands.put("saveRating", (q, p) -> accounts.saveRating(q));
        commands.put("ratings", (q, p) -> accounts.ratings(q));
        commands.put("EntryOnNotepad", (q, p) -> accounts.entryOnNotepad(q));
        commands.put("login", (q, p) -> accounts.login(q));
        commands.put("register", (q, p) -> accounts.register(q));
        commands.put("loginfb", (q, p) -> accounts.loginFb(q));
        commands.put("extendActivation", (q, p) -> accounts.extendActivation(q));
        commands.put("forgotPassword", (q, p) -> accounts.forgotPassword(q));
        commands.put("eventtiles", (q, p) -> verticals.eventTiles(q));
        commands.put("event", (q, p) -> verticals.events(q));
        commands.put("gasStationsMulti", (q, p) -> verticals.gasStationsMulti(q));
        commands.put("gasStations", (q, p) -> verticals.gasStations(q));
        commands.put("traffic", (q, p) -> verticals.traffic(q));
    }

    // ================================================================== start

    /**
     * Starts the server once per JVM (the tests call this from every test class; Robolectric loads
     * them in its own class loader, so the guard is a system property). If the port is taken, a
     * server started elsewhere (./run) is assumed to answer there.
     */
    public static synchronized void startOnce() {
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING) != null) {
                return;
            }
            int port = Integer.getInteger("webservice.port", 8443);
            try {
                start(port);
            } catch (BindException e) {
                log("Port " + port + " ist belegt; es wird angenommen, dass dort bereits dieser Dienst läuft.");
            } catch (Exception e) {
                throw new IllegalStateException("Web service stand-in could not start on port " + port, e);
            }
            System.setProperty(RUNNING, String.valueOf(port));
        }
    }

    /** ./run: starts the server and keeps running. An argument overrides the port. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("webservice.port", 8443);
        start(port);
        System.setProperty(RUNNING, String.valueOf(port));
        System.out.println("Web service stand-in: https://localhost:" + port + "/live");
        new CountDownLatch(1).await();
    }

    static WebServiceServer start(int port) throws Exception {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        String base = "https://localhost:" + port;
        File dir = projectFile(System.getProperty("webservice.data", "stubs/webservice/data"));
        WebServiceServer ws = new WebServiceServer(new Data(dir, base), new Facebook(dir));

        String password = System.getProperty("webservice.keystorePassword", "changeit");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(projectFile(System.getProperty("webservice.keystore", "target/webservice.p12")))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ws::handle);
        java.util.concurrent.ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "webservice");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        ws.server = server;
        log("Gestartet auf " + base + " mit Daten aus " + dir.getAbsolutePath());
        startStore(ws, ssl, executor);
        return ws;
    }

    /** /complete/?query=...: the power suggest's entries, gzipped when the app accepts it so. */
    private void complete(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            String answer;
            synchronized (data) {
                answer = suggest.complete(query == null ? "" : query).toString();
            }
            log("complete " + query + " -> " + answer.length() + " Zeichen");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip")) {
                java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(body);
                }
                body = zipped.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            send(ex, 200, "application/json; charset=UTF-8", body);
        } catch (RuntimeException e) {
            log("Fehler bei " + ex.getRequestURI() + ": " + stack(e));
            html(ex, 500, "<html><body><h1>Serverfehler</h1></body></html>");
        } finally {
            ex.close();
        }
    }

    /**
     * The store page that the update check reads (https://play.google.com/store/apps/details, no
     * port): a second listener on webservice.storePort (443 in ./run and the tests, whose JVM
     * resolves play.google.com to this machine through jdk.net.hosts.file), if that is set. It is
     * also the completion service of the power suggest (https://lookup-service.example/complete/).
     */
    private static void startStore(WebServiceServer ws, SSLContext ssl, java.util.concurrent.Executor executor) {
        HttpServer server = listen("webservice.storePort", ssl, "/store/", ws::handle, executor, "Store-Seite", "/store/apps/details");
        if (server != null) {
            server.createContext("/complete/", ws::complete);
        }
    }

    /**
     * A further HTTPS listener on the port that the property names, if it is set, serving one
     * context; null if none was started. A port below 1024 without the right to bind it leaves that
     * service out: its caller then finds nothing there.
     */
    private static HttpServer listen(String portProperty, SSLContext ssl, String context, HttpHandler handler,
            java.util.concurrent.Executor executor, String name, String path) {
        int port = Integer.getInteger(portProperty, 0);
        if (port <= 0) {
            return null;
        }
        try {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
            HttpsServer server = HttpsServer.create(address, 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext(context, handler);
            server.setExecutor(executor);
            server.start();
            log(name + " auf https://localhost:" + port + path);
            return server;
        } catch (IOException e) {
            System.err.println("[webservice] " + name + " nicht gestartet, Port " + port + ": " + e);
            log(name + " nicht gestartet, Port " + port + ": " + e);
            return null;
        }
    }

    /** A path of the project: as given (relative to the working directory), else above this class's location. */
    static File projectFile(String path) {
        File f = new File(path);
        if (f.exists() || f.isAbsolute()) {
            return f;
        }
        try {
            java.security.CodeSource source = WebServiceServer.class.getProtectionDomain().getCodeSource();
            File dir = source == null ? null : new File(source.getLocation().toURI());
            while (dir != null) {
                File candidate = new File(dir, path);
                if (candidate.exists()) {
                    return candidate;
                }
                dir = dir.getParentFile();
            }
        } catch (Exception e) {
            // keep the path as given
        }
        return f;
    }

    static void log(String line) {
        String stamped = LocalDateTime.now().withNano(0) + " " + line;
        if (Boolean.getBoolean("webservice.verbose")) {
            System.err.println("[webservice] " + stamped);
        }
        File file = new File(System.getProperty("webservice.log", "target/webservice.log"));
        if (file.getParentFile() != null && !file.getParentFile().isDirectory()) {
            return;
        }
        synchronized (WebServiceServer.class) {
            try (FileWriter w = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                w.write(stamped + "\n");
            } catch (IOException e) {
                // logging is best effort
            }
        }
    }

    // ================================================================== HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String env = path.replaceAll("^/+|/+$", "");
            if (ENVIRONMENTS.contains(env)) {
                api(ex);
            } else if (path.startsWith("/cdn/")) {
                cdn(ex, path);
            } else if (path.startsWith("/forms/")) {
                form(ex, path);
            } else if (Facebook.serves(path)) {
                facebook.handle(ex);
            } else if (path.startsWith("/media/") && path.endsWith(".mp4")) {
                send(ex, 200, "video/mp4", Videos.mp4(path.substring("/media/".length(), path.length() - 4)));
            } else if (path.equals("/store/apps/details")) {
                String version = System.getProperty("webservice.storeVersion", "1.0");
                html(ex, 200, "<html><head><title>App</title></head><body><div itemprop=\"softwareVersion\"> "
                        + version + " </div></body></html>");
            } else {
                html(ex, 404, "<html><body><h1>Nicht gefunden</h1></body></html>");
            }
        } catch (Exception e) {
            log("Fehler bei " + ex.getRequestURI() + ": " + stack(e));
            try {
                html(ex, 500, "<html><body><h1>Serverfehler</h1></body></html>");
            } catch (IOException ignored) {
                // the connection is gone
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void html(HttpExchange ex, int status, String html) throws IOException {
        send(ex, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ commands

    private void api(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String command = null;
        JsonObject answer;
        try {
            Map<String, Multipart.Part> parts = null;
            String json;
            String boundary = contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")
                    ? Multipart.boundary(contentType) : null;
            if (boundary != null) {
                parts = Multipart.parse(body, boundary);
                Multipart.Part query = parts.get("query");
                json = query == null ? null : new String(query.data, StandardCharsets.UTF_8);
            } else {
                json = formValue(new String(body, StandardCharsets.UTF_8), "query");
            }
            if (json == null) {
                throw new ServiceException(40000, "Die Anfrage enthält keine Daten.");
            }
            JsonElement parsed = JsonParser.parseString(json);
            if (!parsed.isJsonObject()) {
                throw new ServiceException(40000, "Die Anfrage ist ungültig.");
            }
            JsonObject q = parsed.getAsJsonObject();
            command = Js.str(q, "command");
            if (!authorised(Js.str(q, "auth"))) {
                throw new ServiceException(40101, "Die Anmeldung der App am Dienst ist abgelaufen. Bitte versuchen Sie es erneut.");
            }
            Command c = command == null ? null : commands.get(command);
            if (c == null) {
                throw new ServiceException(40001, "Dieses Kommando kennt der Dienst nicht: " + command);
            }
            synchronized (data) {
                answer = c.run(q, parts);
            }
        } catch (ServiceException e) {
            answer = Js.o("error", Js.o("code", e.code, "text", e.getMessage()));
        } catch (JsonParseException e) {
            answer = Js.o("error", Js.o("code", 40000, "text", "Die Anfrage ist kein gültiges JSON."));
        } catch (RuntimeException e) {
            log("Fehler bei " + command + ": " + stack(e));
            answer = Js.o("error", Js.o("code", 50000, "text", "Beim Bearbeiten der Anfrage ist ein Fehler aufgetreten."));
        }
        JsonObject statistics = Js.obj(answer, "statistics");
        if (statistics == null) {
            statistics = new JsonObject();
            answer.add("statistics", statistics);
        }
        statistics.addProperty("challenge", issueChallenge());
        JsonObject error = Js.obj(answer, "error");
        log(ex.getRequestURI().getPath() + " " + command + " -> "
                + (error == null ? "ok" : Js.str(error, "code") + " " + Js.str(error, "text")));
        send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The value of a key in a form body (key=value&...); a body that is JSON itself counts as the value. */
    static String formValue(String body, String key) {
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            return trimmed;
        }
        for (String pair : trimmed.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private String issueChallenge() {
        byte[] a = new byte[4];
        byte[] b = new byte[8];
        random.nextBytes(a);
        random.nextBytes(b);
        String challenge = hex(a) + ":" + hex(b);
        challenges.put(challenge, Boolean.TRUE);
        return challenge;
    }

    /** auth = challenge + ":" + md5hex(before + after + APP_KEY), for a challenge handed out here. */
    private boolean authorised(String auth) {
        if (auth == null) {
            return false;
        }
        int last = auth.lastIndexOf(':');
        if (last <= 0) {
            return false;
        }
        String challenge = auth.substring(0, last);
        if (!challenges.containsKey(challenge)) {
            return false;
        }
        int colon = challenge.indexOf(':');
        String before = colon > 0 ? challenge.substring(0, colon) : "";
        String after = colon > 0 ? challenge.substring(colon + 1) : "";
        return md5(before + after + APP_KEY).equals(auth.substring(last + 1));
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String stack(Throwable e) {
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    // ------------------------------------------------------------------ CDN, forms

    private void cdn(HttpExchange ex, String path) throws IOException {
        Object[] picture = Images.parse(path);
        String id = (String) picture[0];
        int width = (Integer) picture[1];
        int height = (Integer) picture[2];
        byte[] jpeg = null;
        String lastModified = LAST_MODIFIED;
        Data.Photo photo;
        synchronized (data) {
            photo = data.photos.get(id);
        }
        if (photo != null) {
            jpeg = Images.scaled(photo.jpeg, width, height);
            lastModified = HTTP_DATE.format(java.time.Instant.ofEpochMilli(photo.time).atOffset(ZoneOffset.UTC));
        }
        if (jpeg == null) {
            jpeg = Images.solid(id, width, height);
        }
        ex.getResponseHeaders().set("Last-Modified", lastModified);
        ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
        log(ex.getRequestMethod() + " " + path + " -> " + width + "x" + height + ", Stand " + lastModified);
        send(ex, 200, "image/jpeg", jpeg);
    }

    /** /forms/<name>.html: a lead form, price report or info page (forms.json); a POST thanks. */
    private void form(HttpExchange ex, String path) throws IOException {
        String name = path.substring("/forms/".length()).replaceAll("\\.html?$", "");
        JsonObject form;
        synchronized (data) {
            form = Js.obj(data.forms, name);
        }
        String title = form != null && Js.str(form, "title") != null ? Js.str(form, "title") : "Anfrage";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>");
        html.append("<h1>").append(esc(title)).append("</h1>");
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (data) {
                data.reports.add(Js.o("form", name, "body", body));
            }
            log("Formular " + name + " gesendet: " + body);
            html.append("<p id=\"danke\">Vielen Dank! Ihre Anfrage wurde übermittelt.</p></body></html>");
            html(ex, 200, html.toString());
            return;
        }
        if (form != null && Js.str(form, "text") != null) {
            html.append("<p>").append(esc(Js.str(form, "text"))).append("</p>");
        }
        if (form == null || !Js.bool(form, "infoOnly", false)) {
            html.append("<form method=\"post\" action=\"").append(esc(path)).append("\">");
            com.google.gson.JsonArray fields = form == null ? null : Js.arr(form, "fields");
            if (fields == null) {
                fields = Js.a(Js.a("name", "Ihr Name"), Js.a("email", "E-Mail"), Js.a("telefon", "Telefon"),
                        Js.a("nachricht", "Ihre Nachricht"));
            }
            for (JsonElement f : fields) {
                String field = f.getAsJsonArray().get(0).getAsString();
                String label = f.getAsJsonArray().get(1).getAsString();
                html.append("<p><label for=\"").append(field).append("\">").append(esc(label)).append("</label><br>");
                if (field.equals("nachricht")) {
                    html.append("<textarea id=\"nachricht\" name=\"nachricht\" rows=\"4\"></textarea>");
                } else {
                    html.append("<input id=\"").append(field).append("\" name=\"").append(field).append("\">");
                }
                html.append("</p>");
            }
            html.append("<p><button type=\"submit\">Absenden</button></p></form>");
        }
        html.append("</body></html>");
        html(ex, 200, html.toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
