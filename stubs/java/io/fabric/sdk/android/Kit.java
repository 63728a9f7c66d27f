/*
 * Stand-in for the Fabric SDK, which no registry serves: only what the app calls. Crash reporting
 * is a remote service and is not rebuilt.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
