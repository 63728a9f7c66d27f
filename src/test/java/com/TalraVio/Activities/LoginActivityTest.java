/*
 * Robolectric tests of signing in: email and password login with remember-me, the reasons shown
 * for a refused login, email verification with a mailed code, and Facebook login that first leads
 * through sign-up and later goes straight home. The class also holds static helpers used by other
 * test classes: typing into an activity or dialog, polling the main looper until a condition
 * holds, finding dialogs and snackbars, reading mailed codes from the outbox file and posting a
 * sign-up directly. Each test starts from a freshly reset backend and waits for asynchronous
 * replies instead of assuming they have arrived.
 */
package com.TalraVio.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.network.RequestManager;
import com.android.volley.NoConnectionError;
import com.TalraVio.network.FormPostBuilder;
import com.TalraVio.network.UrlBuilder;
import com.facebook.FacebookActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /**
     * Anything that is not an Activity is cast to Dialog, so other containers throw
     * ClassCastException, and the view must be an EditText.
     */
    static void type(Object in, int id, String text) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        ((EditText) v).setText(text);
    }

    /**
     * A new LoginActivity is built for each call and the sign-in tap is not awaited; callers wait
     * for its outcome themselves.
     */
    static LoginActivity signIn(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_email, email);
        type(a, R.id.et_password, password);
        a.findViewById(R.id.btn_signin).performClick();
        return a;
    }

    /** Runs the main looper in small steps of its clock until the condition holds. */
    static void until(BooleanSupplier condition) {
        // At most 500 rounds, each advancing the looper clock by 10 ms and sleeping 20 ms of real
        // time so replies from other threads can arrive; that is 5 s of looper time and at least
        // 10 s of wall time before giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so a caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so the test fails with "timed out" if it never held.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the latest dialog is one that holds this view, and returns it. */
    static Dialog dialogWith(int id) {
        // Requiring a showing dialog that contains the view keeps a dismissed or unrelated dialog
        // from being returned.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the screen's snackbar and returns its text. */
    static String snackbar(Activity a) {
        // Snackbars are looked up through the decor view of the window.
        until(() -> a.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        return ((TextView) a.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** The code of the last mail the stand-in wrote to this address (its outbox file). */
    static String mailedCode(String email) throws Exception {
        // The outbox path comes from the talravio.outbox system property, defaulting to
        // target/outbox.txt.
        String outbox = new String(Files.readAllBytes(new File(System.getProperty("talravio.outbox", "target/outbox.txt")).toPath()),
                StandardCharsets.UTF_8);
        // The pattern expects To, Subject and Date lines, a blank line, a line, a blank line, then
        // a line ending in "code is" and six digits; Pattern.quote keeps the dots in the address
        // literal.
        Matcher m = Pattern.compile("To: " + Pattern.quote(email) + "\nSubject: .*\nDate: .*\n\n.*\n\n.*code is (\\d{6})\n").matcher(outbox);
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** A user who signed up (the stand-in's sign-up, posted directly) and has not verified the email. */
    static void signUpByPost(String username, String email) throws Exception {
        FormPostBuilder signup = new FormPostBuilder(UrlBuilder.buildUrl("signup"), "UTF-8");
        // Names and values alternate in this array and are added in pairs, so its length must stay
        // even.
        String[] fields = {"first_name", "Carol", "last_name", "Clark", "username", username, "email", email, "password", "secret3",
                "state", "1", "signup_type", "normal"};
        for (int i = 0; i < fields.length; i += 2) signup.add(fields[i], fields[i + 1]);
        signup.build();
    }

    static void enterCode(Dialog d, String code, int button) {
        int[] ids = {R.id.et_code_digit_1, R.id.et_code_digit_2, R.id.et_code_digit_3, R.id.et_code_digit_4, R.id.et_code_digit_5,
                R.id.et_code_digit_6};
        // One digit goes into each of the six fields, so the code must have at least six
        // characters or substring throws.
        for (int i = 0; i < 6; i++) type(d, ids[i], code.substring(i, i + 1));
        d.findViewById(button).performClick();
    }

    static void assertOpensHome(Activity a) {
        // Waits for any started screen, then requires it to be MainActivity with the logged-in
        // flag set.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPreferences.getBoolean(a, "isUserLoggedIn"));
    }

    @Test
    public void loginStoresTheUserAndOpensHome() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_email, "alice@example.com");
        type(a, R.id.et_password, "secret1");
        ((CheckBox) a.findViewById(R.id.cbRememberMe)).setChecked(true);
        a.findViewById(R.id.btn_signin).performClick();

        assertOpensHome(a);
        assertEquals("alice", AppPreferences.getString(a, "user_name"));
        assertFalse(AppPreferences.getString(a, "mobile_auth_token").isEmpty());
        assertFalse(AppPreferences.getBoolean(a, "isFacebookLogin"));
        // the password is kept only as its hash, for the change-password check
        assertEquals(AppUtils.hashPassword("secret1"), AppPreferences.getString(a, "password"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("alice@example.com", ((EditText) again.findViewById(R.id.et_email)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cbRememberMe)).isChecked());
    }

    @Test
    public void refusedLoginShowsWhy() {
        // A username of a single space counts as missing.
        assertEquals("Please enter your username or email.", snackbar(signIn(" ", "secret1")));
        assertEquals("Please enter your password.", snackbar(signIn("alice@example.com", "")));
        LoginActivity a = signIn("alice@example.com", "wrong1");
        assertEquals("The email or password is not correct.", snackbar(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(AppPreferences.getBoolean(a, "isUserLoggedIn"));
    }

    @Test
    public void unverifiedUserLogsInWithTheMailedCodeOnly() throws Exception {
        // nanoTime makes the email and the username unique, so repeated sign-ups do not collide
        // with earlier users on the same backend.
        String email = "carol" + System.nanoTime() + "@example.com";
        signUpByPost("carol" + System.nanoTime(), email);

        LoginActivity a = signIn(email, "secret3");
        Dialog verify = dialogWith(R.id.btn_verify);
        assertEquals(email, ((TextView) verify.findViewById(R.id.tv_email)).getText().toString());
        String code = mailedCode(email);
        // The same first-digit swap as in the reset test gives a code that cannot be the mailed
        // one.
        enterCode(verify, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1), R.id.btn_verify);
        Dialog info = dialogWith(R.id.btn_done);
        assertEquals("The verification code is not valid.", ((TextView) info.findViewById(R.id.tv_msg)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());

        info.findViewById(R.id.btn_done).performClick();
        // After the error is dismissed the verification dialog is shown again and takes the real
        // code.
        enterCode(dialogWith(R.id.btn_verify), code, R.id.btn_verify);
        assertOpensHome(a);
        assertEquals(email, AppPreferences.getString(a, "email"));
    }

    @Test
    public void aFailedVerificationRequestClosesItsProgressDialog() throws Exception {
        String email = "carol" + System.nanoTime() + "@example.com";
        signUpByPost("carol" + System.nanoTime(), email);
        LoginActivity a = signIn(email, "secret3");
        // The correct code is sent, then the request is failed through onError while its progress
        // dialog is showing.
        enterCode(dialogWith(R.id.btn_verify), mailedCode(email), R.id.btn_verify);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        a.onError(RequestManager.ApiAction.VERIFY_EMAIL, new NoConnectionError()); // the network fails the request
        assertFalse(progress.isShowing());
        TestBackend.settle(); // the real reply arrives here, not in a later test
    }

    /** Taps the Facebook button and hands the result of the SDK's login screen (its dialog served by the host) back. */
    private static void facebookLogin(LoginActivity a) {
        a.findViewById(R.id.btn_signin_fb).performClick();
        // The SDK's screen is built from the intent the button started, with the calling activity
        // set so that its result can be read back.
        Intent sdk = shadowOf(a).getNextStartedActivity();
        ActivityController<FacebookActivity> fb = Robolectric.buildActivity(FacebookActivity.class, sdk);
        shadowOf(fb.get()).setCallingActivity(a.getComponentName());
        fb.setup();
        // Settling lets the SDK's login finish before its result code and intent are taken.
        TestBackend.settle();
        shadowOf(a).receiveResult(sdk, shadowOf(fb.get()).getResultCode(), shadowOf(fb.get()).getResultIntent());
        TestBackend.settle();
    }

    @Test
    public void facebookLoginSignsUpFromTheFacebookAccountThenGoesStraightHome() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        facebookLogin(a);
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The first Facebook login opens sign-up, filled from the Facebook account and without a
        // password field.
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Evans", ((EditText) s.findViewById(R.id.et_lastname)).getText().toString());
        assertEquals("erin@example.com", ((EditText) s.findViewById(R.id.et_confirm_email)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.et_pswd).getVisibility());
        RecyclerView outlets = s.findViewById(R.id.rv_outlets);
        // Waits for the outlet list and the profile picture to load before the form is used.
        until(() -> outlets.getAdapter() != null && ((ImageView) s.findViewById(R.id.iv_upload_image)).getDrawable() != null);
        s.findViewById(R.id.et_state).performClick();
        // The first state in the list is picked.
        SignupActivityTest.pick(0);
        s.findViewById(R.id.tv_continue).performClick();
        type(s, R.id.et_username, "erinevans");
        s.findViewById(R.id.tv_continue).performClick();
        // The three outlets must be listed before the first one is ticked and the terms accepted.
        until(() -> outlets.getChildCount() == 3);
        ((CheckBox) outlets.getChildAt(0).findViewById(R.id.cb_outlet_selection)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.cb_i_agree)).setChecked(true);
        s.findViewById(R.id.tv_continue).performClick();
        dialogWith(R.id.btn_done).findViewById(R.id.btn_done).performClick();
        assertOpensHome(s);
        assertTrue(AppPreferences.getBoolean(s, "isFacebookLogin"));
        assertTrue(AppPreferences.getString(s, "profile_image").startsWith("files/profile/"));

        // Signing out through the logged-in settings screen clears the login flag, so the second
        // Facebook login starts as a guest.
        AccountScreens.click(AccountScreens.open(SettingsActivityLoggedInUser.class), R.id.tvSignOut);
        assertFalse(AppPreferences.getBoolean(s, "isUserLoggedIn"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This time the account exists, so the login is expected to open home without sign-up.
        facebookLogin(again);
        assertOpensHome(again);
        assertTrue(AppPreferences.getBoolean(again, "isFacebookLogin"));
    }
}
