/*
 * Stand-in for the app's own server (api.example, api.shop.example, api.voiceapp.example) and its
 * web hosts' files, which can't be had here: a small working replacement on the JDK's HTTP server.
 * The app reaches it through the JVM's proxy settings, http.proxyHost=127.0.0.1 and
 * http.proxyPort=<its port>.
 * Run alone: java -cp target/classes stubserver.StubServer <port> [current version]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    private interface Endpoint {
        String answer(Map<String, String> form) throws IOException;
    }

    private final HttpServer server;
    private final String dataDir;
    private final String currentVersion;
    /** Each posted feedback as {content, contact}. */
    private final List<String[]> feedback = Collections.synchronizedList(new ArrayList<String[]>());

    public StubServer(int port, String dataDir, String currentVersion) throws IOException {
        this.dataDir = dataDir;
        this.currentVersion = currentVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/appapi/feedback.php", form -> feedback(form.get("content"), form.get("contact")));
        route("/appapi/recommendcontent.php", form -> articles());
        route("/appapi/voicesearch.php", form -> articles());
        route("/appapi/update.php", form -> update(form.get("version")));
        server.createContext("/", this::file);
    }

    /** Starts serving and returns the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String[]> feedback() {
        return feedback;
    }

    private void route(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            int status = 200;
            String body;
            try {
                body = endpoint.answer(form(exchange.getRequestBody()));
            } catch (RuntimeException e) {
                status = 400;
                body = "{\"code\":400,\"message\":\"bad request\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // one request a connection: a client never holds on to a server that has gone away
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** The web hosts' files, whatever the host, from www/ of the data folder by their path; 404 when absent. */
    private void file(HttpExchange exchange) throws IOException {
        Path file = Paths.get(dataDir, "www", exchange.getRequestURI().getPath());
        byte[] bytes = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].length() > 0) {
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    private String feedback(String content, String contact) {
        if (content == null || content.trim().isEmpty()) {
            return "{\"code\":1,\"message\":\"content is required\"}";
        }
        feedback.add(new String[]{content, contact == null ? "" : contact});
        return "{\"code\":0}";
    }

    /** The articles of the data file, each with RecommendBean's fields. */
    private String articles() throws IOException {
        byte[] list = Files.readAllBytes(Paths.get(dataDir, "articles.json"));
        return "{\"list\":" + new String(list, StandardCharsets.UTF_8).trim() + "}";
    }

    private String update(String version) {
        if (compareVersions(version, currentVersion) < 0) {
            return "{\"code\":1,\"message\":\"发现新版本 V" + currentVersion + "，是否升级？\"}";
        }
        return "{\"code\":0,\"message\":\"当前是最新版本号。\"}";
    }

    /** Compares dotted versions part by part as numbers: 3.0.10 is newer than 3.0.9. */
    static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String version = args.length > 1 ? args[1] : "3.0.1";
        StubServer stub = new StubServer(port, System.getProperty("stub.data", "stubs/data"), version);
        System.out.println("stub server on 127.0.0.1:" + stub.start() + ", current version " + version);
    }
}
