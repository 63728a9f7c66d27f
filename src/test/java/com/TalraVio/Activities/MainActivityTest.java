/*
 * Robolectric tests of the home screen against the seeded test backend: the featured item, the
 * three tabs and their lists, paging of Recently Uploaded with retry from its footer, favourite
 * stars, a rejected session, offline start, push notifications, the double back press and the
 * bottom bar. Static helpers here are also shared with other tests: making the backend fail,
 * switching the device network, reading RequestManager's listeners by reflection and rebinding a
 * list row to a record without a thumbnail. TestBackend.settle() and idling the main looper let
 * replies and layout finish before each check.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.open;
import static com.TalraVio.Activities.AccountScreens.shows;
import static com.TalraVio.Activities.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.TalraVio.FCM.MyFirebaseMessagingService;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.adapters.RecentlyUploadedAdapter;
import com.TalraVio.fragments.NewsFeedFragment;
import com.TalraVio.fragments.RecentlyUploadedFragment;
import com.TalraVio.fragments.HomeTopTrendingFragment;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.RequestManager.ApiAction;
import com.TalraVio.network.UrlBuilder;
import com.google.firebase.messaging.RemoteMessage;
import backend.BackendServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /**
     * The tab is selected first and the backend settled so that tab's list is loaded before it is
     * looked up.
     */
    private static RecyclerView list(Activity a, int tab, int id) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(tab);
        TestBackend.settle();
        return a.findViewById(id);
    }

    /**
     * Scrolling and idling lay the row out; a row not yet laid out would give a null view holder
     * and a NullPointerException.
     */
    private static String title(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * The star is identified by the resource its drawable was created from, ic_rate_white or
     * ic_rate_yellow.
     */
    private static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_fav)).getDrawable()).getCreatedFromResId();
    }

    private static int featuredStar(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.iv_fav_unfav)).getDrawable()).getCreatedFromResId();
    }

    /** Until the next TestBackend.fresh(), the stand-in answers every call with a server error (its data is gone). */
    static void backendFails() throws ReflectiveOperationException {
        // Depends on BackendServer keeping its data in a field named store; a different name
        // throws NoSuchFieldException.
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(TestBackend.get(), null);
    }

    /** Puts the device on this network (null: none); returns the one it was on. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    /** The listeners that the app's RequestManager keeps for an action. */
    @SuppressWarnings("unchecked")
    static List<Object> registered(ApiAction action) throws ReflectiveOperationException {
        // Reads the private static instance and its listeners map by name; an action with no entry
        // yields an empty list.
        Field instance = RequestManager.class.getDeclaredField("instance"), listeners = RequestManager.class.getDeclaredField("listeners");
        instance.setAccessible(true);
        listeners.setAccessible(true);
        List<Object> l = ((Map<ApiAction, List<Object>>) listeners.get(instance.get(null))).get(action);
        return l == null ? Collections.emptyList() : l;
    }

    /** The image that a list's first row shows when, with its record's thumbnail loaded, it is bound to a record of type 1 without one. */
    static int reboundThumb(RecyclerView list, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, ArrayList<CommentDetail> items, int thumbId) throws InterruptedException {
        // Two type-1 records are appended, the first with a seed thumbnail URL and the second with
        // none; media ids follow the list size, so an empty list gets ids 0 and 1.
        for (String url : new String[] {UrlBuilder.buildFileUrl("files/seed/1.png"), ""}) {
            CommentDetail d = new CommentDetail();
            d.setMediaId(String.valueOf(items.size()));
            d.setMediaType("1");
            d.setThumbnailUrl(url);
            items.add(d);
        }
        list.setAdapter(adapter);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ImageView thumb = row.itemView.findViewById(thumbId);
        // Waits up to 100 rounds of 50 ms for the first row to replace its placeholder with the
        // loaded thumbnail.
        for (int i = 0; i < 100 && shadowOf(thumb.getDrawable()).getCreatedFromResId() == R.drawable.img_placeholder; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotEquals(R.drawable.img_placeholder, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        // The same row is then bound to the record without a thumbnail, and the drawable it ends
        // up showing is returned.
        adapter.bindViewHolder(row, 1);
        return shadowOf(thumb.getDrawable()).getCreatedFromResId();
    }

    private static boolean loginPromptShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The login prompt is recognised by its cross view.
        return d != null && d.isShowing() && d.findViewById(R.id.cross) != null;
    }

    @Test
    public void homeShowsTheFeaturedItemAndThreeTabsAndPagesRecentlyUploaded() {
        MainActivity a = open(MainActivity.class);
        assertEquals("Town hall debate highlights", text(a, R.id.tv_title));
        assertEquals("Elections", text(a, R.id.tv_suboutlet_name));
        assertEquals("03:12", text(a, R.id.tv_duration));
        assertEquals("340", text(a, R.id.tv_no_of_views));
        // The seeded featured item is not a favourite of a guest, so its star is white.
        assertEquals(R.drawable.ic_rate_white, featuredStar(a));
        assertTrue(shows(a, "News Feed") && shows(a, "Top Trending") && shows(a, "Recently Uploaded"));
        assertEquals(3, list(a, 0, R.id.rv_newsfeeds).getAdapter().getItemCount());
        assertTrue(shows(a, "Election night live"));
        RecyclerView top = list(a, 1, R.id.rv_toptrending);
        assertEquals(10, top.getAdapter().getItemCount());
        assertTrue(shows(a, "Derby day: the late winner"));
        RecyclerView recent = list(a, 2, R.id.rv_recentlyuploaded);
        assertEquals(11, recent.getAdapter().getItemCount()); // ten items and the footer
        assertTrue(shows(a, "Songwriting tips"));

        String first = title(recent, 0);
        // Scrolling 20000 px reaches the footer, which asks for the next page.
        recent.scrollBy(0, 20000);
        TestBackend.settle();
        assertNotEquals(first, title(recent, 10)); // page 1 follows page 0
        assertTrue(a.hasMoreItems); // the seed has more than two pages
        int shown = recent.getAdapter().getItemCount() - 1; // less the footer
        recent.scrollBy(0, 20000);
        TestBackend.settle();
        // The footer is subtracted only while more items remain, so the count compares real rows
        // with the earlier ones.
        assertTrue(recent.getAdapter().getItemCount() - (a.hasMoreItems ? 1 : 0) > shown);
    }

    @Test
    public void aPageOfRecentlyUploadedNotLoadedIsAskedForAgainFromTheFooter() throws Exception {
        RecyclerView recent = list(open(MainActivity.class), 2, R.id.rv_recentlyuploaded);
        assertEquals(21, rowsAfterAFailedPage(recent)); // page 1 and the footer, not page 2's one item
    }

    /**
     * Scrolls to the list's footer while offline (page 1 is not sent), taps it while the backend
     * fails, then taps it again, now shown, once the backend answers; returns the rows then listed.
     */
    static int rowsAfterAFailedPage(RecyclerView list) throws Exception {
        // Offline, scrolling to the footer sends no page request; the network is then restored but
        // the backend made to fail, so the footer tap fails too.
        NetworkInfo up = network(null);
        list.scrollBy(0, 20000);
        TestBackend.settle();
        network(up);
        backendFails();
        // Row 10 is the footer after the first page of ten.
        list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_view_more).performClick();
        TestBackend.settle();
        // Resetting the backend makes it answer again; the footer must still be visible so the
        // page can be asked for once more.
        TestBackend.fresh();
        View more = list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_view_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        TestBackend.settle();
        return list.getAdapter().getItemCount();
    }

    @Test
    public void aRowBoundAgainToARecordWithoutThumbnailShowsThePlaceholder() throws Exception {
        MainActivity a = open(MainActivity.class);
        ArrayList<CommentDetail> items = new ArrayList<>();
        assertEquals(R.drawable.img_placeholder, reboundThumb(list(a, 2, R.id.rv_recentlyuploaded),
                new RecentlyUploadedAdapter(null, a, items, null, null, null), items, R.id.iv_recentlyuploaded_thumb));
    }

    @Test
    public void recreatedTabsIgnoreADetailResultForNoOpenedRowAndALeftHomeKeepsNoListener() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.settle();
        // Recreating the activity rebuilds its tab fragments, which then receive a result although
        // none of their rows was opened.
        home.recreate();
        TestBackend.settle();
        list(home.get(), 2, R.id.rv_recentlyuploaded);
        Intent back = new Intent().putExtra("KEY_MEDIA", new CommentDetail());
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : home.get().getSupportFragmentManager().getFragments())
            if (f instanceof HomeTopTrendingFragment || f instanceof RecentlyUploadedFragment || f instanceof NewsFeedFragment) {
                // Each tab gets an OK result with an empty CommentDetail; the test passes only if
                // none of them throws.
                f.onActivityResult(9, Activity.RESULT_OK, back);
                tabs.add(f);
            }
        assertEquals(3, tabs.size());
        // After the activity is destroyed, neither it nor its tabs may stay registered with
        // RequestManager.
        home.pause().stop().destroy();
        assertFalse(registered(ApiAction.HOME).contains(home.get()));
        for (Fragment f : tabs)
            assertFalse(registered(ApiAction.RECENTLY_UPLOADED_PAGINATION).contains(f) || registered(ApiAction.NEWSFEED_FAV_UNFAV).contains(f));
    }

    @Test
    public void starsSendFavouritesAndTheStandInFollows() {
        AccountScreens.login("alice@example.com", "secret1");
        MainActivity a = open(MainActivity.class);
        a.findViewById(R.id.iv_fav_unfav).performClick();
        assertEquals(R.drawable.ic_rate_yellow, featuredStar(a));
        // A reply that is an HTML error page leaves the yellow star unchanged.
        a.onResponse(ApiAction.FAV_UNFAV, "<html>502 Bad Gateway</html>"); // an error page: left alone
        assertEquals(R.drawable.ic_rate_yellow, featuredStar(a));
        RecyclerView news = list(a, 0, R.id.rv_newsfeeds);
        // Starring the second news row is sent, and a new home screen reads both stars back from
        // the backend.
        news.getChildAt(1).findViewById(R.id.iv_fav).performClick();
        TestBackend.settle();

        MainActivity again = open(MainActivity.class);
        assertEquals(R.drawable.ic_rate_yellow, featuredStar(again));
        news = list(again, 0, R.id.rv_newsfeeds);
        assertEquals(R.drawable.ic_rate_white, star(news.getChildAt(0)));
        assertEquals(R.drawable.ic_rate_yellow, star(news.getChildAt(1)));
    }

    @Test
    public void aRejectedSessionLogsOutAndLoadsHomeAsAGuest() {
        AccountScreens.login("alice@example.com", "secret1");
        // An expired token makes opening home log the user out while the featured item still loads
        // as for a guest.
        AppPreferences.putString(RuntimeEnvironment.getApplication(), "mobile_auth_token", "expired");
        MainActivity a = open(MainActivity.class);
        assertFalse(AppPreferences.getBoolean(a, "isUserLoggedIn"));
        assertEquals("Town hall debate highlights", text(a, R.id.tv_title));
    }

    @Test
    public void loggedOutStarsShowTheLoginPrompt() {
        MainActivity a = open(MainActivity.class);
        a.findViewById(R.id.iv_fav_unfav).performClick();
        assertTrue(loginPromptShown());
        ShadowDialog.getLatestDialog().dismiss();
        View row = list(a, 1, R.id.rv_toptrending).getChildAt(0);
        row.findViewById(R.id.iv_fav).performClick();
        assertTrue(loginPromptShown());
        assertEquals(R.drawable.ic_rate_white, star(row));
    }

    @Test
    public void withoutNetworkHomeShowsTheNetworkMessage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline, so home shows the network message, no
        // featured title and no search screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(a, a.getString(R.string.network_message)));
        assertEquals("", text(a, R.id.tv_title));
        a.findViewById(R.id.search_iv).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unreadDotShowsWhenAPushArrives() {
        AccountScreens.login("alice@example.com", "secret1");
        MainActivity a = open(MainActivity.class);
        View dot = a.findViewById(R.id.rl_notification_dot);
        assertEquals(View.GONE, dot.getVisibility());
        // A push message delivered to the messaging service must turn on the unread dot once the
        // backend is settled.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Bob commented")));
        TestBackend.settle();
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void backTwiceWithinTheTimeLeaves() {
        MainActivity a = open(MainActivity.class);
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(a, "Please click back again to exit"));
        TestBackend.settle(); // more than 2.5 s pass
        // With the time passed, this press only warns again and does not leave.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bottomBarOpensItsScreens() {
        MainActivity guest = open(MainActivity.class);
        // A guest's settings button opens the guest settings screen.
        guest.findViewById(R.id.iv_menu_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        AccountScreens.login("alice@example.com", "secret1");
        MainActivity a = open(MainActivity.class);
        // The ids and screens arrays match by index, each button expected to start the screen at
        // the same position.
        int[] ids = {R.id.fav_iv, R.id.notification_iv, R.id.upload_iv, R.id.search_iv, R.id.menu_iv, R.id.iv_menu_settings};
        Class<?>[] screens = {MyFavoriteActivity.class, NotificationsActivity.class, UploadActivity.class,
                SearchActivity.class, OutletMenuActivity.class, SettingsActivityLoggedInUser.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
