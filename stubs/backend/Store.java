// Stand-in for the app's backend, which can't be had: the server's state, held in memory and
// seeded from data.json, and the JSON shapes the app reads (profile, media record, comment).
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    static final int PAGE = 10;

    static final class User {
        String id, userName, email, password = "", firstName = "", lastName = "", gender = "",
                dob = "0000-00-00", stateId = "0", countryId = "0", profileImage = "",
                notification = "yes", loginType = "normal", fbId = "", verifyCode = "",
                resetCode = "", token, deviceId = "";
        boolean verified;
        int fbLogins;
        final Set<String> favs = new LinkedHashSet<>(), outlets = new HashSet<>(),
                blockedUsers = new HashSet<>(), blockedItems = new HashSet<>();
    }

    /** A media upload or a news-feed item; the non-transient fields are the keys of the media record. */
    static final class Item {
        String id = "", userId = "0", outletId = "", subOutletId = "", otherSubOutlet = "",
                mediaType = "", format = "", title = "", mediaSlug = "", description = "",
                thumbImage = "", largeImage = "", mediaName = "", duration = "", tags = "",
                stance = "", status = "1", approvedDate = "", createdAs = "1", parentMediaId = "",
                created = "", modified = "", orders = "", newsfeedSlug = "";
        int views;
        transient boolean news, published = true;
        transient Map<String, Integer> votes = new HashMap<>();

        String key() { return (news ? "n" : "m") + id; }
    }

    static final class Comment {
        String id, parentId = "0", userId, type = "2", text = "", mediaId = "", itemId, created;
        boolean news;
        final Map<String, Integer> votes = new HashMap<>();

        String itemKey() { return (news ? "n" : "m") + itemId; }
    }

    /** A notification; to_user "" is a broadcast to everyone. */
    static final class Note {
        String id = "", toUser = "", type = "", recordId = "", mainMediaId = "", message = "",
                createdBy = "", createdDatetime = "", modifiedDatetime = "", read = "1", status = "0";
    }

    static final class Sub { String id = "", subOutletName = ""; transient String outletId; }

    static final class Outlet {
        String id = "", outletName = "", outletClass = "", outletImage = "", color = "#607D8B",
                discussionVideoId = "";
        List<Sub> subOutlets = new ArrayList<>();
    }

    static final Comparator<Item> NEWEST = Comparator.comparing((Item i) -> i.created)
            .thenComparing(i -> num(i.id)).reversed();
    static final Comparator<Item> TRENDING = Comparator.comparingInt((Item i) -> i.views + count(i.votes, 1))
            .reversed().thenComparing(NEWEST);
    static final Comparator<Item> ORDERS = Comparator.comparing((Item i) -> num(i.orders)).thenComparing(NEWEST);

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Item> media = new LinkedHashMap<>(), news = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, Outlet> outletById = new LinkedHashMap<>();
    final Map<String, Sub> subById = new HashMap<>();
    final Set<String> reports = new HashSet<>();
    final JsonArray states, countries;
    final JsonObject editor;
    final String featuredId, base;
    private int seq = 100;

    Store(JsonObject d, String base) {
        this.base = base;
        editor = d.getAsJsonObject("editor");
        featuredId = d.get("featured_media_id").getAsString();
        states = d.getAsJsonArray("states");
        countries = d.getAsJsonArray("countries");
        List<Outlet> outlets = GSON.fromJson(d.get("outlets"), new TypeToken<List<Outlet>>() { }.getType());
        for (Outlet o : outlets) {
            outletById.put(o.id, o);
            for (Sub s : o.subOutlets) {
                s.outletId = o.id;
                subById.put(s.id, s);
            }
        }
        for (String kind : new String[] {"media", "newsfeeds"})
            for (JsonElement e : d.getAsJsonArray(kind)) {
                Item i = GSON.fromJson(e, Item.class);
                i.news = kind.equals("newsfeeds");
                i.userId = editor.get("user_id").getAsString();
                i.approvedDate = i.modified = i.created;
                if (i.largeImage.isEmpty()) i.largeImage = i.thumbImage;
                if (i.news) i.newsfeedSlug = slug(i.title);
                else i.mediaSlug = slug(i.title);
                (i.news ? news : media).put(i.id, i);
            }
        for (JsonElement e : d.getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            u.id = next();
            u.verified = true;
            users.put(u.id, u);
        }
        for (JsonElement e : d.getAsJsonArray("broadcasts")) {
            Note n = GSON.fromJson(e, Note.class);
            n.type = "Broadcast";
            n.modifiedDatetime = n.createdDatetime;
            notes.add(n);
        }
    }

    String next() { return String.valueOf(++seq); }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String slug(String s) { return s.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    static void put(JsonObject o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
    }

    /** Absolute URL for a path this server stores and serves. */
    String url(String p) { return p.isEmpty() || p.startsWith("http") ? p : base + p; }

    User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    User byName(String name) {
        return users.values().stream().filter(u -> u.userName.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    static String name(User u) {
        String n = (u.firstName + " " + u.lastName).trim();
        return n.isEmpty() ? u.userName : n;
    }

    int unread(User u) {
        return u == null ? 0 : (int) notes.stream().filter(n -> n.toUser.equals(u.id) && n.read.equals("0")).count();
    }

    String stateName(String id) {
        for (JsonElement e : states)
            if (e.getAsJsonObject().get("state_id").getAsString().equals(id))
                return e.getAsJsonObject().get("state_name").getAsString();
        return "";
    }

    JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        put(o, "user_id", u.id, "mobile_auth_token", u.token == null ? "" : u.token, "user_name", u.userName,
                "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "profile_image", u.profileImage, "gender", u.gender, "dob", u.dob, "state_id", u.stateId,
                "state_name", stateName(u.stateId), "country_id", u.countryId,
                "notification_flag", u.notification, "login_type", u.loginType, "fb_id", u.fbId,
                "verify_code", "", "status", u.verified ? "1" : "0", "admin_approve", "1",
                "forgot_password_code", "", "facebook_login_count", String.valueOf(u.fbLogins),
                "unread_notification", String.valueOf(unread(u)));
        return o;
    }

    /** Who votes: the signed-in user, else the device (ip_id); null when neither is known. */
    static String voter(User u, String ipId) { return u != null ? "u" + u.id : ipId.isEmpty() ? null : "d" + ipId; }

    /** Sets the voter's vote to dir, or clears it when it was dir already; returns the new vote. */
    static int vote(Map<String, Integer> votes, String voter, int dir) {
        if (Integer.valueOf(dir).equals(votes.get(voter))) {
            votes.remove(voter);
            return 0;
        }
        votes.put(voter, dir);
        return dir;
    }

    static int count(Map<String, Integer> votes, int dir) {
        return (int) votes.values().stream().filter(v -> v == dir).count();
    }

    boolean visible(Item i, User v) {
        return i.published && i.status.equals("1")
                && (v == null || !v.blockedUsers.contains(i.userId) && !v.blockedItems.contains(i.key()));
    }

    List<Item> items(Collection<Item> all, User v, Predicate<Item> f, Comparator<Item> order) {
        return all.stream().filter(i -> visible(i, v) && f.test(i)).sorted(order).collect(Collectors.toList());
    }

    JsonArray page(List<Item> l, int page, User v) {
        return records(l.subList(Math.min(l.size(), page * PAGE), Math.min(l.size(), (page + 1) * PAGE)), v);
    }

    static String more(List<?> l, int page) { return (page + 1) * PAGE < l.size() ? "1" : "0"; }

    JsonArray records(List<Item> l, User v) {
        JsonArray a = new JsonArray();
        for (Item i : l) a.add(record(i, v));
        return a;
    }

    /** The media record ("MR") as the app parses it, for viewer v (null = guest). */
    JsonObject record(Item i, User v) {
        JsonObject o = GSON.toJsonTree(i).getAsJsonObject();
        User owner = users.get(i.userId);
        Outlet outlet = outletById.get(i.outletId);
        Sub sub = subById.get(i.subOutletId);
        String[] stances = {"", "For", "Against", "Not Applicable"};
        int stance = (int) num(i.stance);
        put(o, "thumb_image", url(i.thumbImage), "large_image", url(i.largeImage), "media_name", url(i.mediaName),
                "stance", stance > 0 && stance < 4 ? stances[stance] : i.stance,
                "views", String.valueOf(i.views), "likes", String.valueOf(count(i.votes, 1)),
                "dislikes", String.valueOf(count(i.votes, -1)),
                "comments", String.valueOf(comments.values().stream().filter(c -> c.itemKey().equals(i.key())).count()),
                "outlet_name", outlet == null ? "" : outlet.outletName,
                "sub_outlet_name", sub == null ? i.otherSubOutlet : sub.subOutletName,
                "user_name", owner == null ? editor.get("user_name").getAsString() : owner.userName,
                "name", owner == null ? editor.get("name").getAsString() : name(owner),
                "profile_image", owner == null ? "" : owner.profileImage,
                "is_fav", v != null && v.favs.contains(i.key()) ? "1" : "0",
                "type", i.news ? "newsfeed" : "media");
        return o;
    }

    JsonObject comment(Comment c, User v, String voter) {
        JsonObject o = new JsonObject();
        User u = users.get(c.userId);
        Integer mine = voter == null ? null : c.votes.get(voter);
        put(o, "id", c.id, "parent_id", c.parentId, "media_id", c.itemId, "user_id", c.userId,
                "comment_type", c.type, "created", c.created, "name", u == null ? "" : name(u),
                "profile_image", u == null ? "" : u.profileImage, "comment_publish", c.created.substring(0, 10),
                "comment_like", Integer.valueOf(1).equals(mine) ? "1" : "0",
                "comment_dislike", Integer.valueOf(-1).equals(mine) ? "1" : "0",
                "total_comment_like", String.valueOf(count(c.votes, 1)),
                "total_comment_dislike", String.valueOf(count(c.votes, -1)));
        Item m = media.get(c.mediaId);
        if (c.type.equals("1")) o.add("comment", m == null ? new JsonObject() : record(m, v));
        else o.addProperty("comment", c.text);
        return o;
    }

    /** Adds a notification for the owner of what "by" acted on; none for oneself or the editor. */
    void notify(String toUserId, User by, String type, String recordId, String mainMediaId, String message) {
        if (!users.containsKey(toUserId) || toUserId.equals(by.id)) return;
        Note n = new Note();
        n.id = next();
        n.toUser = toUserId;
        n.type = type;
        n.recordId = recordId;
        n.mainMediaId = mainMediaId;
        n.message = message;
        n.createdBy = by.id;
        n.createdDatetime = n.modifiedDatetime = now();
        n.read = "0";
        n.status = "1";
        notes.add(n);
    }
}
