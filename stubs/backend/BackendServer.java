// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that answers
// the app's form posts at /app/<endpoint> with {"data":{"status":..,"msg":..}}, stores uploaded files
// (profile pictures, and media PUT at /s3/<bucket>/<key> in place of the storage service) and serves
// them back by GET. Mails (verification and reset codes, contact messages, reports) go to an outbox file.
// At /facebook/ it holds the stand-in for Facebook's sign-in (FacebookApi).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class BackendServer {

    interface Api { JsonObject call(Req r) throws IOException; }

    /** Ends a handler early with this reply. */
    static final class Reply extends RuntimeException {
        final JsonObject data;

        Reply(String status, String msg) {
            super(msg, null, false, false);
            data = data(status, msg);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Api> routes = new HashMap<>();
    final File files = new File(System.getProperty("talravio.files", "target/backend-files")).getAbsoluteFile();
    final File outbox = new File(System.getProperty("talravio.outbox", "target/outbox.txt")).getAbsoluteFile();
    Store store;
    FacebookApi facebook;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        AccountApi.register(routes);
        FeedApi.register(routes);
        MediaApi.register(routes);
        UploadApi.register(routes);
        reset();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** Drops all state and loads the seed data again (data.json: property talravio.data). */
    public synchronized void reset() throws IOException {
        File data = new File(System.getProperty("talravio.data", "stubs/backend/data.json"));
        try (Reader in = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(in).getAsJsonObject();
            store = new Store(seed, baseUrl());
            facebook = new FacebookApi(this, seed.getAsJsonObject("facebook_account"));
        }
        for (Store.Outlet o : store.outletById.values()) {
            placeholder(o.outletImage, o.color);
            for (Store.Item i : store.media.values()) if (i.outletId.equals(o.id)) placeholder(i.thumbImage, o.color);
            for (Store.Item i : store.news.values()) if (i.outletId.equals(o.id)) placeholder(i.thumbImage, o.color);
        }
        for (Store.Item i : store.media.values()) clip(i.mediaName);
        for (Store.Item i : store.news.values()) clip(i.mediaName);
        placeholder("assets/images/slider_images/img7.jpg", "#455A64");
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(Integer.getInteger("talravio.port", 8765));
        System.out.println("Backend stand-in listening on " + s.baseUrl() + " (outbox " + s.outbox + ")");
    }

    static JsonObject data(String status, String msg) {
        JsonObject d = new JsonObject();
        Store.put(d, "status", status, "msg", msg);
        return d;
    }

    static JsonObject ok(String msg) { return data("1", msg); }

    static Reply fail(String msg) { return new Reply("2", msg); }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (path.startsWith("/app/")) {
                Api api = routes.get(path.substring(5));
                JsonObject d;
                if (api == null) d = data("0", "Unknown endpoint");
                else {
                    Req r = new Req(this, ex);
                    synchronized (this) {
                        try { d = api.call(r); } catch (Reply e) { d = e.data; }
                    }
                }
                JsonObject root = new JsonObject();
                root.add("data", d);
                send(ex, api == null ? 404 : 200, "application/json; charset=utf-8", root.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/facebook/")) {
                synchronized (this) { facebook.handle(ex, path); }
            } else if (path.startsWith("/s3/") && (method.equals("PUT") || method.equals("POST"))) {
                // Any PUT or POST under /s3/ is stored without checking an AWS signature or
                // credentials, and a POST body is written as the object itself. S3 instead refuses
                // unsigned or wrongly signed requests to a private bucket, and it takes POST
                // uploads as multipart form data.
                putObject(ex, path.substring(1));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                File f = file(path.substring(1));
                // Files are served to any caller. The content type is guessed from the file
                // extension, not taken from the upload, and a Range header is ignored, so the
                // whole file always comes back with 200. S3 keeps the Content-Type sent at upload
                // and answers a Range request with 206 and only the asked bytes.
                if (f == null || !f.isFile()) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type(f.getName()), method.equals("HEAD") ? null : Files.readAllBytes(f.toPath()));
            } else send(ex, 405, "text/plain", new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    /** Object upload of the storage stand-in; aws-chunked bodies (signed chunks) are unwrapped. */
    private void putObject(HttpExchange ex, String key) throws Exception {
        File f = file(key);
        if (f == null) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256"), enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        // Chunk signatures are dropped without being checked, and only the chunk data is kept. S3
        // verifies each chunk's signature and rejects the upload on a mismatch.
        if (sha != null && sha.startsWith("STREAMING-") || enc != null && enc.contains("aws-chunked")) body = unchunk(body);
        save(f, body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02x", b));
        ex.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
        send(ex, 200, "text/plain", null);
    }

    private static byte[] unchunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < b.length) {
            int eol = pos;
            while (eol + 1 < b.length && !(b[eol] == '\r' && b[eol + 1] == '\n')) eol++;
            String head = new String(b, pos, eol - pos, StandardCharsets.ISO_8859_1);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(b, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".mp3") || n.endsWith(".mpeg") ? "audio/mpeg"
                : n.endsWith(".m4a") ? "audio/mp4" : "application/octet-stream";
    }

    /** The stored file for a served path, or null when the path leaves the files folder. */
    File file(String rel) throws IOException {
        File f = new File(files, rel).getCanonicalFile();
        return f.getPath().startsWith(files.getCanonicalPath() + File.separator) ? f : null;
    }

    void save(File f, byte[] bytes) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    /** The served path ("s3/..." or "files/...") of a URL that points at this server's files, else null. */
    static String localPath(String url) {
        try {
            String p = new URI(url.trim()).getPath();
            return p != null && (p.startsWith("/s3/") || p.startsWith("/files/")) ? p.substring(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes a plain one-colour image for a path that has no file yet. */
    void placeholder(String rel, String color) throws IOException {
        if (rel.isEmpty() || rel.startsWith("http")) return;
        File f = file(rel);
        if (f == null || f.exists()) return;
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color.substring(1), 16);
        for (int x = 0; x < 320; x++) for (int y = 0; y < 180; y++) img.setRGB(x, y, rgb);
        f.getParentFile().mkdirs();
        ImageIO.write(img, rel.endsWith(".png") ? "png" : "jpg", f);
    }

    /** Makes a short clip (30 s, with Debian's ffmpeg) for a seeded .mp4 or .mp3 path that has no file yet. */
    void clip(String rel) throws IOException {
        File f = rel.endsWith(".mp4") || rel.endsWith(".mp3") ? file(rel) : null;
        if (f == null || f.exists()) return;
        f.getParentFile().mkdirs();
        File part = new File(f.getPath() + ".part" + rel.substring(rel.length() - 4));
        String source = rel.endsWith(".mp4") ? "testsrc=size=160x120:rate=10" : "sine=frequency=440";
        try {
            int rc = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-t", "30",
                    "-pix_fmt", "yuv420p", part.getPath()).inheritIO().start().waitFor();
            if (rc != 0 || !part.renameTo(f)) throw new IOException("ffmpeg could not make " + rel);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends a mail: appended to the outbox file and printed. */
    synchronized void mail(String to, String subject, String body) throws IOException {
        String text = "To: " + to + "\nSubject: " + subject + "\nDate: " + Store.now() + "\n\n" + body + "\n----\n";
        outbox.getParentFile().mkdirs();
        Files.write(outbox.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.print(text);
    }
}
