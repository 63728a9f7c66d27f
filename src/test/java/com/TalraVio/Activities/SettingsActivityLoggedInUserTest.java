/*
 * Robolectric tests for the logged-in settings screen, with Alice logged in during setUp and the
 * AccountScreens helpers used for opening, clicking and reading. The tests check that the shown
 * name comes from the refreshed profile and that a push message reveals the unread dot. They also
 * check that signing out clears the login flag, that a stale token leads to the session-expired
 * popup, and that a signed-out user is handed over to the other settings screen.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import com.TalraVio.FCM.MyFirebaseMessagingService;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityLoggedInUserTest {

    /**
     * The login flag and profile fields are written and read through this application's
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
        login("alice@example.com", "secret1");
    }

    @Test
    public void refreshesTheProfileAndShowsTheUnreadDot() {
        // A stale first name is stored first, so the welcome text proves the name was refreshed
        // rather than read back.
        AppPreferences.putString(app, "first_name", "Old");
        SettingsActivityLoggedInUser a = open(SettingsActivityLoggedInUser.class);
        assertEquals("Welcome, Alice Archer", text(a, R.id.tv_user_name));
        assertEquals(View.GONE, a.findViewById(R.id.rl_notification_dot).getVisibility());
        // Robolectric creates the messaging service, and the service is handed a data map with a
        // message key, as a push would carry.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "New comment")));
        // Idling the main looper runs whatever the message posted, after which the dot must be
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_notification_dot).getVisibility());
        a.findViewById(R.id.layout_my_account).performClick();
        // The account screen is started for a result with request code 4.
        assertEquals(4, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signOutEndsTheSession() {
        SettingsActivityLoggedInUser a = open(SettingsActivityLoggedInUser.class);
        click(a, R.id.tvSignOut);
        assertEquals("You have been signed out.", ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(AppPreferences.getBoolean(app, "isUserLoggedIn"));
        // a screen still holding the old token is refused with status 4 and logs out
        AppPreferences.putBoolean(app, "isUserLoggedIn", true);
        open(MyAccountActivity.class);
        assertEquals("Your session has expired. Please sign in again.", popup());
        assertFalse(AppPreferences.getBoolean(app, "isUserLoggedIn"));
    }

    @Test
    public void signedOutItHandsOverToTheOtherSettingsWithoutLoading() {
        AppPreferences.putBoolean(app, "isUserLoggedIn", false);
        SettingsActivityLoggedInUser a = Robolectric.buildActivity(SettingsActivityLoggedInUser.class).setup().get();
        // With the flag false, the screen finishes during setup and starts SettingsActivity. The
        // latest dialog not showing means no dialog was left on screen.
        assertTrue(a.isFinishing());
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
