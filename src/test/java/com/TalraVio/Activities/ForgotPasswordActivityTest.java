/*
 * Robolectric tests for the password-reset flow: requesting a code by email, entering it with a
 * new password in the reset dialog, and closing the progress dialog when the reset request fails.
 * Helpers from LoginActivityTest type into views, wait for dialogs and read the code the test
 * backend mailed.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.LoginActivityTest.dialogWith;
import static com.TalraVio.Activities.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.network.RequestManager;
import com.android.volley.NoConnectionError;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /**
     * Info dialogs share the tv_msg view, so this reads the message of any of them.
     */
    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Both password fields get the same value, so only the code decides whether the reset
     * succeeds.
     */
    private static void submit(Dialog reset, String code) {
        type(reset, R.id.et_new_pswd, "newpass1");
        type(reset, R.id.et_confirm_pswd, "newpass1");
        LoginActivityTest.enterCode(reset, code, R.id.btn_submit);
    }

    @Test
    public void mailedResetCodeSetsTheNewPassword() throws Exception {
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(a, R.id.et_email, "bob@example.com");
        a.findViewById(R.id.btn_forgot_pswd).performClick();
        // dialogWith waits, since the reply to the reset request arrives asynchronously.
        Dialog sent = dialogWith(R.id.btn_done);
        assertEquals("A reset code has been sent to bob@example.com.", message(sent));
        sent.findViewById(R.id.btn_done).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        EditText email = reset.findViewById(R.id.et_email);
        assertEquals("bob@example.com", email.getText().toString());
        // The reset dialog carries the requested email over and does not let it be edited.
        assertFalse(email.isEnabled());

        String code = LoginActivityTest.mailedCode("bob@example.com");
        // A wrong code is made by changing the first digit: a leading 9 becomes 0 and any other
        // digit becomes 9, so 123456 becomes 923456 and 987654 becomes 087654, never the real
        // code.
        submit(reset, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        Dialog error = dialogWith(R.id.btn_done);
        assertEquals("The reset code is not valid.", message(error));
        error.findViewById(R.id.btn_done).performClick();
        // After the error is dismissed the reset dialog is shown again and takes the real code.
        submit(dialogWith(R.id.btn_submit), code);
        Dialog done = dialogWith(R.id.btn_done);
        assertEquals("Your password has been reset. Please sign in.", message(done));
        done.findViewById(R.id.btn_done).performClick();
        // The main looper is idled so the activity's reaction to the done button has run before
        // finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // Signing in with the new password proves the reset reached the backend.
        LoginActivityTest.assertOpensHome(LoginActivityTest.signIn("bob@example.com", "newpass1"));
    }

    @Test
    public void aFailedResetRequestClosesItsProgressDialog() {
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(a, R.id.et_email, "bob@example.com");
        a.findViewById(R.id.btn_forgot_pswd).performClick();
        dialogWith(R.id.btn_done).findViewById(R.id.btn_done).performClick();
        // The code here never gets checked by the backend; the request is failed through onError
        // while its progress dialog is showing.
        submit(ShadowDialog.getLatestDialog(), "123456");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        a.onError(RequestManager.ApiAction.RESET_PASSWORD, new NoConnectionError()); // the network fails the request
        assertFalse(progress.isShowing());
    }
}
