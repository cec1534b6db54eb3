// Stand-in for the app's content server (rings, columns, search, tags, agreement protocols,
// feedback, phone-number location). It serves the data file it ships (/stub/server/content.json)
// and generated audio/images. For use on this machine only: it binds 127.0.0.1.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class ContentServer {
    public static final String DEFAULT_KEY = "callshow-demo-key";

    // ---- shape of content.json ----
    static final class Protocol { int type; String page; String title; }
    static final class Item { String id; String name; }
    static final class Category { String id; String name; Item bannerColumn; List<Item> banners; }
    static final class Ring { String id; String title; String singer; }
    static final class Column { String id; String name; List<Ring> rings; }
    static final class Location { String province; String city; String sp; }
    static final class Data {
        List<Protocol> protocols; Category category; List<Column> columns; List<String> tags;
        Map<String, Location> phonePrefixes; Map<String, String> carrierPrefixes;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final int requestedPort;
    private final String key;
    private final Data data;
    private final List<Map<String, Object>> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;

    public ContentServer(int port, String key) {
        this.requestedPort = port;
        this.key = key;
        try (InputStream in = ContentServer.class.getResourceAsStream("/stub/server/content.json")) {
            if (in == null) throw new IllegalStateException("/stub/server/content.json not on the class path");
            this.data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized ContentServer start() {
        if (server != null) return this;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public synchronized int port() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public List<Map<String, Object>> feedbacks() {
        synchronized (feedbacks) {
            return Collections.unmodifiableList(new ArrayList<>(feedbacks));
        }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("callshow.server.port", "8089"));
        String key = System.getProperty("callshow.key", DEFAULT_KEY);
        ContentServer s = new ContentServer(port, key).start();
        System.out.println(s.baseUrl());
    }

    // ---- routing ----
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (method.equals("POST") && path.equals("/app/feedback")) {
                feedback(ex);
            } else if (!method.equals("GET")) {
                notFound(ex);
            } else if (path.equals("/app/protocols")) {
                List<Object> list = new ArrayList<>();
                for (Protocol p : data.protocols)
                    list.add(obj("protocolType", p.type, "protocolUrl", baseUrl() + "pages/" + p.page + ".html"));
                json(ex, 200, obj("code", 200, "data", list));
            } else if (path.startsWith("/pages/") && path.endsWith(".html")) {
                page(ex, path.substring(7, path.length() - 5));
            } else if (path.startsWith("/ring/")) {
                if (!key.equals(q.get("a"))) json(ex, 401, obj("code", 401, "msg", "invalid key", "data", null));
                else ring(ex, path.substring(6), q);
            } else if (path.equals("/phone/lookup")) {
                json(ex, 200, obj("code", 200, "data", lookup(q.getOrDefault("number", ""))));
            } else if (path.startsWith("/files/") && path.endsWith(".wav") && findRing(path.substring(7, path.length() - 4)) != null) {
                send(ex, 200, "audio/wav", wav(path.substring(7, path.length() - 4)));
            } else if (path.startsWith("/img/") && path.endsWith(".png") && path.substring(5, path.length() - 4).matches("[A-Za-z0-9_-]+")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else {
                notFound(ex);
            }
        }
    }

    private void ring(HttpExchange ex, String op, Map<String, String> q) throws IOException {
        int px = intParam(q.get("px"), 0), ps = intParam(q.get("ps"), 20);
        switch (op) {
            case "category" -> json(ex, 200, obj("code", 200, "data", category(q.get("id"))));
            case "list" -> {
                Column c = data.columns.stream().filter(col -> col.id.equals(q.get("id"))).findFirst().orElse(null);
                json(ex, 200, obj("code", 200, "data", c == null ? null : page(c.rings, px, ps)));
            }
            case "search" -> {
                String w = q.getOrDefault("w", "").trim().toLowerCase(Locale.ROOT);
                Predicate<Ring> hit = r -> r.title.toLowerCase(Locale.ROOT).contains(w)
                        || r.singer.toLowerCase(Locale.ROOT).contains(w);
                Map<String, Ring> found = new LinkedHashMap<>();
                if (!w.isEmpty())
                    for (Column c : data.columns) for (Ring r : c.rings) if (hit.test(r)) found.putIfAbsent(r.id, r);
                json(ex, 200, obj("code", 200, "data", page(new ArrayList<>(found.values()), px, ps)));
            }
            case "tags" -> json(ex, 200, obj("code", 200, "data", data.tags));
            default -> notFound(ex);
        }
    }

    private Object category(String id) {
        Category c = data.category;
        if (!c.id.equals(id)) return null;
        List<Object> banners = new ArrayList<>();
        for (Item b : c.banners) banners.add(obj("id", b.id, "name", b.name, "simg", baseUrl() + "img/" + b.id + ".png"));
        List<Object> cols = new ArrayList<>();
        cols.add(obj("id", c.bannerColumn.id, "name", c.bannerColumn.name, "cols", banners));
        for (Column col : data.columns) cols.add(obj("id", col.id, "name", col.name));
        return obj("id", c.id, "name", c.name, "cols", cols);
    }

    /** Page px (zero-based) of size ps, as ring JSON objects; null when that page is empty. */
    private List<Object> page(List<Ring> rings, int px, int ps) {
        if (px < 0 || ps <= 0) return null;
        long from = (long) px * ps;
        if (from >= rings.size()) return null;
        List<Object> out = new ArrayList<>();
        for (Ring r : rings.subList((int) from, (int) Math.min(rings.size(), from + ps)))
            out.add(obj("id", r.id, "title", r.title, "singer", r.singer,
                    "audiourl", baseUrl() + "files/" + r.id + ".wav", "imgurl", baseUrl() + "img/" + r.id + ".png"));
        return out;
    }

    private Ring findRing(String id) {
        for (Column c : data.columns) for (Ring r : c.rings) if (r.id.equals(id)) return r;
        return null;
    }

    private Location lookup(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) digits = digits.substring(2);
        if (digits.length() >= 7 && data.phonePrefixes.containsKey(digits.substring(0, 7)))
            return data.phonePrefixes.get(digits.substring(0, 7));
        if (digits.length() >= 3 && data.carrierPrefixes.containsKey(digits.substring(0, 3))) {
            Location l = new Location();
            l.province = "";
            l.city = "";
            l.sp = data.carrierPrefixes.get(digits.substring(0, 3));
            return l;
        }
        return null;
    }

    private void feedback(HttpExchange ex) throws IOException {
        Map<String, Object> body = null;
        try {
            body = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
        } catch (RuntimeException ignored) {
            // not JSON: treated like an empty submission
        }
        if (body == null || blank(body.get("content")) || blank(body.get("contactInformation"))) {
            json(ex, 200, obj("code", 400, "msg", "反馈内容或联系方式为空"));
            return;
        }
        feedbacks.add(body);
        json(ex, 200, obj("code", 200, "msg", "提交成功，感谢您的反馈"));
    }

    private void page(HttpExchange ex, String name) throws IOException {
        for (Protocol p : data.protocols) {
            if (p.page.equals(name)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.title
                        + "</title></head><body><h1>" + p.title + "</h1><p>本页为本机测试用的" + p.title
                        + "示例页面。</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        notFound(ex);
    }

    // ---- generated media ----
    /** 0.5 s, 8000 Hz, 16-bit mono PCM sine tone; pitch derived from the id. */
    static byte[] wav(String id) {
        int rate = 8000, samples = rate / 2, dataLen = samples * 2;
        double freq = 300 + Math.floorMod(id.hashCode(), 600);
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - 1 - i) / 200.0); // avoid clicks at the ends
            b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 12000 * fade));
        }
        return b.array();
    }

    /** 64x64 solid-colour PNG; colour derived from the name's hash. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                // malformed escape: skip this parameter
            }
        }
        return m;
    }

    private static int intParam(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static boolean blank(Object o) {
        return o == null || o.toString().isBlank();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        json(ex, 404, obj("code", 404, "msg", "not found", "data", null));
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
