// Stand-in for the program's HTTP servers (news, cards, forum, video, statistics), which can't be had:
// one server on this machine's port 80 that hands each request to the handler of its Host header.
// stubs/hosts points the servers' names at 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final Map<String, HttpHandler> HOSTS = new HashMap<>();
    private static HttpServer server;

    /** Starts the server once for this JVM; a second call (or a second class loader) finds it running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // each stand-in server registers its host names here
        UdbLoginServer.start();
        WeChatServer.start();
        VideoServer.register();
        NewsServer.register();
        ForumServer.register();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            HttpHandler handler = host == null ? null : HOSTS.get(host.replaceFirst(":\\d+$", ""));
            try {
                if (handler == null) {
                    send(exchange, 404, "no such host: " + host);
                } else {
                    handler.handle(exchange);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, String.valueOf(e));
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized void register(String host, HttpHandler handler) {
        HOSTS.put(host, handler);
    }

    /** The query's parameters, then those of a form-encoded body. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    /** The request's cookies by name. */
    public static Map<String, String> cookies(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        Map<String, String> cookies = new HashMap<>();
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    public static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
