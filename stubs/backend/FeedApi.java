// Stand-in for the app's backend, which can't be had: home feed, outlets and sub-outlets with paging,
// menu, outlet lists, subscriptions, search and favourites.
package backend;

import static backend.AccountApi.withDetails;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class FeedApi {

    static void register(Map<String, BackendServer.Api> m) {
        m.put("home", FeedApi::home);
        m.put("outlet_record", FeedApi::outletRecord);
        m.put("sub_outlet_record", FeedApi::subOutletRecord);
        m.put("menu", FeedApi::menu);
        m.put("outlet_list", FeedApi::outletList);
        m.put("sub_outlet_list", FeedApi::subOutletList);
        m.put("get_subscribe_outlets", FeedApi::subscriptions);
        m.put("update_subscribe_outlets", FeedApi::updateSubscription);
        m.put("search", FeedApi::search);
        m.put("my_favourite", FeedApi::favourites);
    }

    /** The featured item if the viewer may see it, else the most viewed video of the list, else {}. */
    private static JsonObject discussion(Store s, Store.Item featured, List<Store.Item> items, Store.User v) {
        if (featured != null && s.visible(featured, v)) return s.record(featured, v);
        return items.stream().filter(i -> i.mediaType.equals("1")).sorted(Store.TRENDING).findFirst()
                .map(i -> s.record(i, v)).orElse(new JsonObject());
    }

    static JsonObject home(Req r) {
        Store s = r.s;
        Store.User v = r.user();
        int page = r.page();
        List<Store.Item> recent = s.items(s.media.values(), v, i -> true, Store.NEWEST);
        List<Store.Item> top = s.items(s.media.values(), v, i -> true, Store.TRENDING);
        JsonObject d = ok(""), det = new JsonObject();
        det.add("discussion_video", discussion(s, s.media.get(s.featuredId), recent, v));
        det.add("newsfeeds", s.records(s.items(s.news.values(), v, i -> true, Store.ORDERS), v));
        det.add("top_trending", s.records(top.subList(0, Math.min(Store.PAGE, top.size())), v));
        det.add("recently_uploaded", s.page(recent, page, v));
        Store.put(d, "view_more", Store.more(recent, page), "badge", String.valueOf(s.unread(v)));
        return withDetails(d, det);
    }

    static JsonObject outletRecord(Req r) {
        Store s = r.s;
        Store.User v = r.user();
        Store.Outlet o = s.outletById.get(r.get("outlet_id"));
        if (o == null) throw fail("This outlet was not found.");
        int page = r.page();
        Predicate<Store.Item> in = i -> i.outletId.equals(o.id);
        List<Store.Item> all = s.items(s.media.values(), v, in, Store.TRENDING);
        JsonObject d = ok(""), det = new JsonObject();
        if (r.get("view_name").equals("all_suboutlets")) {
            det.add("all_suboutlets", s.page(all, page, v));
            d.addProperty("sub_view_more", Store.more(all, page));
            return withDetails(d, det);
        }
        List<Store.Item> recent = s.items(s.media.values(), v, in, Store.NEWEST);
        det.add("discussion_video", discussion(s, s.media.get(o.discussionVideoId), all, v));
        det.add("newsfeeds", s.records(s.items(s.news.values(), v, in, Store.ORDERS), v));
        det.add("recently_uploaded", s.page(recent, page, v));
        det.add("all_suboutlets", s.page(all, 0, v));
        d.addProperty("all_suboutlets_count", all.size());
        d.addProperty("view_more", Store.more(recent, page));
        return withDetails(d, det);
    }

    static JsonObject subOutletRecord(Req r) {
        Store s = r.s;
        Store.User v = r.user();
        String outlet = r.get("outlet_id"), sub = r.get("sub_outlet_id"), view = r.get("view_name");
        // the sub-outlet must belong to the given outlet; "0" is "Everything Else" of that outlet
        Store.Sub so = s.subById.get(sub);
        if (sub.equals("0") ? !s.outletById.containsKey(outlet) : so == null || !so.outletId.equals(outlet))
            throw fail("This sub-outlet was not found.");
        Predicate<Store.Item> in = i -> i.subOutletId.equals(sub) && i.outletId.equals(outlet);
        int page = r.page();
        JsonObject d = ok(""), det = new JsonObject();
        if (!view.equals("content")) {
            List<Store.Item> recent = s.items(s.media.values(), v, in, Store.NEWEST);
            det.add("recently_uploaded", s.page(recent, page, v));
            d.addProperty("view_more", Store.more(recent, page));
        }
        if (!view.equals("recent")) {
            List<Store.Item> content = s.items(s.media.values(), v, in, Store.TRENDING);
            det.add("all_content", s.page(content, page, v));
            d.addProperty("content_view_more", Store.more(content, page));
        }
        return withDetails(d, det);
    }

    static JsonObject menu(Req r) {
        Store.User v = r.user();
        JsonArray menu = new JsonArray();
        for (Store.Outlet o : r.s.outletById.values()) {
            JsonObject e = new JsonObject();
            JsonArray subs = new JsonArray();
            Store.put(e, "outlet_id", o.id, "outlet_name", o.outletName, "outlet_image", o.outletImage);
            for (Store.Sub sub : o.subOutlets) {
                JsonObject so = new JsonObject();
                Store.put(so, "sub_outlet_id", sub.id, "sub_outlet_name", sub.subOutletName);
                subs.add(so);
            }
            e.add("sub_outlets", subs);
            menu.add(e);
        }
        JsonObject det = new JsonObject();
        det.add("menu", menu);
        if (v != null) {
            JsonObject user = new JsonObject();
            Store.put(user, "first_name", v.firstName, "last_name", v.lastName, "user_name", v.userName, "profile_image", v.profileImage);
            det.add("user_data", user);
        }
        return withDetails(ok(""), det);
    }

    private static JsonArray outlets(Store s, Store.User subscriber) {
        JsonArray a = new JsonArray();
        for (Store.Outlet o : s.outletById.values()) {
            JsonObject e = new JsonObject();
            Store.put(e, "id", o.id, "outlet_name", o.outletName, "outlet_class", o.outletClass);
            if (subscriber != null) e.addProperty("selected", subscriber.outlets.contains(o.id) ? "1" : "0");
            a.add(e);
        }
        return a;
    }

    /** Sign-up sends nothing, the upload form sends user_id alone (for the unread badge). */
    static JsonObject outletList(Req r) {
        JsonObject d = withDetails(ok(""), outlets(r.s, null));
        d.addProperty("badge", String.valueOf(r.s.unread(r.s.users.get(r.get("user_id")))));
        return d;
    }

    static JsonObject subOutletList(Req r) {
        Store.Outlet o = r.s.outletById.get(r.get("outlet_id"));
        if (o == null) throw fail("This outlet was not found.");
        JsonArray a = new JsonArray();
        for (Store.Sub sub : o.subOutlets) {
            JsonObject e = new JsonObject();
            Store.put(e, "id", sub.id, "sub_outlet_name", sub.subOutletName);
            a.add(e);
        }
        return withDetails(ok(""), a);
    }

    static JsonObject subscriptions(Req r) { return withDetails(ok(""), outlets(r.s, r.need())); }

    static JsonObject updateSubscription(Req r) {
        Store.User u = r.need();
        String id = r.get("outlet_id");
        if (!r.s.outletById.containsKey(id)) throw fail("This outlet was not found.");
        if (r.get("status").equals("yes")) u.outlets.add(id);
        else u.outlets.remove(id);
        return ok("Your subscription has been updated.");
    }

    /** Every word of the keyword must occur in the title, description or tags. */
    static JsonObject search(Req r) {
        Store s = r.s;
        Store.User v = r.user();
        String keyword = r.get("keyword");
        if (keyword.isEmpty()) throw fail("Please enter a keyword.");
        String[] words = keyword.toLowerCase().split("\\s+");
        Predicate<Store.Item> match = i -> {
            String text = (i.title + " " + i.description + " " + i.tags).toLowerCase();
            for (String w : words) if (!text.contains(w)) return false;
            return true;
        };
        List<Store.Item> hits = new ArrayList<>(s.items(s.media.values(), v, match, Store.NEWEST));
        hits.addAll(s.items(s.news.values(), v, match, Store.NEWEST));
        if (hits.isEmpty()) throw fail("No results were found for \"" + keyword + "\".");
        JsonObject det = new JsonObject();
        det.add("responce", s.records(hits, v));
        return withDetails(ok(""), det);
    }

    static JsonObject favourites(Req r) {
        Store s = r.s;
        Store.User u = r.need();
        List<Store.Item> favs = new ArrayList<>();
        for (String key : u.favs) {
            Store.Item i = (key.startsWith("n") ? s.news : s.media).get(key.substring(1));
            if (i != null && s.visible(i, u)) favs.add(0, i);
        }
        JsonObject d = favs.isEmpty() ? BackendServer.data("2", "You have no favourites yet.") : withDetails(ok(""), s.records(favs, u));
        d.addProperty("badge", String.valueOf(s.unread(u)));
        return d;
    }
}
