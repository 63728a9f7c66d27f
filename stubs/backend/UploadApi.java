// Stand-in for the app's backend, which can't be had: uploads (register a stored file, publish it,
// list, edit, delete) and the notification list.
package backend;

import static backend.AccountApi.withDetails;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class UploadApi {

    static void register(Map<String, BackendServer.Api> m) {
        m.put("upload_amazon", UploadApi::registerFile);
        m.put("upload", UploadApi::publish);
        m.put("my_upload", UploadApi::myUploads);
        m.put("edit_upload", UploadApi::edit);
        m.put("delete_upload", UploadApi::delete);
        m.put("get_notification_list", UploadApi::notifications);
    }

    private static Store.Item own(Req r, Store.User u) {
        Store.Item i = r.s.media.get(r.get("media_id"));
        if (i == null || !i.userId.equals(u.id)) throw fail("This media was not found.");
        return i;
    }

    /** Registers a file the app has stored (media_name = its URL) as a draft; video gets a thumbnail. */
    static JsonObject registerFile(Req r) throws IOException {
        Store s = r.s;
        Store.User u = r.need();
        String url = r.get("media_name"), type = r.get("media_type"), local = BackendServer.localPath(url);
        if (url.isEmpty() || local != null && !r.srv.file(local).isFile()) throw fail("The uploaded file was not found.");
        if (!type.matches("[12]")) throw fail("Unknown media type.");
        Store.Item i = new Store.Item();
        i.id = s.next();
        i.userId = u.id;
        i.mediaType = type;
        i.format = r.get("format");
        i.mediaName = local != null ? local : url;
        long sec = Store.num(r.get("duration"));
        i.duration = String.format("%02d:%02d", sec / 60, sec % 60);
        i.published = false;
        i.status = "0";
        i.created = i.modified = Store.now();
        if (type.equals("1")) {
            i.thumbImage = i.largeImage = "files/thumbs/" + i.id + ".png";
            r.srv.placeholder(i.thumbImage, "#37474F");
        }
        s.media.put(i.id, i);
        JsonObject d = ok("Your file has been uploaded.");
        Store.put(d, "media_id", i.id, "image_path", s.url(i.thumbImage));
        return d;
    }

    /** Publishes a draft; as a reply (created_as 2) it becomes a media comment on parent_id. */
    static JsonObject publish(Req r) {
        Store s = r.s;
        Store.User u = r.need();
        Store.Item i = own(r, u), parent = null;
        String title = r.text("title"), description = r.text("description"), outlet = r.get("outlet_id"), sub = r.get("sub_outlet_id");
        if (i.published) throw fail("This media is already published.");
        if (title.isEmpty() || description.isEmpty()) throw fail("Please enter a title and a description.");
        if (!s.outletById.containsKey(outlet)) throw fail("Please select an outlet.");
        if (sub.equals("0") ? r.get("other_sub_outlet").isEmpty()
                : !s.subById.containsKey(sub) || !s.subById.get(sub).outletId.equals(outlet)) throw fail("Please select a sub-outlet.");
        if (!r.get("stance").matches("[123]")) throw fail("Please choose your stance.");
        if (r.get("created_as").equals("2")) {
            parent = s.media.get(r.get("parent_id"));
            if (parent == null || !s.visible(parent, u)) throw fail("The media you reply to was not found.");
        }
        i.title = title;
        i.description = description;
        i.mediaSlug = Store.slug(title) + "-" + i.id;
        i.outletId = outlet;
        i.subOutletId = sub;
        i.otherSubOutlet = sub.equals("0") ? r.get("other_sub_outlet") : "";
        i.tags = r.get("tags");
        i.stance = r.get("stance");
        if (r.get("media_type").matches("[12]")) i.mediaType = r.get("media_type");
        i.published = true;
        i.status = "1";
        i.approvedDate = i.modified = Store.now();
        if (parent != null) {
            i.createdAs = "2";
            i.parentMediaId = parent.id;
            Store.Comment c = new Store.Comment();
            c.id = s.next();
            c.type = "1";
            c.mediaId = i.id;
            c.itemId = parent.id;
            c.userId = u.id;
            c.created = i.approvedDate;
            s.comments.put(c.id, c);
            s.notify(parent.userId, u, "Comment", c.id, parent.id, Store.name(u) + " replied with a "
                    + (i.mediaType.equals("2") ? "audio" : "video") + " to \"" + parent.title + "\".");
        }
        return ok("Your media has been published.");
    }

    static JsonObject myUploads(Req r) {
        Store s = r.s;
        Store.User u = r.need();
        String action = r.get("action");
        if (!action.matches("video|audio")) throw fail("Unknown action.");
        List<Store.Item> mine = s.media.values().stream()
                .filter(i -> i.userId.equals(u.id) && i.published && i.mediaType.equals(action.equals("video") ? "1" : "2"))
                .sorted(Store.NEWEST).collect(Collectors.toList());
        JsonObject det = new JsonObject();
        det.add(action, s.records(mine, u));
        return withDetails(ok(""), det);
    }

    static JsonObject edit(Req r) {
        Store.Item i = own(r, r.need());
        String title = r.text("title"), description = r.text("description");
        if (title.isEmpty() || description.isEmpty()) throw fail("Please enter a title and a description.");
        i.title = title;
        i.description = description;
        i.modified = Store.now();
        return ok("Your media has been updated.");
    }

    /** Removes the media, its comments, its media comment on a parent, and its stored files. */
    static JsonObject delete(Req r) throws IOException {
        Store s = r.s;
        Store.Item i = own(r, r.need());
        s.media.remove(i.id);
        s.comments.values().removeIf(c -> c.itemKey().equals(i.key()) || c.mediaId.equals(i.id));
        for (String p : new String[] {i.mediaName, i.thumbImage}) {
            File f = p.isEmpty() || p.startsWith("http") ? null : r.srv.file(p);
            if (f != null) f.delete();
        }
        return ok("Your media has been deleted.");
    }

    private static boolean exists(Store s, Store.Note n) {
        return n.type.startsWith("Comment") ? s.comments.containsKey(n.recordId) && s.media.containsKey(n.mainMediaId)
                : s.media.containsKey(n.recordId);
    }

    /** The caller's notifications and the broadcasts, newest first; listing marks them read. */
    static JsonObject notifications(Req r) {
        Store s = r.s;
        Store.User u = r.need();
        List<Store.Note> mine = s.notes.stream()
                .filter(n -> (n.toUser.isEmpty() || n.toUser.equals(u.id)) && !u.blockedUsers.contains(n.createdBy))
                .sorted(Comparator.comparing((Store.Note n) -> n.createdDatetime).thenComparing(n -> Store.num(n.id)).reversed())
                .collect(Collectors.toList());
        if (mine.isEmpty()) throw fail("You have no notifications.");
        JsonArray a = new JsonArray();
        for (Store.Note n : mine) {
            JsonObject o = Store.GSON.toJsonTree(n).getAsJsonObject();
            Store.User by = s.users.get(n.createdBy);
            Store.put(o, "is_exist", exists(s, n) ? "yes" : "no", "profile_image", by == null ? "" : by.profileImage);
            a.add(o);
            if (!n.toUser.isEmpty()) n.read = "1";
        }
        return withDetails(ok(""), a);
    }
}
