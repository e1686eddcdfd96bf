// Stand-in for the servers the app reaches, run on this machine: the app's backend (BackendApi),
// the app-config file (files.example/app-config/api/info.json), the update file
// (storage.service.example/update/android/app.json) and the leak-check service (leakcheck.io,
// answering from stubs/backend/leaks.json). It serves HTTPS with a self-signed certificate made by
// the JDK's keytool for localhost and the app's fixed hosts, and it is an HTTP CONNECT proxy that
// tunnels every connection to its own HTTPS port, routed by the Host header; so the https URLs in
// the app stay as written and nothing leaves the machine. The app's JVM trusts the certificate and
// uses the proxy through system properties (see properties()).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** Every host name the app's code fixes, besides localhost. */
    private static final String[] HOSTS = {"files.example", "storage.service.example", "leakcheck.io",
            "api.service.example", "api.backend.example", "endpoint-one.example", "endpoint-two.example",
            "endpoint-three.example"};
    private static final String PASSWORD = "backend";
    private static File shared;

    public final BackendApi api;
    private final File keystore;
    private final JsonObject data;
    private final JsonObject leaks;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private HttpsServer https;
    private ServerSocket proxy;

    private Backend(Path dir, File keystore) throws IOException {
        this.keystore = keystore;
        data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        leaks = JsonParser.parseString(Files.readString(dir.resolve("leaks.json"))).getAsJsonObject();
        api = new BackendApi(data);
    }

    /**
     * Starts on the given HTTPS and proxy ports (0 for free ones). The keystore is made at the given
     * path when missing (null: a temporary file); the data files are read from dir.
     */
    public static Backend start(int port, int proxyPort, Path dir, File keystore) throws Exception {
        if (keystore == null) keystore = new File(Files.createTempDirectory("backend").toFile(), "backend.p12");
        Backend backend = new Backend(dir, keystore);
        backend.listen(port, proxyPort);
        return backend;
    }

    /**
     * Starts on free ports with the data in stubs/backend, and points this JVM at it. The
     * certificate is made once per JVM.
     */
    public static synchronized Backend startHere() throws Exception {
        if (shared == null) shared = new File(Files.createTempDirectory("backend").toFile(), "backend.p12");
        Backend backend = start(0, 0, Path.of("stubs", "backend"), shared);
        backend.properties().forEach(System::setProperty);
        return backend;
    }

    /** "localhost:port", the host the app's saved endpoint and remote config name. */
    public String host() {
        return "localhost:" + https.getAddress().getPort();
    }

    /** The system properties a JVM running the app needs to trust this server and use its proxy. */
    public Map<String, String> properties() {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("javax.net.ssl.trustStore", keystore.getAbsolutePath());
        properties.put("javax.net.ssl.trustStorePassword", PASSWORD);
        properties.put("javax.net.ssl.trustStoreType", "PKCS12");
        properties.put("https.proxyHost", "localhost");
        properties.put("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        return properties;
    }

    public void stop() throws IOException {
        https.stop(0);
        proxy.close();
        threads.shutdownNow();
    }

    private void listen(int port, int proxyPort) throws Exception {
        if (!keystore.exists()) makeKeystore();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::serve);
        https.setExecutor(threads);
        https.start();
        proxy = new ServerSocket(proxyPort, 50, loopback);
        threads.execute(this::acceptTunnels);
    }

    private void makeKeystore() throws Exception {
        StringBuilder names = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
        for (String host : HOSTS) names.append(",dns:").append(host);
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext", names.toString(),
                "-storetype", "PKCS12", "-keystore", keystore.getAbsolutePath(), "-storepass", PASSWORD,
                "-keypass", PASSWORD).inheritIO().start();
        if (process.waitFor() != 0) throw new IOException("keytool failed");
    }

    // ---- CONNECT proxy: every tunnel ends at the HTTPS port ----

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                threads.execute(() -> tunnel(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // The request head ("CONNECT host:443 …" and its headers) ends with an empty line.
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                if (b < 0) return;
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            threads.execute(() -> pump(client, server));
            pump(server, client);
        } catch (IOException ignored) {
            // The app closed the connection.
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // One side closed.
        }
    }

    // ---- HTTPS ----

    private void serve(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        BackendApi.Answer answer;
        switch (host) {
            case "files.example":
                answer = path.equals("/app-config/api/info.json") ? new BackendApi.Answer(200, appConfig()) : notFound();
                break;
            case "storage.service.example":
                answer = path.equals("/update/android/app.json") ? new BackendApi.Answer(200, data.get("update")) : notFound();
                break;
            case "leakcheck.io":
                answer = path.equals("/api/public") ? leakCheck(query(exchange.getRequestURI().getRawQuery())) : notFound();
                break;
            default:
                answer = api.handle(exchange.getRequestMethod(), path,
                        exchange.getRequestHeaders().getFirst("VPN-API-TOKEN"), body, exchange.getRequestHeaders().getFirst("Host"));
        }
        byte[] bytes = answer.body().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static BackendApi.Answer notFound() {
        JsonObject error = new JsonObject();
        error.addProperty("error", "Not found");
        return new BackendApi.Answer(404, error);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** The endpoint lists the app probes: this server, for both the core and the payment API. */
    private JsonObject appConfig() {
        JsonArray hosts = new JsonArray();
        hosts.add(host());
        JsonObject config = new JsonObject();
        config.add("api_core_urls", hosts);
        config.add("api_payment_urls", hosts);
        return config;
    }

    /** Sources that hold the e-mail, with the union of their leaked fields. */
    private BackendApi.Answer leakCheck(Map<String, String> query) {
        JsonObject result = new JsonObject();
        String email = query.getOrDefault("check", "").trim().toLowerCase();
        if (query.getOrDefault("key", "").isBlank() || !email.contains("@")) {
            result.addProperty("success", false);
            result.addProperty("error", "Missing key or invalid check");
            return new BackendApi.Answer(400, result);
        }
        JsonArray sources = new JsonArray();
        TreeSet<String> fields = new TreeSet<>();
        JsonElement known = leaks.get(email);
        if (known != null && known.isJsonArray()) {
            for (JsonElement leak : known.getAsJsonArray()) {
                JsonObject source = new JsonObject();
                source.add("name", leak.getAsJsonObject().get("name"));
                source.add("date", leak.getAsJsonObject().get("date"));
                sources.add(source);
                leak.getAsJsonObject().getAsJsonArray("fields").forEach(f -> fields.add(f.getAsString()));
            }
        }
        JsonArray fieldList = new JsonArray();
        fields.forEach(fieldList::add);
        result.addProperty("success", true);
        result.addProperty("found", sources.size());
        result.add("fields", fieldList);
        result.add("sources", sources);
        return new BackendApi.Answer(200, result);
    }

    /**
     * Runs the stand-in until stopped: args are the HTTPS port (default 8443; the proxy takes the next
     * one) and the keystore path (default target/backend.p12). Prints the system properties the
     * app's JVM needs.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File keystore = new File(args.length > 1 ? args[1] : "target/backend.p12");
        keystore.getAbsoluteFile().getParentFile().mkdirs();
        Backend backend = start(port, port + 1, Path.of("stubs", "backend"), keystore);
        System.out.println("[backend] serving https://" + backend.host() + "/api/ ; remote config api_core_urls = "
                + backend.host());
        backend.properties().forEach((key, value) -> System.out.println("[backend] -D" + key + "=" + value));
        Thread.currentThread().join();
    }
}
