/*
 * Stand-in forum server for this app's tests and its start command (not the real forum backend).
 * In-process: ForumServer s = ForumServer.start(0); point the app's base URL at s.url(); s.stop().
 * Alone: java -cp <classes>:fastjson-1.2.83.jar forumstub.ForumServer [port]   (default 8080)
 * HTTP on 127.0.0.1. Every POST under the server is an API call: a JSON body (any content type),
 * form fields (sendreply) or multipart with a Base64 JSON `data` part (uploads). GET serves the
 * uploaded files (/att/...) and generated placeholder pictures (/img/<name>.png).
 */
package forumstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ForumServer {
    private static final int[] PALETTE = {0x3F7FBF, 0xBF5F3F, 0x4F9F5F, 0x8F5FAF, 0xBF9F2F, 0x2F8F8F, 0xAF4F7F, 0x6F6F6F};
    private final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "forumstub");
        t.setDaemon(true);
        return t;
    });
    private final Modules modules;

    private ForumServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        modules = new Modules(store, this::root);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1 at the port, or at any free port when it is 0. */
    public static ForumServer start(int port) {
        try {
            return new ForumServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL the app calls: http://127.0.0.1:port/api/ */
    public String url() {
        return root() + "api/";
    }

    String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ForumServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in forum server: " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if ("GET".equals(ex.getRequestMethod()) && !query.containsKey("module")) {
                serveFile(ex, path);
                return;
            }
            Modules.Call call = new Modules.Call();
            call.p.putAll(query);
            parseBody(ex, call);
            Object answer;
            synchronized (store) {
                answer = modules.answer(call);
            }
            byte[] out = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json; charset=utf-8", out);
        } catch (RuntimeException e) {
            String msg = "{\"code\":500,\"msg\":\"服务器错误\",\"data\":null,\"message\":{\"messageval\":\"server_error\",\"messagestr\":\"服务器错误\"}}";
            send(ex, 500, "application/json; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Matcher att = Pattern.compile("/att/(\\d+).*").matcher(path);
        Matcher img = Pattern.compile("/img/([\\w-]+)\\.png").matcher(path);
        Store.Upload u;
        synchronized (store) {
            u = att.matches() ? store.uploads.get(Integer.parseInt(att.group(1))) : null;
        }
        if (u != null) {
            send(ex, 200, u.type, u.bytes);
        } else if (img.matches()) {
            send(ex, 200, "image/png", png(PALETTE[Math.floorMod(img.group(1).hashCode(), PALETTE.length)]));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** JSON body whatever the content type; form fields; or multipart with text parts and files. */
    private static void parseBody(HttpExchange ex, Modules.Call call) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), call);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) call.p.putAll(JSON.parseObject(text));
        else call.p.putAll(form(text));
    }

    private static void multipart(byte[] body, String boundary, Modules.Call call) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name"), file = headerAttr(head, "filename");
            if (file != null) {
                Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
                call.files.put(name, new Modules.Part(URLDecoder.decode(file, StandardCharsets.UTF_8),
                        ct.find() ? ct.group(1).trim() : "image/jpeg", content));
            } else if (name != null) {
                String value = new String(content, StandardCharsets.UTF_8);
                JSONObject data = "data".equals(name) ? decodeData(value) : null;
                if (data != null) call.p.putAll(data);
                else call.p.put(name, value);
            }
            pos = next;
        }
    }

    /** The upload's `data` part: Base64 (plain, MIME or URL-safe) of the UTF-8 JSON, or JSON itself. */
    private static JSONObject decodeData(String value) {
        try {
            String text = value.trim().startsWith("{") ? value
                    : new String(Base64.getMimeDecoder().decode(value.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("(?i)\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A 48×48 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int n = 48, row = 1 + 3 * n;
        byte[] raw = new byte[n * row];
        for (int i = 0; i < raw.length; i++) {
            int x = i % row;
            if (x > 0) raw[i] = (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
