/*
 * Stand-in for Crashlytics, which no registry serves: only what the app calls. Reports go to the
 * device log instead of the crash service.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
