// Stand-in for the app's backend: a small test/dev replacement HTTP server, not the real service.
// This file is the core: HTTP on loopback, cookie sessions, routing, form and multipart parsing,
// JSON reply helpers, and serving stored files on any host (the app reaches it as a proxy).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final String PREFIX = "/weishi/action/";
    static final String COOKIE = "WSSESSION";
    /** Paths that answer without a session. */
    static final Set<String> OPEN = new HashSet<String>(Arrays.asList(
            "register/getCodeforRegister", "register/getCodeforBackPWD", "register/checkCaptcha",
            "register/register", "register/reSet", "user/login"));

    /** One action: gets the request, returns the reply's data (or a {@link Reply}), or throws {@link Fail}. */
    interface Handler { Object handle(Req r) throws Exception; }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    /** session id → teacher id */
    final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        AccountHandlers.register(this);
        SchoolHandlers.register(this);
        AttendHandlers.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    // --- public API

    /** Starts on {@code port} (0 = any free port) with the class-path resource /seed.json. */
    public static BackendServer start(int port) {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("no /seed.json on the class path");
        try {
            return new BackendServer(port, Store.load(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            close(in);
        }
    }

    /** Starts on {@code port} (0 = any free port) with the given seed file. */
    public static BackendServer start(int port, File seed) {
        InputStream in = null;
        try {
            in = new FileInputStream(seed);
            return new BackendServer(port, Store.load(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            close(in);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** args[0] = port, args[1] = seed file (optional; else the class-path /seed.json). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("Backend stand-in listening on " + s.url());
        Thread.currentThread().join();
    }

    // --- routing

    void route(String path, Handler h) { routes.put(path, h); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // Proxy form (GET http://host/path) gives an absolute URI: only its path counts.
            java.net.URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            // "GET //upload/x.png" parses as authority "upload": put it back into the path.
            if (uri.getScheme() == null && uri.getRawAuthority() != null) path = "/" + uri.getRawAuthority() + path;
            path = decode(path.replace("+", "%2B")).replaceAll("/{2,}", "/");
            if (path.startsWith(PREFIX)) {
                String action = path.substring(PREFIX.length());
                while (action.endsWith("/")) action = action.substring(0, action.length() - 1);
                action(ex, action);
            } else {
                file(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "server error".getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, String path) throws IOException {
        String rel = path.startsWith("/") ? path.substring(1) : path;
        Store.Blob b;
        synchronized (store) { b = store.files.get(rel); }
        if (b == null || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), null);
        } else {
            send(ex, 200, b.type, "HEAD".equals(ex.getRequestMethod()) ? null : b.data, null);
        }
    }

    private void action(HttpExchange ex, String action) throws IOException {
        Handler h = routes.get(action);
        if (h == null) {
            send(ex, 404, "application/json; charset=UTF-8",
                    reply("404", "no such path: " + action, new JsonObject()), null);
            return;
        }
        Req r = new Req(this, store);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        r.sid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
        String setCookie = null;
        byte[] out;
        synchronized (store) {
            String tid = r.sid == null ? null : sessions.get(r.sid);
            r.me = tid == null ? null : store.teacher(tid);
            try {
                if (r.me == null && !OPEN.contains(action)) throw new Fail("-999", "请先登录");
                if (ctype != null && ctype.toLowerCase().startsWith("multipart/")) Multipart.parse(body, ctype, r);
                else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.params);
                Object res = h.handle(r);
                Reply rep = res instanceof Reply ? (Reply) res : new Reply("0", "成功", toJson(res));
                out = reply(rep.code, rep.msg, rep.data);
            } catch (Fail f) {
                out = reply(f.code, f.getMessage(), new JsonObject());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (r.newSession != null) setCookie = COOKIE + "=" + r.newSession + "; Path=/; HttpOnly";
        }
        send(ex, 200, "application/json; charset=UTF-8", out, setCookie);
    }

    /** Opens a session for the teacher; the reply sets its cookie. */
    String login(Req r, String teacherId) {
        if (r.sid != null) sessions.remove(r.sid);
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, teacherId);
        r.newSession = sid;
        return sid;
    }

    void logout(Req r) {
        if (r.sid != null) sessions.remove(r.sid);
    }

    // --- request / reply types

    /** One request: its text fields, file parts, and the session teacher (null when logged out). */
    static final class Req {
        final BackendServer server;
        final Store store;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final List<Multipart.Part> files = new ArrayList<Multipart.Part>();
        Store.Teacher me;
        String sid, newSession;

        Req(BackendServer server, Store store) { this.server = server; this.store = store; }

        /** The field, trimmed, or "" when missing. */
        String s(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) { return params.containsKey(name); }

        /** The field; a missing or empty one fails with a message naming it. */
        String need(String name) throws Fail {
            String v = s(name);
            if (v.isEmpty()) throw new Fail("1", "缺少参数: " + name);
            return v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(s(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A reply with its own code and message. */
    static final class Reply {
        final String code, msg;
        final JsonElement data;

        Reply(String code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data == null ? new JsonObject() : data;
        }
    }

    /** A refused request: code (not "0") and message. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Reply ok(String msg) { return new Reply("0", msg, new JsonObject()); }

    static Fail fail(String msg) { return new Fail("1", msg); }

    // --- JSON helpers

    /** A JSON object from key, value pairs; numbers (counts, isHeadmaster) stay numbers, other values become strings. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], toJson(kv[i + 1]));
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v == null) return new JsonPrimitive("");
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(v.toString());
    }

    static byte[] reply(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? new JsonObject() : data);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Page {@code pageNo} (from 1) of {@code pageSize} rows; bad values fall back to 1 and 10. */
    static <T> List<T> page(List<T> all, Req r) {
        int no = Math.max(1, r.i("pageNo", 1));
        int size = r.i("pageSize", 10);
        if (size <= 0) size = 10;
        long from = (long) (no - 1) * size;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    /** A comma list as sent by the app ("a,b", also tolerating ["a","b"]), without empty items. */
    static List<String> list(String s) {
        List<String> out = new ArrayList<String>();
        for (String p : s.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
            if (!p.trim().isEmpty()) out.add(p.trim());
        }
        return out;
    }

    static JsonArray arr() { return new JsonArray(); }

    // --- low-level HTTP

    private static void send(HttpExchange ex, int status, String type, byte[] body, String setCookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String c : header.split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0 && c.substring(0, eq).trim().equals(COOKIE)) return c.substring(eq + 1).trim();
        }
        return null;
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static Charset charset(String contentType) {
        if (contentType != null) {
            int i = contentType.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                try {
                    return Charset.forName(contentType.substring(i + 8).replace("\"", "").split(";")[0].trim());
                } catch (Exception ignored) {
                    // fall through to UTF-8
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static void close(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
