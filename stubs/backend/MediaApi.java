// Stand-in for the app's backend, which can't be had: one media or news-feed item: details, comments
// and replies, likes and dislikes (per user, or per device for guests), favourites, views, blocks, reports.
package backend;

import static backend.AccountApi.withDetails;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class MediaApi {

    static void register(Map<String, BackendServer.Api> m) {
        for (boolean news : new boolean[] {false, true}) {
            m.put(news ? "newsfeed_detail" : "upload_detail", r -> detail(r, news));
            m.put(news ? "newsfeed_likes_dislike" : "media_likes_and_dislike", r -> like(r, news));
            m.put(news ? "newsfeed_fav_unfav" : "fav_unfav", r -> fav(r, news));
            m.put(news ? "newsfeed_comment" : "comment", r -> comment(r, news, false));
            m.put(news ? "newsfeed_comment_reply" : "comment_reply", r -> comment(r, news, true));
            m.put(news ? "newsfeed_comment_like_dislike" : "comment_like_dislike", r -> commentLike(r, news));
        }
        m.put("update_view", r -> {
            r.user();
            item(r, r.get("newsfeeds").equals("yes"), "media_id", null).views++;
            return ok("");
        });
        m.put("block", MediaApi::block);
        m.put("reportMedia", MediaApi::report);
    }

    /** The item named by field key, if the viewer may see it (owners see their own). */
    static Store.Item item(Req r, boolean news, String key, Store.User v) {
        Store.Item i = (news ? r.s.news : r.s.media).get(r.get(key));
        if (i == null || !r.s.visible(i, v) && !(v != null && i.userId.equals(v.id) && i.published))
            throw fail("This media is not available.");
        return i;
    }

    private static String kind(Store.Item i) { return i.mediaType.equals("2") ? "audio" : "video"; }

    private static int direction(Req r) {
        if (!r.get("action").matches("like|dislike")) throw fail("Unknown action.");
        return r.get("action").equals("like") ? 1 : -1;
    }

    static JsonObject detail(Req r, boolean news) {
        Store s = r.s;
        Store.User v = r.user();
        Store.Item i = item(r, news, "id", v);
        String voter = Store.voter(v, r.get("ip_id"));
        if (r.get("view_name").equals("comment")) {
            List<Store.Comment> all = s.comments.values().stream()
                    .filter(c -> c.itemKey().equals(i.key()) && (v == null || !v.blockedUsers.contains(c.userId)))
                    .collect(Collectors.toList());
            JsonArray list = new JsonArray();
            all.stream().filter(c -> c.parentId.equals("0"))
                    .sorted(Comparator.comparing((Store.Comment c) -> Store.num(c.id)).reversed()).forEach(c -> {
                JsonObject o = s.comment(c, v, voter);
                JsonArray replies = new JsonArray();
                for (Store.Comment sub : all) if (sub.parentId.equals(c.id)) replies.add(s.comment(sub, v, voter));
                o.add("sub_comment", replies);
                list.add(o);
            });
            return list.size() == 0 ? BackendServer.data("2", "No comments yet. Be the first to comment.") : withDetails(ok(""), list);
        }
        JsonObject o = s.record(i, v);
        Integer mine = voter == null ? null : i.votes.get(voter);
        o.add("total_comments", o.remove("comments"));
        Store.put(o, "publish", i.approvedDate.length() >= 10 ? i.approvedDate.substring(0, 10) : i.approvedDate,
                "like", Integer.valueOf(1).equals(mine) ? "1" : "0", "dislike", Integer.valueOf(-1).equals(mine) ? "1" : "0");
        return withDetails(ok(""), o);
    }

    /** A repeated like (or dislike) takes it back; the reply always carries the totals. */
    static JsonObject like(Req r, boolean news) {
        Store.Item i = (news ? r.s.news : r.s.media).get(r.get("media_id"));
        JsonObject d, det = new JsonObject();
        try {
            Store.User v = r.user();
            String voter = Store.voter(v, r.get("ip_id"));
            if (i == null || voter == null) throw fail("This media is not available.");
            int vote = Store.vote(i.votes, voter, direction(r));
            if (v != null && vote != 0 && !news)
                r.s.notify(i.userId, v, vote > 0 ? "Like" : "Dislike", i.id, i.id,
                        Store.name(v) + (vote > 0 ? " liked" : " disliked") + " your " + kind(i) + " \"" + i.title + "\".");
            d = ok(vote > 0 ? "Liked." : vote < 0 ? "Disliked." : "Your vote was taken back.");
        } catch (BackendServer.Reply e) {
            d = e.data;
        }
        Store.put(det, "likes", i == null ? "0" : String.valueOf(Store.count(i.votes, 1)),
                "dislikes", i == null ? "0" : String.valueOf(Store.count(i.votes, -1)));
        return withDetails(d, det);
    }

    static JsonObject fav(Req r, boolean news) {
        Store.User u = r.need();
        Store.Item i = item(r, news, "media_id", u);
        boolean added = u.favs.add(i.key());
        if (!added) u.favs.remove(i.key());
        JsonObject d = ok(added ? "Added to your favourites." : "Removed from your favourites.");
        d.addProperty("is_fav", added ? "1" : "0");
        return d;
    }

    /** A comment, or with reply a reply to comment_id (replies to replies join the same thread). */
    static JsonObject comment(Req r, boolean news, boolean reply) {
        Store s = r.s;
        Store.User u = r.need();
        Store.Item i = item(r, news, "media_id", u);
        Store.Comment c = new Store.Comment(), parent = null;
        c.text = r.text(reply ? "reply" : "comment");
        if (c.text.isEmpty()) throw fail("Please enter a comment.");
        if (reply) {
            parent = s.comments.get(r.get("comment_id"));
            if (parent == null || !parent.itemKey().equals(i.key())) throw fail("This comment was not found.");
            if (!parent.parentId.equals("0")) parent = s.comments.get(parent.parentId);
            c.parentId = parent.id;
        }
        c.id = s.next();
        c.news = news;
        c.itemId = i.id;
        c.userId = u.id;
        c.created = Store.now();
        s.comments.put(c.id, c);
        if (!news) {
            if (parent != null)
                s.notify(parent.userId, u, "Comment", c.id, i.id, Store.name(u) + " replied to your comment on \"" + i.title + "\".");
            if (parent == null || !parent.userId.equals(i.userId))
                s.notify(i.userId, u, "Comment", c.id, i.id, Store.name(u) + " commented on your " + kind(i) + " \"" + i.title + "\".");
        }
        return ok(reply ? "Your reply has been posted." : "Your comment has been posted.");
    }

    /** Like the media votes; the reply always carries the comment's totals. */
    static JsonObject commentLike(Req r, boolean news) {
        Store.Comment c = r.s.comments.get(r.get("comment_id"));
        JsonObject d, det = new JsonObject();
        try {
            Store.User v = r.user();
            String voter = Store.voter(v, r.get("ip_id"));
            if (c == null || c.news != news || voter == null) throw fail("This comment was not found.");
            int vote = Store.vote(c.votes, voter, direction(r));
            Store.Item i = r.s.media.get(c.itemId);
            if (v != null && vote != 0 && !news && i != null)
                r.s.notify(c.userId, v, vote > 0 ? "Comment like" : "Comment dislike", c.id, i.id,
                        Store.name(v) + (vote > 0 ? " liked" : " disliked") + " your comment on \"" + i.title + "\".");
            d = ok("");
        } catch (BackendServer.Reply e) {
            d = e.data;
        }
        Store.put(det, "total_like", c == null ? "0" : String.valueOf(Store.count(c.votes, 1)),
                "total_dislike", c == null ? "0" : String.valueOf(Store.count(c.votes, -1)));
        return withDetails(d, det);
    }

    static JsonObject block(Req r) {
        Store.User u = r.need();
        if (r.get("block_type").equals("user")) {
            String id = r.get("block_user_id");
            if (id.isEmpty() || id.equals(u.id)) throw fail("This user can't be blocked.");
            u.blockedUsers.add(id);
            return ok("The user has been blocked.");
        }
        Store.Item i = item(r, false, "media_id", u);
        if (i.userId.equals(u.id)) throw fail("You can't block your own media.");
        u.blockedItems.add(i.key());
        return ok("The media has been blocked.");
    }

    static JsonObject report(Req r) throws IOException {
        Store.User u = r.need();
        Store.Item i = item(r, false, "media_id", u);
        String reason = r.get("report_id"), other = r.get("other_reason");
        String[] reasons = {other, "Inappropriate content", "Adult or violent content", "Other"};
        if (!reason.matches("[0-3]")) throw fail("Please choose a reason.");
        if (reason.equals("0") && other.isEmpty()) throw fail("Please enter a reason.");
        if (!r.s.reports.add(u.id + ":" + i.id)) throw fail("You have already reported this media.");
        r.srv.mail("moderation", "Report: media " + i.id, "Media " + i.id + " \"" + i.title + "\" reported by user " + u.id
                + " (" + u.userName + ")\nReason: " + reasons[Integer.parseInt(reason)]);
        return ok("Thank you. The media has been reported.");
    }
}
