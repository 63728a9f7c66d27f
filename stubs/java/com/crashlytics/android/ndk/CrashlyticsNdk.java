/*
 * Stand-in for the Crashlytics NDK kit, which no registry serves: a kit that App hands to Fabric.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
