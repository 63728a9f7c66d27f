/*
 * Checks that the account screen shows the logged-in user's name and that each of its rows starts
 * the right screen; setUp logs in the second seeded account before any screen opens.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
        login("bob@example.com", "secret2");
    }

    @Test
    public void showsTheProfileAndOpensTheAccountScreens() {
        MyAccountActivity a = open(MyAccountActivity.class);
        assertEquals("Bob Baker", text(a, R.id.tv_user_name));
        int[] rows = {R.id.layout_change_password, R.id.layout_notifications, R.id.layout_subscribed_outlets, R.id.layout_my_uploads};
        Class<?>[] screens = {ChangePasswordActivity.class, NotificationSettingsActivity.class, OutletSubscriptionActivity.class, MyUploadsActivity.class};
        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i, read with next() in click order.
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        a.findViewById(R.id.tv_edit_profile).performClick();
        // Edit profile is started for a result, and the test pins its request code at 4.
        assertEquals(4, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }
}
