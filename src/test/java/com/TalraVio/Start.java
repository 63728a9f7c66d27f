package com.TalraVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.TalraVio.Activities.SplashActivity;
import com.TalraVio.FCM.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start: runs the app under Robolectric (App as the Application, SplashActivity as the
 * launcher) against the backend stand-in, follows each activity that is started to the screen the
 * user sees, prints what it shows (with the snackbars and toasts that showed meanwhile) and saves a
 * screenshot (target/start.png). When a screen finishes, the screen below gets its result and is
 * resumed, as on a device. The system property "steps" (separated by ';') then acts on the screen:
 * "name" clicks the view with that id, "name=text" types the text into it, "ime=name" presses the
 * keyboard's action key (search, done ...) in that field, "back" presses back, "wait=N" lets N
 * seconds pass, and "push=text" hands a push message with that text to the messaging service, as the
 * push service would; each step is followed the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private ActivityController<? extends Activity> screen;
    /** The screens under the current one, which it shows again when the current one finishes. */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    /** The snackbars and toasts that showed during the current step. */
    private final Set<String> messages = new LinkedHashSet<>();
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        TestBackend.get();
        Host.prepare();
        screen = open(Robolectric.buildActivity(SplashActivity.class));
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
                screen.get().onBackPressed();
            } else if (step.startsWith("wait=")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
            } else {
                String[] parts = step.split("=", 2);
                View view = find(parts[0]);
                if (view == null) {
                    System.out.println("no view " + parts[0] + " on " + screen.get().getClass().getSimpleName());
                    break;
                }
                if (parts.length == 2) {
                    ((EditText) view).setText(parts[1]);
                } else {
                    // a tap on a view that takes no clicks lands on the nearest one around it that does,
                    // or on the item of a list that it is in
                    while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView))
                        view = (View) view.getParent();
                    if (view.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    } else {
                        view.performClick();
                    }
                }
            }
            follow(step);
        }
    }

    /**
     * Lets the screen settle, opens the activities it started (the one below is paused and stopped),
     * comes back from those that finished (the one below gets the result, restarts and resumes),
     * then prints the one on top.
     */
    private void follow(String step) throws Exception {
        TestBackend.settle();
        while (true) {
            IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen.pause();
                ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next.intent);
                if (next.requestCode >= 0) // a screen started for a result knows its caller
                    shadowOf(started.get()).setCallingActivity(screen.get().getComponentName());
                open(started);
                if (screen.get().isFinishing())
                    screen.stop().destroy();
                else
                    below.push(screen.stop());
                screen = started;
            } else if (next == null && screen.get().isFinishing() && !below.isEmpty()) {
                ActivityController<? extends Activity> done = screen.pause();
                screen = below.pop().restart();
                if (done.get().getCallingActivity() != null) // it was started for a result
                    shadowOf(screen.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                            shadowOf(done.get()).getResultIntent());
                screen.resume();
                done.stop().destroy();
            } else if (next == null) {
                break;
            }
            TestBackend.settle();
        }
        Host.openVideos(screen.get().getWindow().getDecorView());
        TestBackend.settle();
        System.out.println("== after " + step + ": " + screen.get().getClass().getSimpleName());
        print(screen.get().getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++)
            messages.add("toast \"" + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text") + "\"");
        for (String message : messages)
            System.out.println("  " + message);
        messages.clear();
        shot(screen.get().getWindow().getDecorView());
    }

    /** Creates, starts and resumes a screen, and notes each snackbar that it shows. */
    private ActivityController<? extends Activity> open(ActivityController<? extends Activity> controller) {
        View root = controller.setup().get().getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> snackbars(root));
        snackbars(root);
        return controller;
    }

    private void snackbars(View view) {
        if (view.getId() == R.id.snackbar_text && view.isShown())
            messages.add("snackbar \"" + ((TextView) view).getText() + "\"");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            snackbars(((ViewGroup) view).getChildAt(i));
    }

    private View find(String name) {
        int id = screen.get().getResources().getIdentifier(name, "id", screen.get().getPackageName());
        if (id == 0) // a view of the platform's own layouts, such as a list item's text1
            id = screen.get().getResources().getIdentifier(name, "id", "android");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : screen.get().findViewById(id);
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
