/*
 * Covers push handling end to end: pushes enter through the messaging service and end up as a
 * stored list and unread flag in preferences, the dot on the main screen, system notifications and
 * the notifications screen. login drives the real login screen and builds the main screen it
 * starts. post and bobLikesAlicesComment act as other clients through raw form posts, so the
 * backend makes a notification for the logged-in user. texts flattens a view tree's text for
 * assertions, and popup looks for a dialog over one given screen.
 */
package com.TalraVio.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.TalraVio.FCM.MyFirebaseMessagingService;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.google.firebase.messaging.RemoteMessage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Push messages, the notifications list, the unread dot and the in-app popups. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
        NotificationsActivity.screenVisible = false; // a screen that an earlier test in this JVM left open
    }

    /** Logs alice in through the login screen and opens the screen it starts. */
    private static Activity login() {
        // Returns the main screen built from the intent the login screen started, settled so that
        // its first loads are done.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.et_email)).setText("alice@example.com");
        ((TextView) a.findViewById(R.id.et_password)).setText("secret1");
        a.findViewById(R.id.btn_signin).performClick();
        TestBackend.settle();
        Activity next = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TestBackend.settle();
        return next;
    }

    private static void push(String message) {
        // Each push goes to a newly set-up service with only a message entry; idling the main
        // looper runs whatever the service posted to the main thread before the caller asserts.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", message)));
        ShadowLooper.idleMainLooper();
    }

    /** A form POST to the stand-in, as another user's app would send it; returns its "data". */
    private static JSONObject post(String endpoint, String form) throws Exception {
        // Unlike MyUploadsActivityTest.api, the form is sent exactly as given and the URL is built
        // from the backend's base URL, so it can act as a user other than the one logged in.
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.get().baseUrl() + "app/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    /** The logged-in alice comments on media 1 and bob likes it: alice gets a "Comment like"; returns the comment id. */
    private static String bobLikesAlicesComment(Context app) throws Exception {
        // The comment is posted with the logged-in user's credentials from preferences, so the
        // later like produces a notification for that user.
        post("comment", "user_id=" + AppPreferences.getString(app, "user_id") + "&mobile_auth_token="
                + AppPreferences.getString(app, "mobile_auth_token") + "&media_id=1&comment=Nice");
        // The comment id is taken from the first entry of media 1's comment view.
        String id = post("upload_detail", "id=1&view_name=comment").getJSONArray("details").getJSONObject(0).getString("id");
        // A second account logs in directly to get its own id and token for the like.
        JSONObject bob = post("login", "email=bob@example.com&password=secret2").getJSONObject("details");
        post("comment_like_dislike", "user_id=" + bob.getString("user_id") + "&mobile_auth_token=" + bob.getString("mobile_auth_token") + "&comment_id=" + id + "&action=like");
        return id;
    }

    @Test
    public void pushForLoggedInUserIsStoredLightsTheDotAndPostsANotificationThatOpensNotifications() throws Exception {
        Activity main = login();
        View dot = main.findViewById(R.id.rl_notification_dot);
        assertEquals(View.GONE, dot.getVisibility());
        // Eleven pushes: the stored list keeps only the newest ten, newest first, so m11 is at
        // index 0 and m2 at index 9 while m1 is dropped, yet a system notification is posted for
        // each of the eleven.
        for (int i = 1; i <= 11; i++) push("m" + i);

        List<String> kept = AppPreferences.getStatusBarNotifications(main);
        assertEquals(10, kept.size());
        assertEquals("m11", kept.get(0));
        assertEquals("m2", kept.get(9));
        // The unread flag's key is the user id followed by isUnreadNotification, so the flag is
        // kept per user.
        assertTrue(AppPreferences.getBoolean(main, AppPreferences.getString(main, "user_id") + "isUnreadNotification"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        NotificationManager nm = main.getSystemService(NotificationManager.class);
        assertEquals(11, shadowOf(nm).size());
        // Index 10 is the last of the eleven notifications posted.
        Notification n = shadowOf(nm).getAllNotifications().get(10);
        assertEquals("id_notification_channel", n.getChannelId());
        assertEquals(R.drawable.ic_stat_ttd, n.getSmallIcon().getResId());
        // The last intent the tap would start must be the notifications screen.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(NotificationsActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send(); // a tap on one notification, then on another
        n.contentIntent.send();
    }

    @Test
    public void pushForLoggedOutUserIsIgnored() {
        push("hello");
        // With nobody logged in nothing is stored and nothing is posted; the stored list is null
        // rather than empty.
        assertNull(AppPreferences.getStatusBarNotifications(RuntimeEnvironment.getApplication()));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void listShowsTheStandInsNotificationsAndRowsOpenTheirMediaOrTheBroadcast() throws Exception {
        Activity main = login();
        String comment = bobLikesAlicesComment(main);
        main.findViewById(R.id.notification_iv).performClick();
        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestBackend.settle();
        RecyclerView list = a.findViewById(R.id.rv_notifications);
        // Two rows: the like notification created above and a welcome notification already on the
        // fresh backend.
        assertEquals(2, list.getChildCount());
        assertTrue(texts(list.getChildAt(0)).startsWith("Bob Baker liked your comment on \"Town hall debate highlights\".\n"));
        assertTrue(texts(list.getChildAt(1)).startsWith("Welcome! Upload your first audio or video and join the discussion.\nMar 1, 2024"));
        // Opening the list clears the unread flag.
        assertFalse(AppPreferences.getBoolean(a, AppPreferences.getString(a, "user_id") + "isUnreadNotification"));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("KEY_MEDIA_ID"));
        // The comment id returned by bobLikesAlicesComment must travel through the row into the
        // details intent.
        assertEquals(comment, open.getStringExtra("KEY_SELECTED_COMMENT_ID"));

        // The welcome row opens no media; its text is shown in a dialog instead.
        list.getChildAt(1).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Welcome! Upload your first audio"));
    }

    @Test
    public void pushWhileNotificationsShowsReloadsTheListAndShowsThePopup() throws Exception {
        Activity main = login();
        main.findViewById(R.id.notification_iv).performClick();
        ActivityController<NotificationsActivity> c = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        NotificationsActivity a = c.get();
        TestBackend.settle();
        bobLikesAlicesComment(a);
        // With the notifications screen in front, the push reloads the list from the server and
        // shows a popup; the asserts that follow check that it is neither stored nor posted as a
        // system notification.
        push("Bob liked your comment");
        TestBackend.settle();

        assertTrue(texts((RecyclerView) a.findViewById(R.id.rv_notifications)).startsWith("Bob Baker liked your comment"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Bob liked your comment"));
        assertTrue(AppPreferences.getStatusBarNotifications(a).isEmpty());
        assertEquals(0, shadowOf(a.getSystemService(NotificationManager.class)).size());

        c.pause().stop().restart().resume(); // the user leaves the app and comes back
        TestBackend.settle();
        push("Welcome back");
        // popup only counts a showing dialog over this screen, which proves the screen still
        // handles pushes after the restart.
        assertTrue(popup(a, "Welcome back"));
        c.pause().stop().destroy(); // closed: its receivers no longer hold it
        // After destroy, the screen's refreshReceiver must be gone from LocalBroadcastManager's
        // receiver map, read through reflection.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(a), "mReceivers");
        assertFalse(receivers.containsKey(ReflectionHelpers.getField(a, "refreshReceiver")));
    }

    /** Whether a popup over this screen shows the text. */
    private static boolean popup(Activity a, String text) {
        // The dialog's context is a wrapper, so its base context is compared with the activity by
        // identity, and isShowing skips dialogs that were already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == a && texts(d.getWindow().getDecorView()).contains(text))
                return true;
        return false;
    }

    @Test
    public void transparentActivityShowsItsFcmExtraAndFinishesWhenDismissed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransparentActivity.class).putExtra("FCM", "Hello there");
        TransparentActivity a = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
        // Idles five seconds of main-looper time, so work the screen posts with a delay up to that
        // long has run before the dialog is looked up.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("Hello there"));
        d.dismiss();
        // Lets work queued by the dismissal run before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    /** The texts a view shows, one a line. */
    private static String texts(View v) {
        // A TextView gives its text plus a newline, or nothing when empty, so empty views add no
        // blank lines; a ViewGroup joins its children's texts depth first in child order, and any
        // other view gives an empty string. For example, a row with a message and a date gives
        // "message\ndate\n", which is why callers use startsWith and contains.
        if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
