/*
 * Checks that the notification switch changes its image and that the setting is kept by the
 * server: a second screen, loaded fresh, shows the switched state, and the stored
 * notification_flag is false.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
        login("alice@example.com", "secret1");
    }

    private static int switchImage(NotificationSettingsActivity a) {
        // Reads which drawable resource the switch image was created from; switch_b goes with a
        // false notification_flag here.
        return shadowOf(((ImageView) a.findViewById(R.id.switch_notifications)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFlagIsStoredByTheServer() {
        NotificationSettingsActivity a = open(NotificationSettingsActivity.class);
        assertEquals(R.drawable.switch_a, switchImage(a));
        click(a, R.id.switch_notifications);
        assertEquals(R.drawable.switch_b, switchImage(a));
        NotificationSettingsActivity again = open(NotificationSettingsActivity.class);
        assertEquals(R.drawable.switch_b, switchImage(again));
        assertFalse(AppPreferences.getBoolean(again, "notification_flag"));
    }
}
