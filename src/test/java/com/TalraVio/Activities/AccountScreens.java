package com.TalraVio.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the account screens' tests: a real login, typing, and what a screen or popup shows. */
final class AccountScreens {

    private AccountScreens() {
    }

    /** Logs in through LoginActivity, as the user does; true when it went on to the home screen. */
    static boolean login(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_email, email);
        type(a, R.id.et_password, password);
        a.findViewById(R.id.btn_signin).performClick();
        // until the reply has closed the progress dialog: the first request of a JVM can take longer than one settle
        for (int i = 0; i < 10 && (i == 0 || ShadowDialog.getLatestDialog().isShowing()); i++)
            TestBackend.settle();
        Intent home = next();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home != null && home.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    static <T extends Activity> T open(Class<T> type) {
        T a = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        TestBackend.settle();
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestBackend.settle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a view of the screen shows this text. */
    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /**
     * Whether the screen comes to show this text (a snackbar) within a few seconds; the clock is
     * not advanced, which would let the snackbar time out.
     */
    static boolean showsSoon(Activity a, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !shows(a, text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shows(a, text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The message of the open popup_info / login popup, or null. */
    static String popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d.findViewById(R.id.tv_msg) == null ? null
                : ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
