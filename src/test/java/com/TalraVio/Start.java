package com.TalraVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.TalraVio.Activities.SplashActivity;
import com.TalraVio.FCM.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: runs the app under Robolectric (App as the Application, SplashActivity as the
 * launcher) against the backend stand-in, follows each activity that is started to the screen the
 * user sees, prints what it shows and saves a screenshot (target/start.png). The system property
 * "steps" (separated by ';') then acts on the screen: "name" clicks the view with that id,
 * "name=text" types the text into it, "ime=name" presses the keyboard's action key (search, done ...)
 * in that field, "back" presses back, and "push=text" hands a push message with that text to the
 * messaging service, as the push service would; each step is followed the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private Activity screen;
    /** The screens under the current one, which it shows again when the current one finishes. */
    private final Deque<Activity> below = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        TestBackend.get();
        Host.prepare();
        screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        follow("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            if (step.startsWith("push=")) {
                Robolectric.setupService(MyFirebaseMessagingService.class)
                        .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", step.substring(5))));
            } else if (step.startsWith("ime=")) {
                EditText field = (EditText) find(step.substring(4));
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
            } else if (step.equals("back")) {
                screen.onBackPressed();
            } else {
                String[] parts = step.split("=", 2);
                View view = find(parts[0]);
                if (view == null) {
                    System.out.println("no view " + parts[0] + " on " + screen.getClass().getSimpleName());
                    break;
                }
                if (parts.length == 2) {
                    ((EditText) view).setText(parts[1]);
                } else {
                    // a tap on a view that takes no clicks lands on the nearest one around it that does
                    while (!view.isClickable() && view.getParent() instanceof View)
                        view = (View) view.getParent();
                    view.performClick();
                }
            }
            follow(step);
        }
    }

    /** Lets the screen settle, opens the activities it started, then prints the last one. */
    private void follow(String step) throws Exception {
        TestBackend.settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            below.push(screen);
            screen = Robolectric.buildActivity(type, next).setup().get();
            TestBackend.settle();
        }
        while (screen.isFinishing() && !below.isEmpty()) {
            screen = below.pop();
        }
        System.out.println("== after " + step + ": " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        shot(screen.getWindow().getDecorView());
    }

    private View find(String name) {
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : screen.findViewById(id);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            try {
                id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // an id made at run time
            }
            System.out.println(indent + id + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void shot(View root) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
