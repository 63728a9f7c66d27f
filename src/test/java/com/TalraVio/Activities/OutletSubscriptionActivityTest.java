/*
 * Robolectric tests for the outlet subscription screen, with Alice logged in through
 * AccountScreens.login before each test. One test taps the first row's switch, reopens the screen
 * and expects the same outlet's switch to change from switch_b to switch_a. The other test builds,
 * settles and closes fourteen screens in turn. Each one must be held as a listener by the network
 * layer while open and released after destroy.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.network.RequestManager;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OutletSubscriptionActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
        login("alice@example.com", "secret1");
    }

    /** The row of the outlet: its name and its switch image. */
    private static View row(OutletSubscriptionActivity a, int i) {
        // Measuring and laying out the list at a fixed 480 by 800 makes it create child views
        // without a window pass. The index counts attached children, not adapter positions.
        RecyclerView list = a.findViewById(R.id.rv_outlets);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    private static int switchImage(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.switch_outlet_subscription)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTappedOutletIsSavedByTheServer() {
        OutletSubscriptionActivity a = open(OutletSubscriptionActivity.class);
        View first = row(a, 0);
        String name = ((TextView) first.findViewById(R.id.tv_outlet_name)).getText().toString();
        assertEquals(R.drawable.switch_b, switchImage(first));
        first.findViewById(R.id.switch_outlet_subscription).performClick();
        TestBackend.settle();
        // A new instance is opened instead of reusing a, so the switch state comes from what the
        // backend returns.
        View again = row(open(OutletSubscriptionActivity.class), 0);
        assertEquals(name, ((TextView) again.findViewById(R.id.tv_outlet_name)).getText().toString());
        assertEquals(R.drawable.switch_a, switchImage(again));
    }

    /** Whether the network layer still holds this screen as the listener of some action. */
    private static boolean registered(Object screen) throws Exception {
        // Checks each ApiAction's listener list through MainActivityTest.registered and returns
        // true at the first list that contains the screen.
        for (RequestManager.ApiAction action : RequestManager.ApiAction.values())
            if (MainActivityTest.registered(action).contains(screen))
                return true;
        return false;
    }

    @Test
    public void aClosedScreenIsNoLongerHeldByTheNetworkLayer() throws Exception {
        // this screen, and the other screens that register the same way
        for (Class<? extends Activity> type : Arrays.asList(OutletSubscriptionActivity.class, LoginActivity.class,
                SignupActivity.class, ForgotPasswordActivity.class, EditProfileActivity.class,
                SettingsActivityLoggedInUser.class, ChangePasswordActivity.class, ContactUsActivity.class,
                NotificationSettingsActivity.class, MyFavoriteActivity.class, SearchActivity.class,
                MyAccountActivity.class, OutletMenuActivity.class, UploadActivity.class)) {
            // setup brings the screen to resumed, and settle lets its first requests finish. By
            // then it must be registered, and after pause, stop and destroy it must be gone from
            // every action's list.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            TestBackend.settle();
            // The simple class name is the assertion message, so a failure names the screen.
            assertTrue(type.getSimpleName(), registered(screen.get()));
            screen.pause().stop().destroy();
            assertFalse(type.getSimpleName(), registered(screen.get()));
        }
    }
}
