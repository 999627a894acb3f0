// Stand-in for the Transcommu translation web service, which can't be had here. It serves HTTPS on
// this machine with a self-signed certificate for localhost that it makes with the JDK's keytool,
// loads its applications, languages and strings from a data file (stubs/transcommu/data.json) and
// keeps the accounts and translation values sent to it in memory.
package transcommu;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Each start(port) has the JDK keytool make a new localhost key pair in workDir. It copies that
 * certificate into the PKCS12 trust store that trustingSocketFactory loads for clients, then sends
 * every path to handle. handle takes only POST requests under the root path and decodes the form
 * body. It runs dispatch under the instance lock, so the accounts and sentValues maps change one
 * request at a time. Every answer, errors included, goes back with status 200 and a JSON body; an
 * error carries ErrorCode and ErrorMessage. Applications and strings are only read from the data
 * file parsed in the constructor, while accounts and sent values live in memory and are lost on
 * exit. A request counts as signed in when its Username and Password headers match an account made
 * through Account/Create. start must run before stop, which uses the server that start creates,
 * and before a client reads the trust store, which start writes.
 */
public class StubServer {
    public static final String STORE_PASSWORD = "transcommu";
    private static final String ROOT = "/webservice/v1/";

    private final JSONObject data;
    private final File workDir;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** Values sent so far, under "stringId/targetTranslationId". */
    private final Map<String, JSONArray> sentValues = new HashMap<>();
    private HttpsServer server;

    public StubServer(File dataFile, File workDir) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.workDir = workDir;
    }

    /** A trust store (PKCS12, STORE_PASSWORD) that holds the server's certificate. */
    public File getTrustStore() {
        return new File(workDir, "trust.p12");
    }

    /** Starts serving; port 0 takes a free one. Returns the port. */
    public synchronized int start(int port) throws Exception {
        workDir.mkdirs();
        File keyFile = new File(workDir, "server.p12");
        keyFile.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyFile.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("localhost", keyStore.getCertificate("localhost"));
        try (OutputStream out = new FileOutputStream(getTrustStore())) {
            trustStore.store(out, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** For clients: a socket factory that trusts the certificate in a trust store that start() wrote. */
    public static SSLSocketFactory trustingSocketFactory(File trustStore) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            trusted.load(in, STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }

    private static class ServiceError extends Exception {
        final int code;

        ServiceError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith(ROOT)) {
                throw new ServiceError(0, "Unknown request " + exchange.getRequestMethod() + " " + path);
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = dispatch(path.substring(ROOT.length()), form, exchange.getRequestHeaders());
            }
        } catch (ServiceError e) {
            answer = error(e.code, e.getMessage());
        } catch (JSONException | RuntimeException e) {
            answer = error(0, "Server error: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("ErrorCode", code).put("ErrorMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private JSONObject dispatch(String method, Map<String, String> form, Headers headers) throws ServiceError, JSONException {
        switch (method) {
            case "Applications/GetApplication": {
                JSONObject app = findApplication(form.get("code"));
                return new JSONObject().put("Code", app.getString("Code"))
                        .put("AllowsAnonymousTranslations", app.getBoolean("AllowsAnonymousTranslations"))
                        .put("SourceTranslations", app.getJSONArray("SourceTranslations"))
                        .put("TargetTranslations", app.getJSONArray("TargetTranslations"));
            }
            case "Account/Create": {
                String username = form.getOrDefault("Username", "");
                if (accounts.containsKey(username)) {
                    throw new ServiceError(2, "The username " + username + " is taken");
                }
                for (String field : new String[]{"Username", "Password", "Email"}) {
                    if (form.getOrDefault(field, "").isEmpty()) {
                        throw new ServiceError(3, field + " is required");
                    }
                }
                JSONObject account = new JSONObject().put("Username", username).put("Password", form.get("Password"))
                        .put("FirstName", form.getOrDefault("FirstName", ""))
                        .put("LastName", form.getOrDefault("LastName", ""));
                accounts.put(username, account);
                return publicAccount(account);
            }
            case "Account/VerifyCredentials": {
                JSONObject account = findAccount(form.get("Username"), form.get("Password"));
                if (account == null) {
                    throw new ServiceError(4, "Wrong username or password");
                }
                return publicAccount(account);
            }
            case "Translations/GetPendingTranslationStrings": {
                JSONObject app = findApplication(form.get("code"));
                String source = form.get("sourceTranslationId");
                String target = form.get("targetTranslationId");
                if (!hasId(app, "SourceTranslations", "TranslationId", source) || !hasId(app, "TargetTranslations", "TranslationId", target)) {
                    throw new ServiceError(5, "Unknown language ids " + source + ", " + target);
                }
                if (!app.getBoolean("AllowsAnonymousTranslations") && headerAccount(headers) == null) {
                    throw new ServiceError(5, "This application lists its strings to signed-in translators only");
                }
                JSONArray pending = new JSONArray();
                JSONArray strings = app.getJSONArray("Strings");
                for (int i = 0; i < strings.length(); i++) {
                    JSONObject string = strings.getJSONObject(i);
                    JSONObject accepted = string.getJSONObject("Accepted");
                    if (accepted.has(target)) {
                        continue;
                    }
                    int id = string.getInt("TranslationStringId");
                    JSONObject sourceValue = new JSONObject().put("Value", accepted.optString(source, ""))
                            .put("Description", string.getString("Description")).put("Username", JSONObject.NULL);
                    pending.put(new JSONObject().put("TranslationStringId", id)
                            .put("AcceptedTranslationStringValue", sourceValue)
                            .put("Translations", valuesOf(id + "/" + target)));
                }
                return new JSONObject().put("PendingTranslationStrings", pending);
            }
            case "TranslationStringValues/AddTranslationStringValue": {
                JSONObject app = findApplication(form.get("code"));
                JSONObject account = headerAccount(headers);
                if (account == null && !app.getBoolean("AllowsAnonymousTranslations")) {
                    throw new ServiceError(4, "This application takes translations from signed-in translators only");
                }
                String stringId = form.get("SourceTranslationStringId");
                String target = form.get("targetTranslationId");
                if (!hasId(app, "Strings", "TranslationStringId", stringId) || !hasId(app, "TargetTranslations", "TranslationId", target)) {
                    throw new ServiceError(6, "Unknown string " + stringId + " for translation " + target);
                }
                if (form.getOrDefault("Value", "").trim().isEmpty()) {
                    throw new ServiceError(7, "The value is empty");
                }
                JSONObject value = new JSONObject().put("Value", form.get("Value"))
                        .put("Description", form.getOrDefault("Description", ""))
                        .put("Username", account == null ? JSONObject.NULL : account.getString("Username"));
                valuesOf(stringId + "/" + target).put(value);
                return value;
            }
            default:
                throw new ServiceError(0, "Unknown method " + method);
        }
    }

    private JSONObject findApplication(String code) throws ServiceError, JSONException {
        JSONArray apps = data.getJSONArray("Applications");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("Code").equals(code)) {
                return apps.getJSONObject(i);
            }
        }
        throw new ServiceError(1, "Unknown application " + code);
    }

    /** Whether the application's list holds an entry whose idField is id. */
    private static boolean hasId(JSONObject app, String list, String idField, String id) throws JSONException {
        JSONArray entries = app.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (String.valueOf(entries.getJSONObject(i).getInt(idField)).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray valuesOf(String key) {
        return sentValues.computeIfAbsent(key, k -> new JSONArray());
    }

    private JSONObject findAccount(String username, String password) throws JSONException {
        JSONObject account = username == null ? null : accounts.get(username);
        return account != null && account.getString("Password").equals(password) ? account : null;
    }

    private JSONObject headerAccount(Headers headers) throws JSONException {
        return findAccount(headers.getFirst("Username"), headers.getFirst("Password"));
    }

    private static JSONObject publicAccount(JSONObject account) throws JSONException {
        return new JSONObject().put("Username", account.getString("Username"))
                .put("FirstName", account.getString("FirstName")).put("LastName", account.getString("LastName"));
    }

    /** Arguments: port (default 8443), data file (default stubs/transcommu/data.json). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/transcommu/data.json");
        StubServer stub = new StubServer(dataFile, new File("target/transcommu"));
        port = stub.start(port);
        System.out.println("Transcommu stand-in at https://localhost:" + port + "/webservice/v1");
        System.out.println("trust store: " + stub.getTrustStore().getAbsolutePath() + " (password " + STORE_PASSWORD + ")");
        Thread.currentThread().join();
    }
}
