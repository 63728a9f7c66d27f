/*
 * Sets up the application when the process starts. It initialises Fabric with the Crashlytics and
 * Crashlytics NDK kits, keeps itself in two static fields, and replaces three of the platform's
 * default Typeface families with fonts from assets through TypefaceOverride.
 */
package com.TalraVio.Utilities;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class App extends MultiDexApplication {

    public static final String TAG = "App";
    private static Context appContext;
    private static App instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up before the font overrides, so a failure in those later steps
        // happens with reporting already active.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        appContext = this;
        instance = this;

        // Only text drawn with these default families picks up the fonts. A missing asset file
        // makes createFromAsset throw, which stops onCreate.
        TypefaceOverride.overrideFont(this, "MONOSPACE", "fonts/Lato-Regular.ttf");
        TypefaceOverride.overrideFont(this, "SERIF", "fonts/Lato-BoldItalic.ttf");
        TypefaceOverride.overrideFont(this, "SANS_SERIF", "fonts/RobotoCondensed-Bold.ttf");
    }

}
