/*
 * Logs in before each test, then uses change to fill ChangePasswordActivity's three fields and
 * click its button. change returns without settling, so a test can either settle and read the
 * popup or watch for a snackbar with showsSoon. The first test checks that the newest password is
 * the one stored as a hash and the one that logs in; the second checks the refusals made by the
 * screen and by the backend.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.*;
import static org.junit.Assert.*;

import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
        login("alice@example.com", "secret1");
    }

    private static ChangePasswordActivity change(String current, String next, String confirm) {
        // A new screen for each call, so the fields start empty.
        ChangePasswordActivity a = open(ChangePasswordActivity.class);
        type(a, R.id.et_pswd, current);
        type(a, R.id.et_new_pswd, next);
        type(a, R.id.et_confirm_pswd, confirm);
        a.findViewById(R.id.btn_change_pswd).performClick();
        return a;
    }

    @Test
    public void theNewPasswordLogsIn() {
        ChangePasswordActivity a = change("secret1", "newpass7", "newpass7");
        TestBackend.settle();
        assertEquals("Your password has been changed.", popup());
        // A successful change clears the current-password field.
        assertEquals("", text(a, R.id.et_pswd));
        // a second change in the same session checks against the new password
        change("newpass7", "newpass8", "newpass8");
        TestBackend.settle();
        assertEquals("Your password has been changed.", popup());
        // The app keeps the hash of the password under "password", so after the second change it
        // holds the hash of newpass8.
        assertEquals(AppUtils.hashPassword("newpass8"), AppPreferences.getString(a, "password"));
        assertFalse(login("alice@example.com", "newpass7"));
        assertTrue(login("alice@example.com", "newpass8"));
    }

    @Test
    public void wrongOrBadPasswordsAreRefused() throws Exception {
        // These refusals appear as snackbars; showsSoon waits without moving the clock, which
        // would let a snackbar disappear.
        assertTrue(showsSoon(change("secret9", "newpass7", "newpass7"), "The current password is incorrect."));
        assertTrue(showsSoon(change("secret1", "short", "short"), "The new password must have at least 6 characters."));
        assertTrue(showsSoon(change("secret1", "newpass7", "newpass8"), "The passwords do not match."));
        // the password kept by the app is checked first; the stand-in checks it again
        AppPreferences.putString(RuntimeEnvironment.getApplication(), "password", AppUtils.hashPassword("secret9"));
        assertTrue(showsSoon(change("secret9", "newpass7", "newpass7"), "The current password is not correct."));
        // The refused change left the account's password as it was.
        assertTrue(login("alice@example.com", "secret1"));
    }
}
