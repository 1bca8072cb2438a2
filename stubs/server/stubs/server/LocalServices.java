// Stand-in for the web services the app calls (app config, the list of more apps and its icons,
// push token registration), served on this machine: HTTP on 127.0.0.1:80 and HTTPS on
// 127.0.0.1:443, as the app's URLs name no port. The JVM running the app is pointed here with
//   -Djdk.net.hosts.file=stubs/hosts
//   -Djavax.net.ssl.trustStore=stubs/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
// The answers come from stubs/server/services.json; the HTTPS certificate (SAN: the three host
// names) is in stubs/server/keystore.p12. Files are looked up under the folder named by the
// system property stubs.dir, by default "stubs" in the working directory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServices {
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    private static final String KEYSTORE_PASSWORD = "localservices";
    private static final String CONFIG_PROPERTY = "stubs.server.config.";

    private static boolean started;
    private static JSONObject data;
    /** Token registrations by device and package; a device registering again replaces its token. */
    private static final Map<String, JSONObject> registrations = new LinkedHashMap<>();

    private LocalServices() {
    }

    /**
     * Starts both servers once; later calls do nothing. When the ports are taken by these
     * services already (another class loader, such as a second Robolectric sandbox, or a separate
     * process running main), that is used.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        File dir = new File(System.getProperty("stubs.dir", "stubs"));
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dir, "server/services.json").toPath()),
                    StandardCharsets.UTF_8));
            SSLContext ssl = sslContext(new File(dir, "server/keystore.p12"));
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
            } catch (BindException e) {
                registrations(); // fails unless these services answer there
                started = true;
                return;
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            File icons = new File(dir, "server/icons");
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/api/app/v1/AppGetConfig", handler("POST", LocalServices::appConfig));
                server.createContext("/api/ads/v1/GetAllActiveForMoreApps", handler("GET", body -> moreApps()));
                server.createContext("/public/api/notification", exchange -> {
                    boolean list = exchange.getRequestMethod().equals("GET");
                    handler(list ? "GET" : "POST", list ? body -> listRegistrations() : LocalServices::register)
                            .handle(exchange);
                });
                server.createContext("/icons/", exchange -> icon(exchange, icons));
                server.start();
            }
            started = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The token registrations the services hold, each {"deviceID", "NotificationID", "PackageID"}:
     * asked of the running server (GET /public/api/notification over HTTP), so the answer is the
     * same whichever class loader or process started it.
     */
    public static List<JSONObject> registrations() {
        try {
            URL url = new URL("http://127.0.0.1:" + HTTP_PORT + "/public/api/notification");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
                return list;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Test hook: the config answered for packageId from now on, instead of services.json's; null
     * goes back to the file's. Kept in a system property, so it holds whichever class loader runs
     * the server.
     */
    public static void setConfig(String packageId, JSONObject config) {
        if (config == null) {
            System.clearProperty(CONFIG_PROPERTY + packageId);
        } else {
            System.setProperty(CONFIG_PROPERTY + packageId, config.toString());
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Local services answer on http://127.0.0.1:" + HTTP_PORT + " and https://127.0.0.1:" + HTTPS_PORT);
    }

    /** An answer: a status and a JSON body. */
    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body.toString();
        }
    }

    private interface Service {
        Reply answer(String body) throws JSONException;
    }

    private static HttpHandler handler(String method, Service service) {
        return exchange -> {
            Reply reply;
            try {
                if (!exchange.getRequestMethod().equals(method)) {
                    reply = error(405, "Use " + method);
                } else {
                    reply = service.answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (JSONException e) {
                reply = error(400, "Malformed JSON: " + e.getMessage());
            }
            send(exchange, reply.status, "application/json; charset=utf-8", reply.body.getBytes(StandardCharsets.UTF_8));
        };
    }

    /** The config of the posted {"PackageID"}: {"Active", "CurrentCodeVersion", "NewPackageID", "WelcomeMsg"}. */
    private static Reply appConfig(String body) throws JSONException {
        String packageId = new JSONObject(body).optString("PackageID", "");
        String set = System.getProperty(CONFIG_PROPERTY + packageId);
        JSONObject config = set != null ? new JSONObject(set) : data.getJSONObject("configs").optJSONObject(packageId);
        if (config == null) {
            return error(404, "Unknown PackageID: " + packageId);
        }
        return new Reply(200, config);
    }

    /** The apps offered: an array of {"Name", "Icon", "Description", "Package"}. */
    private static Reply moreApps() throws JSONException {
        JSONArray apps = data.getJSONArray("moreApps");
        return new Reply(200, apps);
    }

    /** Keeps the posted {"deviceID", "NotificationID", "PackageID"}; {"success": true} when all are given. */
    private static Reply register(String body) throws JSONException {
        JSONObject posted = new JSONObject(body);
        String deviceId = posted.optString("deviceID", "");
        String token = posted.optString("NotificationID", "");
        String packageId = posted.optString("PackageID", "");
        JSONObject answer = new JSONObject();
        if (deviceId.isEmpty() || token.isEmpty() || packageId.isEmpty()) {
            answer.put("success", false);
            return new Reply(400, answer);
        }
        JSONObject registration = new JSONObject();
        registration.put("deviceID", deviceId);
        registration.put("NotificationID", token);
        registration.put("PackageID", packageId);
        synchronized (registrations) {
            registrations.put(deviceId + "\n" + packageId, registration);
        }
        answer.put("success", true);
        return new Reply(200, answer);
    }

    private static Reply listRegistrations() {
        synchronized (registrations) {
            return new Reply(200, new JSONArray(registrations.values()));
        }
    }

    /** GET /icons/NAME.png: the icon file of that name. */
    private static void icon(HttpExchange exchange, File icons) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/icons/".length());
        File file = new File(icons, name);
        if (!exchange.getRequestMethod().equals("GET") || !name.matches("[A-Za-z0-9_.-]+\\.png") || !file.isFile()) {
            Reply reply = error(404, "No such icon");
            send(exchange, reply.status, "application/json; charset=utf-8", reply.body.getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static Reply error(int status, String message) {
        try {
            return new Reply(status, new JSONObject().put("error", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static SSLContext sslContext(File keystoreFile) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystoreFile)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own cannot
        // start there (its EC set-up fails with Conscrypt in front).
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
