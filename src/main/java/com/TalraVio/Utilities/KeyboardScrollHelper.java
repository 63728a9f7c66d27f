/*
 * Detects the soft keyboard around a focused EditText by watching the on-screen bottom edge of a
 * root view from a background thread. The constructor registers itself as focus listener on every
 * EditText in the tree and starts the watcher. When a field gains focus, the current bottom is
 * recorded and the thread is woken. The thread polls until the bottom changes and calls
 * onKeyboardAppearing, waits for the bottom to return to the recorded value and calls
 * onKeyboardSettled, then asks the handler to clear focus. setListener must be called before any
 * field gains focus, since the thread calls the listener without a null check.
 */
package com.TalraVio.Utilities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class KeyboardScrollHelper implements View.OnFocusChangeListener {

    public interface KeyboardListener {

        public void onKeyboardSettled();

        public void onKeyboardAppearing();

    }

    private View focusedView;

    private List<EditText> editTexts;
    private KeyboardWatcherThread watcher;
    private ViewGroup root;
    private int[] location;
    private int viewBottom;
    private boolean scrollPending;

    /**
     * A Handler built with no looper uses the looper of the constructing thread, so the helper
     * must be built on a thread that has one. Focus is then cleared on that thread, not on the
     * watcher thread.
     */
    private final Handler clearFocusHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (focusedView != null) {

                        focusedView.clearFocus();
                        focusedView = null;
                    }
                    break;
            }
        }
    };

    public KeyboardScrollHelper(ViewGroup rootView, InputMethodManager imm) {

        root = rootView;
        makeFocusable();
        registerFocusListeners(rootView);
        location = new int[2];
        scrollPending = false;
        watcher = new KeyboardWatcherThread();
        watcher.start();
    }

    private void registerFocusListeners(ViewGroup rootView) {

        // Nested groups are searched recursively. Only EditTexts present when the constructor runs
        // are registered.
        if (editTexts == null) editTexts = new ArrayList<EditText>();

        int childCount = rootView.getChildCount();
        for (int i = 0; i <= childCount - 1; ++i) {

            View child = rootView.getChildAt(i);
            if (child instanceof ViewGroup) {

                registerFocusListeners((ViewGroup) child);
            }
            if (child instanceof EditText) {

                EditText editText = (EditText) child;
                editText.setOnFocusChangeListener(this);
                editText.setCursorVisible(true);
                editTexts.add(editText);
            }
        }
    }

    private int getViewBottom() {
        // location[1] is the top edge on screen, so for example a top of 100 with height 1700
        // gives a bottom of 1800.
        root.getLocationOnScreen(location);
        return location[1] + root.getHeight();
    }

    private void makeFocusable() {
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
    }

    public void stopWatching() {
        watcher.stopWatching();
    }

    public void setListener(KeyboardListener listener) {
        watcher.setListener(listener);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {

            focusedView = v;
            // While a cycle is pending, focus moving to another field only updates focusedView.
            // The baseline and the wake happen once per cycle, and the watcher clears
            // scrollPending at the end of the cycle.
            if (!scrollPending) {

                viewBottom = getViewBottom();
                watcher.wake();
                scrollPending = true;
            }
        }
    }

    private class KeyboardWatcherThread extends Thread {

        private KeyboardListener listener;
        private AtomicBoolean running = new AtomicBoolean(true);

        public KeyboardWatcherThread() {
        }

        /**
         * notify reaches the thread only while it is blocked in wait, so a wake sent during a
         * running cycle has no effect.
         */
        public void wake() {
            synchronized (this) {
                notify();
            }
        }

        public void setListener(KeyboardListener listener) {
            this.listener = listener;
        }

        public void stopWatching() {
            synchronized (this) {
                // The flag is set before notify, so a thread released from either wait finds
                // running false and every loop exits.
                running.set(false);
                notify();
            }
        }

        public void run() {

            while (running.get()) {

                synchronized (this) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                int bottom;

                // Busy-polls without sleeping until the root's bottom moves from the recorded
                // baseline.
                do {
                    bottom = getViewBottom();
                } while (bottom == viewBottom && running.get());

                if (running.get()) {

                    listener.onKeyboardAppearing();
                }

                // Spins while the bottom has not yet dropped below the baseline.
                while (bottom >= viewBottom && running.get()) {
                    bottom = getViewBottom();
                }

                // Then polls every 500 ms until the bottom is back at the baseline, and only then
                // reports the keyboard as settled.
                while (bottom != viewBottom && running.get()) {

                    synchronized (this) {
                        try {
                            wait(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    bottom = getViewBottom();
                }

                if (running.get()) {

                    listener.onKeyboardSettled();
                }

                if (scrollPending && running.get()) {

                    scrollPending = false;
                }

                if (running.get()) {

                    clearFocusHandler.obtainMessage(0).sendToTarget();
                }
            }
        }
    }

}
