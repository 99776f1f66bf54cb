// Stands in for the app's backend (its REST API at Api.IP and its OSS bucket): a small in-memory
// server on 127.0.0.1, its state loaded from seed.json beside this file.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    /** System property holding the reset of the one server of this JVM (shared across class loaders). */
    private static final String SHARED = "server.Backend.reset";
    /** System property holding that server's reader of a table as JSON text. */
    private static final String TABLES = "server.Backend.tables";
    static final String BUCKET = "technician";
    static final Gson gson = new Gson();
    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, String> types = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static JsonObject db;
    static String base;

    static {
        CommonApi.register();
        WaiterApi.register();
        AccountApi.register();
        HomeApi.register();
        OrderApi.register();
        ProfileApi.register();
        MineApi.register();
        SettingApi.register();
    }

    interface Route {
        Object handle(Req r);
    }

    /** A request: its parameters (query string and form body) and the token it carries. */
    static class Req {
        final Map<String, String> p;
        final String token;
        String msg = "成功";

        Req(Map<String, String> p, String token) {
            this.p = p;
            this.token = token;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k) {
            if (s(k).isEmpty()) throw no("缺少参数" + k);
            return s(k);
        }

        int i(String k, int def) {
            try {
                return s(k).isEmpty() ? def : Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                throw no("参数" + k + "格式错误");
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw no("参数" + k + "格式错误");
            }
        }

        /** The signed-in user; refuses when the request carries no token. */
        JsonObject user() {
            if (token == null) throw new Refuse(401, "请先登录");
            return find("users", "userId", tokens.get(token));
        }
    }

    static class Refuse extends RuntimeException {
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Refuse no(String msg) {
        return new Refuse(101, msg);
    }

    static void on(String path, Route r) {
        routes.put(path, r);
    }

    /** Starts the server once per JVM and points Api.IP (system property api.ip) at it. */
    public static String start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(SHARED) == null) {
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                    s.createContext("/api", Backend::api);
                    s.createContext("/", Backend::file);
                    s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                        Thread t = new Thread(r, "backend");
                        t.setDaemon(true);
                        return t;
                    }));
                    base = "http://127.0.0.1:" + s.getAddress().getPort();
                    load();
                    // Started from a daemon thread so that its dispatcher does not keep the JVM alive.
                    Thread t = new Thread(s::start);
                    t.setDaemon(true);
                    t.start();
                    t.join();
                } catch (IOException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                System.getProperties().put(SHARED, (Runnable) Backend::load);
                System.getProperties().put(TABLES, (Function<String, String>) name -> db.get(name).toString());
                System.setProperty("api.ip", base);
            }
            return System.getProperty("api.ip");
        }
    }

    /** Puts the state back to the seed (uploads and sign-ins are dropped). */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(SHARED)).run();
    }

    /** A table (or a map such as smsCodes) of the one server of this JVM as JSON text, for tests to see what it holds. */
    public static String tableJson(String name) {
        start();
        return ((Function<String, String>) System.getProperties().get(TABLES)).apply(name);
    }

    private static synchronized void load() {
        try {
            File f = new File("stubs/server/seed.json");
            String text = f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                    : new String(read(Backend.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8);
            // "@t-30" is the time 30 minutes ago, "@d+7" the date in 7 days; "@oss/" the bucket URL.
            Matcher m = Pattern.compile("@([td])([+-]\\d+)").matcher(text);
            StringBuffer sb = new StringBuffer();
            long now = System.currentTimeMillis();
            while (m.find()) {
                boolean t = m.group(1).equals("t");
                long at = now + Long.parseLong(m.group(2)) * (t ? 60000L : 86400000L);
                m.appendReplacement(sb, new SimpleDateFormat(t ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(new Date(at)));
            }
            m.appendTail(sb);
            db = JsonParser.parseString(sb.toString().replace("@oss/", base + "/" + BUCKET + "/")).getAsJsonObject();
            db.add("smsCodes", new JsonObject());
            tokens.clear();
            files.clear();
            types.clear();
            File[] seedFiles = new File("stubs/server/files").listFiles();
            if (seedFiles != null)
                for (File s : seedFiles) files.put("/" + BUCKET + "/seed/" + s.getName(), Files.readAllBytes(s.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void api(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(x.getRequestURI().getRawQuery(), p);
        form(new String(read(x.getRequestBody()), StandardCharsets.UTF_8), p);
        String token = x.getRequestHeaders().getFirst("Authorization");
        if (token != null && token.trim().isEmpty()) token = null;
        Route route = routes.get(x.getRequestURI().getPath().substring(4));
        if (route == null) {
            send(x, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject out = new JsonObject();
        synchronized (Backend.class) {
            if (token != null && !tokens.containsKey(token)) {
                out.addProperty("error", "invalid_token");
                out.addProperty("error_description", "Invalid access token: " + token);
            } else {
                Req r = new Req(p, token);
                try {
                    Object data = route.handle(r);
                    out.addProperty("code", 100);
                    out.addProperty("message", r.msg);
                    if (data != null) out.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
                } catch (Refuse e) {
                    out.addProperty("code", e.code);
                    out.addProperty("message", e.getMessage());
                }
            }
        }
        send(x, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** The OSS bucket: PUT stores an object at /technician/key, GET serves it back. */
    private static void file(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String method = x.getRequestMethod();
        if (!path.startsWith("/" + BUCKET + "/")) {
            send(x, 404, "text/plain", new byte[0]);
        } else if (method.equals("PUT")) {
            byte[] b = read(x.getRequestBody());
            synchronized (Backend.class) {
                files.put(path, b);
                types.put(path, x.getRequestHeaders().getFirst("Content-Type"));
            }
            try {
                StringBuilder md5 = new StringBuilder();
                for (byte d : MessageDigest.getInstance("MD5").digest(b)) md5.append(String.format("%02X", d));
                x.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(x, 200, null, new byte[0]);
        } else {
            byte[] b;
            String type;
            synchronized (Backend.class) {
                b = files.get(path);
                type = types.get(path);
            }
            if (b == null) {
                // A missing object gives a 404 with an empty body here, while OSS answers a
                // missing key with an XML error document.
                send(x, 404, "text/plain", new byte[0]);
                return;
            }
            if (type == null) type = URLConnection.guessContentTypeFromName(path);
            send(x, 200, type == null ? "application/octet-stream" : type, method.equals("HEAD") ? null : b);
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        if (type != null) x.getResponseHeaders().add("Content-Type", type);
        x.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream o = x.getResponseBody();
            o.write(body);
        }
        x.close();
    }

    // ---- state helpers for the area files ----

    static JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    static List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(table)) if (p.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        return list;
    }

    static JsonObject find(String table, String key, String value) {
        List<JsonObject> l = where(table, o -> s(o, key).equals(value));
        return l.isEmpty() ? null : l.get(0);
    }

    /** A string field, "" when absent or null. */
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        return o;
    }

    /** One page of a list as data.records, 10 a page, page 1-based. */
    static JsonObject page(Req r, List<JsonObject> all) {
        int page = Math.max(1, r.i("page", 1)), size = 10;
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) records.add(all.get(i));
        return obj("records", records, "total", all.size(), "current", page);
    }

    /** What the bucket holds at a URL of this server (its query dropped), or null. */
    static byte[] stored(String url) {
        int q = url.indexOf('?');
        return files.get((q < 0 ? url : url.substring(0, q)).replace(base, ""));
    }

    static String nextId(String table, String key) {
        long max = 0;
        for (JsonElement e : table(table)) max = Math.max(max, Long.parseLong(s(e.getAsJsonObject(), key)));
        return String.valueOf(max + 1);
    }

    /** Straight-line distance in metres. */
    static long metres(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
    }
}
