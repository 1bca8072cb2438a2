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
import java.net.InetAddress;
import java.net.InetSocketAddress;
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

    private static boolean started;
    private static JSONObject data;
    /** Token registrations by device and package; a device registering again replaces its token. */
    private static final Map<String, JSONObject> registrations = new LinkedHashMap<>();

    private LocalServices() {
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        File dir = new File(System.getProperty("stubs.dir", "stubs"));
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dir, "server/services.json").toPath()),
                    StandardCharsets.UTF_8));
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "server/keystore.p12"))));
            File icons = new File(dir, "server/icons");
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/api/app/v1/AppGetConfig", handler("POST", LocalServices::appConfig));
                server.createContext("/api/ads/v1/GetAllActiveForMoreApps", handler("GET", body -> moreApps()));
                server.createContext("/public/api/notification", handler("POST", LocalServices::register));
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

    /** Copies of the token registrations received, each {"deviceID", "NotificationID", "PackageID"}. */
    public static List<JSONObject> registrations() {
        List<JSONObject> copies = new ArrayList<>();
        synchronized (registrations) {
            for (JSONObject registration : registrations.values()) {
                try {
                    copies.add(new JSONObject(registration.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return copies;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Local services on http://127.0.0.1:" + HTTP_PORT + " and https://127.0.0.1:" + HTTPS_PORT);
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
        JSONObject config = data.getJSONObject("configs").optJSONObject(packageId);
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
        // The JDK's own provider, whatever providers a test environment puts first.
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
