package supportserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the support and licence server (support.example), which can't be reached here
 * (README, "Stand-ins"): an HTTPS server on this machine, made with the JDK's own server.
 * - POST /api/MobileDevices/v1/sendSupportRequest takes the app's SupportDto JSON and keeps it,
 *   answering 200 when it holds a name, an e-mail and a comment and 400 otherwise.
 * - POST /api/MobileDevices/v1/checkLicense always refuses the licence.
 * The app reaches it as support.example through the hosts file and the trust store that the
 * build makes (scripts/prepare-android.sh, surefire's argLine in pom.xml).
 */
public class SupportServer {
    private final HttpsServer _server;
    private final List<String> _messages = new CopyOnWriteArrayList<>();

    public SupportServer(int port, String keyStorePath, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        _server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        _server.createContext("/api/MobileDevices/v1/sendSupportRequest", this::supportRequest);
        _server.createContext("/api/MobileDevices/v1/checkLicense", this::checkLicense);
    }

    public void start() {
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    /** The bodies of the support requests received, in order. */
    public List<String> getMessages() {
        return _messages;
    }

    private void supportRequest(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        _messages.add(body);
        boolean complete;
        try {
            JsonObject message = JsonParser.parseString(body).getAsJsonObject();
            complete = hasText(message, "Name") && hasText(message, "Email") && hasText(message, "Comment");
        } catch (RuntimeException e) {
            complete = false;
        }
        answer(exchange, complete ? 200 : 400, "");
    }

    private void checkLicense(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        answer(exchange, 200, "{\"LicenseResult\":false}");
    }

    private static boolean hasText(JsonObject message, String name) {
        JsonElement value = message.get(name);
        return value != null && value.isJsonPrimitive() && !value.getAsString().trim().isEmpty();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in until stopped: SupportServer [port] [PKCS12 key store] [password]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        String keyStore = args.length > 1 ? args[1] : "target/support.p12";
        String password = args.length > 2 ? args[2] : "changeit";
        new SupportServer(port, keyStore, password.toCharArray()).start();
        System.out.println("Support server stand-in on 127.0.0.1:" + port);
    }
}
