// Stand-in for Facebook's sign-in (a sign-in service that can't be had), served at /facebook/<host>/...
// of this server, where the device's host sends m.facebook.com and graph.facebook.com: the OAuth dialog
// signs in the Facebook account seeded in data.json and redirects to redirect_uri with a token it issued;
// the Graph API answers "me" with the asked fields of that token's account, refusing other tokens, and
// serves the account's picture.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

final class FacebookApi {
    private final BackendServer srv;
    private final JsonObject account;
    private final Set<String> tokens = new HashSet<>();

    FacebookApi(BackendServer srv, JsonObject account) throws IOException {
        this.srv = srv;
        this.account = account;
        srv.placeholder(account.get("picture").getAsString(), "#3B5998");
    }

    void handle(HttpExchange ex, String path) throws IOException {
        Req r = new Req(srv, ex);
        String id = account.get("id").getAsString(), p = path.replaceFirst("^/facebook/[^/]+(/v\\d+\\.\\d+)?", "");
        if (p.equals("/dialog/oauth")) dialog(ex, r, id);
        else if (p.equals("/me") && tokens.contains(r.get("access_token"))) me(ex, r, id);
        else if (p.equals("/me")) error(ex, 400, "OAuthException", 190, "Invalid OAuth access token.");
        else if (p.equals("/" + id + "/picture"))
            BackendServer.send(ex, 200, "image/png", Files.readAllBytes(srv.file(account.get("picture").getAsString()).toPath()));
        else error(ex, 404, "GraphMethodException", 100, "Unsupported request: " + p);
    }

    /** Signs the account in and sends the browser back to the app with a new token and the scopes asked for. */
    private void dialog(HttpExchange ex, Req r, String id) throws IOException {
        if (r.get("client_id").isEmpty() || r.get("redirect_uri").isEmpty()) {
            BackendServer.send(ex, 400, "text/plain", "Missing client_id or redirect_uri".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = Store.token();
        tokens.add(token);
        JsonObject claims = new JsonObject();
        Store.put(claims, "algorithm", "HMAC-SHA256", "user_id", id);
        // the signature part stays empty: it is made with the app's secret, which the stand-in doesn't hold
        String signed = "." + Base64.getEncoder().encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        String[] reply = {"access_token", token, "expires_in", "5184000", "granted_scopes", r.get("scope"),
                "signed_request", signed, "state", r.get("state")};
        StringBuilder fragment = new StringBuilder();
        for (int i = 0; i < reply.length; i += 2)
            fragment.append(i == 0 ? "#" : "&").append(reply[i]).append('=').append(URLEncoder.encode(reply[i + 1], StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Location", r.get("redirect_uri") + fragment);
        BackendServer.send(ex, 302, "text/plain", null);
    }

    /** The fields asked for (id and name by default) that the account has; the picture is this API's picture URL. */
    private void me(HttpExchange ex, Req r, String id) throws IOException {
        JsonObject o = new JsonObject();
        for (String f : (r.get("fields").isEmpty() ? "id,name" : r.get("fields")).split(",")) {
            JsonElement value = account.get(f.trim());
            if (f.trim().equals("name"))
                o.addProperty("name", account.get("first_name").getAsString() + " " + account.get("last_name").getAsString());
            else if (f.trim().equals("picture")) {
                JsonObject data = new JsonObject(), picture = new JsonObject();
                data.addProperty("url", "https://graph.facebook.com/" + id + "/picture");
                data.addProperty("is_silhouette", false);
                picture.add("data", data);
                o.add("picture", picture);
            } else if (value != null) o.add(f.trim(), value);
        }
        BackendServer.send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int code, String type, int number, String message) throws IOException {
        JsonObject e = new JsonObject(), root = new JsonObject();
        Store.put(e, "message", message, "type", type);
        e.addProperty("code", number);
        root.add("error", e);
        BackendServer.send(ex, code, "application/json; charset=utf-8", root.toString().getBytes(StandardCharsets.UTF_8));
    }
}
