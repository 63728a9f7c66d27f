// Stand-in for the app's backend, which can't be had: one request, with its form fields (url-encoded
// or multipart), uploaded files and the caller's session.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    final BackendServer srv;
    final Store s;
    final Map<String, String> p = new HashMap<>(), fileNames = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Req(BackendServer srv, HttpExchange ex) throws IOException {
        this.srv = srv;
        s = srv.store;
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && m.find()) multipart(body, m.group(1));
        else form(new String(body, StandardCharsets.UTF_8));
    }

    private void form(String body) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private void multipart(byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = indexOf(b, delim, start);
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String h = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
            String name = attr(h, "name"), file = attr(h, "filename");
            if (name != null && file == null) p.put(name, new String(content, StandardCharsets.UTF_8));
            else if (name != null && content.length > 0) {
                files.put(name, content);
                fileNames.put(name, file);
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A field, trimmed; "" when absent. */
    String get(String key) { return p.getOrDefault(key, "").trim(); }

    /** A text field the app url-encodes before sending: decoded once more. */
    String text(String key) { return decode(p.getOrDefault(key, "")).trim(); }

    int page() { return (int) Math.max(0, Store.num(get("page"))); }

    /** The signed-in caller, null for a guest (no user_id); a wrong or old token ends with status 4. */
    Store.User user() {
        String id = get("user_id");
        if (id.isEmpty()) return null;
        Store.User u = s.users.get(id);
        if (u == null || u.token == null || !u.token.equals(get("mobile_auth_token")))
            throw new BackendServer.Reply("4", "Your session has expired. Please sign in again.");
        return u;
    }

    /** The signed-in caller; guests end with status 4. */
    Store.User need() {
        Store.User u = user();
        if (u == null) throw new BackendServer.Reply("4", "Please sign in to continue.");
        return u;
    }
}
