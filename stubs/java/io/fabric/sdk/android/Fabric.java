/*
 * Stand-in for the Fabric SDK, which no registry serves: only what the app calls. Crash reporting
 * is a remote service and is not rebuilt: with() starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
