// Stand-in for the app's backends (REST API, order service, open gateway, park service, ad config, H5 pages):
// one small HTTP server on this machine whose answers are computed from in-memory state and the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    /** One server call: the request's parameters in, the answer's fields out (code and message are added). */
    public interface Handler {
        Object handle(Map<String, String> p, State s) throws ApiException;
    }

    /** An answer with a non-zero code and a message that the app shows. */
    public static class ApiException extends Exception {
        final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;
    public final State state = new State();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.createContext("/wlb/upload", ex -> OcrHandlers.agentUpload(ex, state));
        http.createContext("/zebra/ocr", ex -> OcrHandlers.ocr(ex, state));
        Handlers.registerAll(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        log("listening on 127.0.0.1:" + server.port());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** host:port, the value that UrlConfig.apiHost takes. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String method, Handler handler) {
        handlers.put(method, handler);
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        String host = ex.getRequestHeaders().getFirst("Host");
        p.putIfAbsent("_host", host == null ? "127.0.0.1:" + port() : host);
        String path = ex.getRequestURI().getPath();
        String method = path.startsWith("/rest") ? p.get("method") : path.substring(1);
        if ("service.proxy".equals(method) && p.containsKey("proxy_method")) {
            method = p.get("proxy_method");
        }
        Handler h = method == null ? null : handlers.get(method);
        if (h == null && path.endsWith(".png")) {   // images (splash, ads, icons): the picture of that path in stubs/resources, else a 1x1 picture
            byte[] png = PNG;
            try (InputStream in = StubServer.class.getResourceAsStream(path)) {
                if (in != null) {
                    png = readAll(in);
                }
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        String body;
        String type = "application/json; charset=utf-8";
        if (h == null && path.endsWith(".html")) {
            body = "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
            type = "text/html; charset=utf-8";
        } else if (h == null) {
            log("unknown " + method);
            body = error(404, "未知接口: " + method);
        } else {
            try {
                Object out;
                synchronized (state) {
                    out = h.handle(p, state);
                }
                body = out instanceof String ? (String) out : ok(out);
            } catch (ApiException e) {
                body = error(e.code, e.getMessage());
            } catch (RuntimeException e) {
                log("failed " + method + ": " + e);
                body = error(500, "服务器错误");
            }
        }
        log(method + " -> " + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** code 0 and message "ok", then the handler's fields (a Map), or its value under "data". */
    @SuppressWarnings("unchecked")
    static String ok(Object out) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", "ok");
        if (out instanceof Map) {
            m.putAll((Map<String, Object>) out);
        } else if (out != null) {
            m.put("data", out);
        }
        return GSON.toJson(m);
    }

    static String error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("msg", message);
        return GSON.toJson(m);
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }
}
